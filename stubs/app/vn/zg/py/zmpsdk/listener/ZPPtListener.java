// Stand-in for the payment SDK: listener for the outcome of a payment.
package vn.zg.py.zmpsdk.listener;

import vn.zg.py.zmpsdk.entity.ZPPtResult;

public interface ZPPtListener {
    void onComplete(ZPPtResult pPaymentResult);

    void onCancel();

    void onSMSCallBack(String appTranxID);
}
