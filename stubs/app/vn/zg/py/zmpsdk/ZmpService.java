// Stand-in for the payment SDK's service: by default it answers unpaid (the user cancelled).
package vn.zg.py.zmpsdk;

import android.app.Activity;

import vn.zg.py.zmpsdk.entity.ZPPtInfo;
import vn.zg.py.zmpsdk.listener.ZPPtListener;

public class ZmpService {
    public interface Payer {
        void py(Activity activity, ZPPtInfo info, ZPPtListener listener);
    }

    public static Payer payer = (activity, info, listener) -> listener.onCancel();

    public static void py(Activity activity, ZPPtInfo info, ZPPtListener listener) {
        payer.py(activity, info, listener);
    }
}
