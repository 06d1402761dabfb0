/*
 * Runs a guest login against a server and keeps the guest account in a file on the device. init
 * must be called first, because it stores the Activity and environment that requestLogin,
 * mappingAccount and recoverAccount read from static fields. requestLogin takes one of two paths.
 * If the account file exists, it decodes the file into userID and sessionID and sends them back in
 * a signed request; otherwise it asks the server for a new account. On returnCode 1 either path
 * writes userID-sessionID back to the file, sets a guest counter in shared storage and reports the
 * account to the listener; every other outcome goes to listener.onError.
 */
package com.android.m6.guestlogin;

import android.app.Activity;
import android.content.Context;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.listener.M6_GuestLoginListener;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.listener.M6_MappingListener;
import com.android.m6.guestlogin.listener.M6_RecoverListener;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.model.MD5Utils;
import com.android.m6.guestlogin.ui.LoginUI;
import com.android.m6.guestlogin.ui.RegisterUI;
import com.android.m6.guestlogin.utils.LogIUtils;
import com.android.m6.guestlogin.utils.ShareReference;
import com.android.m6.guestlogin.utils.Utilities;
import com.loopj.android.http.RequestParams;
import com.vng.mb.sdk.R;

import cz.msebera.android.httpclient.Header;

import java.util.Date;

import org.json.JSONObject;

public class M6_GuestLogin {
	/**
	 * Key under which ShareReference.getSes/storeSes keep the guest counter; FIRST_COUNT is the
	 * value written when the counter is new or cannot be read.
	 */
	private static final String GUEST_COUNTER = "GU_m";
	private static final String FIRST_COUNT = "1";

	public static final int DEVELOPMENT_ENVIRONMENT = 0;
	public static final int PRODUCTION_ENVIRONMENT = 1;

	/**
	 * Set only by init, so getActive returns null until init has run.
	 */
	private static M6_GuestLogin mLoginManager = null;
	private static int mEnv = DEVELOPMENT_ENVIRONMENT;

	/**
	 * Source of the application context, string resources and server URL for every static call;
	 * requestLogin dereferences it at once, so calling it before init throws a
	 * NullPointerException.
	 */
	private static Activity mAct = null;

	/**
	 * Returns the environment from the last init; the field is static, so every instance reports
	 * the same value.
	 */
	public int getEvi() {
		return mEnv;
	}

	public static M6_GuestLogin getActive() {
		return mLoginManager;
	}

	/**
	 * Each call replaces the Activity, the environment and the instance returned by getActive.
	 */
	public static void init(Activity act, int env) {
		mAct = act;
		mEnv = env;
		mLoginManager = new M6_GuestLogin();
	}

	/**
	 * Results arrive only through the listener, mostly from HTTP callbacks after this method has
	 * returned. Error codes are "-4" when the decoded file does not split into three parts, "-3"
	 * for an unreadable file or unparsable response, the HTTP status on network failure, and the
	 * server's returnCode otherwise.
	 */
	public static void requestLogin(final String loginType,
			final M6_GuestLoginListener listener) {
		final Context ctx = mAct.getApplicationContext();
		if (ShareReference.checkExist(ctx) == true) {
			String oldData = ShareReference.readFile(ctx);
			if (oldData != null) {
				// stored data is shifted by 100 per character
				char newCharArr[] = oldData.toCharArray();
				for (int i = 0; i < newCharArr.length; i++) {
					newCharArr[i] -= 100;
				}
				oldData = new String(newCharArr);
				// The decoded text must hold exactly two dashes: "123-456-abc" gives
				// ["123","456","abc"], where the first two parts are rejoined as the userID; a
				// sessionID containing a dash gives four parts and is reported as changed data.
				String accountParts[] = oldData.split("-");
				// send data to server
				if (accountParts.length == 3) {
					RequestParams params = new RequestParams();
					String unixTime = Long
							.toString((new Date()).getTime());
					params.put("timestamp", unixTime);
					// The signature is MD5Utils.md5 over timestamp, userID and login type in that
					// order, while the new-account request below signs the timestamp alone.
					params.put(
							"sig",
							MD5Utils.md5(new String[]{unixTime,
									accountParts[0] + "-" + accountParts[1], loginType}));
					params.put("userID", accountParts[0] + "-" + accountParts[1]);
					params.put("sessionID", accountParts[2]);
					params.put("type", loginType);
					params.put("lang", Utilities.getcurrentLang());
					params.put("do", ACTION_SEND_USERID);
					System.out.println(Constants.getURL(mAct));
					M6_HTTPModel.doPost(Constants.getURL(mAct), params,
							new M6_HTTPListener() {
						@Override
						public void onSuccess(int statusCode,
								Header[] headers, byte[] response) {

							String mResponse = new String(response);
							try {
								JSONObject localJson = new JSONObject(
										mResponse);
								int errorCode = Integer
										.parseInt(localJson
												.getString("returnCode"));
								// Only returnCode 1 counts as success; a missing or non-numeric
								// returnCode throws and is reported as "-3".
								if (errorCode == 1) {
									String strData = localJson
											.getString("data");
									JSONObject data = new JSONObject(strData);
									// userIdParts[0], the text before the first dash, is given to
									// the listener as the user id and, prefixed with "guest_", as
									// the second value.
									String userIdParts[] = data.getString(
											"userID").split("-");
									String storage = data.getString("userID") + "-"
											+ data.getString("sessionID");
									// Shifts each character up by 100, the inverse of the decoding
									// above, so the next call reads back userID-sessionID.
									char[] charArr = storage
											.toCharArray();
									for (int i = 0; i < charArr.length; i++) {
										charArr[i] += 100;
									}

									LogIUtils
									.sendLog(
											data.getString("userID"),
											loginType,
											mAct, false);

									// Both branches do the same work; the else writes the file
									// again without checking the result, so the listener receives
									// onResult whether or not the first write succeeded.
									if (ShareReference
											.writeFile(ctx,
													new String(
															charArr)) == true) {
										// The counter goes up by one on each returning login, e.g.
										// "2" becomes "3"; a missing or non-numeric value restarts
										// it at "1".
										String counter = ShareReference
												.getSes(
														ctx,
														GUEST_COUNTER);
										if (counter != null) {
											int i_counter;
											try {
												i_counter = Integer
														.parseInt(counter);
												ShareReference
												.storeSes(
														ctx,
														Integer.toString(i_counter + 1),
														GUEST_COUNTER);
											} catch (java.lang.NumberFormatException e) {
												ShareReference
												.storeSes(
														ctx,
														FIRST_COUNT,
														GUEST_COUNTER);
											}
										} else {
											ShareReference
											.storeSes(
													ctx,
													FIRST_COUNT,
													GUEST_COUNTER);
										}
										// A non-numeric "map" falls back to 1, but a missing "map"
										// key throws JSONException and ends in the "-3" error
										// instead.
										int map;
										try {
											map = Integer
													.parseInt(data.getString("map"));
										} catch (NumberFormatException e) {
											map = 1;
										}
										listener.onResult(userIdParts[0],
												"guest_"
														+ userIdParts[0],
														data.getString("sessionID"),
														map);

									} else {
										ShareReference
										.writeFile(
												ctx,
												new String(
														charArr));
										String counter = ShareReference
												.getSes(
														ctx,
														GUEST_COUNTER);
										if (counter != null) {
											int i_counter;
											try {
												i_counter = Integer
														.parseInt(counter);
												ShareReference
												.storeSes(
														ctx,
														Integer.toString(i_counter + 1),
														GUEST_COUNTER);
											} catch (java.lang.NumberFormatException e) {
												ShareReference
												.storeSes(
														ctx,
														FIRST_COUNT,
														GUEST_COUNTER);
											}
										} else {
											ShareReference
											.storeSes(
													ctx,
													FIRST_COUNT,
													GUEST_COUNTER);
										}
										int map;
										try {
											map = Integer
													.parseInt(data.getString("map"));
										} catch (NumberFormatException e) {
											map = 1;
										}
										listener.onResult(userIdParts[0],
												"guest_"
														+ userIdParts[0],
														data.getString("sessionID"),
														map);
									}
								} else {
									listener.onError(
											localJson
											.getString("returnCode"),
											localJson
											.getString("message"));
								}
							} catch (Exception e) {
								// Every exception inside the try, including one thrown by the
								// listener's own onResult, is reported as "-3" with the data-error
								// text.
								listener.onError(
										"-3",
										mAct.getString(R.string.mto_data_error));
							}
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, byte[] errorResponse,
								Throwable e) {

							// The HTTP status code, as a string, is the error code for any
							// transport failure.
							listener.onError(
									Integer.toString(statusCode),
									mAct.getString(R.string.mto_network_error));
						}
					});
				} else {
					listener.onError("-4", "Data changed");
				}
			} else {
				listener.onError("-3", mAct.getString(R.string.mto_data_error));
			}
		} else {
			// With no account file, this path asks the server to create a guest account.
			RequestParams params = new RequestParams();
			String unixTime = Long
					.toString((new Date()).getTime());
			params.put("timestamp", unixTime);
			params.put("lang", Utilities.getcurrentLang());
			params.put("do", ACTION_REQUEST_LOGIN);
			params.put("type", loginType);
			params.put("sig", MD5Utils.md5(unixTime));
			M6_HTTPModel.doPost(Constants.getURL(mAct), params,
					new M6_HTTPListener() {

				@Override
				public void onSuccess(int statusCode,
						Header[] headers, byte[] response) {

					String mResponse = new String(response);
					try {
						JSONObject localJson = new JSONObject(
								mResponse);
						int errorCode = Integer.parseInt(localJson
								.getString("returnCode"));
						if (errorCode == 1) {
							String strData = localJson
									.getString("data");
							JSONObject data = new JSONObject(strData);
							String userIdParts[] = data.getString("userID").split("-");
							String storage = data.getString("userID") + "-"
									+ data.getString("sessionID");

							LogIUtils
							.sendLog(
									data.getString("userID"),
									loginType,
									mAct, false);
							char[] charArr = storage.toCharArray();
							for (int i = 0; i < charArr.length; i++) {
								charArr[i] += 100;
							}
							if (ShareReference.writeFile(ctx,
									new String(charArr)) == true) {
								// A new account always restarts the guest counter at "1".
								ShareReference.storeSes(
										ctx,
										FIRST_COUNT,
										GUEST_COUNTER);
								// A new account always reports map 0, unlike the returning path,
								// which reads it from the response.
								listener.onResult(userIdParts[0],
										"guest_" + userIdParts[0],
										data.getString("sessionID"),
										0);

							} else {
								ShareReference.writeFile(ctx,
										new String(charArr));
								ShareReference.storeSes(
										ctx,
										FIRST_COUNT,
										GUEST_COUNTER);
								listener.onResult(userIdParts[0],
										"guest_" + userIdParts[0],
										data.getString("sessionID"),
										0);

							}
						} else {
							listener.onError(
									localJson
									.getString("returnCode"),
									localJson
									.getString("message"));
						}
					} catch (Exception e) {
						listener.onError(
								"-3",
								mAct.getString(R.string.mto_data_error));
					}
				}

				@Override
				public void onFailure(int statusCode,
						Header[] headers, byte[] errorResponse,
						Throwable e) {
					listener.onError(
							Integer.toString(statusCode),
							mAct.getString(R.string.mto_network_error));
				}
			});
		}

	}

	/**
	 * Shows a RegisterUI built on mAct; the dialog is kept in the static registerUI, which each
	 * call replaces.
	 */
	public static void mappingAccount(final M6_MappingListener mappingListener) {
		registerUI = new RegisterUI(mAct, true, mappingListener);
		registerUI.show();
	}

	private static LoginUI loginUI = null;
	private static RegisterUI registerUI = null;

	/**
	 * Unlike mappingAccount, this builds the dialog on the caller's context instead of mAct.
	 */
	public static void recoverAccount(Context ctx, final M6_RecoverListener recoverListener) {
		 loginUI = new LoginUI(ctx, true, recoverListener);
		 loginUI.show();

	}

	/**
	 * Values of the "do" parameter that choose the server action: RequestLogin for a new account,
	 * SendUserID for a stored one.
	 */
	private static final String ACTION_REQUEST_LOGIN = "Createv2.RequestLogin";
	private static final String ACTION_SEND_USERID = "Createv2.SendUserID";


}
