package com.android.m6.guestlogin.utils;

public class SocialManagement {
    public interface ZaloTaskCompleted {
        void onComplete(String userID, String userName, String oauthCode, String extInfo);

        void onError(String code, String message);
    }

    /**
     * Receives a Zalo login when no login listener waits for it. Set by a caller of the SDK.
     */
    public static ZaloTaskCompleted zalotaskcompleted = null;
}
