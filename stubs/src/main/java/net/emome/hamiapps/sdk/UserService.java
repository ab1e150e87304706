// Stand-in for the hamiapps SDK's user service: the AM client's login screen.
package net.emome.hamiapps.sdk;

import android.content.Context;
import android.content.Intent;

import net.emome.hamiapps.sdk.exception.AMNeedUpdateException;
import net.emome.hamiapps.sdk.exception.AMNotFoundException;

public class UserService {

	public static Intent getLoginIntent(Context context)
			throws AMNotFoundException, AMNeedUpdateException {
		SDKService.checkAM(context);
		return SDKService.amScreen("LOGIN");
	}
}
