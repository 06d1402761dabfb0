// Stand-in for the WeChat open SDK: the API handle, only app registration.
package com.tencent.mm.opensdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);
}
