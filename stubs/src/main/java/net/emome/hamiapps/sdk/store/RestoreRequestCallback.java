// Stand-in for the hamiapps SDK: the answer to a RestoreRequest, in one or more batches.
package net.emome.hamiapps.sdk.store;

public interface RestoreRequestCallback {
	void onResult(String nonce, Transaction[] transactions, boolean moreFlag);

	void onError(String nonce, int code);
}
