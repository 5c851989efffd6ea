// Stand-in for Google Play In-app Billing v3's IabHelper. No store is behind it: setup succeeds,
// nothing is owned, and a purchase is cancelled (unpaid) unless a test has called
// setTestPurchase for that item. Results come on the main thread after the call returns.
package co.kr.ixmenex.frnz.inappbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;

	// The store's side: items bought and not yet consumed, and the purchase a test set up.
	private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();
	private static Purchase testPurchase;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String mSignatureBase64;
	private boolean mAsyncInProgress;
	private boolean mDisposed;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mSignatureBase64 = base64PublicKey;
	}

	/** For tests only: the next purchase of this sku is paid, with this order id. */
	public static synchronized void setTestPurchase(String sku, String orderId) {
		testPurchase = new Purchase(sku, orderId);
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public boolean isAsyncInProgress() {
		return mAsyncInProgress;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
		Purchase purchase = null;
		IabResult result;
		synchronized (IabHelper.class) {
			if (testPurchase == null || !testPurchase.getSku().equals(sku)) {
				result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not paid: " + sku);
			} else if (TextUtils.isEmpty(mSignatureBase64)) {
				// A purchase is verified with the app's public key; without one it is refused.
				result = new IabResult(IABHELPER_VERIFICATION_FAILED, "No public key to verify " + sku);
			} else {
				purchase = testPurchase;
				testPurchase = null;
				owned.put(sku, purchase);
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			}
		}
		final IabResult finalResult = result;
		final Purchase finalPurchase = purchase;
		finish(new Runnable() {
			@Override
			public void run() {
				listener.onIabPurchaseFinished(finalResult, finalPurchase);
			}
		});
	}

	/** No purchase flow goes through an activity here, so no result is the helper's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory;
		synchronized (IabHelper.class) {
			inventory = new Inventory(owned);
		}
		finish(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final boolean consumed;
		synchronized (IabHelper.class) {
			consumed = purchase != null && owned.remove(purchase.getSku()) != null;
		}
		finish(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeFinished(purchase, consumed
						? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
						: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned"));
			}
		});
	}

	public void dispose() {
		mDisposed = true;
	}

	// Delivers a result on the main thread, as the store's answer would come; none after dispose.
	private void finish(final Runnable result) {
		// Unlike the real IabHelper, which throws IllegalStateException when it is disposed, not
		// yet set up or already running an async operation, every call here starts and queues a
		// result.
		mAsyncInProgress = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				mAsyncInProgress = false;
				if (!mDisposed)
					result.run();
			}
		});
	}
}
