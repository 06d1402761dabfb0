/*
 * Shows a web page inside a dialog that covers most of the screen, with a close button in its
 * top-right corner. show builds a signed URL from the stored login session and the game role
 * fields, while LoadWebView loads a URL given by the caller. Both entry points store the listener
 * in GlobalData and then overwrite the shared static context, WebView, close button, loading
 * dialog and dialog, so these always refer to the most recently opened page. The back key and the
 * close button each dismiss the dialog, destroy the WebView and then call GlobalData.callback().
 */
package com.android.m6.guestlogin.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.GlobalData;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.listener.IFWebviewListener;
import com.android.m6.guestlogin.model.MD5Utils;
import com.android.m6.guestlogin.utils.FileUtils;
import com.android.m6.guestlogin.utils.JsWebChromeClient;
import com.vng.mb.sdk.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ShowWebView {

    /**
     * Reset to WALLETRES_UNKNOWN by each entry point and compared in returnCallBack against the
     * four result codes below.
     */
    private static int m_walletRes;
    final public static int WALLETRES_SUCCESS = 0;
    final public static int WALLETRES_FAILURE = 1;
    final public static int WALLETRES_CANCELLED = 2;
    final public static int WALLETRES_UNKNOWN = 3;

    /**
     * These are static, so each new call replaces the previous WebView, context and dialog. The
     * back-key and close handlers act on whatever these fields hold at the moment they run.
     */
    private static WebView m_webView = null;
    private static Context m_context = null;
    private static Dialog m_dialog = null;

    private static ImageView m_btnClose = null;

    /**
     * Recreated on every entry point and shared by the page callbacks, which show it on the first
     * page start and dismiss it on finish, error or SSL failure.
     */
    private static LoadingDialog loading = null;

    /**
     * Role fields and stored session values feed both the signature and the query string.
     * rolename, level, guild, serverId and roleID must be non-null, because URLEncoder.encode is
     * called on each of them.
     */
    public static void show(Context context, String rolename, String level, String guild, String serverId, String roleID, IFWebviewListener mIfWebviewListener) {
    	GlobalData.mIfWebviewListener = mIfWebviewListener;

        m_context = context;
        // The constructor is called only for its side effect of building the close button into
        // m_btnClose from m_context. That is why m_context must be assigned just before it, and
        // why the button exists before it is configured below.
        new ShowWebView();
        m_walletRes = WALLETRES_UNKNOWN;
        // Intercepts the back key so that it closes the whole dialog and notifies the caller,
        // instead of navigating back in the page history. It returns true so that the event is not
        // passed on.
        m_webView = new WebView(context) {
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    returnCallBack();
                    GlobalData.callback();
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        };

        m_webView.setVerticalScrollBarEnabled(false);
        m_webView.setWebChromeClient(new JsWebChromeClient());
        m_webView.setHorizontalScrollBarEnabled(false);
        m_webView.getSettings().setJavaScriptEnabled(true);
        loading = new LoadingDialog(m_context, true, true);
        loading.setCancelable(true);

        m_webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        String token = "";
        String userId = "";
        FileUtils.getLastestSupport(context, "accType");
        token = FileUtils.getLastestSupport(context, "token");
        userId = FileUtils.getLastestSupport(context, "userId");
        String channel = FileUtils.getLastestSupport(context, "channel");

        String gameId = Constants.GAMEID(context);
        String lang = "";
        String pkgName = context.getApplicationContext().getPackageName();
        String url = "";

        // The sig value is MD5Utils.md5 applied to '#'-delimited fields, with the payment secret
        // key last and unsuffixed. For example, gameId 12 and rolename A give the leading elements
        // "#12#" and "A#". The accType parameter carries the stored channel value, and only the
        // role fields and the device model are URL-encoded.
        try {
            url = Constants.getURL(context) + "?do=WebView.show" + "&sig="
                    + MD5Utils.md5(new String[]{"#" + gameId + "#", rolename + "#", level + "#", guild + "#", serverId + "#", userId + "#", channel + "#", lang + "#", roleID + "#", Constants.SECRETKEY_PAYMENT(context)}) + "&token=" + token + "&accType=" + channel + "&userId=" + userId + "&os=" + Constants.OS_NAME + "&packageName=" + pkgName + "&deviceId=" + URLEncoder.encode(Build.MODEL, "UTF-8") + "&rolename=" + URLEncoder.encode(rolename, "UTF-8") + "&level=" + URLEncoder.encode(level, "UTF-8") + "&guild=" + URLEncoder.encode(guild, "UTF-8") + "&content" + "&serverid=" + URLEncoder.encode(serverId, "UTF-8") + "&roleID=" + URLEncoder.encode(roleID, "UTF-8") + "&gameID=" + Constants.GAMEID(context);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        m_webView.loadUrl(url);
        m_webView.setWebViewClient(new WebViewClient() {

            // This counter belongs to this client instance. The first onPageStarted sees 0, shows
            // the loading dialog and leaves 1, so later starts (redirects or in-page navigation)
            // never show it again.
            int count = 0;

            // Returning false keeps every navigation inside this WebView rather than handing it to
            // another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (count++ == 0) {
                    loading.show();
                }
            }

            // A host lookup failure swaps in an inline HTML message and leaves the loading dialog
            // for onPageFinished to dismiss. Any other error dismisses the dialog here and falls
            // through to the default handling.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(String.valueOf(errorCode), description);
                switch (errorCode) {
                    case WebViewClient.ERROR_HOST_LOOKUP:

                        String unencodedHtml = "<html><body style='background: #fff;'><h1>L\u1ed7i k\u1ebft n\u1ed1i m\u1ea1ng. Vui l\u00f2ng ki\u1ec3m tra l\u1ea1i k\u1ebft n\u1ed1i Wifi/3g</h1></body></html>";

                        view.loadData(unencodedHtml, "text/html; charset=UTF-8", null);
                        break;

                    default:
                        if (loading != null) {
                            loading.dismiss();
                        }
                        super.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            public void onPageFinished(WebView view, String url) {
                if (loading != null) {
                    loading.dismiss();
                }
                super.onPageFinished(view, url);
            }
            // The dialog is dismissed first, and then the load is cancelled, so the page never
            // proceeds past a certificate error.
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (loading != null) {
                    loading.dismiss();
                }
                super.onReceivedSslError(view, handler, error);
                handler.cancel();
            }
        });

        // The default display size sets the dialog size as fractions of the screen.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeight = wm.getDefaultDisplay().getHeight();

        RelativeLayout.LayoutParams webLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        m_webView.setLayoutParams(webLayout);
        m_webView.requestLayout();

        RelativeLayout contentLayout = new RelativeLayout(context);
        // The WebView is added before the close button, so the button is drawn on top of it in the
        // RelativeLayout.
        contentLayout.addView(m_webView);

        m_btnClose.setScaleType(ImageView.ScaleType.CENTER);
        // Does the same teardown as the back key, dismissing and then destroying the WebView. It
        // does not go through returnCallBack.
        m_btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_dialog.dismiss();
                m_webView.destroy();
                GlobalData.callback();
            }
        });

        // The size is 64 by 64 raw pixels, not density-independent units, so the button looks
        // smaller on denser screens.
        RelativeLayout.LayoutParams closeLayout = new RelativeLayout.LayoutParams(64, 64);
        closeLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        m_btnClose.setLayoutParams(closeLayout);
        contentLayout.addView(m_btnClose);

        // On a 1080 by 1920 screen this gives 1026.0 by 1785.6, which the int casts truncate to
        // 1026 by 1785.
        float dialogWidth = screenWidth * 0.95F;
        float dialogHeight = screenHeight * 0.93F;
        Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
        dialog.addContentView(contentLayout, new RelativeLayout.LayoutParams((int) dialogWidth, (int) dialogHeight));
        dialog.show();

        // Assigned only after show(). The close and back handlers read m_dialog when they fire,
        // which is after this method returns.
        m_dialog = dialog;
    }

    private ShowWebView() {
        m_btnClose = new ImageView(m_context);
        m_btnClose.setImageResource(R.drawable.mto_customer_support_close);
    }

    /**
     * Shared by the back-key handlers of both entry points. It dismisses the current dialog, then
     * destroys the current WebView, and it reads the static fields, so it affects only the most
     * recently opened page.
     */
    private static void returnCallBack() {
        m_dialog.dismiss();
        m_webView.destroy();
        if (m_walletRes == WALLETRES_SUCCESS) {

        }
        if (m_walletRes == WALLETRES_FAILURE) {

        }
        if (m_walletRes == WALLETRES_UNKNOWN) {

        }
        if (m_walletRes == WALLETRES_CANCELLED) {

        }
    }

    /**
     * Has the same dialog, loading and close behaviour as show, but loads the caller's URL exactly
     * as given. No session fields, role fields or signature are appended.
     */
    public static void LoadWebView(Context context, String url, IFWebviewListener mIfWebviewListener) {
    	GlobalData.mIfWebviewListener = mIfWebviewListener;

        m_context = context;
        new ShowWebView();
        m_walletRes = WALLETRES_UNKNOWN;
        // This back-key override is identical to the one in show, so the back key closes the
        // dialog and calls GlobalData.callback().
        m_webView = new WebView(context) {
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    returnCallBack();
                    GlobalData.callback();
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        };

        m_webView.setVerticalScrollBarEnabled(false);
        m_webView.setWebChromeClient(new JsWebChromeClient());
        m_webView.setHorizontalScrollBarEnabled(false);
        m_webView.getSettings().setJavaScriptEnabled(true);
        loading = new LoadingDialog(m_context, true, true);
        loading.setCancelable(true);

        m_webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        if (!TextUtils.isEmpty(FileUtils.getLastestSupport(context, "accType"))) {
            FileUtils.getLastestSupport(context, "accType");
        }
        if (!TextUtils.isEmpty(FileUtils.getLastestSupport(context, "token"))) {
            FileUtils.getLastestSupport(context, "token");
        }
        if (!TextUtils.isEmpty(FileUtils.getLastestSupport(context, "userId"))) {
            FileUtils.getLastestSupport(context, "userId");
        }

        m_webView.loadUrl(url);
        m_webView.setWebViewClient(new WebViewClient() {

            // The same first-start-only counter as in show, held per client instance, so each call
            // starts again at 0.
            int count = 0;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (count++ == 0) {
                    loading.show();
                }
            }

            // Uses the same fallback as show: an inline message on host lookup failure, and
            // otherwise dismissal of the loading dialog plus default handling.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(String.valueOf(errorCode), description);
                switch (errorCode) {
                    case WebViewClient.ERROR_HOST_LOOKUP:

                        String unencodedHtml = "<html><body style='background: #fff;'><h1>L\u1ed7i k\u1ebft n\u1ed1i m\u1ea1ng. Vui l\u00f2ng ki\u1ec3m tra l\u1ea1i k\u1ebft n\u1ed1i Wifi/3g</h1></body></html>";

                        view.loadData(unencodedHtml, "text/html; charset=UTF-8", null);
                        break;

                    default:
                        if (loading != null) {
                            loading.dismiss();
                        }
                        super.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            public void onPageFinished(WebView view, String url) {
                if (loading != null) {
                    loading.dismiss();
                }
                super.onPageFinished(view, url);
            }
            // As in show, a certificate error dismisses the loading dialog and cancels the load.
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (loading != null) {
                    loading.dismiss();
                }
                super.onReceivedSslError(view, handler, error);
                handler.cancel();
            }
        });

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeight = wm.getDefaultDisplay().getHeight();

        RelativeLayout.LayoutParams webLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        m_webView.setLayoutParams(webLayout);
        m_webView.requestLayout();

        RelativeLayout contentLayout = new RelativeLayout(context);
        contentLayout.addView(m_webView);

        m_btnClose.setScaleType(ImageView.ScaleType.CENTER);
        m_btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_dialog.dismiss();
                m_webView.destroy();
                GlobalData.callback();
            }
        });

        // Places the 64-pixel close button in the top-right corner of the content layout, above
        // the WebView.
        RelativeLayout.LayoutParams closeLayout = new RelativeLayout.LayoutParams(64, 64);
        closeLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        m_btnClose.setLayoutParams(closeLayout);
        contentLayout.addView(m_btnClose);

        // Uses the same 95 percent by 93 percent sizing as show, truncated to whole pixels.
        float dialogWidth = screenWidth * 0.95F;
        float dialogHeight = screenHeight * 0.93F;
        Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
        dialog.addContentView(contentLayout, new RelativeLayout.LayoutParams((int) dialogWidth, (int) dialogHeight));
        dialog.show();

        // Stored only after the dialog is shown. The close and back handlers dismiss whichever
        // dialog this field holds when they fire.
        m_dialog = dialog;
    }

}
