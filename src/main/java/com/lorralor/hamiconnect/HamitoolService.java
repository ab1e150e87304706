/*
 * Bridges the store, license and login SDK calls to Unity, reporting every outcome through
 * UnitySendMessage to the "HamiAppsManager" object. One static instance is created by Init, and
 * the host activity is registered separately; public methods do nothing while no activity is set.
 * Product, restore and transaction-state queries are asynchronous. Each kind has its own finish
 * flag, so only one request of that kind runs at a time, and the callback clears the flag.
 * Purchase, login and remote-license flows start activities with request codes, and the static
 * onActivityResult routes their results back by code.
 */
package com.lorralor.hamiconnect;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import net.emome.hamiapps.sdk.LicenseService;
import net.emome.hamiapps.sdk.SDKService;
import net.emome.hamiapps.sdk.StoreService;
import net.emome.hamiapps.sdk.UserService;
import net.emome.hamiapps.sdk.exception.AMNeedUpdateException;
import net.emome.hamiapps.sdk.exception.AMNotFoundException;
import net.emome.hamiapps.sdk.exception.NoIMEIException;
import net.emome.hamiapps.sdk.store.Product;
import net.emome.hamiapps.sdk.store.ProductRequest;
import net.emome.hamiapps.sdk.store.ProductRequestCallback;
import net.emome.hamiapps.sdk.store.RestoreRequest;
import net.emome.hamiapps.sdk.store.RestoreRequestCallback;
import net.emome.hamiapps.sdk.store.Transaction;
import net.emome.hamiapps.sdk.store.TransactionStateRequest;
import net.emome.hamiapps.sdk.store.TransactionStateRequestCallback;

public class HamitoolService {

	private static final String TAG = HamitoolService.class.getSimpleName();
	/**
	 * Result code that LoginREQUEST treats as a successful login.
	 */
	private static final int LOGIN_RESULT_OK = 0;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult picks the handler by
	 * matching these values.
	 */
	private static final int PURCHASE_REQUEST = 1;
	private static final int LOGIN_REQUEST = 2;
	private static final int REMOTE_LICENSE_CHECK_REQUEST = 3;

	/**
	 * Created on first need by QueryProduct, RestoreProduct or QueryTransaction; destroyed by
	 * Close or a restore error and then rebuilt by the next request.
	 */
	private StoreService mStoreService;
	private static HamitoolService _HamitoolServicInstance = null;
	private static HamitoolServicActivity _HamitoolServicActivity = null;


	/**
	 * Results may arrive over several onResult calls while moreFlag is true. Each transaction is
	 * appended as six "|"-separated fields, and records are separated by "&". For example, two
	 * transactions give "id1|p1|1|r1|d1|rd1&id2|p2|2|r2|d2|rd2".
	 */
	RestoreRequestCallback mRestoreCallback = new RestoreRequestCallback() {
		@Override
		public void onResult(String transactions_nonce, Transaction[] transactions, boolean moreFlag) {
			for (int i = 0; i < transactions.length; i++) {
				Transaction t = transactions[i];
				
				if (retransactionstr != "")
					retransactionstr += "&";
				retransactionstr += t.getIdentifier() + "|";
				retransactionstr += t.getProductIdentifier() + "|";
				retransactionstr += t.getQuantity() + "|";
				retransactionstr += t.getReceipt() + "|";
				retransactionstr += t.getDate() + "|";
				retransactionstr += t.getRefundDueDate();
			}
			
			// An empty page sends "NO transactions" at once. If it is also the last page, the
			// accumulated string is still sent below, so Unity receives two messages.
			if (transactions.length <= 0) {
				UnityPlayer.UnitySendMessage("HamiAppsManager",
						"OnRestoreProductDidComplete", "NO transactions");
			}

			if (!moreFlag) {
				// Only the first transaction of the final page is queried. The query is skipped if
				// an earlier state query has not finished.
				if(transactions.length > 0)QueryTransaction(transactions[0].getIdentifier(), transactions[0].getReceipt());
				UnityPlayer.UnitySendMessage("HamiAppsManager",
						"OnRestoreProductDidComplete", retransactionstr);
				isRestoreProductfinish = true;
			}
		}

		@Override
		public void onError(String transactions_nonce, int code) {
			// The service is dropped so the next request creates a fresh one. Clearing the flag
			// lets RestoreProduct run again.
			mStoreService.destroy();
			mStoreService = null;
			isRestoreProductfinish = true;
			UnityPlayer.UnitySendMessage("HamiAppsManager",
					"OnErrorcodeDidComplete", Integer.toString(code));
		}

	};

	TransactionStateRequestCallback mTransactionStateCallback = new TransactionStateRequestCallback() {
		@Override
		public void onResult(String nonce, int transactionState) {
			// The state arrives as an int and is forwarded to Unity as its decimal string.
			isQueryTransactionfinish = true;
			UnityPlayer.UnitySendMessage("HamiAppsManager",
					"OnGetTransactionStateDidComplete",
					Integer.toString(transactionState));
		}

		@Override
		public void onError(String nonce, int code) {
			isQueryTransactionfinish = true;
			UnityPlayer.UnitySendMessage("HamiAppsManager",
					"OnErrorcodeDidComplete", Integer.toString(code));
		}
	};

	/**
	 * Same accumulation as restore: fields are identifier|type|locale|title|description|price, and
	 * products are joined by "&". Only the page with hasMore_flag false sends the string.
	 */
	ProductRequestCallback mProductCallback = new ProductRequestCallback() {
		@Override
		public void onResult(String nonce, Product[] products,
				String[] identifiers, boolean hasMore_flag) {
			for (int i = 0; i < products.length; i++) {
				if (reProductstr != "")
					reProductstr += "&";
				reProductstr += products[i].getIdentifier() + "|";
				reProductstr += products[i].getType() + "|";
				reProductstr += products[i].getLocale();
				reProductstr += "|" + products[i].getTitle() + "|";
				reProductstr += products[i].getDescription() + "|";
				reProductstr += products[i].getPrice();
			}
			// An empty page wipes everything accumulated so far, including products from earlier
			// pages.
			if (products.length <= 0)
				reProductstr = "";
			if (!hasMore_flag) {
				UnityPlayer.UnitySendMessage("HamiAppsManager",
						"OnGetproductsDidComplete", reProductstr);
				isgetProductfinish = true;
			}
		}

		@Override
		public void onError(String nonce, int code) {
			// 發生錯誤
			isgetProductfinish = true;
			UnityPlayer.UnitySendMessage("HamiAppsManager",
					"OnErrorcodeDidComplete", Integer.toString(code));
		}
	};

	/**
	 * Accumulators are reset to "" when each request starts.
	 */
	private String reProductstr;
	private String retransactionstr;
	/**
	 * True means idle; a request sets its flag to false until its callback runs.
	 */
	private Boolean isgetProductfinish = true;
	private Boolean isRestoreProductfinish = true;
	private Boolean isQueryTransactionfinish = true;

	/**
	 * Private, so Init is the only way to create the instance; the constructor registers itself as
	 * the static instance.
	 */
	private HamitoolService() {
		_HamitoolServicInstance = this;
	}

	public static HamitoolService getHamitoolServiceInstance() {
		return _HamitoolServicInstance;
	}

	/**
	 * Idempotent: the activity's onCreate calls this, and a second call keeps the existing
	 * instance.
	 */
	public static void Init() {
		if (null == _HamitoolServicInstance) {
			_HamitoolServicInstance = new HamitoolService();
		}
	}

	/**
	 * Requires a prior Init, because the instance is dereferenced without a check. Clearing both
	 * statics makes later calls do nothing until Init and setHamitoolServicActivity run again.
	 */
	public static void Close() {
		if (_HamitoolServicInstance.mStoreService != null) {
			_HamitoolServicInstance.mStoreService.destroy();
			_HamitoolServicInstance.mStoreService = null;
		}
		_HamitoolServicActivity = null;
		_HamitoolServicInstance = null;
	}

	/**
	 * Synchronous local check with no activity result involved. Exceptions are mapped to error
	 * codes 2 (AM client missing), 3 (AM client needs update) and 4 (no IMEI). Nothing is sent
	 * when no activity is set.
	 */
	public void CheckLicense() {
		try {
			LicenseService licenseService;
			if (null != _HamitoolServicActivity) {
				licenseService = new LicenseService(_HamitoolServicActivity);
				boolean result = licenseService.hasLocalLicense();
				if (!result) {
					UnityPlayer.UnitySendMessage("HamiAppsManager",
							"OnGetLicensStateDidComplete", "NOLicense");
				} else {
					UnityPlayer.UnitySendMessage("HamiAppsManager",
							"OnGetLicensStateDidComplete", "YESLicense");
				}
				licenseService.destroy();
			}
		} catch (AMNotFoundException e) {
			// AM Client was not found in the device.
			UnityPlayer.UnitySendMessage("HamiAppsManager",
					"OnErrorcodeDidComplete", Integer.toString(2));
		} catch (AMNeedUpdateException e) {
			// AM Client need to update.
			UnityPlayer.UnitySendMessage("HamiAppsManager",
					"OnErrorcodeDidComplete", Integer.toString(3));
		} catch (NoIMEIException e) {
			// Cannot get IMEI.
			UnityPlayer.UnitySendMessage("HamiAppsManager",
					"OnErrorcodeDidComplete", Integer.toString(4));
		}
	}
	
	/**
	 * The result returns with REMOTE_LICENSE_CHECK_REQUEST and is handled by LicenseCheckREQUEST.
	 */
	public void LicenseCheckIntent() {
		if (null != _HamitoolServicActivity) {
			Intent intent = LicenseService
					.getRemoteLicenseCheckIntent(_HamitoolServicActivity);
			_HamitoolServicActivity.startActivityForResult(intent, REMOTE_LICENSE_CHECK_REQUEST);
		}
	}

	public void QueryProduct(String QueryProductstr) {
		// Identifiers are separated by "&&", so "a&&b" requests ["a","b"]. The split runs before
		// the guard, so the argument must be non-null even when the call is ignored.
		String[] QueryProductstrs = QueryProductstr.split("&&");
		// Ignored while a previous product request is still waiting for its callback.
		if (null != _HamitoolServicActivity && isgetProductfinish) {
			if (mStoreService == null)
				mStoreService = new StoreService(_HamitoolServicActivity);
			reProductstr = "";
			isgetProductfinish = false;
			ProductRequest productRequest = new ProductRequest("request1",
					QueryProductstrs);
			mStoreService.sendProductRequest(productRequest, mProductCallback);
		}
	}

	/**
	 * Errors are reported as codes 2 or 3 and no activity starts. On success, the result returns
	 * with PURCHASE_REQUEST and is handled by PurchaseREQUEST.
	 */
	public void GetPurchaseIntent(String ProductID, int ProductNum) {
		if (null != _HamitoolServicActivity) {
			Intent intent = null;
			try {
				intent = StoreService.getPurchaseIntent(
						_HamitoolServicActivity, ProductID, ProductNum);
			} catch (AMNotFoundException e) {
				// AM Client was not found in the device.
				UnityPlayer.UnitySendMessage("HamiAppsManager",
						"OnErrorcodeDidComplete", Integer.toString(2));
				e.printStackTrace();
			} catch (AMNeedUpdateException e) {
				// AM Client need to update.
				UnityPlayer.UnitySendMessage("HamiAppsManager",
						"OnErrorcodeDidComplete", Integer.toString(3));
				e.printStackTrace();
			}

			if (intent != null) {
				StartActivityForResult(intent, PURCHASE_REQUEST);
			}
		}

	}

	/**
	 * Ignored while a previous restore is pending. The fixed request name and cleared accumulator
	 * start a new restore pass.
	 */
	public void RestoreProduct() {
		if (null != _HamitoolServicActivity && isRestoreProductfinish) {
			if (mStoreService == null)
				mStoreService = new StoreService(_HamitoolServicActivity);

			retransactionstr = "";
			isRestoreProductfinish = false;
			RestoreRequest request = new RestoreRequest("RestoreRequest");
			mStoreService.sendRestoreRequest(request, mRestoreCallback);
		}
	}

	/**
	 * Also called from the restore callback for the first restored transaction. It shares that
	 * callback's guard, so an unfinished query blocks both callers.
	 */
	public void QueryTransaction(String QueryTransactionID,
			String QueryTransactionReceipt) {
		if (null != _HamitoolServicActivity && isQueryTransactionfinish) {
			if (mStoreService == null)
				mStoreService = new StoreService(_HamitoolServicActivity);
			isQueryTransactionfinish = false;
			if (mStoreService == null)
				mStoreService = new StoreService(_HamitoolServicActivity);
			TransactionStateRequest transactionStateReq = new TransactionStateRequest(
					"request1", QueryTransactionID, QueryTransactionReceipt);
			mStoreService.sendTransactionStateRequest(transactionStateReq,
					mTransactionStateCallback);
		}

	}
	
	/**
	 * Launches the SDK login intent with LOGIN_REQUEST, so its result goes to LoginREQUEST. Errors
	 * are reported as codes 2 or 3.
	 */
	public void StartRemoteLicenseCheckActivity(){
		if (null != _HamitoolServicActivity) {
			Intent loginIntent = null;
			try {
				loginIntent = UserService
						.getLoginIntent(_HamitoolServicActivity);
			} catch (AMNotFoundException e) {
				// AM Client was not found in the device.
				UnityPlayer.UnitySendMessage("HamiAppsManager",
						"OnErrorcodeDidComplete", Integer.toString(2));
				e.printStackTrace();
			} catch (AMNeedUpdateException e) {
				// AM Client need to update.
				UnityPlayer.UnitySendMessage("HamiAppsManager",
						"OnErrorcodeDidComplete", Integer.toString(3));
				e.printStackTrace();
			}

			if (loginIntent != null) {
				StartActivityForResult(loginIntent, LOGIN_REQUEST);
			}
		}
	}

	/**
	 * Starts the AM update screen without expecting a result.
	 */
	public void GetUpdateAMIntent(){
		if (null != _HamitoolServicActivity) {
			Intent intent = SDKService.getUpdateAMIntent(_HamitoolServicActivity);
			_HamitoolServicActivity.startActivity(intent);
		}
	}
	
	/**
	 * The transaction is read from the result extras, and resultCode is not consulted. Missing
	 * data or no transaction both report "NO Purchase".
	 */
	private void PurchaseREQUEST(int resultCode, Intent data) {
		Log.d(TAG, "PurchaseREQUEST");

		
		Transaction transaction = null;
		if (data != null){
			Bundle bundle = data.getExtras();
			transaction = StoreService.getTransactionInfo(_HamitoolServicActivity, bundle);
		}
		
		// 判斷是否購買成功
		if (transaction == null) {
			UnityPlayer.UnitySendMessage("HamiAppsManager",
					"OnPurchaseDidComplete", "NO Purchase");
			Log.d(TAG, "PurchaseREQUEST: NO Purchase");
		} else {
			// 成功
			Log.d(TAG, "has transation, return to Unity.");
			
			// Same six-field "|" layout as one restore record, so Unity can parse both alike.
			String Purchasestr = "";
			Purchasestr += transaction.getIdentifier() + "|"; // 購買事件ID
			Purchasestr += transaction.getProductIdentifier() + "|"; // 產品ID
			Purchasestr += transaction.getQuantity() + "|"; // 購買數量
			Purchasestr += transaction.getReceipt() + "|"; // 收據內容

			Purchasestr += transaction.getDate() + "|"; // 購買時間
			Purchasestr += transaction.getRefundDueDate();

			UnityPlayer.UnitySendMessage("HamiAppsManager",
					"OnPurchaseDidComplete", Purchasestr);
		}
	}

	private void LoginREQUEST(int resultCode, Intent data) {
		// Only the result code decides the outcome; the returned data is not read.
		if (resultCode == LOGIN_RESULT_OK) {
			UnityPlayer.UnitySendMessage("HamiAppsManager",
					"OnLoginDidComplete", "YesLogin");
		} else {
			UnityPlayer.UnitySendMessage("HamiAppsManager",
					"OnLoginDidComplete", "NOLogin");
		}
	}

	private void LicenseCheckREQUEST(int resultCode, Intent data) {
		if (_HamitoolServicActivity == null) {
			UnityPlayer.UnitySendMessage("HamiAppsManager",
					"OnErrorDidComplete", "NO _HamitoolServicActivity");
			return;
		}
		// The license counts as valid only when result data exists and the SDK accepts its extras;
		// anything else reports "LicenseFail".
		if (data != null 
				&& LicenseService.hasValidLicense(_HamitoolServicActivity, data.getExtras())) {
			UnityPlayer.UnitySendMessage("HamiAppsManager",
					"OnGetLicensDidComplete", "LicenseOK");
		} else {
			UnityPlayer.UnitySendMessage("HamiAppsManager",
					"OnGetLicensDidComplete", "LicenseFail");
		}
	}

	/**
	 * Shared by the purchase and login flows. A missing host activity is reported to Unity instead
	 * of being silently dropped.
	 */
	private void StartActivityForResult(Intent intent, int requestCode) {
		if (_HamitoolServicActivity != null) {
			_HamitoolServicActivity.startActivityForResult(intent, requestCode);
		} else {
			UnityPlayer.UnitySendMessage("HamiAppsManager",
					"OnErrorDidComplete", "NO _HamitoolServicActivity");
		}
	}

	public static void setHamitoolServicActivity(
			HamitoolServicActivity _hamitoolServicActivity) {
		_HamitoolServicActivity = _hamitoolServicActivity;

	}

	/**
	 * Returns "" when no activity is registered, so callers never get null from this method.
	 */
	public static String GetAMDownloadURL() {
		return (null == _HamitoolServicActivity) ? "" : SDKService
				.getAMDownloadURL(_HamitoolServicActivity);
	}

	/**
	 * Opens the AM download URL as a browsable view intent, which hands it to a browser or other
	 * link handler.
	 */
	public static void GetAMDownloadIntent() {
		if (null != _HamitoolServicActivity) {
			String url = SDKService.getAMDownloadURL(_HamitoolServicActivity);
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// Category = CATEGORY_BROWSABLE
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			_HamitoolServicActivity.startActivity(intent);
		}
	}

	/**
	 * The result code is only logged here. A result arriving after Close finds no instance and is
	 * discarded. Request codes other than the three known ones are ignored.
	 */
	public static void onActivityResult(
			int requestCode, int resultCode, Intent data
			) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			Log.d(TAG, "RESULT_OK");
			break;
		case Activity.RESULT_CANCELED:
			Log.d(TAG, "RESULT_CANCELED");
			break;
		default:
			Log.d(TAG, "UNKNOWN=" + resultCode);
		}

		if (_HamitoolServicInstance == null) {
			Log.d(TAG, "HamitoolServicInstance == null");
			return;
		}

		if (requestCode == PURCHASE_REQUEST) {
			_HamitoolServicInstance.PurchaseREQUEST(resultCode, data);
		} else if (requestCode == LOGIN_REQUEST) {
			_HamitoolServicInstance.LoginREQUEST(resultCode, data);
		} else if (requestCode == REMOTE_LICENSE_CHECK_REQUEST) {
			_HamitoolServicInstance.LicenseCheckREQUEST(resultCode, data);
		}
	}
}
