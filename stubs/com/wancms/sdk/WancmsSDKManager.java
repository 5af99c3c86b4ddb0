// Stand-in for the channel SDK's manager (a sign-in and billing service, not served): a plain login
// dialog, an unpaid answer to every payment, and log lines for role reports, the float view and recycle.
package com.wancms.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import com.wancms.sdk.domain.LoginErrorMsg;
import com.wancms.sdk.domain.LogincallBack;
import com.wancms.sdk.domain.OnLoginListener;
import com.wancms.sdk.domain.OnPaymentListener;
import com.wancms.sdk.domain.PaymentErrorMsg;

public class WancmsSDKManager {
	private static final String TAG = "WancmsSDK";

	public static WancmsSDKManager getInstance(Activity activity) {
		return new WancmsSDKManager();
	}

	public void showLogin(Activity activity, boolean showFloat, final OnLoginListener listener) {
		final EditText account = new EditText(activity);
		account.setHint("account");
		new AlertDialog.Builder(activity).setTitle("Login").setView(account).setCancelable(false)
				.setPositiveButton("Login", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogincallBack callback = new LogincallBack();
						callback.username = account.getText().toString();
						callback.sign = Integer.toHexString(("sign:" + callback.username).hashCode());
						listener.loginSuccess(callback);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.loginError(new LoginErrorMsg());
					}
				}).show();
	}

	public void showPay(Activity activity, String uid, String amount, String serverId, String gameName,
			String productDesc, String order, OnPaymentListener listener) {
		Log.i(TAG, "showPay uid=" + uid + " amount=" + amount + " serverId=" + serverId + " game=" + gameName
				+ " desc=" + productDesc + " order=" + order + ": unpaid");
		listener.paymentError(new PaymentErrorMsg());
	}

	public void setRoleDate(Activity activity, String roleId, String roleName, String roleLevel, String zoneId,
			String zoneName, String extra) {
		Log.i(TAG, "setRoleDate " + roleId + " " + roleName + " " + roleLevel + " " + zoneId + " " + zoneName);
	}

	public void showFloatView() {
		Log.i(TAG, "showFloatView");
	}

	public void removeFloatView() {
		Log.i(TAG, "removeFloatView");
	}

	public void recycle() {
		Log.i(TAG, "recycle");
	}
}
