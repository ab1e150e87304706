// Stand-in for the hamiapps SDK's licence service. It checks the AM client and the IMEI as the
// real one must, but it grants no licence: both checks always refuse.
package net.emome.hamiapps.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import net.emome.hamiapps.sdk.exception.AMNeedUpdateException;
import net.emome.hamiapps.sdk.exception.AMNotFoundException;
import net.emome.hamiapps.sdk.exception.NoIMEIException;

public class LicenseService {

	public LicenseService(Context context)
			throws AMNotFoundException, AMNeedUpdateException, NoIMEIException {
		SDKService.checkAM(context);
		TelephonyManager telephony = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony.getImei() == null) {
			throw new NoIMEIException();
		}
	}

	public boolean hasLocalLicense() {
		return false;
	}

	public static boolean hasValidLicense(Context context, Bundle extras) {
		return false;
	}

	public void destroy() {
	}

	public static Intent getRemoteLicenseCheckIntent(Context context) {
		return SDKService.amScreen("LICENSE");
	}
}
