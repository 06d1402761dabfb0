/*
 * Runs an in-app purchase in two stages through static methods that share the listener stored by
 * initialize and the advertising ID cached in AdId. show posts the user, item, server, game and
 * amount to the wallet-balance endpoint, signed with a Sig from MD5Utils.md5. The ErrorCode in its
 * reply either ends the flow with a dialog, asks the user to confirm, or calls pay with the
 * server's wTransID and Embedded_data. pay fills a ZPPtInfo, signs it with generateHMAC and passes
 * it with a ZPPtListener to ZmpService.py; the listener's completion and SMS callbacks query the
 * memcache endpoint, retry once when the order is pending, and may loop back into show. Outcomes
 * reach the caller through m_listener, often only when the user taps OK on a dialog.
 */
package vn.com.quadeno.so6wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.helper.MessageDialogConfirm;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.model.MD5Utils;
import com.android.m6.guestlogin.utils.AdvertisingIdClient;
import com.android.m6.guestlogin.utils.FileUtils;
import com.android.m6.guestlogin.utils.LogIUtils;
import com.android.m6.guestlogin.utils.ShareReference;
import com.loopj.android.http.RequestParams;
import com.vng.mb.sdk.R;
import com.zing.zalo.devicetrackingsdk.AppUserDataCallback;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import cz.msebera.android.httpclient.Header;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONObject;

import vn.zg.py.zmpsdk.ZmpService;
import vn.zg.py.zmpsdk.entity.ZPPtInfo;
import vn.zg.py.zmpsdk.entity.ZPPtItem;
import vn.zg.py.zmpsdk.entity.ZPPtResult;
import vn.zg.py.zmpsdk.entity.google.DPayload;
import vn.zg.py.zmpsdk.listener.ZPPtListener;
import vn.zg.py.zmpsdk.utils.HMACUtil;

/**
 * addMoney and showDialog are instance methods and need an object, while the payment flow made of
 * pay, show and their callbacks is entirely static and never creates one.
 */
public class SO6Wallet {

    public static final int KEY_EXIST = 1;
    public static final int KEY_NOT_EXIST = -1;

    /**
     * Read as a server code in two places: as ErrorCode from the balance endpoint in show it asks
     * the user to confirm before pay, and as ErrorCodeBilling from the memcache endpoint in pay it
     * sends the flow back into show for a fresh balance check.
     */
    public static final int POPUP_SHOW = 1;
    /**
     * Balance reply code that makes show call pay at once, with no confirmation dialog in between.
     */
    public static final int ZALO_FORM_SHOW = 2;


    /**
     * Read when each handler runs, not captured when the handler is built, so every dialog's OK
     * handler and every error path calls whichever listener is current at that moment. It must be
     * set through initialize before pay or show, because none of those calls check it for null.
     */
    public static SO6WalletListener m_listener = null;


    /**
     * Set by initialize and true until initialize is called.
     */
    private static boolean m_devEnv = true;
    /**
     * Written from the background thread started by GGAID and read by both show overloads; while
     * it is still empty, show uses the value that an earlier lookup stored under GAID instead.
     */
    private static String AdId = "";
    /**
     * Index passed to generateHMAC from pay to choose the HMACUtil.HMACS entry that signs the
     * order mac; changing it changes every mac the server receives.
     */
    private static final int securityMode = 1;

    /**
     * Looks up the advertising ID on a new thread, so the caller returns before the lookup ends.
     * The result goes into AdId and is also stored under GAID with FileUtils.storeSes, which lets
     * a later show read it even when that call's own lookup has not finished. Any exception,
     * including a failed lookup, is printed and swallowed, leaving AdId at its previous value.
     */
    private static void GGAID(final Context ctx) {
        new Thread(new Runnable() {
            public void run() {
                // Do network action in this function
                try {
                    AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
                    AdId = adInfo.getId();
                    adInfo.isLimitAdTrackingEnabled();
                    FileUtils.storeSes(ctx, AdId, "GAID");
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }).start();

    }

    public static final int WALLETRES_SUCCESS = 0;
    public static final int WALLETRES_FAILURE = 1;
    public static final int WALLETRES_CANCELLED = 2;
    public static final int WALLETRES_UNKNOWN = 3;

    /**
     * Compared with ErrorCodeBilling in pay and used as a case label on ErrorCode in show. Its
     * value 3 equals WALLETRES_UNKNOWN, so the two constants cannot both label cases of one
     * switch.
     */
    public static final int ORDER_SUCCESS = 3;

    public static final String FIELD_STORE = "store";
    public static final String FIELD_WALLET = "wallet";

    public static final String ZING_CARD = "ZING_CARD";
    public static final String TELCO_VIETTEL = "TELCO_VIETTEL";
    public static final String TELCO_VINAPHONE = "TELCO_VINAPHONE";
    public static final String TELCO_MOBI = "TELCO_MOBI";
    public static final String ATM = "ATM";
    public static final String CREDIT_CARD = "CREDIT_CARD";
    public static final String SMS = "SMS";
    public static final String GOOGLE_WALLET = "GOOGLE_WALLET";


    /**
     * Both values go into statics shared by every payment, so calling this again replaces the
     * listener even for payments whose dialogs are still open, because their handlers read
     * m_listener only when tapped.
     */
    public static void initialize(SO6WalletListener listener, boolean devEnv) {
        m_listener = listener;
        m_devEnv = devEnv;
    }


    /**
     * Appends id.name.price.quantity for each item with nothing placed between items; a null list,
     * and equally an empty one, yields an empty string. For items (7, Gem, 1000, 2) and (8, Box,
     * 500, 1) the result is 7.Gem.1000.28.Box.500.1.
     */
    private static String buildItemMac(List<ZPPtItem> pPaymentItems) {
        String result = "";
        if (pPaymentItems != null) {
            StringBuilder stringBuilder = new StringBuilder(256);
            for (ZPPtItem pPaymentItem : pPaymentItems) {
                stringBuilder.append(pPaymentItem.itemID).append('.')
                        .append(pPaymentItem.itemName).append('.')
                        .append(pPaymentItem.itemPrice).append('.')
                        .append(pPaymentItem.itemQuantity);
            }
            result = stringBuilder.toString();
        }
        return result;
    }

    /**
     * Builds the mac input appID|appTransID|appUser|appTime|items|embedData and returns its hex
     * HMAC keyed with pSecretKey, using the HMACUtil.HMACS entry for pSecurityMode. With appID 5,
     * transaction T1, user u, time 1000, no items and embed data e the input is 5|T1|u|1000||e.
     * Every one of these fields is read, so all must be set before the call; a null object field
     * is appended as the text null by StringBuilder.
     */
    public static String generateHMAC(ZPPtInfo pPaymentInfo,
                                      int pSecurityMode, String pSecretKey) {
        StringBuilder stringBuilder = new StringBuilder(256);
        stringBuilder.append(pPaymentInfo.appID).append('|')
                .append(pPaymentInfo.appTransID).append('|')
                .append(pPaymentInfo.appUser).append('|')
                .append(pPaymentInfo.appTime).append('|')
                .append(SO6Wallet.buildItemMac(pPaymentInfo.items)).append('|')
                .append(pPaymentInfo.embedData);
        String res = HMACUtil.HMacHexStringEncode(
                HMACUtil.HMACS.get(pSecurityMode), pSecretKey,
                stringBuilder.toString());
        return res;
    }


    /**
     * Plain holder whose public fields carry one order's amount, transaction ID, description,
     * embed data, timestamp and mac; item has package access only.
     */
    public static class Order {
        public long amount;
        public String appTranxID;
        public String description;
        public String embedData;
        public long timestamp;

        ZPPtItem item;
        public String paymentMac;
    }


    /**
     * Adds to a running total stored as ZDice_amount in the private zacCookie preferences,
     * starting from 0 when nothing is stored yet. With 500 stored and 200 passed, 700 is written
     * back; a negative argument lowers the total. The sum is plain long arithmetic with no bound,
     * and commit writes synchronously before the method returns.
     */
    public void addMoney(Activity activity, long _ZDice_amount) {
        SharedPreferences zDiceCookie = activity.getSharedPreferences(
                "zacCookie", Context.MODE_PRIVATE);

        long cur_money = zDiceCookie.getLong("ZDice_amount", 0);

        cur_money = cur_money + _ZDice_amount;

        SharedPreferences.Editor cookieEditor = zDiceCookie.edit();
        cookieEditor.putLong("ZDice_amount", cur_money);
        cookieEditor.commit();
    }

    /**
     * Shows a notice that cannot be cancelled, whose body is result followed directly by log with
     * no separator, so a caller wanting a space or line break must include it in one of the two
     * strings.
     */
    protected void showDialog(Activity activity, String log, String result) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

        String title = activity.getResources().getString(R.string.mto_txtmsg_p_notice);
        dialogBuilder.setTitle(title);
        String message = result + log;
        dialogBuilder.setMessage(message);
        dialogBuilder.setCancelable(false);

        // This builder listener does nothing; the button's working handler is attached after show
        // below.
        dialogBuilder.setPositiveButton(activity.getResources().getString(R.string.mto_txtmsg_p_closebtn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        // Repeated after show together with setCanceledOnTouchOutside so that neither the back key
        // nor a touch outside the dialog closes the notice; only the positive button does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // getButton returns the button only after the dialog has been shown, so this must follow
        // show(). The View listener replaces the builder's, which is why dismissal has to be done
        // explicitly inside it.
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Returns the lowercase hex MD5 of the bytes of s in the platform default charset, two digits
     * per byte, or an empty string when the MD5 algorithm is unavailable. A byte 0x0A gives a from
     * Integer.toHexString and is padded to 0a, so a successful hash always yields 32 characters.
     */
    private static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, giving ff rather
                // than the sign-extended ffffffff.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Fills and signs a ZPPtInfo from the server-issued UuID and embed data, then passes it with a
     * listener to ZmpService.py. key signs both the hashed accountID and the order mac; show
     * passes PRIVATE_KEY_1 here, while its own Sig uses SECRETKEY_PAYMENT. Any exception thrown
     * while building or handing over the order is logged and reported as onWalletCancelled rather
     * than as a failure.
     */
    public static void pay(Activity activity, final long amount, String description,
                           final String UuID, String ItemID,
                           String _displayname, String googlePubKey, final String paymentType,
                           final String embedData, final String userID, String gameID, String serverID, String appTransID, final String addInfo, final String key, final long ZaloAppID) {

        try {

            final ZPPtInfo paymentInfo = new ZPPtInfo();

            // accountID stays unset for a null or empty userID; otherwise it is the HmacMD5 of
            // userID keyed with key, so the same user gets the same accountID as long as key does
            // not change.
            if (!TextUtils.isEmpty(userID) ) {
                paymentInfo.accountID = HMACUtil.HMacHexStringEncode(
                        "HmacMD5", key,
                        userID);
            }


            // appTime comes from this device's clock in milliseconds, so the mac differs on every
            // call even for the same transaction ID.
            long timestamp = System.currentTimeMillis();
            paymentInfo.appTime = timestamp;
            paymentInfo.appTransID = UuID;
            paymentInfo.appID = Constants.PAYMENT_APP_ID(activity);


            paymentInfo.amount = amount;
            paymentInfo.description = description;
            paymentInfo.embedData = embedData;

            paymentInfo.skuID = ItemID;
            paymentInfo.appUser = userID;
            paymentInfo.displayName = _displayname;


            // Must stay after every field generateHMAC reads, namely appID, appTransID, appUser,
            // appTime, items and embedData; assigning any of them after this line would leave the
            // mac describing different data from what is sent.
            paymentInfo.mac = generateHMAC(paymentInfo, securityMode, key);


            System.out.println("SDK_Payment_Information - Payment version " + "1.4.0-IABOnly-K");


            // Every handler in this listener captures pay's final parameters; UuID, not any ID
            // from the result, is what the memcache queries and the error texts identify the order
            // by.
            ZmpService.py(activity, paymentInfo, new ZPPtListener() {

                // Confirms the order with the server instead of relying on the result alone: it
                // posts UserID, TransactionID and Sig to the memcache endpoint, branches on
                // ErrorCode, and then sends purchase tracking built from the result's developer
                // payload. Each branch of the response handlers dismisses the loading dialog
                // created here, and on the POPUP_SHOW path it is dismissed before show opens its
                // own.
                @Override
                public void onComplete(ZPPtResult pPaymentResult) {


                    Log.d(Constants.VNG_LOGTAG, "IAP Complete");

                    final LoadingDialog loading = new LoadingDialog(activity, false, false);

                    loading.show();

                    final RequestParams reqParam = new RequestParams();
                    reqParam.put("UserID", userID);
                    reqParam.put("TransactionID", UuID);

                    // The server has to compute the same MD5Utils.md5 value from userID and UuID
                    // for this query to be accepted, so both must match what pay received.
                    reqParam.put("Sig", MD5Utils.md5(new String[]{userID, UuID}));

                    // Pauses the thread running this callback for 1.5 s before the first query; if
                    // interrupted, the interrupt flag is restored and the query goes out at once.
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }

                    // reqParam is reused unchanged by the pending retry below, so both queries ask
                    // about the same transaction with the same Sig.
                    M6_HTTPModel.doPost(Constants.WALLET_MEMCACHE(activity.getApplicationContext()), reqParam, new M6_HTTPListener() {


                        // A transport failure is not treated as a declined payment: the user sees
                        // the failure_handle text carrying UuID, and onWalletFailure fires only
                        // when OK is tapped.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            loading.dismiss();
                            final MessageDialog dialog = new MessageDialog(activity, false, false);
                            dialog.setText(activity.getResources().getString(R.string.mto_txtmsg_p_failure_handle, UuID));
                            View.OnClickListener onClick = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    m_listener.onWalletFailure();
                                    dialog.dismiss();
                                }
                            };
                            dialog.onOKbtnClick(onClick);
                            dialog.show();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                            // The body is decoded with the platform default charset; any parse
                            // error inside the try below lands in the dataerror dialog at its end.
                            String strResponse = new String(responseBody);
                            try {
                                JSONObject localJsonResponse = new JSONObject(strResponse);


                                // As on the SMS path, ErrorCodeBilling is read only when ErrorCode
                                // is not -1, so a pending response without it reaches the retry.
                                final int errorCode = Integer.parseInt(localJsonResponse.getString("ErrorCode"));
                                // Content is required even in branches that do not display it; if
                                // it is absent the exception skips the switch and shows the
                                // dataerror dialog.
                                final String content = localJsonResponse.getString("Content");
                                int ErrorCodeBilling = 0;
                                if (errorCode != -1) {
                                    ErrorCodeBilling = Integer.parseInt(localJsonResponse.getString("ErrorCodeBilling"));
                                }

                                // Example: ErrorCode 1 with ErrorCodeBilling 3 shows Content and
                                // calls onWalletSuccess on OK; ErrorCode 1 with ErrorCodeBilling 1
                                // starts a fresh balance check; ErrorCode -1 triggers one retry;
                                // any other ErrorCode, such as 0, shows processing_handle2 with
                                // UuID and the code.
                                switch (errorCode) {


                                    case 1: {

                                        // Dismissed before branching, so that show, on the
                                        // POPUP_SHOW path, can open its own loading dialog without
                                        // this one still on screen.
                                        loading.dismiss();

                                        if (ErrorCodeBilling == ORDER_SUCCESS) {

                                            final MessageDialog dialog = new MessageDialog(activity, false, false);
                                            dialog.setText(content);
                                            View.OnClickListener onClick = new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    m_listener.onWalletSuccess();
                                                    dialog.dismiss();
                                                }
                                            };
                                            dialog.onOKbtnClick(onClick);
                                            dialog.show();
                                        }
                                        else if (ErrorCodeBilling == POPUP_SHOW) {
                                            // Re-enters the balance check with the original
                                            // appTransID and amount, which can lead to another pay
                                            // with a new wTransID from the server. No listener
                                            // method fires here; the new round reports the
                                            // outcome, and the cycle ends only when the server
                                            // replies with a different code.
                                            show(activity, userID, serverID, Long.toString(amount), ItemID, _displayname, appTransID, addInfo);
                                        }

                                        else {
                                            // Any other billing code, for example 0 or 2, is
                                            // reported as a failure whose message is the server's
                                            // Content alone.
                                            final MessageDialog dialog = new MessageDialog(activity, false, false);
                                            dialog.setText(content);
                                            View.OnClickListener onClick = new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    m_listener.onWalletFailure();
                                                    dialog.dismiss();
                                                }
                                            };
                                            dialog.onOKbtnClick(onClick);
                                            dialog.show();
                                        }

                                        break;
                                    }

                                    // loading stays visible through the delay and the retry; each
                                    // of the retry's handlers dismisses it.
                                    case -1: {

                                        // Transaction still pending: check once more after a short delay
                                        try {
                                            // This 2 s pause also blocks the thread running this
                                            // response handler until the retry is sent.
                                            Thread.sleep(2000);
                                        } catch (InterruptedException e) {
                                            Thread.currentThread().interrupt();
                                        }

                                        // Exactly one retry is made: a second -1 is reported as
                                        // still being processed rather than queried again.
                                        M6_HTTPModel.doPost(Constants.WALLET_MEMCACHE(activity.getApplicationContext()), reqParam, new M6_HTTPListener() {


                                            // Handled like the first query's failure: the
                                            // failure_handle text with UuID, and onWalletFailure
                                            // when OK is tapped.
                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                loading.dismiss();
                                                final MessageDialog dialog = new MessageDialog(activity, false, false);
                                                dialog.setText(activity.getResources().getString(R.string.mto_txtmsg_p_failure_handle, UuID));
                                                View.OnClickListener onClick = new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        m_listener.onWalletFailure();
                                                        dialog.dismiss();
                                                    }
                                                };
                                                dialog.onOKbtnClick(onClick);
                                                dialog.show();
                                            }

                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                                                String strResponse = new String(responseBody);
                                                try {
                                                    JSONObject localJsonResponse = new JSONObject(strResponse);


                                                    final int errorCode = Integer.parseInt(localJsonResponse.getString("ErrorCode"));
                                                    final String content = localJsonResponse.getString("Content");


                                                    int ErrorCodeBilling = 0;
                                                    if (errorCode != -1) {
                                                        ErrorCodeBilling = Integer.parseInt(localJsonResponse.getString("ErrorCodeBilling"));
                                                    }

                                                    switch (errorCode) {

                                                        // Still pending after the retry: on this path the
                                                        // caller receives onWalletProcessing, whereas the
                                                        // SMS path's retry reports onWalletFailure for the
                                                        // same code.
                                                        case -1: {
                                                            loading.dismiss();
                                                            final MessageDialog dialog = new MessageDialog(activity, false, false);
                                                            dialog.setText(activity.getResources().getString(R.string.mto_txtmsg_p_trxbeinghandled, UuID));
                                                            View.OnClickListener onClick = new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    m_listener.onWalletProcessing();
                                                                    dialog.dismiss();
                                                                }
                                                            };
                                                            dialog.onOKbtnClick(onClick);
                                                            dialog.show();

                                                            break;
                                                        }
                                                        case 1: {
                                                            loading.dismiss();
                                                            // ErrorCode 1 branches on the billing code just as
                                                            // in the first response, including the loop back
                                                            // into show for POPUP_SHOW.
                                                            if (ErrorCodeBilling == ORDER_SUCCESS) {

                                                                final MessageDialog dialog = new MessageDialog(activity, false, false);
                                                                dialog.setText(content);
                                                                View.OnClickListener onClick = new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View view) {
                                                                        m_listener.onWalletSuccess();
                                                                        dialog.dismiss();
                                                                    }
                                                                };
                                                                dialog.onOKbtnClick(onClick);
                                                                dialog.show();
                                                            }
                                                            else if (ErrorCodeBilling == POPUP_SHOW) {
                                                                show(activity, userID, serverID, Long.toString(amount), ItemID, _displayname, appTransID, addInfo);
                                                            }
                                                            else {
                                                                final MessageDialog dialog = new MessageDialog(activity, false, false);
                                                                // Unlike the first response, the failure text here
                                                                // appends the tid line formatted with UuID to the
                                                                // server's Content, so the user can quote the
                                                                // transaction.
                                                                dialog.setText(content+activity.getResources().getString(R.string.mto_txtmsg_p_tid, UuID));
                                                                View.OnClickListener onClick = new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View view) {
                                                                        m_listener.onWalletFailure();
                                                                        dialog.dismiss();
                                                                    }
                                                                };
                                                                dialog.onOKbtnClick(onClick);
                                                                dialog.show();
                                                            }

                                                            break;
                                                        }
                                                        // The processing_handle text receives only the
                                                        // numeric errorCode here, whereas the first
                                                        // response's default also passes UuID.
                                                        default : {
                                                            loading.dismiss();
                                                            final MessageDialog dialog = new MessageDialog(activity, false, false);
                                                            dialog.setText(activity.getResources().getString(R.string.mto_txtmsg_p_processing_handle, errorCode));
                                                            View.OnClickListener onClick = new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    m_listener.onWalletFailure();
                                                                    dialog.dismiss();
                                                                }
                                                            };
                                                            dialog.onOKbtnClick(onClick);
                                                            dialog.show();
                                                            break;
                                                        }
                                                    }
                                                } catch (Exception ex) {
                                                    // A retry response that cannot be parsed shows the
                                                    // protectaccount text with UuID, not the dataerror
                                                    // text used by the first response.
                                                    loading.dismiss();
                                                    final MessageDialog dialog = new MessageDialog(activity, false, false);
                                                    dialog.setText(activity.getResources().getString(R.string.mto_txtmsg_protectaccount, UuID));
                                                    View.OnClickListener onClick = new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            m_listener.onWalletFailure();
                                                            dialog.dismiss();
                                                        }
                                                    };
                                                    dialog.onOKbtnClick(onClick);
                                                    dialog.show();
                                                    System.out.println();
                                                }

                                            }

                                        });

                                        break;
                                    }

                                    // Covers every ErrorCode other than 1 and -1, for example 0 or
                                    // 2. ErrorCodeBilling has already been parsed for these codes,
                                    // so it must be present and numeric or the catch below is
                                    // reached instead of this branch.
                                    default: {

                                        loading.dismiss();
                                        final MessageDialog dialog = new MessageDialog(activity, false, false);
                                        dialog.setText(activity.getResources().getString(R.string.mto_txtmsg_p_processing_handle2,UuID, errorCode));
                                        View.OnClickListener onClick = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                m_listener.onWalletFailure();
                                                dialog.dismiss();
                                            }
                                        };
                                        dialog.onOKbtnClick(onClick);
                                        dialog.show();

                                        break;
                                    }
                                }

                            } catch (Exception ex) {
                                // Reached for JSON that cannot be parsed, an absent ErrorCode,
                                // Content or ErrorCodeBilling, or a non-numeric code; the user
                                // sees dataerror with UuID and onWalletFailure fires on OK.
                                loading.dismiss();
                                final MessageDialog dialog = new MessageDialog(activity, false, false);
                                dialog.setText(activity.getResources().getString(R.string.mto_txtmsg_p_dataerror, UuID));
                                View.OnClickListener onClick = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        m_listener.onWalletFailure();
                                        dialog.dismiss();
                                    }
                                };
                                dialog.onOKbtnClick(onClick);
                                dialog.show();
                            }

                        }

                    });


                    // value starts empty so that, if reading the payload fails, the fallback call
                    // below still has a string to send.
                    String value = "";
                    try {
                        // Throws if purchase is null, or if DPayload.fromJsonString or the
                        // tracking call below throws; each of these goes to the catch below.
                        DPayload payload = DPayload.fromJsonString(pPaymentResult.purchase.getDeveloperPayload());
                        String currency = payload.currency;
                        value = Long.toString(payload.amount);

                        // An empty currency is sent as VND; the amount sent comes from the
                        // purchase payload, not from pay's amount argument.
                        LogIUtils.SendAFLogTracking(activity, value, pPaymentResult.ClID, ItemID, TextUtils.isEmpty(currency) == true ? "VND" : currency);
                        System.out.println("Appflyer tracking payment in the first time");
                    } catch (Exception ex) {
                        // Sends tracking a second time with VND as currency: if parsing failed,
                        // value is still empty; if only the first SendAFLogTracking threw, value
                        // already holds the payload amount and that call is repeated with the
                        // currency replaced.
                        System.out.println("Error Tracking: " + ex.getMessage());
                        System.out.println("Starting write log in the second time");
                        LogIUtils.SendAFLogTracking(activity, value, pPaymentResult.ClID, ItemID, "VND");
                        System.out.println("Ending of write log in the second time");
                    }


                }

                // A cancel from the payment screen goes straight to the listener, with no server
                // query and no dialog.
                @Override
                public void onCancel() {

                    m_listener.onWalletCancelled();
                }

                // Follows the same query, retry and dialog flow as onComplete, keyed by UuID; the
                // appTranxID argument is only printed. It differs in that a still-pending retry
                // reports onWalletFailure with trxbeinghandled2, the retry's default uses
                // trxcancel, a retry that cannot be parsed uses dataerror, and tracking comes from
                // the server's Amount, ItemID, Channel and Currency fields instead of a purchase
                // payload.
                @Override
                public void onSMSCallBack(String appTranxID) {

                    Log.d(Constants.VNG_LOG, "SMS Callback");


                    final LoadingDialog loading = new LoadingDialog(activity, false, false);
                    loading.show();
                    System.out.println("appTranxID: " + appTranxID);
                    // Same three parameters as the completion path, so both paths send identical
                    // requests for the same UuID.
                    final RequestParams reqParam = new RequestParams();
                    reqParam.put("UserID", userID);
                    reqParam.put("TransactionID", UuID);
                    reqParam.put("Sig", MD5Utils.md5(new String[]{userID, UuID}));

                    try {
                        // Same 1.5 s pause of the callback's thread as on the completion path
                        // before the first query.
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }

                    M6_HTTPModel.doPost(Constants.WALLET_MEMCACHE(activity.getApplicationContext()), reqParam, new M6_HTTPListener() {

                        // Transport failure: the failure_handle text with UuID, and
                        // onWalletFailure once the user taps OK.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                            loading.dismiss();
                            final MessageDialog dialog = new MessageDialog(activity, false, false);
                            dialog.setText(activity.getResources().getString(R.string.mto_txtmsg_p_failure_handle, UuID));
                            View.OnClickListener onClick = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    m_listener.onWalletFailure();
                                    dialog.dismiss();
                                }
                            };
                            dialog.onOKbtnClick(onClick);
                            dialog.show();

                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {


                            String strResponse = new String(responseBody);
                            try {
                                JSONObject localJsonResponse = new JSONObject(strResponse);


                                final int errorCode = Integer.parseInt(localJsonResponse.getString("ErrorCode"));
                                final String content = localJsonResponse.getString("Content");

                                int ErrorCodeBilling = 0;
                                if (errorCode != -1) {
                                    // For ErrorCode 1 and any code other than -1, ErrorCodeBilling
                                    // must be present and numeric, or the dataerror dialog
                                    // replaces the success or failure one.
                                    ErrorCodeBilling = Integer.parseInt(localJsonResponse.getString("ErrorCodeBilling"));
                                }

                                switch (errorCode) {
                                    case 1: {
                                        loading.dismiss();
                                        if (ErrorCodeBilling == ORDER_SUCCESS) {

                                            final MessageDialog dialog = new MessageDialog(activity, false, false);
                                            dialog.setText(content);
                                            View.OnClickListener onClick = new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    m_listener.onWalletSuccess();
                                                    dialog.dismiss();
                                                }
                                            };
                                            dialog.onOKbtnClick(onClick);
                                            dialog.show();
                                        }
                                        else if (ErrorCodeBilling == POPUP_SHOW) {
                                            // Same loop back into the balance check as on the
                                            // completion path; this handler itself shows no dialog
                                            // and reports nothing.
                                            show(activity, userID, serverID, Long.toString(amount), ItemID, _displayname, appTransID, addInfo);
                                        }
                                        else {
                                            final MessageDialog dialog = new MessageDialog(activity, false, false);
                                            dialog.setText(content);
                                            View.OnClickListener onClick = new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    m_listener.onWalletFailure();
                                                    dialog.dismiss();
                                                }
                                            };
                                            dialog.onOKbtnClick(onClick);
                                            dialog.show();
                                        }

                                        break;
                                    }

                                    case -1: {
                                        // Transaction still pending: check once more after a short delay
                                        try {
                                            // Blocks the response thread for 2 s before the single
                                            // retry, while loading stays visible.
                                            Thread.sleep(2000);
                                        } catch (InterruptedException e) {
                                            Thread.currentThread().interrupt();
                                        }

                                        // Reuses reqParam, so the retry carries the same
                                        // TransactionID and Sig as the first query.
                                        M6_HTTPModel.doPost(Constants.WALLET_MEMCACHE(activity.getApplicationContext()), reqParam, new M6_HTTPListener() {

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                                                loading.dismiss();
                                                final MessageDialog dialog = new MessageDialog(activity, false, false);
                                                dialog.setText(activity.getResources().getString(R.string.mto_txtmsg_p_failure_handle, UuID));
                                                View.OnClickListener onClick = new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        m_listener.onWalletFailure();
                                                        dialog.dismiss();
                                                    }
                                                };
                                                dialog.onOKbtnClick(onClick);
                                                dialog.show();

                                            }

                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                                                String strResponse = new String(responseBody);
                                                try {
                                                    JSONObject localJsonResponse = new JSONObject(strResponse);


                                                    final int errorCode = Integer.parseInt(localJsonResponse.getString("ErrorCode"));
                                                    final String content = localJsonResponse.getString("Content");

                                                    int ErrorCodeBilling = 0;
                                                    if (errorCode != -1) {
                                                        ErrorCodeBilling = Integer.parseInt(localJsonResponse.getString("ErrorCodeBilling"));
                                                    }

                                                    switch (errorCode) {

                                                        // A second pending reply ends this path:
                                                        // trxbeinghandled2 with UuID is shown and
                                                        // onWalletFailure fires on OK.
                                                        case -1: {
                                                            loading.dismiss();
                                                            final MessageDialog dialog = new MessageDialog(activity, false, false);
                                                            dialog.setText(activity.getResources().getString(R.string.mto_txtmsg_p_trxbeinghandled2, UuID));
                                                            View.OnClickListener onClick = new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    m_listener.onWalletFailure();
                                                                    dialog.dismiss();
                                                                }
                                                            };
                                                            dialog.onOKbtnClick(onClick);
                                                            dialog.show();
                                                            break;
                                                        }
                                                        case 1: {
                                                            loading.dismiss();
                                                            if (ErrorCodeBilling == ORDER_SUCCESS) {

                                                                final MessageDialog dialog = new MessageDialog(activity, false, false);
                                                                dialog.setText(content);
                                                                View.OnClickListener onClick = new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View view) {
                                                                        m_listener.onWalletSuccess();
                                                                        dialog.dismiss();
                                                                    }
                                                                };
                                                                dialog.onOKbtnClick(onClick);
                                                                dialog.show();

                                                            }
                                                            else if (ErrorCodeBilling == POPUP_SHOW) {
                                                                show(activity, userID, serverID, Long.toString(amount), ItemID, _displayname, appTransID, addInfo);
                                                            }
                                                            else {
                                                                final MessageDialog dialog = new MessageDialog(activity, false, false);
                                                                // The server's Content is followed by the tid line
                                                                // carrying UuID, as on the completion path's retry.
                                                                dialog.setText(content+activity.getResources().getString(R.string.mto_txtmsg_p_tid, UuID));
                                                                View.OnClickListener onClick = new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View view) {
                                                                        m_listener.onWalletFailure();
                                                                        dialog.dismiss();
                                                                    }
                                                                };
                                                                dialog.onOKbtnClick(onClick);
                                                                dialog.show();
                                                            }

                                                            break;
                                                        }
                                                        default : {
                                                            loading.dismiss();
                                                            final MessageDialog dialog = new MessageDialog(activity, false, false);
                                                            // trxcancel is formatted with the numeric errorCode,
                                                            // not with UuID.
                                                            dialog.setText(activity.getResources().getString(R.string.mto_txtmsg_p_trxcancel, errorCode));
                                                            View.OnClickListener onClick = new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    m_listener.onWalletFailure();
                                                                    dialog.dismiss();
                                                                }
                                                            };
                                                            dialog.onOKbtnClick(onClick);
                                                            dialog.show();
                                                            break;
                                                        }
                                                    }


                                                    // Tracking is sent only for a successful order whose
                                                    // Amount, ItemID, Channel and Currency are all
                                                    // non-empty. A missing key
                                                    // throws JSONException, which is caught here so the
                                                    // result dialog above is unaffected. ItemID here is
                                                    // a local that shadows pay()'s parameter.
                                                    try {
                                                        String Amount = localJsonResponse.getString("Amount");
                                                        String ItemID = localJsonResponse.getString("ItemID");
                                                        String Channel = localJsonResponse.getString("Channel");
                                                        String Currency = localJsonResponse.getString("Currency");

                                                        // Example: ErrorCode 1, ErrorCodeBilling 3, Amount
                                                        // 20000, ItemID g1, Channel c1 and Currency VND
                                                        // sends tracking; the same reply with an empty
                                                        // Currency sends nothing.
                                                        if (errorCode == 1 && ErrorCodeBilling == ORDER_SUCCESS && TextUtils.isEmpty(Amount) == false && TextUtils.isEmpty(ItemID) == false && TextUtils.isEmpty(Channel) == false && TextUtils.isEmpty(Currency) == false) {
                                                            LogIUtils.SendAFLogTracking(activity, Amount, Channel, ItemID, Currency);
                                                        }
                                                        System.out.println("Appflyer tracking payment in the first time");
                                                    } catch (Exception ex) {
                                                        System.out.println("Error in send AF log tracking SMS" + ex.getMessage());
                                                    }

                                                } catch (Exception ex) {
                                                    // Reached for a retry reply that cannot be parsed,
                                                    // an absent ErrorCode or Content, or a non-numeric
                                                    // code; tracking is skipped, since its block lies
                                                    // inside the same try after the switch.
                                                    loading.dismiss();
                                                    final MessageDialog dialog = new MessageDialog(activity, false, false);
                                                    dialog.setText(activity.getResources().getString(R.string.mto_txtmsg_p_dataerror, UuID));
                                                    View.OnClickListener onClick = new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            m_listener.onWalletFailure();
                                                            dialog.dismiss();
                                                        }
                                                    };
                                                    dialog.onOKbtnClick(onClick);
                                                    dialog.show();
                                                }

                                            }

                                        });


                                        break;
                                    }

                                    // Any ErrorCode other than 1 and -1 ends the flow with
                                    // processing_handle2 formatted with UuID and the code.
                                    default: {

                                        loading.dismiss();
                                        final MessageDialog dialog = new MessageDialog(activity, false, false);
                                        dialog.setText(activity.getResources().getString(R.string.mto_txtmsg_p_processing_handle2, UuID, errorCode));
                                        View.OnClickListener onClick = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                m_listener.onWalletFailure();
                                                dialog.dismiss();
                                            }
                                        };
                                        dialog.onOKbtnClick(onClick);
                                        dialog.show();
                                        break;
                                    }
                                }

                                // This tracking block runs after every branch of the switch above,
                                // but sends only for a successful order, so a pending one is
                                // tracked once, by the retry. A missing field only prints a
                                // message and never changes the dialog shown.
                                try {
                                    String Amount = localJsonResponse.getString("Amount");
                                    String ItemID = localJsonResponse.getString("ItemID");
                                    String Channel = localJsonResponse.getString("Channel");
                                    String Currency = localJsonResponse.getString("Currency");

                                    // For a -1 reply ErrorCodeBilling stays 0 and errorCode is -1,
                                    // so this condition is false even when all four fields are
                                    // present.
                                    if (errorCode == 1 && ErrorCodeBilling == ORDER_SUCCESS && TextUtils.isEmpty(Amount) == false && TextUtils.isEmpty(ItemID) == false && TextUtils.isEmpty(Channel) == false && TextUtils.isEmpty(Currency) == false) {
                                        LogIUtils.SendAFLogTracking(activity, Amount, Channel, ItemID, Currency);
                                    }
                                    System.out.println("Appflyer tracking payment in the first time");
                                } catch (Exception ex) {
                                    System.out.println("Error in send AF log tracking SMS" + ex.getMessage());
                                }

                            } catch (Exception ex) {
                                // Only failures before or inside the switch reach here; errors in
                                // the tracking block are caught by its own try and never change
                                // the dialog.
                                loading.dismiss();
                                final MessageDialog dialog = new MessageDialog(activity, false, false);
                                dialog.setText(activity.getResources().getString(R.string.mto_txtmsg_p_dataerror, UuID));
                                View.OnClickListener onClick = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        m_listener.onWalletFailure();
                                        dialog.dismiss();
                                    }
                                };
                                dialog.onOKbtnClick(onClick);
                                dialog.show();
                            }
                        }
                    });
                }
            });


        } catch (Exception e) {

            // Covers exceptions thrown while building the order or calling ZmpService.py, and
            // reports them as a cancellation rather than a failure, with no dialog shown.
            Log.e(Constants.VNG_LOGTAG, e.getMessage());
            m_listener.onWalletCancelled();
        }


    }


    /**
     * Starts a purchase by asking the wallet-balance endpoint what to do and reacts to its
     * ErrorCode: 2 calls pay directly, 1 asks the user to confirm first, 3 reports success without
     * a payment, and anything else shows Content and reports cancellation. The request is signed
     * with SECRETKEY_PAYMENT, while PRIVATE_KEY_1 is forwarded to pay as its signing key.
     * charge_amount must be a decimal string within int range, since pay receives Integer.parseInt
     * of it.
     */
    public static void show(Activity activity, final String userID, String serverID, final String charge_amount, final String itemID,
                            final String _displayname, final String appTransID, final String addInfo) {
        Log.d(Constants.VNG_DEBUG_PAYMENT, "Starting balance checking....");

        String sdk_version = "";

        String gameID = Constants.GAMEID(activity);
        // Long.parseLong runs before any try block, so a non-numeric ZALO_APP_ID reaches the
        // caller as NumberFormatException before any dialog opens or any request is sent.
        final long ZaloAppID = Long.parseLong(Constants.ZALO_APP_ID(activity));
        final String key = Constants.SECRETKEY_PAYMENT(activity);
        final String hMac = Constants.PRIVATE_KEY_1(activity);

        // A failure while starting GGAID or reading GAME_VERSION only shows its message; the
        // request still goes out, with sdk_version left empty.
        try{
            GGAID(activity);
            sdk_version = ShareReference.get(activity, Constants.GAME_VERSION);
        }catch (Exception e){
            final MessageDialog dialog = new MessageDialog(activity, false, false);
            dialog.setText(e.getMessage());
            View.OnClickListener onClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            };
            dialog.onOKbtnClick(onClick);
            dialog.show();
        }


        // Dismissed first thing in both response handlers, before any dialog opens or pay is
        // called.
        final LoadingDialog loading = new LoadingDialog(activity, false, false);
        loading.show();


        final RequestParams reqParam = new RequestParams();
        reqParam.put("UserID", userID);
        reqParam.put("ItemID", itemID);
        reqParam.put("ServerID", serverID);
        reqParam.put("GameID", gameID);
        reqParam.put("Amount", charge_amount);
        reqParam.put("appTransID", appTransID);
        reqParam.put("addInfo", addInfo);

        // GGAID has only just started its thread, so AdId may still be empty; in that case the
        // GAID value stored by an earlier lookup is sent instead.
        String ad_id = AdId.equals("") ? FileUtils.getSes(activity, "GAID") : AdId;

        reqParam.put("advertising_id", ad_id);

        // Sig is MD5Utils.md5 over userID, appTransID, itemID, serverID, gameID, charge_amount and
        // key in that order; the amount goes in as the caller's string, exactly as sent in Amount.
        String sig = MD5Utils.md5(new String[]{userID, appTransID, itemID, serverID, gameID, charge_amount, key});
        reqParam.put("Sig", sig);
        reqParam.put("os_name", Constants.OS_NAME);
        reqParam.put("sdk_version", sdk_version);

        M6_HTTPModel.doPost(Constants.WALLET_BALANCE(activity.getApplicationContext()), reqParam, new M6_HTTPListener() {

            // Every reply field read below is required: an absent ErrorCode, Content, wTransID or
            // Embedded_data, or a non-numeric ErrorCode, skips the switch and reports
            // onWalletFailure at once.
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                loading.dismiss();

                String strResponse = new String(responseBody);

                try {
                    JSONObject localJsonResponse = new JSONObject(strResponse);
                    Log.d(Constants.VNG_DEBUG_PAYMENT, "onSuccess: "+localJsonResponse);

                    final int errorCode = Integer.parseInt(localJsonResponse.getString("ErrorCode"));
                    final String content = localJsonResponse.getString("Content");
                    final String wTransID = localJsonResponse.getString("wTransID");
                    final String Embedded_data = localJsonResponse.getString("Embedded_data");

                    // The stored googleWallerPubKey value is passed to pay as its googlePubKey
                    // argument.
                    final String payload = LogIUtils.retrieveKey(activity, "googleWallerPubKey");

                    System.out.println(ZaloSDK.Instance.getVersion());

                    // Submits the user's ID and stored login channel to the ZaloSDK instance on
                    // every parsed balance reply, before the switch; its callback is empty, so the
                    // result has no effect on the payment.
                    ZaloSDK.Instance.submitAppUserData(userID, FileUtils.getSes(activity, Constants.LOGIN_CHANNEL), "", "", new AppUserDataCallback() {
                        @Override
                        public void onResult(int i, String s) {

                        }
                    });


                    switch (errorCode) {
                        // wTransID from the reply becomes pay's UuID, which then identifies the
                        // order in every memcache query and error text; Embedded_data becomes the
                        // order's embedData and therefore part of its mac.
                        case ZALO_FORM_SHOW: {

                            pay(activity, Integer.parseInt(charge_amount),
                                    "MuaVatPham", wTransID, itemID,
                                    _displayname, payload, "inapp", Embedded_data, userID, gameID, serverID,
                                    appTransID, addInfo, hMac, ZaloAppID);
                            break;
                        }

                        // The confirmation dialog reports nothing until tapped: confirming calls
                        // pay with the same arguments as case 2, and declining reports
                        // onWalletCancelled.
                        case POPUP_SHOW: {

                            final MessageDialogConfirm dialog = new MessageDialogConfirm(activity, false, false);
                            dialog.setText(content);
                            View.OnClickListener napTien = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    pay(activity, Integer.parseInt(charge_amount),
                                            "MuaVatPham", wTransID, itemID,
                                            _displayname, payload, "inapp", Embedded_data, userID, gameID, serverID,
                                            appTransID, addInfo, hMac, ZaloAppID);
                                    dialog.dismiss();

                                }
                            };
                            View.OnClickListener huyNapTien = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    m_listener.onWalletCancelled();
                                    dialog.dismiss();
                                }
                            };
                            // The declining handler is passed first and the handler that calls pay
                            // second.
                            dialog.clickListener(huyNapTien, napTien);
                            dialog.show();
                            break;
                        }

                        // ErrorCode 3 means no payment step happens here; Content is shown and
                        // onWalletSuccess fires on OK.
                        case ORDER_SUCCESS: {
                            final MessageDialog dialog = new MessageDialog(activity, false, false);
                            dialog.setText(content);
                            View.OnClickListener onClick = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    m_listener.onWalletSuccess();
                                    dialog.dismiss();
                                }
                            };
                            dialog.onOKbtnClick(onClick);
                            dialog.show();
                            break;

                        }


                        // Any other code, for example 0 or -1, shows Content and reports
                        // cancellation, not failure.
                        default: {
                            final MessageDialog dialog = new MessageDialog(activity, false, false);
                            dialog.setText(content);
                            View.OnClickListener onClick = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    m_listener.onWalletCancelled();
                                    dialog.dismiss();
                                }
                            };
                            dialog.onOKbtnClick(onClick);
                            dialog.show();
                            break;
                        }

                    }
                } catch (Exception ex) {
                    // Unlike the dialogs above, this one uses the single-argument MessageDialog
                    // and reports onWalletFailure immediately, without waiting for the user to
                    // tap.
                    final MessageDialog dialog = new MessageDialog(activity);
                    dialog.setText(activity.getResources().getString(R.string.mto_txtmsg_p_processing_handle, ex.getMessage()));
                    dialog.show();
                    m_listener.onWalletFailure();
                }

            }

            // A transport failure reports onWalletCancelled at once, with appTransID in the text,
            // since no wTransID exists yet at this stage.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d(Constants.VNG_DEBUG_PAYMENT, "onFailure: ");
                loading.dismiss();
                final MessageDialog dialog = new MessageDialog(activity);
                dialog.setText(activity.getResources().getString(R.string.mto_txtmsg_p_failure_handle, appTransID));
                dialog.show();
                m_listener.onWalletCancelled();

            }
        });


    }


    /**
     * Same request and reply handling as the eight-argument show, except that failures in GGAID or
     * in reading GAME_VERSION are ignored silently, os_name is not sent, and the raw reply is
     * printed. It reads the same Constants values, so the same parse and range rules for
     * ZALO_APP_ID and charge_amount apply.
     */
    public static void show(Activity activity, final String userID, String serverID, final String charge_amount, final String itemID,
                            final String _displayname, final String appTransID, final String addInfo, final String directpaymentytpe) {

        String sdk_version = "";
        String gameID = Constants.GAMEID(activity);
        final long ZaloAppID = Long.parseLong(Constants.ZALO_APP_ID(activity));
        final String key = Constants.SECRETKEY_PAYMENT(activity);
        final String hMac = Constants.PRIVATE_KEY_1(activity);

        // Unlike the other overload no dialog is shown on failure here; sdk_version simply stays
        // empty.
        try{
            GGAID(activity);
            sdk_version = ShareReference.get(activity, Constants.GAME_VERSION);
        }catch (Exception e){}



        final LoadingDialog loading = new LoadingDialog(activity, false, false);
        loading.show();


        final RequestParams reqParam = new RequestParams();
        reqParam.put("UserID", userID);
        reqParam.put("ItemID", itemID);
        reqParam.put("ServerID", serverID);
        reqParam.put("GameID", gameID);
        reqParam.put("Amount", charge_amount);
        reqParam.put("appTransID", appTransID);
        reqParam.put("addInfo", addInfo);

        // Same fallback to the GAID value stored by an earlier GGAID run while AdId is still
        // empty.
        String ad_id = AdId.equals("") ? FileUtils.getSes(activity, "GAID") : AdId;

        reqParam.put("advertising_id", ad_id);

        String sig = MD5Utils.md5(new String[]{userID, appTransID, itemID, serverID, gameID, charge_amount, key});
        reqParam.put("Sig", sig);
        // os_name is not among these parameters, so the server receives one field fewer than from
        // the other overload.
        reqParam.put("sdk_version", sdk_version);


        M6_HTTPModel.doPost(Constants.WALLET_BALANCE(activity.getApplicationContext()), reqParam, new M6_HTTPListener() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                loading.dismiss();


                String strResponse = new String(responseBody);
                // Prints the full reply, including wTransID and Embedded_data, to standard output.
                System.out.println(strResponse);

                try {
                    JSONObject localJsonResponse = new JSONObject(strResponse);

                    final int errorCode = Integer.parseInt(localJsonResponse.getString("ErrorCode"));
                    final String content = localJsonResponse.getString("Content");
                    final String wTransID = localJsonResponse.getString("wTransID");
                    final String Embedded_data = localJsonResponse.getString("Embedded_data");

                    final String payload = LogIUtils.retrieveKey(activity, "googleWallerPubKey");

                    System.out.println(ZaloSDK.Instance.getVersion());

                    ZaloSDK.Instance.submitAppUserData(userID, FileUtils.getSes(activity, Constants.LOGIN_CHANNEL), "", "", new AppUserDataCallback() {
                        @Override
                        public void onResult(int i, String s) {

                        }
                    });


                    // Dispatch matches the other overload: 2 pays at once, 1 confirms first, 3
                    // reports success, and anything else reports cancellation.
                    switch (errorCode) {
                        case ZALO_FORM_SHOW: {

                            // Integer.parseInt limits charge_amount to the int range; a larger
                            // value throws here and reaches the catch below, which reports
                            // onWalletFailure.
                            pay(activity, Integer.parseInt(charge_amount),
                                    "MuaVatPham", wTransID, itemID,
                                    _displayname, payload, "inapp", Embedded_data, userID, gameID, serverID,
                                    appTransID, addInfo, hMac, ZaloAppID);
                            break;
                        }

                        case POPUP_SHOW: {

                            final MessageDialogConfirm dialog = new MessageDialogConfirm(activity, false, false);
                            dialog.setText(content);
                            View.OnClickListener napTien = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Confirming uses the same arguments as case 2, so the
                                    // server's wTransID remains the order ID however long the user
                                    // waits before tapping.
                                    pay(activity, Integer.parseInt(charge_amount),
                                            "MuaVatPham", wTransID, itemID,
                                            _displayname, payload, "inapp", Embedded_data, userID, gameID, serverID,
                                            appTransID, addInfo, hMac, ZaloAppID);
                                    dialog.dismiss();

                                }
                            };
                            View.OnClickListener huyNapTien = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Declining reports cancellation, not failure.
                                    m_listener.onWalletCancelled();
                                    dialog.dismiss();
                                }
                            };
                            dialog.clickListener(huyNapTien, napTien);
                            dialog.show();
                            break;
                        }


                        case ORDER_SUCCESS: {
                            final MessageDialog dialog = new MessageDialog(activity, false, false);
                            dialog.setText(content);
                            View.OnClickListener onClick = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    m_listener.onWalletSuccess();
                                    dialog.dismiss();
                                }
                            };
                            dialog.onOKbtnClick(onClick);
                            dialog.show();
                            break;

                        }


                        default: {
                            final MessageDialog dialog = new MessageDialog(activity, false, false);
                            dialog.setText(content);
                            View.OnClickListener onClick = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    m_listener.onWalletCancelled();
                                    dialog.dismiss();
                                }
                            };
                            dialog.onOKbtnClick(onClick);
                            dialog.show();
                            break;
                        }

                    }
                } catch (Exception ex) {
                    // Reports onWalletFailure as soon as the dialog is shown, independent of any
                    // tap.
                    final MessageDialog dialog = new MessageDialog(activity);
                    dialog.setText(activity.getResources().getString(R.string.mto_txtmsg_p_processing_handle, ex.getMessage()));
                    dialog.show();
                    m_listener.onWalletFailure();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Dismisses the loading dialog, then reports cancellation immediately; appTransID
                // identifies the attempt in the text.
                loading.dismiss();
                final MessageDialog dialog = new MessageDialog(activity);
                dialog.setText(activity.getResources().getString(R.string.mto_txtmsg_p_failure_handle, appTransID));
                dialog.show();
                m_listener.onWalletCancelled();

            }
        });

    }


}
