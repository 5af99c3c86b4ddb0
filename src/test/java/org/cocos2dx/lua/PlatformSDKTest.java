package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.piu4.xzhc.R;

import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import playerauth.PlayerAuthServer;

@RunWith(RobolectricTestRunner.class)
public class PlatformSDKTest {
	private ActivityController<AppActivity> controller;
	private AppActivity activity;
	private PlayerAuthServer server;

	@Before
	public void setUp() throws Exception {
		// setup() runs create, start and resume, so sdk() already holds showFloatView when a test
		// starts.
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
		server = new PlayerAuthServer(activity.getString(R.string.userlogin_url));
		PlatformSDK.logoutSDK(activity);
	}

	@After
	public void tearDown() {
		// Releases the port so the next test's server can bind it again.
		server.stop();
	}

	static String logs(String tag) {
		StringBuilder text = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Each message ends with a newline, so an exact assert such as
			// "removeFloatView\nrecycle\n" checks the whole sequence. No logs give "".
			text.append(item.msg).append('\n');
		}
		return text.toString();
	}

	static String lua() {
		return logs("Cocos2dxLuaJavaBridge");
	}

	static String sdk() {
		return logs("WancmsSDK");
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 2000 times, sleeping 10 ms after each pass, which is about 20 s. Each pass
		// idles the main looper so that work posted from other threads runs. The assert below
		// fails the test if the condition never held.
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling lets the dialog's listener, and anything it posts, run before the helper returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Calls loginSDK as Lua does and confirms the login screen it must show with the given account.
	static void login(AppActivity activity, String account) {
		PlatformSDK.loginSDK(activity);
		AlertDialog screen = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(screen.isShowing());
		((EditText) shadowOf(screen).getView()).setText(account);
		click(screen, AlertDialog.BUTTON_POSITIVE);
	}

	static JSONObject role(String event, String name, int level, String zone) throws JSONException {
		// For example, role("entergame", "hero", 10, "z1") is logged as "setRoleDate id-hero hero
		// 10 z1 zone-z1".
		return new JSONObject().put("roleId", "id-" + name).put("roleName", name).put("roleLevel", level)
				.put("zsLevel", 0).put("zoneId", zone).put("zoneName", "zone-" + zone).put("vip", 0)
				.put("job", 1).put("gender", 0).put("fight", "100").put("guild", "").put("event", event);
	}

	@Test
	public void activityLifecycleDrivesTheSdk() {
		assertTrue(sdk().contains("showFloatView"));
		// After the clear, the exact assert requires pause and stop to log nothing, and destroy to
		// log removeFloatView and then recycle.
		ShadowLog.clear();
		controller.pause().stop().destroy();
		assertEquals("removeFloatView\nrecycle\n", sdk());
	}

	@Test
	public void loginPushesToLuaAndStoresTheServerData() throws Exception {
		login(activity, "alice");
		await(() -> lua().contains("onLogin|"));
		// On the first login no serverVersion is stored, so the server sends the list with version
		// "2" and the announcement version "3". These end up in prefs and in serverList.json.
		assertTrue(lua().contains("onAnnc|3"));
		assertEquals("3", YileUtil.getStringForKey(activity, "anncVersion", null));
		assertEquals("2", YileUtil.getStringForKey(activity, "serverVersion", null));
		try (FileInputStream in = activity.openFileInput("serverList.json")) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("一区"));
		}
		AlertDialog screen = ShadowAlertDialog.getLatestAlertDialog();
		// Once logged in, loginSDK shows no new screen.
		PlatformSDK.loginSDK(activity);
		assertSame(screen, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void logoutRemovesTheFloatViewAndTheNextLoginShowsTheScreen() throws Exception {
		login(activity, "alice");
		await(() -> lua().contains("onLogin|"));
		ShadowLog.clear();
		PlatformSDK.logoutSDK(activity);
		assertEquals("removeFloatView\n", sdk());
		login(activity, "alice");
		await(() -> lua().contains("onLogin|"));
		// The server has seen alice before, so it adds lastserver and Lua receives onLast with
		// server id 1.
		assertTrue(lua().contains("onLast|{\"id\":1"));
	}

	@Test
	public void failedLoginsLogNobodyIn() throws Exception {
		// An empty account makes the server answer code 1, and its message is expected as a toast.
		login(activity, "");
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("账号或令牌为空", ShadowToast.getTextOfLatestToast());
		// With no server listening, the login still ends with the float view shown, the progress
		// dialog closed and nothing pushed to Lua.
		server.stop();
		ShadowLog.clear();
		login(activity, "bob");
		await(() -> sdk().contains("showFloatView"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", lua());
		// A server that answers with a non-JSON error page.
		HttpServer other = HttpServer.create(new InetSocketAddress(URI.create(activity.getString(R.string.userlogin_url)).getPort()), 0);
		other.start();
		ShadowLog.clear();
		login(activity, "carol");
		await(() -> sdk().contains("showFloatView"));
		other.stop(0);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void cancelledLoginScreenShowsAgainButNeverTwiceAtOnce() {
		PlatformSDK.loginSDK(activity);
		AlertDialog screen = ShadowAlertDialog.getLatestAlertDialog();
		// A second call while the screen is up must return the same dialog.
		PlatformSDK.loginSDK(activity);
		assertSame(screen, ShadowAlertDialog.getLatestAlertDialog());
		click(screen, AlertDialog.BUTTON_NEGATIVE);
		// After Cancel, which calls loginError, a new screen is expected.
		PlatformSDK.loginSDK(activity);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != screen);
	}

	@Test
	public void exitDialogAsksAndStayOnlyClosesIt() {
		PlatformSDK.showExit(activity, true);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(dialog).getTitle());
		assertEquals("是否退出游戏？", shadowOf(dialog).getMessage());
		assertEquals("退出", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("再玩会", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		// The negative button only dismisses the dialog and does not finish the activity.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void paymentOpensThePayScreenForTheLoginAndRole() throws Exception {
		login(activity, "dave");
		await(() -> lua().contains("onLogin|"));
		PlatformSDK.submitExtendData(activity, role("entergame", "hero", 10, "z7"));
		PlatformSDK.payForVcoin(activity, "order-1", 6);
		// Amount 6 gives desc "600元宝". serverId z7 comes from the entergame role, and uid is the
		// login account. The stub answers every payment with paymentError.
		assertTrue(sdk().contains("showPay uid=dave amount=6 serverId=z7 game=xzhc desc=600元宝 order=order-1: unpaid"));
	}

	@Test
	public void enterGameAndItsLevelChangesAreReported() throws Exception {
		PlatformSDK.submitExtendData(activity, role("entergame", "hero", 10, "z1"));
		assertTrue(sdk().contains("setRoleDate id-hero hero 10 z1 zone-z1"));
		PlatformSDK.submitExtendData(activity, role("levelchange", "hero", 11, "z1"));
		assertTrue(sdk().contains("setRoleDate id-hero hero 11 z1 zone-z1"));
	}

	@Test
	public void otherRolesLevelOneCreateRoleAndMissingKeysAreNotReported() throws Exception {
		PlatformSDK.submitExtendData(activity, role("entergame", "hero", 10, "z1"));
		ShadowLog.clear();
		// Not reported: another role's level change, a level-1 change, createrole, and an
		// entergame without roleLevel.
		PlatformSDK.submitExtendData(activity, role("levelchange", "other", 5, "z1"));
		PlatformSDK.submitExtendData(activity, role("levelchange", "hero", 1, "z1"));
		PlatformSDK.submitExtendData(activity, role("createrole", "newbie", 1, "z1"));
		JSONObject partial = role("entergame", "hero", 20, "z9");
		partial.remove("roleLevel");
		PlatformSDK.submitExtendData(activity, partial);
		assertFalse(sdk().contains("setRoleDate"));
		PlatformSDK.payForVcoin(activity, "order-2", 1);
		// The payment still uses z1, so the partial z9 report did not replace the stored role.
		assertTrue(sdk().contains("serverId=z1 "));
	}
}
