// Stand-in for the native game engine's Java base activity: keeps the fields the app uses
// and records data sent to the game instead of handing it to native code.
package com.calrania.Ogre.xtxj;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class OgreInstanceActivity extends Activity {
    public static String TAG = "Ogre";
    public static String R_raw_logo;

    public static int m_startX, m_startY, m_shotWidth, m_shotHeight, m_shareType;
    public static boolean m_shareFlag;

    public static final List<String> sentToGame = new ArrayList<>();

    public String channel = "";
    public boolean mIsSupportGLES3 = true;
    public DisplayMetrics dm;
    public Handler mBackKeyHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dm = getResources().getDisplayMetrics();
    }

    public void initViewData(int layout, int... ids) {
        setContentView(layout);
    }

    public void readChannelTxT() {
        try {
            channel = new String(QuDaoActivity.readStream(getAssets().open("channel.txt")), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            Log.w(TAG, "cannot read channel.txt", e);
        }
    }

    public void onQudaoSDKInitFinish() {
        Log.i(TAG, "onQudaoSDKInitFinish");
    }

    public static void sendDataToGame(Vector<String> data, int tag) {
        String entry = tag + " " + data;
        sentToGame.add(entry);
        System.out.println("sendDataToGame " + entry);
    }

    public String getLocLat() {
        return "";
    }

    public String getIpAddress() {
        return "127.0.0.1";
    }
}
