// Stand-in for the hamiapps SDK: one purchase, as the AM client's purchase screen returns it.
package net.emome.hamiapps.sdk.store;

import java.io.Serializable;

public class Transaction implements Serializable {
	private final String mIdentifier, mProductIdentifier, mReceipt, mDate, mRefundDueDate;
	private final int mQuantity;

	public Transaction(String identifier, String productIdentifier, int quantity, String receipt,
			String date, String refundDueDate) {
		mIdentifier = identifier;
		mProductIdentifier = productIdentifier;
		mQuantity = quantity;
		mReceipt = receipt;
		mDate = date;
		mRefundDueDate = refundDueDate;
	}

	public String getIdentifier() {
		return mIdentifier;
	}

	public String getProductIdentifier() {
		return mProductIdentifier;
	}

	public int getQuantity() {
		return mQuantity;
	}

	public String getReceipt() {
		return mReceipt;
	}

	public String getDate() {
		return mDate;
	}

	public String getRefundDueDate() {
		return mRefundDueDate;
	}
}
