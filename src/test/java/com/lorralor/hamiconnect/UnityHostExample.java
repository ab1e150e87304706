/*
 * Calls each Unity-facing service method once on a freshly launched plug-in, then prints the
 * messages Unity received and the activities started for a result, in the order they were started.
 */
package com.lorralor.hamiconnect;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.emome.hamiapps.sdk.SDKService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The start: Android (Robolectric) launches the plug-in, then this plays the game's scripts and
 * prints what reached HamiAppsManager and what was started. Run: mvn test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void play() throws Exception {
		// Same device as the tests: the lowest accepted AM version and a non-null IMEI.
		AndroidHost.prepareDevice(SDKService.AM_MIN_VERSION_CODE, "356938035643809");
		ActivityController<? extends HamitoolServicActivity> controller = AndroidHost.launch();
		HamitoolServicActivity activity = controller.get();
		System.out.println("launched, forwarded to " + controller.getIntent().getComponent());

		HamitoolService service = HamitoolService.getHamitoolServiceInstance();
		service.CheckLicense();
		service.QueryProduct("gem10&&gem50&&noads");
		service.RestoreProduct();
		service.QueryTransaction("t1", "rt1");
		service.GetPurchaseIntent("gem10", 1);
		service.StartRemoteLicenseCheckActivity();
		service.LicenseCheckIntent();
		service.GetUpdateAMIntent();
		System.out.println("GetAMDownloadURL: " + HamitoolService.GetAMDownloadURL());
		HamitoolService.GetAMDownloadIntent();

		// messages() idles the main looper first, so the store's posted answers are printed too.
		for (String message : AndroidHost.messages()) {
			System.out.println("to Unity: " + message);
		}
		List<IntentForResult> started = new ArrayList<>();
		// getNextStartedActivityForResult pops the most recently started activity first, so the
		// list is reversed to print them in start order.
		for (IntentForResult s; (s = shadowOf(activity).getNextStartedActivityForResult()) != null;) {
			started.add(s);
		}
		Collections.reverse(started);
		for (IntentForResult s : started) {
			System.out.println("started (request code " + s.requestCode + "): " + s.intent);
		}
		controller.destroy();
	}
}
