/*
 * Shows the full order history as an endlessly scrolling list, building on the recent-orders
 * screen it extends. reloadContentData resets to page one, and loadCurrentPage turns the saved
 * filter preferences into query options and requests one page. Its callback appends the result to
 * the shared order list and rebuilds the adapter. OrdersScrollListener asks for the next page once
 * the loading footer comes into view, and its loading flag keeps a second request from starting
 * until the current one ends.
 */
package com.lannoren.manager.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.lannoren.manager.ManagerApplication;
import com.lannoren.manager.R;
import com.lannoren.manager.helpers.DateUtils;
import com.lannoren.manager.helpers.Prefs;
import com.lannoren.manager.models.FilterDateType;
import com.lannoren.manager.models.OrderHistory;
import com.lannoren.manager.models.RetrofitError;
import com.lannoren.manager.network.BaseCallback;
import com.lannoren.manager.network.ManagerApi;
import com.lannoren.manager.ui.adapters.OrdersAdapter;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AllOrdersFragment extends RecentOrdersFragment {

    /**
     * Page size sent as per_page; the scroll listener also uses it to tell whether the last page
     * came back full.
     */
    public static final int ITEMS_PER_PAGE = 30;

    /**
     * One-based number of the page being requested. The first page gets the full-screen progress
     * view, later pages the footer.
     */
    private int currentPage = 1;

    private OrdersScrollListener mOrdersScrollListener;

    private View loadingFooterView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.all_orders, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The footer is added before setAdapter, which older ListView versions require. The list
        // is passed only to supply layout parameters.
        loadingFooterView = inflater.inflate(R.layout.row_loading, mOrdersListView, false);
        mOrdersListView.addFooterView(loadingFooterView);
        mOrdersListView.setAdapter(mOrdersAdapter);
        // Hides the footer until a next page is requested. mOrdersScrollListener and
        // mOrdersAdapter must already exist here, so setupAdditionalParams has to have run first.
        mOrdersScrollListener.setLoading(false);
        return view;
    }

    @Override
    protected void setupAdditionalParams() {
        currentPage = 1;
        mOrdersScrollListener = new OrdersScrollListener();
        mOrdersListView.setOnScrollListener(mOrdersScrollListener);
    }

    @Override
    public void reloadContentData() {
        String token = Prefs.getStringProperty(getActivity().getApplicationContext(), R.string.key_user_token);
        // check if application has been purchased to remove advertising and show banner
        boolean adRemoved = Prefs.getBooleanProperty(getActivity(), getString(R.string.key_is_purchased) + token, false);
        // Purchase and show-count keys carry the user token as a suffix, so each account keeps its
        // own values. The banner shows the count only while advertising is not removed.
        if (!adRemoved) {
            int showsCount = Prefs.getIntProperty(getActivity().getApplicationContext(), getString(R.string.key_shows_count) + token);
            mRedBannerView.setVisibility(View.VISIBLE);
            mRedBannerLabel.setText(String.format(getString(R.string.title_shows_count_string), String.valueOf(showsCount)));
        } else {
            mRedBannerView.setVisibility(View.GONE);
        }

        currentPage = 1;

        // The list has no adapter until the callback attaches a newly built one.
        mOrdersListView.setAdapter(null);
        loadCurrentPage();
    }

    private void loadCurrentPage() {
        Map<String, String> options = new HashMap<>();

        // An empty gadget type becomes "all"; the status and app id filters are sent only when
        // non-empty.
        String type = Prefs.getStringProperty(getActivity(), R.string.key_filter_gadget_type).toLowerCase(Locale.ROOT);
        options.put("type", type.length() == 0 ? "all" : type);
        options.put("page", String.valueOf(currentPage));
        options.put("per_page", String.valueOf(ITEMS_PER_PAGE));

        String status = Prefs.getStringProperty(getActivity(), R.string.key_filter_status).toLowerCase();
        if (status.length() > 0) {
            options.put("search[statuses][]", status);
        }

        String dateTypeName = Prefs.getStringProperty(getActivity(), R.string.key_filter_date_type);
        // With no stored date type, no time interval is sent. A stored name that matches no
        // FilterDateType constant makes valueOf throw IllegalArgumentException.
        if (dateTypeName.length() > 0) {
            FilterDateType dateType = FilterDateType.valueOf(dateTypeName);

            // The interval ends at the end of today unless CUSTOM changes it. The week, month and
            // year cases only move the start back, and any other type keeps today's bounds.
            Date startDate = DateUtils.startOfCurrentDay();
            Date endDate = DateUtils.endOfCurrentDay();
            switch (dateType) {
                case THIS_WEEK: {
                    startDate = DateUtils.startOfCurrentWeek();
                    break;
                }
                case THIS_MONTH: {
                    startDate = DateUtils.startOfCurrentMonth();
                    break;
                }
                case THIS_YEAR: {
                    startDate = DateUtils.startOfCurrentYear();
                    break;
                }
                case CUSTOM: {
                    // Custom bounds are epoch milliseconds; a zero or negative value keeps the
                    // start or end of today.
                    long from = Prefs.getLongProperty(getActivity().getApplicationContext(), R.string.key_filter_date_from);
                    if (from > 0) startDate = new Date(from);
                    long to = Prefs.getLongProperty(getActivity().getApplicationContext(), R.string.key_filter_date_to);
                    if (to > 0) endDate = new Date(to);
                    break;
                }
                default: break;
            }
            // The API takes whole seconds, so 90,500 ms is sent as "90".
            options.put("search[time_interval][from]", String.valueOf(startDate.getTime() / 1000));
            options.put("search[time_interval][to]", String.valueOf(endDate.getTime() / 1000));
        }

        String appId = Prefs.getStringProperty(getActivity(), R.string.key_filter_app_id);
        if (appId.length() > 0) {
            options.put("search[app_ids][]", appId);
        }

        mOrdersStatusMessageView.setText(R.string.loading);
        // Only the first page hides the list behind the progress view; later pages rely on the
        // footer shown by setLoading(true).
        if (currentPage == 1) {
            showProgress(true);
        }

        ManagerApi api = ManagerApplication.get(getActivity()).getNetworkManager().getApi();
        api.getOrders(options).enqueue(new BaseCallback<OrderHistory>(this) {
            @Override
            public void onFinish(boolean success, OrderHistory result, RetrofitError error) {
                if (currentPage == 1) {
                    showProgress(false);
                }
                if (success) {
                    // Save current scroll state, because adapter will cause ListView scroll up
                    int index = mOrdersListView.getFirstVisiblePosition();
                    View savedView = mOrdersListView.getChildAt(0);
                    int scrollTop = (savedView == null) ? 0 : savedView.getTop();

                    // Add new orders to the list and attach adapter again
                    if (result.getOrders() != null) {
                        mOrdersList.addAll(result.getOrders());
                    }
                    // A new adapter is built over the whole accumulated list rather than notifying
                    // the old one, which is why the scroll position is captured above and restored
                    // below.
                    mOrdersAdapter = new OrdersAdapter(getActivity(), mOrdersList);
                    mOrdersListView.setAdapter(mOrdersAdapter);
                    if (!mOrdersList.isEmpty()) {
                        mStatusSearch.setVisibility(View.GONE);
                    } else {
                        mStatusSearch.setVisibility(View.VISIBLE);
                    }
                    // If it is not first page request then return back to previous scroll state
                    if (currentPage != 1) {
                        mOrdersScrollListener.setLoading(false);
                        mOrdersAdapter.notifyDataSetChanged();
                        mOrdersListView.setSelectionFromTop(index, scrollTop);
                    }
                } else {
                    mOrdersScrollListener.setLoading(false);
                }
            }
        });
    }

    /**
     * Its loading flag blocks overlapping page requests and also decides whether the footer is
     * visible.
     */
    private class OrdersScrollListener implements AbsListView.OnScrollListener {

        private static final String TAG = "OrdersScrollListener";

        private boolean loading;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {}

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // the last row (loading footer) is visible and the current page was loaded in full
            if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem && (currentPage * ITEMS_PER_PAGE == totalItemCount - 1)) {
                Log.d(TAG, "Load Next Page!");
                setLoading(true);
                currentPage++;
                loadCurrentPage();
            }
        }

        public boolean isLoading() {
            return loading;
        }

        /**
         * Besides storing the flag, shows or hides the footer and refreshes the adapter, then
         * restores the scroll position captured first so the list does not jump. mOrdersAdapter
         * must be non-null when this runs.
         */
        public void setLoading(boolean loading) {
            this.loading = loading;

            // Save current scroll state, because adapter will cause ListView scroll up
            int index = mOrdersListView.getFirstVisiblePosition();
            View savedView = mOrdersListView.getChildAt(0);
            int scrollTop = (savedView == null) ? 0 : savedView.getTop();

            if (loading) {
                loadingFooterView.setVisibility(View.VISIBLE);
            } else {
                loadingFooterView.setVisibility(View.GONE);
            }
            mOrdersAdapter.notifyDataSetChanged();
            mOrdersListView.setSelectionFromTop(index, scrollTop);
        }
    }
}
