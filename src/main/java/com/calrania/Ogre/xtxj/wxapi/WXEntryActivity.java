/*
 * Creates the WeChat API with the game activity as its context and signature checks on, then
 * registers appId; the client is kept in a static field.
 */
package com.calrania.Ogre.xtxj.wxapi;

import android.app.Activity;

import com.calrania.Ogre.xtxj.QuDaoActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity {
    private static IWXAPI api;

    public static void initSdk(String appId) {
        api = WXAPIFactory.createWXAPI(QuDaoActivity.gameActive, appId, true);
        api.registerApp(appId);
    }
}
