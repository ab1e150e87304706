// Stand-in for the hamiapps SDK: a query for the products with the given identifiers.
package net.emome.hamiapps.sdk.store;

public class ProductRequest {
	private final String mNonce;
	private final String[] mIdentifiers;

	public ProductRequest(String nonce, String[] identifiers) {
		mNonce = nonce;
		mIdentifiers = identifiers;
	}

	public String getNonce() {
		return mNonce;
	}

	public String[] getIdentifiers() {
		return mIdentifiers;
	}
}
