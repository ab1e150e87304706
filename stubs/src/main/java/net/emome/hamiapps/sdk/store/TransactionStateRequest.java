// Stand-in for the hamiapps SDK: a query for the state of one purchase.
package net.emome.hamiapps.sdk.store;

public class TransactionStateRequest {
	private final String mNonce, mIdentifier, mReceipt;

	public TransactionStateRequest(String nonce, String identifier, String receipt) {
		mNonce = nonce;
		mIdentifier = identifier;
		mReceipt = receipt;
	}

	public String getNonce() {
		return mNonce;
	}

	public String getIdentifier() {
		return mIdentifier;
	}

	public String getReceipt() {
		return mReceipt;
	}
}
