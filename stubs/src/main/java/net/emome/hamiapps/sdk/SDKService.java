// Stand-in for the hamiapps SDK: where the AM client app comes from, and the checks on it and on
// the data network that the other stand-ins share. The AM client itself is not rebuilt: its
// screens are intents addressed to its package.
package net.emome.hamiapps.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import net.emome.hamiapps.sdk.exception.AMNeedUpdateException;
import net.emome.hamiapps.sdk.exception.AMNotFoundException;

public class SDKService {
	public static final String AM_PACKAGE = "stub.hamiapps.amclient";
	public static final long AM_MIN_VERSION_CODE = 10;
	private static final String AM_DOWNLOAD_URL = "http://localhost/amclient/download";

	public static String getAMDownloadURL(Context context) {
		return AM_DOWNLOAD_URL;
	}

	public static Intent getUpdateAMIntent(Context context) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(AM_DOWNLOAD_URL + "?update=" + AM_PACKAGE));
	}

	static void checkAM(Context context) throws AMNotFoundException, AMNeedUpdateException {
		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(AM_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new AMNotFoundException();
		}
		if (info.getLongVersionCode() < AM_MIN_VERSION_CODE) {
			throw new AMNeedUpdateException();
		}
	}

	/** An intent for one of the AM client's screens, e.g. "LOGIN". */
	static Intent amScreen(String screen) {
		return new Intent(AM_PACKAGE + ".action." + screen).setPackage(AM_PACKAGE);
	}

	static boolean isDataNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
