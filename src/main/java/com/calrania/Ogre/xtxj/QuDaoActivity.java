/*
 * Hosts the game's Ogre view in a full-screen, immersive activity and connects it to a voice
 * engine, a login SDK and a wallet SDK. onCreate sets up the voice engine and the window, then
 * calls initCore. initCore shows a logo for six seconds, passes a channel string to native code,
 * and initialises login and then the wallet. Game code calls the public methods for login, logout,
 * payment, screenshots and string settings, and results go back to the game through
 * sendDataToGame. A payment reads userid, set on login, and serverCode, set by a type 9999 string.
 */
package com.calrania.Ogre.xtxj;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.m6.guestlogin.M6_GuestLogin;
import com.android.m6.guestlogin.M6_LoginManager;
import com.android.m6.guestlogin.MTOApplication;
import com.android.m6.guestlogin.helper.ELoginOption;
import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.listener.M6_InitializeCompletely;
import com.calrania.Ogre.xtxj.wxapi.WXEntryActivity;
import com.tencent.gcloud.voice.GCloudVoiceEngine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import vn.com.quadeno.so6wallet.SO6Wallet;
import vn.com.quadeno.so6wallet.SO6WalletListener;

public class QuDaoActivity extends OgreInstanceActivity implements M6_LoginManager.OnLoginListener
{
	/**
	 * Static handle to the most recently created instance; SDK callbacks, dialogs and
	 * getInstanceMe all use it, so it is only set once onCreate has run.
	 */
	public static QuDaoActivity gameActive;
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    private static final String QUDAO_SDK="VIEUSER|sdkui|qudaochongzhi";
    /**
     * Starts as the bare SDK string; initCore replaces it with channel + "|" + QUDAO_SDK before
     * giving it to native code.
     */
    public static String QUDAO_NAME=QUDAO_SDK;
    /**
     * Filled by onLoginSuccessful and passed to the wallet as the user; null until a login
     * succeeds.
     */
    String userid;
    String appName;
    /**
     * serverCode and roleId are filled from a type 9999 record in setStringValue.
     */
    String serverCode;
    String roleId;
    String message;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Assigned first because initCore's SDK setup and the wallet listener pass gameActive as
		// their context.
		gameActive=this;
        Log.i("Ogre","------- QuDaoActivity.onCreate");
        

					
    	GCloudVoiceEngine.getInstance().init(getApplicationContext(), this);
        
		getLocLat();
        getIpAddress();
        // requestWindowFeature only works before content is set, so the window calls stay ahead of
        // initCore, which hands the main layout to initViewData.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The listener is installed before the flags so any later change of system UI visibility
        // puts immersive mode back.
        setUIVisibleListener();
        setImmersiveMode();
        initCore();

    }
    
    /**
     * True from Android 6.0 (API 23), where runtime permissions apply; false on older releases.
     */
    public static boolean needCheckPermission(){
    	boolean hasPermission = false;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			hasPermission = true;
		}
    	Log.e(TAG, "needCheckPermission :" + hasPermission);
		return hasPermission;
    }
    
    private long lastUploadTime;

    public void initCore() {
    	Log.e(TAG, "initCore");
    	
    	// Builds an android.resource URI from the package name and the logo drawable's id.
    	R_raw_logo = "android.resource://" + getPackageName()
    	+ "/" + R.drawable.vtc_logo;
        initViewData(R.layout.main,R.id.button1,  R.id.editText1,R.id.ogre_view,R.id.hidecontainer, R.id.videoView1);
        
        
        
        showLogo();
        readChannelTxT();
        // channel is read first so it leads the string; a channel "abc" gives
        // "abc|VIEUSER|sdkui|qudaochongzhi".
        QUDAO_NAME=channel+"|"+QUDAO_SDK;
        // The native side only receives the channel string when GLES3 is supported.
        if(mIsSupportGLES3)
      	   OgreJNILib.setQuDao(QUDAO_NAME);
	   
	   // Order: native init notice, then login SDK, then wallet.
	   onQudaoSDKInitFinish();
	   initMTOSDK();
	   initSDKPay();
	}
    
    private void initSDKPay(){
    	boolean devEnv = false;
		MyWalletListener listener = new MyWalletListener();
		SO6Wallet.initialize(listener, devEnv);
    }
    
    /**
     * Each of the four wallet outcomes shows a MessageDialog with fixed text on gameActive; none
     * is forwarded to the game.
     */
    private class MyWalletListener implements SO6WalletListener {
		public MyWalletListener() {

		}
		@Override
		public void onWalletSuccess() {
			MessageDialog dialog = new MessageDialog(gameActive);
			dialog.setText("Payment thành công");
			dialog.show();
		}

		@Override
		public void onWalletFailure() {
			MessageDialog dialog = new MessageDialog(gameActive);
			dialog.setText("Payment thất bại");
			dialog.show();
			
		}

		@Override
		public void onWalletCancelled() {
			MessageDialog dialog = new MessageDialog(gameActive);
			dialog.setText("Payment hủy bỏ?");
			dialog.show();
		}

		@Override
		public void onWalletProcessing() {
			MessageDialog dialog = new MessageDialog(gameActive);
			dialog.setText("Payment đang được xử lý?");
			dialog.show();
		}
	}
    
    private void initMTOSDK(){
    	// The application is wrapped before the login manager is initialised, and the activity
    	// registers as login listener afterwards, so the callbacks below reach it.
    	MTOApplication.wrap(this.getApplication());
    	M6_LoginManager.init(gameActive,M6_GuestLogin.PRODUCTION_ENVIRONMENT, new M6_InitializeCompletely() {
			
			@Override
			public void onCompleted() {
				Log.e(TAG, "initMTOSDK onCompleted");
			}
		});
    	M6_LoginManager.getInstance().registerLoginListener(this);
    }
    
    private void showLogo(){
    	// The black container covers the screen until hideImage sets it to GONE.
    	LinearLayout imageFather=findViewById(R.id.forimage);
    	imageFather.setVisibility(View.VISIBLE);
    	imageFather.setBackgroundColor(Color.BLACK);
    	logoImage = new ImageView(this);
    	 Bitmap bm = null;
        InputStream fis = null;
        try {
            Log.e(TAG, "ImageView InputStream");
            fis = getAssets().open("vtc_logo.png");
            Log.e(TAG, "ImageView read fis");
            if (fis == null) {
                throw new RuntimeException("stream is null");
            } else  {
                bm = null;
                try {
                    byte[] data = readStream(fis);
                    if (data != null) {
                        bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                        logoImage.setImageBitmap(bm);
                        
                        // Scales against a 1280x720 reference and keeps the smaller factor so the
                        // logo keeps its aspect and fits; on 2340x1080, scalex is 1.83 and scaley
                        // 1.5, so a 400x200 logo becomes 600x300.
                        float scalex=dm.widthPixels/1280f;
                        float scaley=dm.heightPixels/720f;
                        float scale=scalex<scaley?scalex:scaley;
                        
                        int w=(int)(bm.getWidth()*scale);
                        int h=(int)(bm.getHeight()*scale);
                        LinearLayout.LayoutParams  ll = new LinearLayout.LayoutParams(w, h);
                        ll.gravity=Gravity.CENTER;
                        logoImage.setLayoutParams(ll);
                        imageFather.addView(logoImage);
                        Log.e(TAG, "ImageView setLayoutParams");
                        // The hide timer is only started once the logo has been decoded and added.
                        startTimer();
                    } 
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            fis.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }
    private Runnable hideImageRunnable = null;
    /**
     * Runs hideImage on mBackKeyHandler after 6000 ms; stopTimer removes that pending run.
     */
    private void startTimer() {
         hideImageRunnable = new Runnable() {  
            public void run() {  
                    hideImage();
            }  
        };  
        mBackKeyHandler.postDelayed(hideImageRunnable,6000);
    }  
   private void stopTimer(){
        mBackKeyHandler.removeCallbacks(hideImageRunnable);
    }
    /**
     * Reads 1024-byte chunks until read returns -1 and returns every byte; an empty stream gives
     * an empty array, not null. Both streams are closed before returning.
     */
    public static byte[] readStream(InputStream inStream) throws Exception {   
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();   
        byte[] buffer = new byte[1024];   
        int len = -1;   
        while ((len = inStream.read(buffer)) != -1) {   
            outStream.write(buffer, 0, len);   
        }   
        //=================================关闭流==========================================
        outStream.close();   
        inStream.close();   
        return outStream.toByteArray();   
    }
	private ImageView logoImage = null;
    /**
     * Hides the logo container and cancels the pending timer, so calling it early stops a second
     * run after six seconds.
     */
    public void hideImage(){
        Log.i("Ogre", "hideImage");
        LinearLayout imageFather=findViewById(R.id.forimage);
        imageFather.setVisibility(View.GONE);
        stopTimer();
    }
    public void initSDK(String str){
    	WXEntryActivity.initSdk(str);
    }
    
    /**
     * 檢測是否有虛擬按鍵欄
     * @param context
     * @return
     */
    private static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // A software navigation bar is assumed when the device has neither a permanent menu key
        // nor a hardware back key.
        return !hasMenuKey && !hasBackKey;
    }
    
    /**
     * 介面是否支援沉浸式模式
     * @param context
     * @return
     */
    private static boolean CanSetImmersiveMode(Context context) {
        // Immersive mode needs API 19 (KITKAT) and a software navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && checkDeviceHasNavigationBar(context)) {
            return true;
        }
        return false;
    }
    
    /**
     * 將介面設定成沉浸式模式，自動隱藏狀態列和虛擬按鍵欄
     */
    @SuppressLint("InlinedApi") private void setImmersiveMode() {
    	if (CanSetImmersiveMode(this)) {
            // IMMERSIVE_STICKY lets the user swipe the bars in briefly, after which they hide
            // again.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            try {
                Window window = getWindow();
                window.getDecorView().setSystemUiVisibility(uiOptions);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    @SuppressLint("InlinedApi") private void setUIVisibleListener() {
    	if (CanSetImmersiveMode(this)) {
            try {
                Window window = getWindow();
                window.getDecorView().setOnSystemUiVisibilityChangeListener(
                        new View.OnSystemUiVisibilityChangeListener() {
                            @Override
                            public void onSystemUiVisibilityChange(int visibility) {
                            	// Reapplying here hides the status and navigation bars again
                            	// whenever they become visible.
                            	setImmersiveMode();
                            }
                        });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    public static Object getInstanceMe()
    {
    	return gameActive;
    }
    @Override
    protected void onStart(){
    	super.onStart();
    }

	@Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
    }
    @Override
    protected void onResume() 
    {
        super.onResume();
    }
    
    @Override
    protected void onPause() 
    {
        super.onPause();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void openSDKLogin(){
    	// Login calls are posted to mBackKeyHandler and run from its queue rather than inside the
    	// caller.
    	mBackKeyHandler.post(new Runnable()
         {
			   public void run()
			   {
				   // AUTO_LOGIN is passed here; switchSDKLogin calls login without an option.
				   M6_LoginManager.getInstance().login(gameActive, ELoginOption.AUTO_LOGIN);
			   }
        });
    }
    public void switchSDKLogin(){
    	
        mBackKeyHandler.post(new Runnable()
        {
			   public void run()
			   {
				 
				M6_LoginManager.getInstance().login(gameActive);
				   
			   }
       });
    }
    public void logOut(){
        mBackKeyHandler.post(new Runnable()
        {
			   public void run()
			   {
				   // The completion listener is empty, so nothing is sent to the game after
				   // logout.
				   M6_LoginManager.getInstance().Logout(gameActive, new M6_LoginManager.M6_LogoutListener() {
					   @Override public void onComplete() {}
				   });
			   }
       	}); 
    }
    public void do_screenShot()//begin cap
    {
        Log.i("Ogre", "begin to do_screenShot");
        // Flag 1 asks OgreInstanceView for a full screenshot; screenWindowAndShare uses 2 with a
        // region.
        OgreInstanceView.m_doScreenShot=1;

    }
    public void getLastPhoto(){
    	  Log.i("Ogre", "begin to getLastPhoto");
          String photoString="";
          Vector<String> data=new Vector<String>();
          data.add("getLastPhoto");
          data.add(photoString);
          // Code 202 with the "getLastPhoto" tag; this call sends an empty string, sendLastPhoto
          // sends the given one.
          sendDataToGame(data, 202);     
    }
    public static void sendLastPhoto(String photoString){
      
        Vector<String> data=new Vector<String>();
        data.add("getLastPhoto");
        data.add(photoString);
        sendDataToGame(data, 202);   
    }
    public void screenWindowAndShare(int startx, int starty, int width, int height, int shareType,boolean shareFlag) {
         // The region and share options are written to static fields before they are used for the
         // capture.
         OgreInstanceView.m_doScreenShot=2;
         OgreInstanceActivity.m_startX=startx;
         OgreInstanceActivity.m_startY=starty;
         OgreInstanceActivity.m_shotWidth=width;
         OgreInstanceActivity.m_shotHeight=height;
         OgreInstanceActivity.m_shareFlag=shareFlag;
         OgreInstanceActivity.m_shareType=shareType;
    }
    String remarkPay="0";
    String productID="1";
	public void pay(float money, String orderName, String productName) {
		boolean canPay=true;
		Log.i("Ogre", "jifei java pay orderName:"+orderName+"  money:"+money);
		// orderName must be "remark-product": "R12-45" gives remarkPay "R12" and productID "45".
		// "R12" or "R12-" split to one element, and "R12--9" gives an empty productID; each of
		// these stops the payment.
		String[] orderData=orderName.split("-");
		if(orderData.length >= 2)
		{
			remarkPay=orderData[0];
			productID=orderData[1];
			if(productID.equals(""))
			{
				canPay=false;
				Log.i("Ogre", "jifei productID empty java pay orderName:"+orderName+"  money:"+money+"  productName:"+productName);
			}
		}
		else
		{
			canPay=false;
			Log.i("Ogre", "jifei orderData.length < 2 java pay orderName:"+orderName+"  money:"+money+"  productName:"+productName);
		}
        // When parsing fails, remarkPay and productID still hold the last parsed order's values.
        Log.i("Ogre", "jifei java pay remarkPay:"+remarkPay+"  money:"+money+"  productID:"+productID);
        // The cast truncates, so 49.9 becomes 49 and is sent as "49".
        final int theMoney=(int)money;
        if(canPay)
        {
	        mBackKeyHandler.post(new Runnable()
			 {
				   public void run()
				   {
					   // remarkPay and productID are read when the runnable runs, not when it is
					   // posted.
					   palyPayment(remarkPay,productID,""+theMoney,productName);
				   }
			 });
        }
        
	}
    public void getUserName(String un)
	{
		
	}
    public void setStringValue(String str,int type)
    {
		// 9996 starts the WX SDK like initSDK, 9999 carries an '@'-separated role record, and
		// other types are ignored.
		if(type==9996)
		{
			WXEntryActivity.initSdk(str);
		}
		else if(type==9999)
		{
			String[] allData=str.split("@");
			// Only a record of at least 17 fields is accepted; field 1 is the role id and field 3
			// the server code.
			if(allData.length >= 17)
			{
				roleId=allData[1];
				serverCode=allData[3];
				Log.i("Ogre", "type 9999 serverCode  : "+ serverCode);
			}
			else
			{
				Log.i("Ogre", "type 9999 error allData : "+ allData.length);
			}
		}
    }
    public static void sendBattery(String battery) {
        Log.i(TAG, "sendBattery");
        Vector<String> batteryInfo=new Vector<String>();
        batteryInfo.add("battery");
        batteryInfo.add(battery);
        // Battery level goes to the game under code 200 with the "battery" tag.
        sendDataToGame(batteryInfo,200);
    }
   
    
    public void palyPayment(String appTransID,String productID,String amount, String itemdisplayname) {
		Log.i("Vie", "SDK baplayPayment userid: " + userid + " serverCode: " +serverCode + " amount: " +amount + " productID: " +productID + " itemdisplayname: " +itemdisplayname + " appTransID: " +appTransID);

		// appTransID is the remark part of the order name and amount is the integer string from
		// pay; the last argument is an empty string.
		SO6Wallet.show(gameActive, userid, serverCode, amount, productID, itemdisplayname, appTransID, "");
	}

	@Override
	public void onLoginFailed(int error, final String message) {
		// Login failure is only printed; nothing reaches the game.
		System.out.print("Login Failed " + message);
		
	}
	

	@Override
	public void onLoginSuccessful(String userID, String userName, String sessionID, String LoginType, 
			String countryCode, final String Token, final String Token_expirationtime, 
			final String GG_Authcode, final String socialID) {
		// Kept for later payments in palyPayment.
		userid = userID;
		Log.i("Vie", "SDK login onLoginSuccessful userID: " + userID + "LoginType: " + 
		LoginType + "socialID: " + socialID + "profile Name: " + userName);
		// The vector alternates key and value, "password" then sessionID and "username" then
		// userid, and is sent with code 0.
		Vector<String> userInfo = new Vector<String>();
		userInfo.add("password");
        userInfo.add(sessionID);
        userInfo.add("username");
        userInfo.add(userid);
        sendDataToGame(userInfo, 0);
		Log.i("Vie", "SDK login onFinish over");
		
	}

	@Override
	public void onLoginCanceled() {
		
	}

	private void showDialog(final String text) {
		MessageDialog dialog = new MessageDialog(gameActive);
		dialog.setText(text);
		dialog.show();
	}
    
    
}
