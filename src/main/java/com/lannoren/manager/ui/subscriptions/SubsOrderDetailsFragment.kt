/*
 * Shows a subscription order's details as one sectioned list and lets the manager act on it. The
 * list is built from the order in the fragment arguments, then rebuilt once the server copy
 * arrives. The list is split into sections: order details, products, special request, and contact
 * or delivery info, followed by contact buttons. Tapping a product row opens its subproducts, and
 * tapping a fixed position opens status selection; status changes go to the server before the
 * local copy changes. The contact callbacks open message dialogs, a purchase dialog or the dialer,
 * using the user or delivery-location data in mOrder.
 */
package com.lannoren.manager.ui.subscriptions

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.SimpleAdapter

import com.lannoren.manager.ManagerApplication
import com.lannoren.manager.R
import com.lannoren.manager.billing.util.BillingHelper
import com.lannoren.manager.helpers.DateUtils
import com.lannoren.manager.helpers.GoogleServicesChecker
import com.lannoren.manager.helpers.Prefs
import com.lannoren.manager.helpers.UiUtils
import com.lannoren.manager.models.Order
import com.lannoren.manager.models.ProductItem
import com.lannoren.manager.models.RetrofitError
import com.lannoren.manager.network.BaseCallback
import com.lannoren.manager.ui.adapters.ContactUserAdapter
import com.lannoren.manager.ui.adapters.SeparatedListAdapter
import com.lannoren.manager.ui.adapters.SubscriptionProductsAdapter
import com.lannoren.manager.ui.fragments.BaseCustomFragmentImpl
import com.lannoren.manager.ui.fragments.OrderStatusSelectionDialogFragment
import com.lannoren.manager.ui.fragments.SendMessageFragment
import com.lannoren.manager.ui.fragments.SubproductsFragment
import com.google.gson.JsonObject

import retrofit2.Call

import java.util.HashMap
import java.util.LinkedList

/**
 * Serves as the contact-button listener for ContactUserAdapter and exposes the order through
 * OrderDetailsFragmentInterfacce.
 */
class SubsOrderDetailsFragment : BaseCustomFragmentImpl(), ContactUserAdapter.OnContactUserButtonClick, OrderDetailsFragmentInterfacce {

    private var mOrderDetailsListView: ListView? = null
    private var mOrderDetailsAdapter: SeparatedListAdapter? = null
    private var mProgressDialog: ProgressDialog? = null

    /**
     * Set in onCreate from arguments, replaced by the server copy after a successful reload, and
     * its status is changed in place after a successful status update.
     */
    var mOrder: Order? = null

    override fun getOrder(): Order? = mOrder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments mOrder stays null, so onCreateView inflates an empty layout and sends
        // no request.
        if(arguments != null){
            mOrder = arguments!!.getParcelable(ORDER_ARG)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_order_details, container, false)

        if(mOrder != null) {
            setupUI(view)
            // The list is drawn first from the argument order so the screen is filled at once,
            // then drawn again when the fetched order replaces it.
            reloadOrderData(view)
        }

        return view
    }

    /**
     * The dialog is dismissed so it does not outlive the view, and the list view reference is
     * cleared so setupUI looks it up again in the next view.
     */
    override fun onDestroyView() {
        mProgressDialog?.let {
            it.dismiss()
            mProgressDialog = null
        }
        mOrderDetailsListView = null
        super.onDestroyView()
    }

    override fun updateUI() {
        super.updateUI()
        // Rebuilds every section from the current mOrder; nothing is fetched here.
        setupUI(view)
    }

    /**
     * Each call creates a new SeparatedListAdapter and installs it, so sections never pile up
     * across rebuilds.
     */
    fun setupUI(rootView: View?) {
        if(mOrder == null) {
            return
        }

        // Each map is one row; the SimpleAdapters below bind its "title" and "caption" entries to
        // field_name and field_value.
        val infoList = LinkedList<HashMap<String, String>>()

        // The order of these fixed rows matters: the click handler opens status selection by list
        // position 4, so adding or moving rows here changes which row does that.
        infoList.add(UiUtils.createItem(getString(R.string.gadget_field_name), mOrder!!.gadgetName))
        // A missing update time is passed on as timestamp 0.
        infoList.add(UiUtils.createItem(getString(R.string.date_filed_name), DateUtils.getDateStringFromTimeStamp(mOrder?.updatedAtMillis ?: 0L)))
        // The price uses two decimals in the default locale, for example 12.5 becomes "12.50"
        // after the currency symbol.
        infoList.add(UiUtils.createItem(getString(R.string.total_price_filed_name), mOrder?.currencySymbol + String.format("%.2f", mOrder?.price)))
        // Underscores become spaces before capitalizing, so "in_progress" is passed on as "in
        // progress".
        infoList.add(UiUtils.createItem(getString(R.string.status_filed_name), UiUtils.capitalize(mOrder?.status?.replace('_', ' '))))
        infoList.add(UiUtils.createItem(getString(R.string.application_filed_name), mOrder?.applicationName))

        // If reading the collection location throws, the trace is printed and that row is left
        // out, and the remaining rows still build.
        try {
            infoList.add(UiUtils.createItem(getString(R.string.order_details_collection_location_title), mOrder?.collection_location?.name))
        } catch (e : Exception){
            e.printStackTrace()
        }


        if (mOrder!!.custom_fields != null) {
            for (field in mOrder!!.custom_fields) {
                UiUtils.addNotEmptyItem(infoList, field.title, field.value)
            }
        }

        if (mOrder!!.custom_options != null) {
            for (option in mOrder!!.custom_options) {
                // Option rows read as option name followed by its price in parentheses, for
                // example "Large(2.5)".
                UiUtils.addNotEmptyItem(infoList, option.dropdown_name, option.option_name + "(" + option.price.toString() + ")")
            }
        }

        UiUtils.addNotEmptyItem(infoList, getString(R.string.order_details_denied_reason), mOrder!!.denied_reason)

        mOrderDetailsAdapter = SeparatedListAdapter(activity)

        mOrderDetailsAdapter!!.addSection("Subscription order#" + mOrder!!.orderId, SimpleAdapter(activity, infoList,
                R.layout.row_details_info,
                arrayOf("title", "caption"),
                intArrayOf(R.id.field_name, R.id.field_value)))

        // Only the first product is shown with the order's price and quantity; this writes into
        // the product object held in mOrder's list.
        val productsList = mOrder!!.productsList
        if (productsList != null && productsList.size > 0) {
            val item = productsList[0]
            item.price = mOrder!!.price
            item.quantity = mOrder!!.quantity

            val productsAdapter = SubscriptionProductsAdapter(activity, R.layout.row_product, productsList, mOrder!!.currencySymbol)
            mOrderDetailsAdapter!!.addSection(getString(R.string.products_header_title), productsAdapter)
        }

        // The special request text goes in the title slot with an empty caption.
        if (mOrder!!.specialRequestString != null) {
            val specialRequestInfoList = LinkedList<HashMap<String, String>>()
            specialRequestInfoList.add(UiUtils.createItem(mOrder!!.specialRequestString, ""))
            mOrderDetailsAdapter!!.addSection(getString(R.string.special_request_header_title), SimpleAdapter(activity, specialRequestInfoList,
                    R.layout.row_details_info,
                    arrayOf("title", "caption"),
                    intArrayOf(R.id.field_name, R.id.field_value)))
        }

        val user = mOrder!!.user

        // With no delivery location, the section comes from the user's own contact fields.
        // Otherwise, it comes from the delivery address plus the user's name and email.
        if (mOrder!!.delivery_location == null || mOrder!!.delivery_location.location == null) {
            // A user with a zero or negative id gets neither the contact section nor the contact
            // buttons.
            if (user != null && user.userId > 0) {
                val contactInfoList = LinkedList<HashMap<String, String>>()
                UiUtils.addNotEmptyItem(contactInfoList, getString(R.string.first_name_filed_name), user.firstName)
                UiUtils.addNotEmptyItem(contactInfoList, getString(R.string.last_name_filed_name), user.lastName)
                UiUtils.addNotEmptyItem(contactInfoList, getString(R.string.email_filed_name), user.email)

                UiUtils.addNotEmptyItem(contactInfoList, getString(R.string.phone_filed_name), user.phone)
                UiUtils.addNotEmptyItem(contactInfoList, getString(R.string.zip_filed_name), user.zipCode)
                UiUtils.addNotEmptyItem(contactInfoList, getString(R.string.city_filed_name), user.city)
                UiUtils.addNotEmptyItem(contactInfoList, getString(R.string.address_filed_name), user.address)

                mOrderDetailsAdapter!!.addSection(getString(R.string.contact_info_header_title), SimpleAdapter(activity, contactInfoList,
                        R.layout.row_details_info,
                        arrayOf("title", "caption"),
                        intArrayOf(R.id.field_name, R.id.field_value)))

                if (GoogleServicesChecker.isGooglePlayServicesAvailable(activity)) {
                    // The headerless section holds the contact buttons and passes this fragment as
                    // their click listener; it is added only when Google Play Services is
                    // available.
                    mOrderDetailsAdapter!!.addSection("", ContactUserAdapter(activity, R.layout.row_contact_user, null, this))
                }
            }

        } else {
            val deliveryInfoList = LinkedList<HashMap<String, String>>()
            val address = mOrder!!.delivery_location.location
            if (user != null) {
                UiUtils.addNotEmptyItem(deliveryInfoList, getString(R.string.first_name_filed_name), user.firstName)
                UiUtils.addNotEmptyItem(deliveryInfoList, getString(R.string.last_name_filed_name), user.lastName)
                UiUtils.addNotEmptyItem(deliveryInfoList, getString(R.string.email_filed_name), user.email)

                // The user's phone is used only when the address has none, so at most one of the
                // two phones is listed.
                if (TextUtils.isEmpty(address.phone)) {
                    UiUtils.addNotEmptyItem(deliveryInfoList, getString(R.string.phone_filed_name), user.phone)
                }
            }

            UiUtils.addNotEmptyItem(deliveryInfoList, getString(R.string.zip_filed_name), address.zipcode)
            UiUtils.addNotEmptyItem(deliveryInfoList, getString(R.string.city_filed_name), address.city)
            UiUtils.addNotEmptyItem(deliveryInfoList, getString(R.string.phone_filed_name), address.phone)
            UiUtils.addNotEmptyItem(deliveryInfoList, getString(R.string.country_filed_name), address.country)
            UiUtils.addNotEmptyItem(deliveryInfoList, getString(R.string.address_filed_name), address.address)

            // orEmpty lets a null custom-field list add no rows.
            for (field in mOrder!!.delivery_location.location.custom_fields.orEmpty()) {
                UiUtils.addNotEmptyItem(deliveryInfoList, field.title, field.value)
            }

            mOrderDetailsAdapter!!.addSection(getString(R.string.contact_info_header_title), SimpleAdapter(activity, deliveryInfoList,
                    R.layout.row_details_info,
                    arrayOf("title", "caption"),
                    intArrayOf(R.id.field_name, R.id.field_value)))

            if (GoogleServicesChecker.isGooglePlayServicesAvailable(activity)) {
                mOrderDetailsAdapter!!.addSection("", ContactUserAdapter(activity, R.layout.row_contact_user, null, this))
            }
        }

        // The ListView is looked up once per view and reused until that view is destroyed, because
        // updateUI passes the fragment's current view, which may differ from the inflated one.
        if (mOrderDetailsListView == null) {
            mOrderDetailsListView = rootView!!.findViewById<View>(R.id.order_details_listview) as ListView
        }

        mOrderDetailsListView!!.adapter = mOrderDetailsAdapter
        // The listener is set again on each rebuild and always reads the current
        // mOrderDetailsAdapter.
        mOrderDetailsListView!!.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val item = mOrderDetailsAdapter!!.getItem(position)
                // The class must match ProductItem exactly; a subclass instance would fall through
                // to the position check.
                if (item!!.javaClass == ProductItem::class.java) {
                    val productItem = item as ProductItem
                    // Products without subproducts do nothing when tapped.
                    if (!productItem.subproducts.isEmpty()) {
                        showSubproductsDialog(productItem)
                    }
                } else if (position == 4) {
                    // Row 4 of the details section is the order status
                    showStatusSelectionDialog()
                }
            }
        }
    }

    private fun showSubproductsDialog(productItem: ProductItem) {
        val fm = activity!!.supportFragmentManager
        // The order's currency symbol is passed so subproduct prices are shown in the same
        // currency.
        val subproductsDialog = SubproductsFragment.newInstance(productItem, mOrder!!.currencySymbol)
        subproductsDialog.show(fm, "fragment_subproducts")
    }

    private fun showStatusSelectionDialog() {
        val fm = activity!!.supportFragmentManager
        val statusSelectionDialog = OrderStatusSelectionDialogFragment()
        statusSelectionDialog.show(fm, "fragment_order_status_selection_dialog")
    }

    /**
     * Fetches the order by id with the progress dialog shown. On success, the fetched order
     * replaces mOrder and the list is rebuilt into rootView. On failure, the current order and
     * list stay as they are.
     */
    fun reloadOrderData(rootView: View) {

        showProgress(true)
        val networkManager = ManagerApplication.get(activity!!).networkManager
        networkManager.api.getSubsOrder(mOrder!!.orderId)
                .enqueue(object : BaseCallback<Order>(this) {
                    override fun onFinish(isSuccessful: Boolean, order: Order?, error: RetrofitError?) {
                        showProgress(false)
                        if (isSuccessful) {
                            mOrder = order
                            setupUI(rootView)
                        }
                    }
                })

    }

    /**
     * Sends a new status unless it equals the current one, for example choosing "pending" on a
     * pending order sends nothing.
     */
    override fun updateOrderStatus(newStatus: String) {
        if (mOrder!!.status == newStatus) {
            return
        }
        val requestObject = JsonObject()
        val orderObject = JsonObject()
        orderObject.addProperty("status", newStatus)
        requestObject.addProperty("type", mOrder!!.gadgetType.toString().lowercase())
        requestObject.add("order", orderObject)
        val networkManager = ManagerApplication.get(activity!!).networkManager
        showProgress(true)
        // The request body is a map with the single entry status to newStatus, sent along with the
        // order id.
        val call: Call<Void> = networkManager.api.updateSubscriptionOrderStatus(HashMap(hashMapOf("status" to newStatus)), mOrder?.orderId)
        call.enqueue(object : BaseCallback<Void>(this) {
            override fun onFinish(isSuccessful: Boolean, aVoid: Void?, error: RetrofitError?) {
                showProgress(false)
                if (isSuccessful) {
                    // The local status changes only after the server accepted the change.
                    mOrder!!.status = newStatus
                    loadSettings()
                }
            }
        })
    }

    /**
     * A show request while a dialog is already visible returns without creating a second one. A
     * hide request only dismisses a visible dialog and keeps the reference.
     */
    fun showProgress(isShow: Boolean) {
        if (isShow) {
            if (mProgressDialog != null) {
                if (mProgressDialog!!.isShowing) {
                    return
                }
            }
            // The dialog cannot be cancelled by the user, so it stays until showProgress(false) or
            // onDestroyView dismisses it.
            mProgressDialog = ProgressDialog(activity)
            mProgressDialog!!.setMessage(getText(R.string.loading))
            mProgressDialog!!.setCancelable(false)
            mProgressDialog!!.show()
        } else {
            if (mProgressDialog != null) {
                if (mProgressDialog!!.isShowing) {
                    mProgressDialog!!.dismiss()
                }
            }
        }
    }

    override fun onSMSButtonClick() {
        val userToken = Prefs.getStringProperty(activity!!.applicationContext, R.string.key_user_token)
        // The remaining SMS count is stored under the SMS-count key joined with the user token, so
        // each token has its own count.
        val countLeft = Prefs.getIntProperty(activity!!.applicationContext, getString(R.string.key_sms_count) + userToken)
        // With a count of 0 or less, the purchase dialog opens instead of the message dialog.
        if (countLeft > 0) {
            val fm = activity!!.supportFragmentManager
            // The true flag selects SMS mode; onEmailButtonClick opens the same dialog with false.
            val messageDialog = SendMessageFragment.newInstance(mOrder!!.user, true)
            messageDialog.show(fm, "fragment_message_dialog")
        } else {
            BillingHelper.showPurchaseDialog(activity!!)
        }
    }

    override fun onEmailButtonClick() {
        val fm = activity!!.supportFragmentManager
        val messageDialog = SendMessageFragment.newInstance(mOrder!!.user, false)
        messageDialog.show(fm, "fragment_message_dialog")
    }

    override fun onCallButtonClick() {
        // The user's phone, or else the delivery location's one that the screen shows.
        val phone = mOrder!!.user?.phone.takeUnless { TextUtils.isEmpty(it) } ?: mOrder!!.delivery_location?.location?.phone
        if (!TextUtils.isEmpty(phone)) {
            // ACTION_VIEW with a tel: URI opens the dialer with the number filled in rather than
            // placing the call.
            val callIntent = Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phone))
            startActivity(callIntent)
        } else {
            // With no phone to call, a toast is shown instead of opening the dialer.
            UiUtils.showToast(activity, getString(R.string.error_dont_have_phone_number))
        }
    }

    companion object {
        /**
         * The same key is used to write the order in newInstance and to read it in onCreate, so
         * both must see the same value.
         */
        var ORDER_ARG = "order_arg"

        /**
         * The order is stored in the arguments Bundle, which Android keeps when it recreates the
         * fragment, so onCreate can read it again.
         */
        fun newInstance(order: Order): SubsOrderDetailsFragment {
            val args = Bundle()
            args.putParcelable(ORDER_ARG, order)
            val fragment = SubsOrderDetailsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
