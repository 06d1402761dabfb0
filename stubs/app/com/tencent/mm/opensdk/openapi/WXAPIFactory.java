// Stand-in for the WeChat open SDK factory: the API it makes records registered app ids.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    public static final List<String> registered = new ArrayList<>();

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                registered.add(appId);
                System.out.println("WeChat registerApp " + appId);
                return true;
            }
        };
    }
}
