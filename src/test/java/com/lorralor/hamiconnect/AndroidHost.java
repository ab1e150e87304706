package com.lorralor.hamiconnect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import net.emome.hamiapps.sdk.SDKService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Plays Android's part for the tests and the start example: the device and the launcher. */
final class AndroidHost {

	/** Installs the AM client at that version code (none for null) and sets the IMEI. */
	static void prepareDevice(Long amVersionCode, String imei) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).removePackage(SDKService.AM_PACKAGE);
		if (amVersionCode != null) {
			PackageInfo am = new PackageInfo();
			am.packageName = SDKService.AM_PACKAGE;
			am.setLongVersionCode(amVersionCode);
			am.applicationInfo = new ApplicationInfo();
			am.applicationInfo.packageName = SDKService.AM_PACKAGE;
			shadowOf(app.getPackageManager()).installPackage(am);
		}
		shadowOf(app.getSystemService(TelephonyManager.class)).setImei(imei);
	}

	/** Launches what the launcher intent resolves to, and the activity that it forwards to. */
	static ActivityController<? extends HamitoolServicActivity> launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		String entrance = app.getPackageManager().resolveActivity(main, 0).activityInfo.name;
		Activity activity = Robolectric
				.buildActivity(Class.forName(entrance).asSubclass(Activity.class), main).setup().get();
		Intent forward = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).clearNextStartedActivities();
		return Robolectric.buildActivity(Class.forName(forward.getComponent().getClassName())
				.asSubclass(HamitoolServicActivity.class), forward).setup();
	}

	/** Lets the main looper run, then takes the messages sent to Unity since the last call. */
	static List<String> messages() {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
			messages.add(item.msg);
		}
		ShadowLog.clear();
		return messages;
	}
}
