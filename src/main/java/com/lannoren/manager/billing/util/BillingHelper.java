package com.lannoren.manager.billing.util;

import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.lannoren.manager.R;
import com.lannoren.manager.billing.store.StoreBilling;

/**
 * Offers SMS credits for sale through the app store's billing.
 */
public class BillingHelper {

    public static final String SKU_SMS_CREDITS = "sms_credits";

    public static void showPurchaseDialog(final FragmentActivity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.buy_sms_title)
                .setMessage(R.string.buy_sms_message)
                .setPositiveButton(R.string.buy, (dialog, which) ->
                        StoreBilling.purchase(SKU_SMS_CREDITS, (sku, paid) -> {
                            if (!paid) {
                                Toast.makeText(activity, R.string.purchase_failed, Toast.LENGTH_LONG).show();
                            }
                        }))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
