// Stand-in for the payment SDK: the result of a payment.
package vn.zg.py.zmpsdk.entity;

import vn.zg.py.zmpsdk.entity.google.Purchase;

public class ZPPtResult {
    public Purchase purchase;
    public String ClID;
}
