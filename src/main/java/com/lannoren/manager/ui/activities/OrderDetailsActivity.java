/*
 * Receives an Order as a parcelable extra, which start puts under "order". It fills the frame
 * container with one details fragment chosen by order.isSubscription(): SubsOrderDetailsFragment
 * when true, OrderDetailsFragment otherwise.
 */
package com.lannoren.manager.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lannoren.manager.R;
import com.lannoren.manager.models.Order;
import com.lannoren.manager.ui.fragments.OrderDetailsFragment;
import com.lannoren.manager.ui.subscriptions.SubsOrderDetailsFragment;

/**
 * The details of one order on a phone: a subscription order's or a gadget order's.
 */
public class OrderDetailsActivity extends AppCompatActivity {

    private static final String EXTRA_ORDER = "order";

    public static void start(Activity activity, Order order) {
        activity.startActivity(new Intent(activity, OrderDetailsActivity.class).putExtra(EXTRA_ORDER, order));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        // After a recreation the fragment manager restores the fragment already in the container.
        // Adding only on a fresh start keeps a single details fragment there.
        if (savedInstanceState == null) {
            Order order = getIntent().getParcelableExtra(EXTRA_ORDER);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_container, order.isSubscription() ? SubsOrderDetailsFragment.Companion.newInstance(order)
                            : OrderDetailsFragment.newInstance(order))
                    .commit();
        }
    }
}
