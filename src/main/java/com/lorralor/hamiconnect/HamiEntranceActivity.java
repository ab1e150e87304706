package com.lorralor.hamiconnect;

import net.emome.hamiapps.sdk.ForwardActivity;

public class HamiEntranceActivity extends ForwardActivity {

	@Override
	public boolean passOnUnavailableDataNetwork() {
		// Return true if the exception dialog should be skipped and the second
		// activity
		// should be called directly.
		return true;
	}

	@Override
	public Class getTargetActivity() {
		// Activity that the SDK forwards to after this entrance; it creates HamitoolService and
		// registers itself with it.
		return HamitoolServicActivity.class;
	}
}
