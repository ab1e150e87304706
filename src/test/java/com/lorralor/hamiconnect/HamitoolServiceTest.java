package com.lorralor.hamiconnect;

import static com.lorralor.hamiconnect.AndroidHost.launch;
import static com.lorralor.hamiconnect.AndroidHost.messages;
import static com.lorralor.hamiconnect.AndroidHost.prepareDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.util.List;

import net.emome.hamiapps.sdk.SDKService;
import net.emome.hamiapps.sdk.StoreService;
import net.emome.hamiapps.sdk.store.Transaction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class HamitoolServiceTest {
	private static final String IMEI = "356938035643809";
	/**
	 * The form the tests expect for a catalogue product: identifier, type, locale, title,
	 * description and price joined by "|".
	 */
	private static final String GEM10 = "gem10|consumable|zh_TW|10 gems|A bag of ten gems|30";
	private static final String GEM50 = "gem50|consumable|zh_TW|50 gems|A chest of fifty gems|120";
	private static final String NOADS = "noads|non-consumable|zh_TW|No ads|Removes the ads|60";

	/**
	 * A wildcard type, because launch gives whatever subclass of HamitoolServicActivity the
	 * entrance forwards to.
	 */
	private ActivityController<? extends HamitoolServicActivity> controller;
	private HamitoolServicActivity activity;
	private HamitoolService service;
	private ConnectivityManager connectivity;
	/**
	 * The connected network that Robolectric reports at start, kept so that dataNetwork(true) can
	 * restore it.
	 */
	private NetworkInfo dataNetwork;

	@Before
	public void start() throws Exception {
		// AM_MIN_VERSION_CODE is the lowest code that checkAM accepts, so the licence and store
		// checks pass.
		prepareDevice(SDKService.AM_MIN_VERSION_CODE, IMEI);
		connectivity = RuntimeEnvironment.getApplication()
				.getSystemService(ConnectivityManager.class);
		dataNetwork = connectivity.getActiveNetworkInfo();
		launchActivity();
	}

	@After
	public void close() {
		// Some tests destroy the controller themselves, so the guard keeps it from being destroyed
		// twice.
		if (!activity.isDestroyed()) {
			controller.destroy();
		}
	}

	private void launchActivity() throws Exception {
		controller = launch();
		activity = controller.get();
		service = HamitoolService.getHamitoolServiceInstance();
	}

	private void dataNetwork(boolean connected) {
		shadowOf(connectivity).setActiveNetworkInfo(connected ? dataNetwork : null);
	}

	/**
	 * Mirrors the stub UnitySendMessage log line, gameObject.method(message), with HamiAppsManager
	 * as the object.
	 */
	private static String unity(String method, String message) {
		return "HamiAppsManager." + method + "(" + message + ")";
	}

	private static String error(int code) {
		return unity("OnErrorcodeDidComplete", Integer.toString(code));
	}

	/** Checks the request code of the activity started last and gives it this result. */
	private void result(int requestCode, int resultCode, Intent data) {
		// Fails here if nothing was started for a result, before the request code is even
		// compared.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		shadowOf(activity).receiveResult(started.intent, resultCode, data);
	}

	private void purchase(String id) {
		// Every purchase asks for gem10 with quantity 2 and receipt "r" plus the id, so
		// purchase("t1") records receipt "rt1" under the application context for later restore and
		// state queries.
		service.GetPurchaseIntent("gem10", 2);
		result(1, Activity.RESULT_OK, new Intent().putExtra(StoreService.EXTRA_TRANSACTION,
				new Transaction(id, "gem10", 2, "r" + id, "2026-12-17", "2027-01-17")));
	}

	/**
	 * For example, bought("t1") is "t1|gem10|2|rt1|2026-12-17|2027-01-17", the Transaction fields
	 * in constructor order.
	 */
	private static String bought(String id) {
		return id + "|gem10|2|r" + id + "|2026-12-17|2027-01-17";
	}

	@Test
	public void startRegistersTheActivityWithANewService() {
		assertNotNull(service);
		assertTrue(HamitoolServicActivity.isInitializedByAndroid());
		assertEquals(SDKService.getAMDownloadURL(activity), HamitoolService.GetAMDownloadURL());
	}

	@Test
	public void startForwardsWithoutDataNetwork() throws Exception {
		controller.destroy();
		// ForwardActivity forwards without a network only when passOnUnavailableDataNetwork is
		// true, so reaching a service here shows the entrance passes on it.
		dataNetwork(false);
		launchActivity();
		assertNotNull(service);
	}

	@Test
	public void checkLicenseReportsNoLicense() {
		service.CheckLicense();
		assertEquals(List.of(unity("OnGetLicensStateDidComplete", "NOLicense")), messages());
	}

	@Test
	public void checkLicenseErrorCodes() {
		// prepareDevice removes the package before any reinstall, so the three cases are: AM
		// missing (2), AM at version 9 (3), and no IMEI (4).
		prepareDevice(null, IMEI);
		service.CheckLicense();
		prepareDevice(SDKService.AM_MIN_VERSION_CODE - 1, IMEI);
		service.CheckLicense();
		prepareDevice(SDKService.AM_MIN_VERSION_CODE, null);
		service.CheckLicense();
		assertEquals(List.of(error(2), error(3), error(4)), messages());
	}

	@Test
	public void remoteLicenseCheckFails() {
		service.LicenseCheckIntent();
		// The stub's hasValidLicense is always false, so even RESULT_OK reports LicenseFail.
		result(3, Activity.RESULT_OK, new Intent());
		assertEquals(List.of(unity("OnGetLicensDidComplete", "LicenseFail")), messages());
	}

	@Test
	public void queryProductSendsAllBatchesAtOnce() {
		// The stub answers in batches of two: gem10 and noads, then gem50. The service is expected
		// to join them with "&" into one message.
		service.QueryProduct("gem10&&noads&&gem50");
		assertEquals(List.of(unity("OnGetproductsDidComplete", GEM10 + "&" + NOADS + "&" + GEM50)),
				messages());
	}

	@Test
	public void queryProductFindsNothingAndIgnoresASecondWhilePending() {
		service.QueryProduct("unknown");
		// Sent before the looper runs, while the first query is still unanswered, so no second
		// message is expected.
		service.QueryProduct("gem10");
		assertEquals(List.of(unity("OnGetproductsDidComplete", "")), messages());
	}

	@Test
	public void queryProductErrorThenTheNextQueryRuns() {
		// The stub decides online or offline when the request is sent, so switching the network
		// back after sending would change nothing.
		dataNetwork(false);
		service.QueryProduct("gem10");
		assertEquals(List.of(error(StoreService.ERROR_NO_DATA_NETWORK)), messages());
		dataNetwork(true);
		service.QueryProduct("gem10");
		assertEquals(List.of(unity("OnGetproductsDidComplete", GEM10)), messages());
	}

	@Test
	public void purchaseReportsTheTransaction() {
		purchase("t1");
		assertEquals(List.of(unity("OnPurchaseDidComplete", bought("t1"))), messages());
	}

	@Test
	public void purchaseWithoutTransactionOrAMClient() {
		service.GetPurchaseIntent("gem10", 1);
		// A result without a transaction gives "NO Purchase". With the AM client removed, nothing
		// is started and error 2 is sent instead.
		result(1, Activity.RESULT_OK, null);
		prepareDevice(null, IMEI);
		service.GetPurchaseIntent("gem10", 1);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(List.of(unity("OnPurchaseDidComplete", "NO Purchase"), error(2)), messages());
	}

	@Test
	public void restoreJoinsBatchesAndQueriesTheState() {
		purchase("t1");
		purchase("t2");
		purchase("t3");
		// Drains the three purchase messages so that only the restore's messages remain.
		messages();
		service.RestoreProduct();
		assertEquals(List.of(unity("OnRestoreProductDidComplete",
				bought("t1") + "&" + bought("t2") + "&" + bought("t3")),
				unity("OnGetTransactionStateDidComplete", "1")), messages());
	}

	@Test
	public void restoreErrorThenNothingToRestore() {
		dataNetwork(false);
		service.RestoreProduct();
		assertEquals(List.of(error(StoreService.ERROR_NO_DATA_NETWORK)), messages());
		dataNetwork(true);
		service.RestoreProduct();
		// With no purchases, inBatches still hands on one empty batch. The service is expected to
		// report it both as "NO transactions" and as an empty result.
		assertEquals(List.of(unity("OnRestoreProductDidComplete", "NO transactions"),
				unity("OnRestoreProductDidComplete", "")), messages());
	}

	@Test
	public void transactionStateOfAPurchaseAndAnUnknownOne() {
		purchase("t1");
		messages();
		service.QueryTransaction("t1", "rt1");
		// Sent while the first state query is still unanswered, so it is expected to be dropped.
		service.QueryTransaction("t1", "forged");
		assertEquals(List.of(unity("OnGetTransactionStateDidComplete", "1")), messages());
		service.QueryTransaction("t1", "forged");
		// The "forged" receipt does not match "rt1", so the state is TRANSACTION_STATE_UNKNOWN
		// (0).
		assertEquals(List.of(unity("OnGetTransactionStateDidComplete", "0")), messages());
	}

	@Test
	public void loginTakesResultCodeZeroAsSuccess() {
		service.StartRemoteLicenseCheckActivity();
		// Result code 0 is RESULT_CANCELED's value, yet the service is expected to report it as
		// YesLogin. RESULT_OK (-1) gives NOLogin.
		result(2, 0, null);
		service.StartRemoteLicenseCheckActivity();
		result(2, Activity.RESULT_OK, null);
		assertEquals(List.of(unity("OnLoginDidComplete", "YesLogin"),
				unity("OnLoginDidComplete", "NOLogin")), messages());
	}

	@Test
	public void updateAMStartsTheSdkIntent() {
		service.GetUpdateAMIntent();
		// filterEquals ignores extras and compares the action, data, type, component, package and
		// categories.
		assertTrue(SDKService.getUpdateAMIntent(activity)
				.filterEquals(shadowOf(activity).getNextStartedActivity()));
	}

	@Test
	public void amDownloadIntentViewsTheUrl() {
		String url = HamitoolService.GetAMDownloadURL();
		HamitoolService.GetAMDownloadIntent();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse(url), started.getData());
		assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
	}

	@Test
	public void closeClearsTheStaticsAndDropsLateAnswers() {
		service.StartRemoteLicenseCheckActivity();
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		service.QueryProduct("gem10");
		// Both the login result and the store answer posted to the looper arrive only after
		// destroy, and neither may reach Unity.
		controller.destroy();
		shadowOf(activity).receiveResult(login, 0, null);
		assertEquals(List.of(), messages());
		assertNull(HamitoolService.getHamitoolServiceInstance());
		assertEquals("", HamitoolService.GetAMDownloadURL());
	}
}
