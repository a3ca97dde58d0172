/*
 * Stand-in for Google Play billing, the store that charges for CartActivity's in-app purchases.
 * The store can't be had here and is not rebuilt: this plain stand-in takes a purchase request
 * and answers it a moment later on the main thread, as the store's answer comes back to the
 * screen. Every purchase is answered unpaid. Only a test's own call to answerNextPaid() makes
 * the one purchase after it answer paid; no start, setting or property can.
 */
package billing;

import android.os.Handler;
import android.os.Looper;

public final class BillingStandIn {

	/** Receives the store's answer to one purchase. */
	public interface OnPurchaseFinished {
		void onPurchaseFinished(String productId, boolean paid);
	}

	private static boolean nextPaid;

	private BillingStandIn() {
	}

	/** For tests only: the next purchase, and only that one, is answered paid. */
	public static synchronized void answerNextPaid() {
		nextPaid = true;
	}

	/** Asks the store to charge for productId; the answer comes on the main thread. */
	public static void purchase(final String productId, final OnPurchaseFinished listener) {
		final boolean paid;
		synchronized (BillingStandIn.class) {
			paid = nextPaid;
			nextPaid = false;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPurchaseFinished(productId, paid);
			}
		});
	}
}
