/*
 * Sets up the views and the order list that every subclass shares. onCreateView fills each field
 * first and calls setupAdditionalParams and then reloadContentData last, so both can rely on every
 * field being set.
 */
package com.lannoren.manager.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lannoren.manager.R;
import com.lannoren.manager.models.Order;
import com.lannoren.manager.ui.activities.HomeActivity;
import com.lannoren.manager.ui.adapters.OrdersAdapter;

import java.util.ArrayList;

/**
 * Base of the order lists: it builds the list, the red banner and the status views, opens a tapped
 * order, then lets the subclass add its own parts (setupAdditionalParams) and load the orders
 * (reloadContentData).
 */
public abstract class RecentOrdersFragment extends BaseCustomFragmentImpl {

    protected ListView mOrdersListView;
    protected OrdersAdapter mOrdersAdapter;
    protected ArrayList<Order> mOrdersList;
    protected TextView mStatusSearch;
    protected View mRedBannerView;
    protected TextView mRedBannerLabel;
    protected TextView mOrdersStatusMessageView;
    private View mOrdersFormView;
    private View mOrdersStatusView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recent_orders, container, false);
        mRedBannerLabel = (TextView) rootView.findViewById(R.id.red_banner);
        // The banner has no separate container: mRedBannerView and mRedBannerLabel refer to the
        // same view.
        mRedBannerView = mRedBannerLabel;
        mOrdersFormView = rootView.findViewById(R.id.orders_form);
        mOrdersStatusView = rootView.findViewById(R.id.orders_status);
        mOrdersStatusMessageView = (TextView) rootView.findViewById(R.id.orders_status_message);
        mStatusSearch = (TextView) rootView.findViewById(android.R.id.empty);

        mOrdersList = new ArrayList<Order>();
        // The adapter is built on mOrdersList itself, so a subclass that fills that list and
        // notifies the adapter changes the rows.
        mOrdersAdapter = new OrdersAdapter(getActivity(), mOrdersList);
        mOrdersListView = (ListView) rootView.findViewById(android.R.id.list);
        mOrdersListView.setOnItemClickListener((parent, view, position, id) -> {
            Object item = parent.getItemAtPosition(position);
            // Rows whose item is not an Order, such as a title string from a wrapping adapter, are
            // ignored. The cast below requires the host activity to be HomeActivity.
            if (item instanceof Order) {
                ((HomeActivity) getActivity()).openOrder((Order) item);
            }
        });

        setupAdditionalParams();
        reloadContentData();
        return rootView;
    }

    protected abstract void setupAdditionalParams();

    /**
     * Shows either the status view or the form, never both at once.
     */
    protected void showProgress(boolean show) {
        mOrdersStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
        mOrdersFormView.setVisibility(show ? View.GONE : View.VISIBLE);
    }
}
