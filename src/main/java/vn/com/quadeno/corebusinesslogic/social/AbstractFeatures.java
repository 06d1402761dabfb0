package vn.com.quadeno.corebusinesslogic.social;

public abstract class AbstractFeatures {
    public interface ZaloTaskCompleted {
        void onComplete(long uid, String oauthCode);

        void onError(int code, String message);

        void onCancel();
    }

    /**
     * Set by the caller of a social feature; ZaloLoginActivity reports to it.
     */
    public static ZaloTaskCompleted zalotaskcompleted = null;
}
