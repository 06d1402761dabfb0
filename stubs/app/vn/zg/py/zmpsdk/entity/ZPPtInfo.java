// Stand-in for the payment SDK: the payment order the app fills in.
package vn.zg.py.zmpsdk.entity;

import java.util.List;

public class ZPPtInfo {
    public String accountID;
    public long appTime;
    public String appTransID;
    public int appID;
    public long amount;
    public String description;
    public String embedData;
    public String skuID;
    public String appUser;
    public String displayName;
    public String mac;
    public List<ZPPtItem> items;
}
