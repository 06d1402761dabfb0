/*
 * Shows a URL in a full-screen Dialog over a grey backdrop, with a WebView set 33 dp below the top
 * and a close button that dismisses the dialog. onCreate builds the RelativeLayout, and
 * setUpWebView adds the web view and button and starts loading the URL. DialogWebViewClient keeps
 * link navigation inside the web view and logs page events.
 */
package com.calrania.Ogre.xtxj;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class WebViewDialog extends Dialog {
  
  private final String    mUrl;
  private WebView         mWebView;
  private DialogWebViewClient webViewClient;

  private RelativeLayout  mContent;


  
 public  WebViewDialog(Context context, String url) {
    // The full-screen, no-title theme makes the dialog cover the whole display.
    super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    mUrl = url;
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // Cancelable, so the back key dismisses the dialog.
    setCancelable(true);
    mContent = new RelativeLayout(getContext());  
    
    //設定背景為灰色
    Display display = getWindow().getWindowManager().getDefaultDisplay();
    ImageView backImageView = new ImageView(getContext());
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(display.getWidth(), display.getHeight());
    backImageView.setLayoutParams(layoutParams);
    backImageView.setBackgroundColor(Color.rgb(145, 145, 145));
    // Added first so it draws behind the web view and button.
    mContent.addView(backImageView);

    setUpWebView();
    setContentView(mContent);
  }
  /**
   * Converts dp to pixels, rounded by adding 0.5 before truncating: 33 dp at density 1.5 gives
   * 49.5 + 0.5 = 50 px.
   */
  public static int dip2px(Context context, float dpValue) {
      final float scale = context.getResources().getDisplayMetrics().density;
      return (int) (dpValue * scale + 0.5f);
  }
  @SuppressWarnings("deprecation")
  private void setUpWebView() {
    mWebView = new WebView(getContext());
    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.FILL_PARENT);
    // The 33 dp top margin leaves a strip for the close button.
    lp1.setMargins(0, dip2px(this.getContext(), 33), 0, 0);
    mContent.addView(mWebView, lp1);

    Button crossImage = new Button(getContext());
    Drawable drawable = getContext().getResources().getDrawable(android.R.drawable.ic_delete);
    // SRC_ATOP tints the system delete icon white over the grey background.
    drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
    crossImage.setBackgroundDrawable(drawable);
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
    // Added after the web view so it draws on top of it.
    mContent.addView(crossImage, lp);
    crossImage.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          WebViewDialog.this.dismiss();
        }
    });

    webViewClient = new DialogWebViewClient();

    mWebView.setVerticalScrollBarEnabled(true);
    mWebView.setHorizontalScrollBarEnabled(true);
    mWebView.setWebViewClient(webViewClient);
    mWebView.getSettings().setJavaScriptEnabled(true);
    mWebView.getSettings().setSupportZoom(true);
    mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    mWebView.loadUrl(mUrl);
  }

  protected void setDialogSize() {
    Display display = getWindow().getWindowManager().getDefaultDisplay();
    int width = display.getWidth();
    // With a display width of 1280, xpos is 128 / 16 = 8 px, the width is 1152 px and the height
    // is 80% of the display height.
    int xpos = width/10;
    xpos/=16;
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.gravity = Gravity.CENTER;
    lp.x = xpos;
    lp.width = width * 9 / 10;
    lp.height = getWindow().getWindowManager().getDefaultDisplay()
        .getHeight() * 8 / 10;
    getWindow().setAttributes(lp);
    addContentView(mContent, lp);
  }
  private class DialogWebViewClient extends WebViewClient {

    /**
     * Returning false lets the WebView load the new URL itself instead of an external browser.
     */
    @Override public boolean shouldOverrideUrlLoading(	WebView view, String url) {
    	System.out.println("---WebViewDialog::shouldOverrideUrlLoading"+url);
    	return false;
    }

    @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    	super.onReceivedError(view, errorCode, description, failingUrl);
    	System.out.println("---WebViewDialog::onReceivedError");
    }

    @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
    	super.onPageStarted(view, url, favicon);
    	System.out.println("---WebViewDialog::onPageStarted"+url);
    }

    @Override public void onPageFinished(WebView view, String url) {
    	super.onPageFinished(view, url);
    	System.out.println("---WebViewDialog::onPageFinished"+url);
    }
  }
  /**
   * Callback contract for cancel and for completion with a Bundle of values.
   */
  public interface DialogListener{
	  void onCancel();
	  void onComplete(Bundle values);
  }
}
