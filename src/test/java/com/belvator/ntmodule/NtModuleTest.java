/*
 * Drives NtModule through its static entry points as Unity would, on a MainActivity built by
 * Robolectric. It checks results by reading standard output, where both the messages to Unity and
 * the SDK classes' reports are printed. Before each test, output goes to a buffer, the module is
 * started afresh and the product list is loaded. Screens the module starts for a result are
 * answered by hand through the activity's shadow or by UnityHost. Some tests reach private state
 * by reflection: the module singleton, its pay-log white list and its SDK.
 */
package com.belvator.ntmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.ngames.game321sdk.bean.AccountResult;
import com.ngames.game321sdk.bean.Data;
import com.ngames.game321sdk.sdk.NgamesSdk;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Calls NtModule as Unity does, on the running MainActivity, and reads what Unity receives. */
@RunWith(RobolectricTestRunner.class)
public class NtModuleTest
{
	/**
	 * gems_100 is the only listed product, and its Price of 99 is what the purchase test expects
	 * to see recorded as 0.99 USD.
	 */
	private static final String PRODUCTS = "{\"data\":[{\"ProductID\":\"gems_100\",\"Price\":99,\"Gems\":100}]}";
	private static final String GOOGLE = "{\"Platform\":\"Google\"}";

	/**
	 * Kept so restoreOut can put the real standard output back after each test, while out collects
	 * everything printed in the meantime.
	 */
	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void startGame() {
		// Redirected before the activity is built so the module's start-up messages land in the
		// buffer too; autoflush makes each println visible to printed() at once.
		System.setOut(new PrintStream(out, true));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		startModule();
	}

	@After
	public void restoreOut() {
		System.setOut(stdout);
	}

	private void startModule() {
		// Clearing the singleton lets appStartup build a new module, so no state from an earlier
		// test leaks in, such as a sign-in, a pending purchase or a replaced SDK.
		ReflectionHelpers.setStaticField(NtModule.class, "mModule", null);
		NtModule.appStartup("{}");
		NtModule.iapGetProductInfo(PRODUCTS);
	}

	/** What Unity received, the stand-ins printed and the example host reported. */
	private String printed() {
		return out.toString();
	}

	/** Answers the activity that the module started for a result, as that screen would. */
	private Intent answer(int resultCode, Intent data) {
		// Takes the oldest activity started for a result off the shadow's queue and returns the
		// result to MainActivity.onActivityResult; if none was started, reading .intent throws
		// NullPointerException.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(started.intent, resultCode, data);
		return started.intent;
	}

	private static Intent account(String id) {
		// Account type 2 is NgamesSdk.GOOGLE, and with no Facebook id the session comes out as
		// 2|id|token| with an empty last field, as the logout test expects for u2.
		return new Intent().putExtra("LOGIN_USER", new AccountResult(2, new Data(id, "token", null), ""));
	}

	private void signIn(String id) {
		NtModule.authLogin(GOOGLE);
		// 5321 is NgamesSdk.LOGIN_OK, the result code of a successful sign-in screen.
		answer(5321, account(id));
	}

	@Test
	public void startupLoadsTheModuleOnce() {
		NtModule.appStartup("{}");
		// Splitting on the message and subtracting one counts how often it appears; startGame
		// already called appStartup, so a count of one means the second call did not load again.
		assertEquals(1, printed().split("NtModule._OnAppLoaded \\{\\}").length - 1);
		assertTrue(printed().contains("sdk: login support google=true facebook=true telratro=false"));
	}

	@Test
	public void listedProductOpensTheStoreAndUnknownIsIgnored() {
		NtModule.iapBuyProduct("gems_999", "order-1", 0);
		// gems_999 is not in PRODUCTS, so no store screen is started.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		NtModule.iapBuyProduct("gems_100", "order-2", 0);
		assertEquals("gems_100", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("productId"));
	}

	@Test
	public void paidPurchaseIsSentAndRecordedInDollars() {
		NtModule.iapBuyProduct("gems_100", "order-1", 0);
		answer(Activity.RESULT_OK, null);
		assertTrue(printed().contains("NtModule._OnPurchased {\"ProductID\":\"gems_100\"}"));
		Matcher recorded = Pattern.compile("analytics: purchase gems_100 Gems (\\S+) USD").matcher(printed());
		assertTrue(recorded.find());
		// The listed Price 99 is expected in the analytics line as 0.99, so the float is compared
		// with a tolerance rather than as text.
		assertEquals(0.99f, Float.parseFloat(recorded.group(1)), 1e-6f);
	}

	@Test
	public void pendingPurchaseBlocksAnotherUntilItEnds() {
		NtModule.iapBuyProduct("gems_100", "order-1", 0);
		// This second buy is ignored while order-1 is pending, so only one store screen is queued,
		// and answer() below consumes it.
		NtModule.iapBuyProduct("gems_100", "order-2", 0);
		answer(Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertFalse(printed().contains("_OnPurchased"));
		// Once the cancel has ended order-1, a new purchase opens the store again.
		NtModule.iapBuyProduct("gems_100", "order-3", 0);
		assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void whitelistedAccountsPurchaseIsNotRecorded() throws Exception {
		// A local HTTP server answers the module's white-list request with one entry; the module
		// is started again below so its start-up fetch reaches this server.
		HttpServer webCenter = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
		webCenter.createContext("/api/paylogwhitelist", exchange -> {
			byte[] body = "[\"ngames_w1\"]".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		webCenter.start();
		try {
			startModule();
			Object module = ReflectionHelpers.getStaticField(NtModule.class, "mModule");
			// The list arrives in the background, so this polls up to 100 times at 50 ms, about 5
			// seconds, for mPayLogWhiteList to be filled.
			for (int i = 0; i < 100 && ReflectionHelpers.getField(module, "mPayLogWhiteList") == null; ++i)
				Thread.sleep(50);
			// Account w1 is expected to match the listed ngames_w1, so its purchase reaches Unity
			// but not analytics; x2 below is not listed and its purchase is recorded.
			signIn("w1");
			NtModule.iapBuyProduct("gems_100", "order-1", 0);
			answer(Activity.RESULT_OK, null);
			assertTrue(printed().contains("_OnPurchased"));
			assertFalse(printed().contains("analytics: purchase"));
			signIn("x2");
			NtModule.iapBuyProduct("gems_100", "order-2", 0);
			answer(Activity.RESULT_OK, null);
			assertTrue(printed().contains("analytics: purchase"));
		} finally {
			// Stopping in finally frees port 8080 for later tests even when an assertion fails.
			webCenter.stop(0);
		}
	}

	@Test
	public void channelIsThePublisher() {
		assertEquals("ngames", NtModule.authGetChannel());
	}

	@Test
	public void facebookSignInSendsTheSession() throws Exception {
		NtModule.authLogin("{\"Platform\":\"Facebook\"}");
		// Runs the sign-in screen the module started and hands its LOGIN_OK result back.
		UnityHost.answerStartedActivities(activity);
		// The back-reference \1 requires the Facebook user id to be fb followed by the same
		// numeric account id, as NgamesSdk.newAccount builds it; (?s) lets .* cross line breaks.
		assertTrue(printed().matches("(?s).*NtModule._OnLogin \\{\"Error\":\"\",\"SessionID\":\"1\\|(\\d+)\\|[^|\"]+\\|fb\\1\".*"));
	}

	@Test
	public void signInFailsOfflineOnUnknownPlatformAndMalformedJson() {
		NtModule.authLogin("{\"Platform\":\"Myspace\"}");
		NtModule.authLogin("{Platform");
		// With no active network, the Google sign-in fails before any screen starts.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		NtModule.authLogin(GOOGLE);
		// Three failures are expected: the unknown platform, the malformed JSON and the offline
		// attempt.
		assertEquals(3, printed().split("_OnLogin \\{\"Error\":\"Login Failed\"").length - 1);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void signInScreenCancelAndFailure() {
		NtModule.authLogin(GOOGLE);
		// Result 5322 is expected to read as a user cancel, and 5323 below as a failure.
		answer(5322, null);
		assertTrue(printed().contains("_OnLogin {\"Error\":\"User cancelled.\""));
		NtModule.authLogin(GOOGLE);
		answer(5323, null);
		assertTrue(printed().contains("_OnLogin {\"Error\":\"Login Failed\""));
	}

	@Test
	public void cancelWhileSignedInSendsNothingAndAnotherUserLogsOut() {
		signIn("u1");
		out.reset();
		// 54207 is NgamesSdk.LOGIN_REQUEST; calling onActivityResult directly delivers a result
		// with no screen started, here a cancel while already signed in.
		shadowOf(activity).callOnActivityResult(54207, 5322, null);
		assertFalse(printed().contains("NtModule."));
		// Result 5324 carrying a different account is expected to log the current user out and
		// report the new account's session in _OnLogout.
		shadowOf(activity).callOnActivityResult(54209, 5324, account("u2"));
		assertTrue(printed().contains("NtModule._OnLogout {\"Error\":\"\",\"SessionID\":\"2|u2|token|\""));
	}

	@Test
	public void signOutTellsUnity() {
		NtModule.authLogout("{}");
		// Logout sends an empty message, so the method name is followed directly by the line
		// break.
		assertTrue(printed().contains("NtModule._OnLogout " + System.lineSeparator()));
	}

	@Test
	public void guestSignInIsAGuest() {
		NtModule.authLogin("{\"Platform\":\"Guest\"}");
		// A guest session starts with account type 0.
		assertTrue(printed().contains("_OnLogin {\"Error\":\"\",\"SessionID\":\"0|"));
		assertTrue(NtModule.authIsGuest());
		out.reset();
		// Replaces the module's SDK with one whose bind check fails, so the next guest sign-in is
		// expected to report Login Failed.
		ReflectionHelpers.setField(ReflectionHelpers.getStaticField(NtModule.class, "mModule"), "mSdk", new NgamesSdk() {
			@Override
			public void checkGuestBind(CheckBindCallback callback) {
				callback.onError(null);
			}
		});
		NtModule.authLogin("{\"Platform\":\"Guest\"}");
		assertTrue(printed().contains("_OnLogin {\"Error\":\"Login Failed\""));
	}

	@Test
	public void facebookBindEndsTheGuestState() {
		// The SDK's Facebook bind succeeds at once and marks the account as bound, so the guest
		// sign-in below no longer counts as a guest.
		NtModule.authBindAccount("{\"Platform\":\"Facebook\"}");
		assertTrue(ShadowToast.showedToast("Bind facebook account ok: bound"));
		NtModule.authLogin("{\"Platform\":\"Guest\"}");
		assertFalse(NtModule.authIsGuest());
	}

	@Test
	public void googleBindEndsWithTheSignInScreen() throws Exception {
		NtModule.authBindAccount(GOOGLE);
		// The Google bind finishes only when the sign-in screen's result reaches
		// NgamesSdk.handleActivityResult; that result belongs to the bind, so no _OnLogin is sent.
		UnityHost.answerStartedActivities(activity);
		assertTrue(ShadowToast.showedToast("Bind google account ok: bound"));
		assertFalse(printed().contains("_OnLogin"));
	}

	@Test
	public void playerLoginSetsServerRoleAndPushTag() {
		NtModule.infoUpdate("{\"Type\":\"PlayerLogin\",\"UUID\":\"r1\",\"Name\":\"Hero\",\"ServerID\":\"7\",\"ServerName\":\"Seven\"}");
		String n = System.lineSeparator();
		// The order matters: server id, then role name, then the pop-up, then a push tag built
		// from ServerID 7 with sequence 1.
		assertTrue(printed().contains("sdk: server 7" + n + "sdk: role Hero" + n + "sdk: pop-up shown" + n + "push: tags 1 [titan_svr_7]"));
	}

	@Test
	public void infoUpdateWithAMissingKeyChangesNothing() {
		// ServerName is missing, so neither the SDK nor push receives anything.
		NtModule.infoUpdate("{\"Type\":\"PlayerLogin\",\"UUID\":\"r1\",\"Name\":\"Hero\",\"ServerID\":\"7\"}");
		assertFalse(printed().contains("sdk: server"));
		assertFalse(printed().contains("push: tags"));
	}

	@Test
	public void shareLinkAnswersUnity() {
		NtModule.infoShareLink("Titan", "Come and play", "https://play.example/titan", "https://play.example/titan.png");
		assertTrue(printed().contains("NtModule._OnShareLink {\"Error\":\"\"}"));
		assertTrue(ShadowToast.showedToast("succeed"));
	}

	@Test
	public void sharePhotoOpensTheShareSheetWithTheFile() {
		// The file path becomes a file Uri in EXTRA_STREAM of a send intent, which is wrapped in a
		// chooser titled by the second argument.
		NtModule.infoSharePhoto("/sdcard/titan.png", "Share");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(new File("/sdcard/titan.png")), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void inviteAnswersUnity() {
		NtModule.infoInvite("Join me", "Invite");
		// The invite reaches nobody, so Unity gets Num 0 with an empty id list and the toast reads
		// No invite.
		assertTrue(printed().contains("NtModule._OnInvite {\"Error\":\"\",\"Num\":0,\"UserIds\":[]}"));
		assertTrue(ShadowToast.showedToast("No invite."));
	}

	@Test
	public void facebookEventIsLogged() {
		NtModule.infoFBEvent("level_up");
		assertTrue(printed().contains("facebook: event level_up"));
	}

	@Test
	public void analyticsEventNeedsWellFormedJson() {
		// Malformed params drop the event entirely, so only level_up is logged.
		NtModule.infoLogEvent("bad", "{level");
		NtModule.infoLogEvent("level_up", "{\"level\":2}");
		assertTrue(printed().contains("analytics: event level_up {}"));
		assertFalse(printed().contains("analytics: event bad"));
	}

	@Test
	public void freeSpaceIsMeasuredOnlyWhenMounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// When external storage is not mounted, the module is expected to answer 1024 without
		// measuring.
		assertEquals(1024, NtModule.infoGetFreeDiskSpace());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
		// 500000 available blocks of ShadowStatFs's 4096-byte block size make 2,048,000,000 bytes,
		// which gives 1953 after dividing by 1024 twice and truncating.
		assertEquals(1953, NtModule.infoGetFreeDiskSpace());
	}

	@Test
	public void lifecycleReachesTheSdk() {
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The controller drives MainActivity's real lifecycle, whose overrides forward resume,
		// configuration change and destroy to NtModule.
		controller.pause().resume().configurationChange(landscape);
		controller.pause().stop().destroy();
		assertTrue(printed().contains("sdk: resumed"));
		assertTrue(printed().contains("sdk: configuration changed"));
		assertTrue(printed().contains("sdk: destroyed"));
	}

	@Test
	public void pushReachesNotifyService() {
		// The broadcast is sent to the app's package with the JPush message action, and the
		// receiver prints that action when the broadcast is delivered.
		activity.sendBroadcast(new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").addCategory("org.telratro.Titan")
				.setPackage("org.telratro.Titan").putExtra("cn.jpush.android.MESSAGE", "Server 7 opens"));
		// Broadcasts are queued on the main looper, so idling it delivers this one before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(printed().contains("push: cn.jpush.android.intent.RECEIVE_MESSAGE"));
	}
}
