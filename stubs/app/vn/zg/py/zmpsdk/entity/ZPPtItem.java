// Stand-in for the payment SDK: one item of a payment order.
package vn.zg.py.zmpsdk.entity;

public class ZPPtItem {
    public String itemID;
    public String itemName;
    public long itemPrice;
    public int itemQuantity;
}
