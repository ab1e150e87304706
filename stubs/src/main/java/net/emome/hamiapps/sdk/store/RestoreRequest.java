// Stand-in for the hamiapps SDK: a query for the account's purchases.
package net.emome.hamiapps.sdk.store;

public class RestoreRequest {
	private final String mNonce;

	public RestoreRequest(String nonce) {
		mNonce = nonce;
	}

	public String getNonce() {
		return mNonce;
	}
}
