package com.AlnoRo.WaveControlLibrary;

import android.app.Activity;
import android.util.Log;

/**
 * Billing stand-in: the app's link to the store's billing service, which can't be had here.
 * Billing counts as supported so that the upgrade screen's purchase and restore paths run, every
 * purchase is answered unpaid (nothing is unlocked, no preference changes) and a restore restores
 * nothing.
 */
public class BillingHelper {

	public static boolean isBillingSupported() {
		return true;
	}

	public static void requestPurchase(Activity activity, String productId) {
		Log.i("BillingHelper", "purchase " + productId + ": unpaid");
	}

	public static void restoreTransactionInformation() {
		Log.i("BillingHelper", "restore: no purchases");
	}
}
