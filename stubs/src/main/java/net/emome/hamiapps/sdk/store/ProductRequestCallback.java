// Stand-in for the hamiapps SDK: the answer to a ProductRequest, in one or more batches.
package net.emome.hamiapps.sdk.store;

public interface ProductRequestCallback {
	void onResult(String nonce, Product[] products, String[] identifiers, boolean hasMore);

	void onError(String nonce, int code);
}
