/*
 * Static bridge between the Lua game layer and a channel SDK. initSDK obtains the SDK manager;
 * loginSDK shows the SDK login screen and passes the returned username and sign to onLogin.
 * onLogin posts them with device and version details to the game's playerauth endpoint, caches
 * announcement and server-list versions, and pushes results to Lua through LuaJavaBridge. Role
 * data submitted from Lua is cached in static fields and reused for role reports and payments. All
 * state is static and shared, and every method except initSDK and loginSDK dereferences
 * sdkmanager, so initSDK must run first.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.piu4.xzhc.R;
import com.wancms.sdk.WancmsSDKManager;
import com.wancms.sdk.domain.LoginErrorMsg;
import com.wancms.sdk.domain.LogincallBack;
import com.wancms.sdk.domain.OnLoginListener;
import com.wancms.sdk.domain.OnPaymentListener;
import com.wancms.sdk.domain.PaymentCallbackInfo;
import com.wancms.sdk.domain.PaymentErrorMsg;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformSDK {
	private static String TAG = "jzbrm";
	private static boolean mShowExit = false;
	private static String mRoleId = null;
	private static String mZsLevel = null;
	private static String mRoleName = null;
	private static String mRoleLevel = null;
	private static String mZoneId = null;
	private static String mZoneName = null;
	private static String mToken = null;
	private static String mLoginKey = null;
	/**
	 * Holds the last object passed to submitExtendData.
	 */
	private static JSONObject mRoleJson = null;
	/**
	 * Set from the SDK login username and later sent as the payer id in payForVcoin.
	 */
	private static String mUid = null;
	private static boolean mUserLogout = false;
	/**
	 * Set only when the server returns a non-empty loginKey and cleared by logoutSDK; while true,
	 * loginSDK returns without showing the login screen.
	 */
	private static boolean mLogined = false;
	private static boolean mLogining = false;
	private static boolean mInited = false;
	private static boolean mIniting = false;

	private static String mPartyName = "";
	private static String mCreateTime = "";
	private static String mVip = "";
	private static String mNewRole = "";
	/**
	 * Name of the role that last sent an entergame event; levelchange reports are compared against
	 * it.
	 */
	private static String mLastRole = "";

	/**
	 * Null until initSDK runs.
	 */
	private static  WancmsSDKManager sdkmanager = null;


	//初始化
    public static void initSDK(final Activity sActivity)  {
		// mInited is set as soon as the instance is obtained, without waiting for any SDK
		// callback.
		sdkmanager = WancmsSDKManager.getInstance(sActivity);
		mInited = true;
    } 

   //登陆

    
    public static void loginSDK(final Activity sActivity) {

    	// A call made before initialization only initializes and returns, so the login screen
    	// appears on the next loginSDK call.
    	if (!mInited){
            if (!mIniting) {
            	initSDK(sActivity);
            }
        	return;
        }

        if (mLogining)
        {
            return;
        }

        if (mLogined)
        {
            return;
        }

		// On success the SDK username becomes the account id and its sign becomes the token for
		// the server check; on error only mLogining is cleared.
		mLogining = true;
		sdkmanager.showLogin(sActivity,true, new OnLoginListener() {
			@Override
			public void loginSuccess(LogincallBack logincallback) {
				mUid = logincallback.username;
				onLogin(sActivity, logincallback.username, logincallback.sign);
			}

			@Override
			public void loginError(LoginErrorMsg errorMsg) {
				mLogining = false;
			}
		});
    }

    public static void onLogin(final Activity sActivity,final String id,final String token){

		try {
			JSONObject params = new JSONObject();
			params.put("deviceOs", android.os.Build.VERSION.RELEASE);
			params.put("deviceVender", android.os.Build.MANUFACTURER);
			// The same generated UUID is sent as both deviceId and idfa.
			params.put("deviceId", YileUtil.getUUID(sActivity));
			params.put("idfa", YileUtil.getUUID(sActivity));
			params.put("deviceType", android.os.Build.MODEL);
			params.put("token", token);
			params.put("accountId",id);

			params.put("sku", sActivity.getString(R.string.app_sku));
			// Versions saved by earlier successful logins, or "0" before the first one.
			params.put("serverVersion", YileUtil.getStringForKey(sActivity, "serverVersion", "0"));
			params.put("anncVersion",  YileUtil.getStringForKey(sActivity, "anncVersion", "0"));
			
			params.put("pid", sActivity.getString(R.string.platform_id));
			params.put("ptag", sActivity.getString(R.string.platform_tag));

			PackageInfo pinfo = null;
			try {
				pinfo = sActivity.getPackageManager().getPackageInfo(sActivity.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			params.put("versionName", pinfo.versionName);
			params.put("versionCode", pinfo.versionCode);

			params.put("assetVersion", YileUtil.getStringForKey(sActivity, "android-assets-version", "0"));

			AsyncHttpClient client = new AsyncHttpClient();
			client.addHeader("Content-Type", "application/json");
			// The indicator is hidden again in both onSuccess and onFailure.
			YileUtil.showActivityIndicator(sActivity, "正在登录......");
			client.post(sActivity, sActivity.getString(R.string.userlogin_url) + "/playerauth",
					new StringEntity(params.toString()),"application/json", new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);

							YileUtil.hideActivityIndicator(sActivity);
							mLogining = false;

							try {
								// Any code other than 0 shows the server message in a toast and
								// changes no login state.
								if (response.getInt("code") == 0) {
									JSONObject data = response.optJSONObject("data");
									
									// Starts from the stored version so onAnnc is pushed even when
									// the reply has no anncInfo.
									String annc_version = YileUtil.getStringForKey(sActivity, "anncVersion", "0");
									if (!data.isNull("anncInfo")) {
										JSONObject anncInfo = data.optJSONObject("anncInfo");
										annc_version = anncInfo.optString("version");
										YileUtil.setStringForKey(sActivity, "anncVersion", annc_version);	 
									}
									LuaJavaBridge.pushPlatformFunc("onAnnc|" + annc_version);

									if (!data.isNull("serverInfo")) {
										JSONObject serverInfo = data.optJSONObject("serverInfo");
										if (!serverInfo.isNull("servers")) {
											String server_version = serverInfo.optString("version");
											JSONArray servers = serverInfo.optJSONArray("servers");
											
											// The server list file is overwritten with each new
											// list; serverVersion is saved only after the write
											// completes, so an IOException leaves the previous
											// version stored.
											FileOutputStream fout = sActivity.openFileOutput("serverList.json", Activity.MODE_PRIVATE);
											fout.write(servers.toString().getBytes());
											fout.close();
											
											YileUtil.setStringForKey(sActivity, "serverVersion", server_version);
										}
									}
									
									if (!data.isNull("lastserver")) {
										JSONObject lastserver = data.optJSONObject("lastserver");
										LuaJavaBridge.pushPlatformFunc("onLast|" + lastserver.toString());
									}

									JSONObject player = data.optJSONObject("player");
									mLoginKey = player.optString("loginKey");

									// An empty loginKey leaves mLogined false and pushes no
									// onLogin, so the player can retry login.
									if (mLoginKey.length() > 0){
										mLogined = true;
										LuaJavaBridge.pushPlatformFunc("onLogin|" + mLoginKey);
									}
								}else {
									Toast.makeText(sActivity,response.getString("message"),Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							YileUtil.hideActivityIndicator(sActivity);
							Log.d(TAG,"failure" + statusCode);
							mLogining = false;
							// The SDK float view is shown again after a failed request.
							sdkmanager.showFloatView();
						}
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							// A reply that is not JSON fails the same way.
							onFailure(statusCode, headers, throwable, (JSONObject) null);
						}
					});
		} catch (JSONException e) {
			// A JSON or encoding error while building the request means no request is sent.
			e.printStackTrace();
			mLogining = false;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			mLogining = false;
		}

	}
    
    
     //注销
    public static void logoutSDK(final Activity sActivity)
    {
    	
    	// Clearing mLogined lets the next loginSDK call show the SDK login screen again.
    	mLogining = false;
        mUserLogout = true;
        mLogined = false;
		sdkmanager.removeFloatView();

    }
    
    // 退出游戏
    public static void showExit(final Activity sActivity, boolean isingame){

    	// The exit button finishes the activity and then ends the process; the other button only
    	// closes the dialog.
    	YileUtil.showMyAlert(sActivity, "提示", "是否退出游戏？", "退出", new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				sActivity.finish();
				System.exit(0);
			}
		}, "再玩会", new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			}
		});

    }
    
    public static void payForVcoin(final Activity sActivity,String order,int number) {

		// The amount goes to the SDK as a string and the product description scales it by 100:
		// number 6 gives "6" and "600元宝". mUid and mZoneId come from login and submitExtendData,
		// so both are null if those have not run.
		sdkmanager.showPay(sActivity,mUid,number+"",mZoneId,sActivity.getString(R.string.app_name),number*100+"元宝",order,new OnPaymentListener() {
			@Override
			public void paymentSuccess(PaymentCallbackInfo callbackInfo) {

			}

			@Override
			public void paymentError(PaymentErrorMsg errorMsg) {

			}
		});
	}


    public static void submitExtendData(final Activity sActivity,JSONObject jsonObject){


		// getString and getInt throw on any missing key, which leaves fields read before that key
		// updated and the rest unchanged. job, gender and fight are read but not stored.
		mRoleJson = jsonObject;
		try {
        	mRoleId = jsonObject.getString("roleId");
			mRoleName = jsonObject.getString("roleName");
			mRoleLevel = jsonObject.getString("roleLevel");
			mZsLevel = jsonObject.getString("zsLevel");
			mZoneId = jsonObject.getString("zoneId");
			mZoneName = jsonObject.getString("zoneName");
			mVip = jsonObject.getString("vip");
			int job=jsonObject.getInt("job");
			int gender=jsonObject.getInt("gender");
			String fight=jsonObject.getString("fight");

			mPartyName = jsonObject.getString("guild");

			// The event field decides what is reported; createrole updates the cached fields only.
			if(jsonObject.getString("event").equals("createrole")){
				// role creation is not reported to the SDK
			}
			else if(jsonObject.getString("event").equals("entergame")){
                // Remembers this role so that later levelchange events can be matched against it.
                mLastRole = mRoleName;
				sdkmanager.setRoleDate(sActivity, mRoleId, mRoleName, mRoleLevel, mZoneId, mZoneName, null);
			}
			else if(jsonObject.getString("event").equals("levelchange")){
				// only report level changes of the role that last entered the game
				if(mRoleName.equals(mLastRole) && jsonObject.getInt("roleLevel")>1)
					sdkmanager.setRoleDate(sActivity, mRoleId, mRoleName, mRoleLevel, mZoneId, mZoneName, null);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    
	}

	/**
	 * The float view is shown in onResume and removed in onStop.
	 */
	public static void onResume(final Activity sActivity){
		sdkmanager.showFloatView();
	}

	public static void onPause(final Activity sActivity){
	}

	public static void onDestroy( final Activity sActivity){
		// Releases the SDK manager; the field still points to it afterwards.
		sdkmanager.recycle();


	}


	public static void onStop(final Activity sActivity){
		sdkmanager.removeFloatView();

	}

     
}
