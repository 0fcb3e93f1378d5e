/*
 * Shows a paged list of subscription orders, reusing the list view, adapter, order list and banner
 * views inherited from RecentOrdersFragment. The scroll listener, the pager and the network
 * callback share currentPage and mOrdersList. reloadContentData restarts at page 1. The scroll
 * listener raises currentPage and calls loadCurrentPage when the user reaches the end of a full
 * page. loadCurrentPage builds query parameters from the saved filter preferences and sends the
 * request. Its callback appends the returned orders, rebuilds the adapter and, for later pages,
 * restores the scroll position and hides the loading footer.
 */
package com.lannoren.manager.ui.subscriptions

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView

import com.lannoren.manager.ManagerApplication
import com.lannoren.manager.R
import com.lannoren.manager.helpers.DateUtils
import com.lannoren.manager.helpers.Prefs
import com.lannoren.manager.models.FilterDateType
import com.lannoren.manager.models.OrderHistory
import com.lannoren.manager.models.RetrofitError
import com.lannoren.manager.network.BaseCallback
import com.lannoren.manager.ui.adapters.OrdersAdapter
import com.lannoren.manager.ui.fragments.RecentOrdersFragment

import java.util.Date
import java.util.HashMap

class SubscriptionOrdersFragment : RecentOrdersFragment() {

    companion object {
        private val TAG = "OrdersScrollListener"

        /**
         * Sent as per_page and used by the full-page check, so the two always agree.
         */
        val ITEMS_PER_PAGE = 30
    }

    /**
     * One-based page number; page 1 is the only case that shows the full-screen progress and skips
     * restoring the scroll position.
     */
    private var currentPage: Int = 1

    private var mOrdersScrollListener: OrdersScrollListener? = null

    private var loadingFooterView: View? = null

    private inner class OrdersScrollListener : AbsListView.OnScrollListener {

        /**
         * Set to true before a page request and back to false in the callback, so onScroll cannot
         * start a second request while one is pending.
         */
        private var isLoading = false

        fun setLoading(isLoading: Boolean) {
            this.isLoading = isLoading
            // The first visible row and its pixel offset are saved before the footer and adapter
            // change, then reapplied so the list does not jump.
            val index = mOrdersListView.firstVisiblePosition
            val v = mOrdersListView.getChildAt(0)
            val top = v?.top ?: 0

            if (isLoading) {
                loadingFooterView!!.visibility = View.VISIBLE
            } else {
                loadingFooterView!!.visibility = View.GONE
            }
            mOrdersAdapter.notifyDataSetChanged()
            mOrdersListView.setSelectionFromTop(index, top)
        }

        override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            if (isLoading) return

            // Only a completely filled page (plus the footer row) can have a next page
            if (totalItemCount - visibleItemCount <= firstVisibleItem && currentPage * ITEMS_PER_PAGE == totalItemCount - 1) {
                Log.d(TAG, "Load Next Page!")
                setLoading(true)
                // Raised before loadCurrentPage so the request reads the next page number.
                currentPage += 1
                loadCurrentPage()
            }
        }

        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            // doNothing
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater!!.inflate(R.menu.all_orders, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Inflated with the list as parent only for layout parameters and not attached, because
        // addFooterView attaches it.
        loadingFooterView = inflater.inflate(R.layout.row_loading, mOrdersListView, false)
        mOrdersListView.addFooterView(loadingFooterView)
        mOrdersListView.adapter = mOrdersAdapter
        // Hides the footer at start; mOrdersScrollListener must already be set by
        // setupAdditionalParams, or the !! throws.
        mOrdersScrollListener!!.setLoading(false)
        return view
    }

    override fun setupAdditionalParams() {
        currentPage = 1
        // Each call makes a fresh listener, so isLoading starts as false.
        mOrdersScrollListener = OrdersScrollListener()
        mOrdersListView.setOnScrollListener(mOrdersScrollListener)
    }

    override fun reloadContentData() {
        activity!!.apply {
            val userToken = Prefs.getStringProperty(applicationContext, R.string.key_user_token)
            // Purchase and show-count keys have the user token appended, so each account keeps its
            // own values.
            if (!Prefs.getBooleanProperty(this, getString(R.string.key_is_purchased) + userToken, false)) {
                val ordersDone = Prefs.getIntProperty(applicationContext, getString(R.string.key_shows_count) + userToken)
                mRedBannerView.visibility = View.VISIBLE
                mRedBannerLabel.text = String.format(getString(R.string.title_shows_count_string), ordersDone.toString())
            } else {
                mRedBannerView.visibility = View.GONE
            }
        }

        currentPage = 1
        mOrdersListView.adapter = null
        // Restarts paging from page 1 with the current filters.
        loadCurrentPage()
    }

    private fun loadCurrentPage() {
        val queryParams = HashMap<String, String>()
        activity!!.apply {
            val gadgetType = Prefs.getStringProperty(this, R.string.key_filter_gadget_type).lowercase()
            // An empty gadget-type filter is sent as "all" rather than left out.
            queryParams["type"] = if (gadgetType.isEmpty()) "all" else gadgetType

            queryParams["page"] = currentPage.toString()
            queryParams["per_page"] = ITEMS_PER_PAGE.toString()

            val status = Prefs.getStringProperty(this, R.string.key_filter_status).toLowerCase()
            // The status and app-id filters are added only when set; otherwise the server gets no
            // such key.
            if (status.isNotEmpty()) queryParams["search[statuses][]"] = status

            val dateTypeString = Prefs.getStringProperty(this, R.string.key_filter_date_type)
            if (dateTypeString.isNotEmpty()) {
                // valueOf throws if the stored string matches no FilterDateType name.
                val dateType = FilterDateType.valueOf(dateTypeString)
                // Both bounds default to today; the week, month and year cases move only the
                // start, and other values keep today.
                var dateFrom = DateUtils.startOfCurrentDay()
                var dateTo = DateUtils.endOfCurrentDay()

                when (dateType) {
                    FilterDateType.THIS_WEEK -> dateFrom = DateUtils.startOfCurrentWeek()
                    FilterDateType.THIS_MONTH -> dateFrom = DateUtils.startOfCurrentMonth()
                    FilterDateType.THIS_YEAR -> dateFrom = DateUtils.startOfCurrentYear()
                    FilterDateType.CUSTOM -> {
                        var millis = Prefs.getLongProperty(applicationContext, R.string.key_filter_date_from)
                        // A stored value of 0 or less keeps today's bound, so each custom bound
                        // can be set on its own.
                        if (millis > 0) dateFrom = Date(millis)

                        millis = Prefs.getLongProperty(applicationContext, R.string.key_filter_date_to)
                        if (millis > 0) dateTo = Date(millis)
                    }
                    else -> {}
                }

                // Milliseconds are turned into whole seconds by integer division; for example,
                // 90,500 ms is sent as "90".
                queryParams["search[time_interval][from]"] = (dateFrom.time / 1000).toString()
                queryParams["search[time_interval][to]"] = (dateTo.time / 1000).toString()
            }

            val appId = Prefs.getStringProperty(this, R.string.key_filter_app_id)
            if (appId.isNotEmpty()) queryParams["search[app_ids][]"] = appId

            mOrdersStatusMessageView.setText(R.string.loading)
            // Later pages show the list footer instead of the full-screen progress.
            if (currentPage == 1)
                showProgress(true)

            ManagerApplication.get(this).networkManager.api
                    .getSubsOrders(queryParams)
                    .enqueue(object : BaseCallback<OrderHistory>(this@SubscriptionOrdersFragment) {
                        override fun onFinish(success: Boolean, orderHistory: OrderHistory?, error: RetrofitError?) {
                            if (currentPage == 1)
                                showProgress(false)

                            if (success) {
                                // Saved before the adapter is replaced, because setting a new
                                // adapter resets the scroll position.
                                val index = mOrdersListView.firstVisiblePosition
                                val v = mOrdersListView.getChildAt(0)
                                val top = v?.top ?: 0

                                if (orderHistory?.orders != null) {
                                    val orders = orderHistory.orders
                                    // Each page is sorted newest-updated first before it is
                                    // appended, so the order holds only within a page.
                                    mOrdersList.addAll(orders.sortedByDescending { it.updatedAtMillis })
                                }

                                // Every response builds a new adapter over the whole accumulated
                                // list.
                                mOrdersAdapter = OrdersAdapter(activity, mOrdersList)
                                mOrdersListView.adapter = mOrdersAdapter

                                // The empty-state view appears only when no orders have been
                                // loaded at all.
                                if (!mOrdersList.isEmpty()) {
                                    mStatusSearch.visibility = View.GONE
                                } else {
                                    mStatusSearch.visibility = View.VISIBLE
                                }

                                // Only later pages hide the footer and return to the saved
                                // position; page 1 stays at the top.
                                if (currentPage != 1) {
                                    mOrdersScrollListener!!.setLoading(false)
                                    mOrdersAdapter.notifyDataSetChanged()
                                    mOrdersListView.setSelectionFromTop(index, top)
                                }
                            } else {
                                // Clearing the flag after a failure lets a later scroll try again.
                                mOrdersScrollListener!!.setLoading(false)
                            }
                        }
                    })
        }
    }
}
