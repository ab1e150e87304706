// Stand-in for the hamiapps SDK's entrance activity: forwards to the target activity when a data
// network is connected, or when the subclass passes on its absence, then finishes. The SDK's
// exception dialog is not rebuilt.
package net.emome.hamiapps.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class ForwardActivity extends Activity {

	public abstract boolean passOnUnavailableDataNetwork();

	public abstract Class getTargetActivity();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (passOnUnavailableDataNetwork() || SDKService.isDataNetworkConnected(this)) {
			startActivity(new Intent(this, getTargetActivity()));
		}
		finish();
	}
}
