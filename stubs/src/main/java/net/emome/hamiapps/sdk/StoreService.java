// Stand-in for the hamiapps SDK's store service. It holds a catalogue of three products and
// records the purchases of the application that its purchase screen returned; the store is
// unpaid, so only a result that carries a transaction records one. Answers reach their callbacks
// later on the main looper, and never once the service is destroyed.
package net.emome.hamiapps.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;
import java.util.function.IntConsumer;

import net.emome.hamiapps.sdk.exception.AMNeedUpdateException;
import net.emome.hamiapps.sdk.exception.AMNotFoundException;
import net.emome.hamiapps.sdk.store.Product;
import net.emome.hamiapps.sdk.store.ProductRequest;
import net.emome.hamiapps.sdk.store.ProductRequestCallback;
import net.emome.hamiapps.sdk.store.RestoreRequest;
import net.emome.hamiapps.sdk.store.RestoreRequestCallback;
import net.emome.hamiapps.sdk.store.Transaction;
import net.emome.hamiapps.sdk.store.TransactionStateRequest;
import net.emome.hamiapps.sdk.store.TransactionStateRequestCallback;

public class StoreService {
	public static final String EXTRA_TRANSACTION = "transaction";
	public static final int TRANSACTION_STATE_PURCHASED = 1;
	public static final int TRANSACTION_STATE_UNKNOWN = 0;
	public static final int ERROR_NO_DATA_NETWORK = 100;
	private static final int BATCH_SIZE = 2;
	private static final Product[] CATALOGUE = {
			new Product("gem10", "consumable", "zh_TW", "10 gems", "A bag of ten gems", "30"),
			new Product("gem50", "consumable", "zh_TW", "50 gems", "A chest of fifty gems", "120"),
			new Product("noads", "non-consumable", "zh_TW", "No ads", "Removes the ads", "60") };
	private static final Map<Context, List<Transaction>> PURCHASES = new WeakHashMap<>();

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDestroyed;

	public StoreService(Context context) {
		mContext = context;
	}

	public void destroy() {
		mDestroyed = true;
	}

	public void sendProductRequest(ProductRequest request, ProductRequestCallback callback) {
		List<Product> found = new ArrayList<>();
		List<String> missing = new ArrayList<>();
		for (String identifier : request.getIdentifiers()) {
			Optional<Product> product = Arrays.stream(CATALOGUE)
					.filter(p -> p.getIdentifier().equals(identifier)).findFirst();
			if (product.isPresent()) {
				found.add(product.get());
			} else {
				missing.add(identifier);
			}
		}
		String[] notFound = missing.toArray(new String[0]);
		answer(() -> inBatches(found.toArray(new Product[0]), (batch, more) -> callback
				.onResult(request.getNonce(), batch, notFound, more)),
				code -> callback.onError(request.getNonce(), code));
	}

	public void sendRestoreRequest(RestoreRequest request, RestoreRequestCallback callback) {
		Transaction[] purchases = purchases(mContext).toArray(new Transaction[0]);
		answer(() -> inBatches(purchases, (batch, more) -> callback
				.onResult(request.getNonce(), batch, more)),
				code -> callback.onError(request.getNonce(), code));
	}

	public void sendTransactionStateRequest(TransactionStateRequest request,
			TransactionStateRequestCallback callback) {
		boolean purchased = purchases(mContext).stream()
				.anyMatch(t -> t.getIdentifier().equals(request.getIdentifier())
						&& t.getReceipt().equals(request.getReceipt()));
		int state = purchased ? TRANSACTION_STATE_PURCHASED : TRANSACTION_STATE_UNKNOWN;
		answer(() -> callback.onResult(request.getNonce(), state),
				code -> callback.onError(request.getNonce(), code));
	}

	public static Intent getPurchaseIntent(Context context, String product, int quantity)
			throws AMNotFoundException, AMNeedUpdateException {
		SDKService.checkAM(context);
		return SDKService.amScreen("PURCHASE").putExtra("product", product)
				.putExtra("quantity", quantity);
	}

	/** The transaction that the purchase screen returned, recorded as a purchase; else null. */
	public static Transaction getTransactionInfo(Context context, Bundle extras) {
		Transaction transaction = extras == null ? null
				: (Transaction) extras.getSerializable(EXTRA_TRANSACTION);
		if (transaction != null) {
			purchases(context).add(transaction);
		}
		return transaction;
	}

	private static List<Transaction> purchases(Context context) {
		return PURCHASES.computeIfAbsent(context.getApplicationContext(), k -> new ArrayList<>());
	}

	/** Runs the answer on the main looper later, or the error when no data network is connected. */
	private void answer(Runnable result, IntConsumer error) {
		boolean online = SDKService.isDataNetworkConnected(mContext);
		mHandler.post(() -> {
			if (mDestroyed) {
				return;
			}
			if (online) {
				result.run();
			} else {
				error.accept(ERROR_NO_DATA_NETWORK);
			}
		});
	}

	/** Hands on all in batches of BATCH_SIZE, and one empty batch when there are none. */
	private static <T> void inBatches(T[] all, BiConsumer<T[], Boolean> each) {
		int start = 0;
		do {
			int end = Math.min(start + BATCH_SIZE, all.length);
			each.accept(Arrays.copyOfRange(all, start, end), end < all.length);
			start = end;
		} while (start < all.length);
	}
}
