// Stand-in for the Zalo SDK's device tracking part: callback for submitted user data.
package com.zing.zalo.devicetrackingsdk;

public interface AppUserDataCallback {
    void onResult(int result, String message);
}
