// Stand-in for the hamiapps SDK: the answer to a TransactionStateRequest.
package net.emome.hamiapps.sdk.store;

public interface TransactionStateRequestCallback {
	void onResult(String nonce, int transactionState);

	void onError(String nonce, int code);
}
