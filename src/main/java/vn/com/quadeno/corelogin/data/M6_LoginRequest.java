/*
 * Static slot for the Zalo login callback that M6_LoginManager sets.
 */
package vn.com.quadeno.corelogin.data;

public class M6_LoginRequest {
    public interface ZaloLoginListener {
        void onZaloLoginSuccessful(String uid, String oauthCode);

        void onCancel();
    }

    public static ZaloLoginListener zalologinlistener = null;
}
