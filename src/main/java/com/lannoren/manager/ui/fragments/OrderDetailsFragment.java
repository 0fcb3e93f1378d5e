/*
 * Shows one order as a sectioned list and lets the manager act on it: change its status, open a
 * product's subproducts, and reach the customer by SMS, email or phone. The Order taken from the
 * arguments is shown at once, then reloadOrderData fetches a fresh copy and setupUI rebuilds the
 * whole adapter from it; updateUI rebuilds the same way. mOrder is the shared state: the reload
 * replaces it, a successful status update changes it in place, and the contact handlers read it.
 * getOrder and updateOrderStatus are exposed through OrderDetailsFragmentInterfacce, and the
 * contact-row adapter receives this fragment as its click receiver.
 */
package com.lannoren.manager.ui.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lannoren.manager.ManagerApplication;
import com.lannoren.manager.R;
import com.lannoren.manager.billing.util.BillingHelper;
import com.lannoren.manager.helpers.DateUtils;
import com.lannoren.manager.helpers.GoogleServicesChecker;
import com.lannoren.manager.helpers.Prefs;
import com.lannoren.manager.helpers.UiUtils;
import com.lannoren.manager.models.Order;
import com.lannoren.manager.models.ProductItem;
import com.lannoren.manager.models.RetrofitError;
import com.lannoren.manager.models.User;
import com.lannoren.manager.network.BaseCallback;
import com.lannoren.manager.network.ManagerApi;
import com.lannoren.manager.ui.adapters.ContactUserAdapter;
import com.lannoren.manager.ui.adapters.ProductsAdapter;
import com.lannoren.manager.ui.adapters.SeparatedListAdapter;
import com.lannoren.manager.ui.subscriptions.OrderDetailsFragmentInterfacce;
import com.google.gson.JsonObject;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OrderDetailsFragment extends BaseCustomFragmentImpl implements ContactUserAdapter.OnContactUserButtonClick, OrderDetailsFragmentInterfacce {
    public static String ORDER_ARG = "order_arg";
    /**
     * Replaced wholesale by a successful reload; updateOrderStatus changes only its status.
     */
    private Order mOrder;

    /**
     * Rebuilt by every setupUI call; the item click handler looks rows up in whichever instance is
     * current.
     */
    private SeparatedListAdapter mOrderDetailsAdapter;
    private ListView mOrderDetailsListView;
    /**
     * Exists only around a status update and is dismissed in onDestroyView so it does not outlive
     * the view.
     */
    private ProgressDialog mProgressDialog;

    public static OrderDetailsFragment newInstance(Order order) {
        Bundle args = new Bundle();
        args.putParcelable(ORDER_ARG, order);
        OrderDetailsFragment fragment = new OrderDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mOrder stays null, and onCreateView then returns the bare layout with
        // no list content and no reload.
        if (getArguments() != null) {
            mOrder = getArguments().getParcelable(ORDER_ARG);
        }
    }

    @Override
    public Order getOrder() {
        return mOrder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_details, container, false);
        if (mOrder != null) {
            // The passed-in order is drawn first so the screen is filled at once; the reload then
            // redraws it with the server's copy.
            setupUI(rootView);
            reloadOrderData(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        // Clearing the cached list view makes the next setupUI look it up in the newly inflated
        // view.
        mOrderDetailsListView = null;
        super.onDestroyView();
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // getView() is only used when no list view is cached yet; otherwise the cached one
        // receives the rebuilt adapter.
        setupUI(getView());
    }

    private void setupUI(View rootView) {
        if (mOrder == null) {
            return;
        }
        // The click handler treats list position 4 as the status row, so the order of these fixed
        // rows must not change.
        List<Map<String, String>> orderData = new LinkedList<Map<String, String>>();
        orderData.add(UiUtils.createItem(getString(R.string.gadget_field_name), mOrder.getGadgetName()));
        orderData.add(UiUtils.createItem(getString(R.string.date_filed_name), DateUtils.getDateStringFromTimeStamp(mOrder.getUpdatedAtMillis())));
        // The price is formatted with two decimals in the default locale, so symbol "$" and price
        // 12.5 give "$12.50", and some locales use a comma as the separator.
        orderData.add(UiUtils.createItem(getString(R.string.total_price_filed_name), new StringBuilder(mOrder.getCurrencySymbol()).append(String.format("%.2f", mOrder.getPrice())).toString()));
        // Underscores become spaces before capitalizing, so "on_delivery" is passed on as "on
        // delivery".
        orderData.add(UiUtils.createItem(getString(R.string.status_filed_name), UiUtils.capitalize(mOrder.getStatus().replace('_', ' '))));
        orderData.add(UiUtils.createItem(getString(R.string.application_filed_name), mOrder.getApplicationName()));
        orderData.add(UiUtils.createItem(getString(R.string.delivery_type_filed_name), mOrder.getDeliveryTypeString()));
        orderData.add(UiUtils.createItem(getString(R.string.delivery_price_filed_name), new StringBuilder(mOrder.getCurrencySymbol()).append(String.format("%.2f", mOrder.getDeliveryPrice())).toString()));
        orderData.add(UiUtils.createItem(getString(R.string.payment_solution_filed_name), mOrder.getPaymentSolutionString()));

        //custom fields
        if (mOrder.custom_fields != null) {
            for (Order.CustomField customField : mOrder.custom_fields) {
                UiUtils.addNotEmptyItem(orderData, customField.title, customField.value);
            }
        }


        //custom options
        if (mOrder.custom_options != null) {
            for (Order.CustomOptionDropDown option : mOrder.custom_options) {
               // The option price is appended as is, with no currency symbol or formatting: name
               // "Large" with price 2.5 gives "Large(2.5)".
               UiUtils.addNotEmptyItem(orderData, option.dropdown_name, new StringBuilder(option.option_name).
                        append('(').append(option.price).append(')').toString());
            }
        }
        UiUtils.addNotEmptyItem(orderData, getString(R.string.order_details_denied_reason), mOrder.denied_reason);

        // The first section's title is the order-number label followed directly by the id, with no
        // separator added here.
        mOrderDetailsAdapter = new SeparatedListAdapter(getActivity());
        mOrderDetailsAdapter.addSection(getString(R.string.order_number) + mOrder.getOrderId(),
                new SimpleAdapter(getActivity(), orderData,
                        R.layout.row_details_info, new String[]{"title", "caption"},
                        new int[]{R.id.field_name, R.id.field_value}));

        // A products section appears only when the list is non-empty.
        if (mOrder.getProductsList() != null && mOrder.getProductsList().size() > 0) {
            ProductsAdapter productsAdapter = new ProductsAdapter(getActivity(), R.layout.row_product, mOrder.getProductsList(), mOrder.getCurrencySymbol());
            mOrderDetailsAdapter.addSection(getString(R.string.products_header_title), productsAdapter);
        }

        if (mOrder.getSpecialRequestString() != null) {
            List<Map<String, String>> specialRequestsList = new LinkedList<Map<String, String>>();
            // The request text is the row's title and the caption is left empty.
            specialRequestsList.add(UiUtils.createItem(mOrder.getSpecialRequestString(), ""));
            mOrderDetailsAdapter.addSection(getString(R.string.special_request_header_title), new SimpleAdapter(getActivity(), specialRequestsList, R.layout.row_details_info, new String[]{"title", "caption"},
                    new int[]{R.id.field_name, R.id.field_value}));
        }

        User user = mOrder.getUser();
        // Two contact layouts: with a delivery location, the user's name and email are combined
        // with the location's fields; otherwise the user's own address fields are shown, but only
        // for a user id above 0. With neither, there is no contact section and no contact buttons.
        if (mOrder.delivery_location != null && mOrder.delivery_location.location != null) {
            List<Map<String, String>> orderInfoList = new LinkedList<Map<String, String>>();
            Order.DeliveryLocation.Location location = mOrder.delivery_location.location;
            if (user != null) {
                UiUtils.addNotEmptyItem(orderInfoList, getString(R.string.first_name_filed_name), user.getFirstName());
                UiUtils.addNotEmptyItem(orderInfoList, getString(R.string.last_name_filed_name), user.getLastName());
                UiUtils.addNotEmptyItem(orderInfoList, getString(R.string.email_filed_name), user.getEmail());
                // The user's phone is listed only when the location has none, so the phone row
                // does not appear twice.
                if (TextUtils.isEmpty(location.phone)) {
                    UiUtils.addNotEmptyItem(orderInfoList, getString(R.string.phone_filed_name), user.getPhone());
                }
            }
            UiUtils.addNotEmptyItem(orderInfoList, getString(R.string.zip_filed_name), location.zipcode);
            UiUtils.addNotEmptyItem(orderInfoList, getString(R.string.city_filed_name), location.city);
            UiUtils.addNotEmptyItem(orderInfoList, getString(R.string.phone_filed_name), location.phone);
            UiUtils.addNotEmptyItem(orderInfoList, getString(R.string.country_filed_name), location.country);
            UiUtils.addNotEmptyItem(orderInfoList, getString(R.string.address_filed_name), location.address);

            if (mOrder.delivery_location.location.custom_fields != null) {
                for (Order.CustomField customField : mOrder.delivery_location.location.custom_fields) {
                    UiUtils.addNotEmptyItem(orderInfoList, customField.title, customField.value);
                }
            }

            mOrderDetailsAdapter.addSection(getString(R.string.contact_info_header_title),
                    new SimpleAdapter(getActivity(), orderInfoList, R.layout.row_details_info, new String[]{"title", "caption"},
                            new int[]{R.id.field_name, R.id.field_value}));
            // The contact buttons row is added only when Play Services is available, and this
            // fragment receives its SMS, email and call clicks.
            if (GoogleServicesChecker.isGooglePlayServicesAvailable(getActivity())) {
                mOrderDetailsAdapter.addSection("", new ContactUserAdapter(getActivity(), R.layout.row_contact_user, null, this));
            }
        } else if (user != null && user.getUserId() > 0) {
            List<Map<String, String>> contactInfoList = new LinkedList<Map<String, String>>();
            UiUtils.addNotEmptyItem(contactInfoList, getString(R.string.first_name_filed_name), user.getFirstName());
            UiUtils.addNotEmptyItem(contactInfoList, getString(R.string.last_name_filed_name), user.getLastName());
            UiUtils.addNotEmptyItem(contactInfoList, getString(R.string.email_filed_name), user.getEmail());
            UiUtils.addNotEmptyItem(contactInfoList, getString(R.string.phone_filed_name), user.getPhone());
            UiUtils.addNotEmptyItem(contactInfoList, getString(R.string.zip_filed_name), user.getZipCode());
            UiUtils.addNotEmptyItem(contactInfoList, getString(R.string.city_filed_name), user.getCity());
            UiUtils.addNotEmptyItem(contactInfoList, getString(R.string.address_filed_name), user.getAddress());

            mOrderDetailsAdapter.addSection(getString(R.string.contact_info_header_title),
                    new SimpleAdapter(getActivity(), contactInfoList, R.layout.row_details_info, new String[]{"title", "caption"},
                            new int[]{R.id.field_name, R.id.field_value}));

            if (GoogleServicesChecker.isGooglePlayServicesAvailable(getActivity())) {
                mOrderDetailsAdapter.addSection("", new ContactUserAdapter(getActivity(), R.layout.row_contact_user, null, this));
            }
        }

        // The list view is looked up once per view and kept until the view is destroyed, since
        // later rebuilds may pass a different or null root view.
        if (mOrderDetailsListView == null) {
            mOrderDetailsListView = (ListView) rootView.findViewById(R.id.order_details_listview);
        }

        mOrderDetailsListView.setAdapter(mOrderDetailsAdapter);

        mOrderDetailsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = mOrderDetailsAdapter.getItem(position);
                // The exact-class check means only ProductItem rows open the subproduct dialog,
                // and only when they have subproducts; other product rows do nothing.
                if (item.getClass().equals(ProductItem.class)) {
                    ProductItem product = (ProductItem) item;
                    if (!product.getSubproducts().isEmpty()) {
                        showSubproductsDialog(product);
                    }
                } else if (position == 4) { //event - click on status
                    showStatusSelectionDialog();
                }
            }
        });
    }

    private void showSubproductsDialog(ProductItem item) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        SubproductsFragment dialog = SubproductsFragment.newInstance(item, mOrder.getCurrencySymbol());
        dialog.show(fm, "fragment_subproducts");
    }

    private void showStatusSelectionDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        OrderStatusSelectionDialogFragment statusSelectionDialog = new OrderStatusSelectionDialogFragment();
        statusSelectionDialog.show(fm, "fragment_order_status_selection_dialog");
    }

    /**
     * The gadget type is lower-cased with Locale.ROOT so the path segment does not depend on the
     * device locale. On failure mOrder and the screen stay as they were; on success the whole list
     * is rebuilt through setupUI.
     */
    public void reloadOrderData(final View rootView) {
        ManagerApplication.get(getActivity()).getNetworkManager().getApi().getOrder(
                mOrder.getOrderId(), mOrder.getGadgetType().toString().toLowerCase(Locale.ROOT)).enqueue(
                new BaseCallback<Order>(this) {
                    @Override
                    public void onFinish(boolean isSuccess, Order order, RetrofitError retrofitError) {
                        if (isSuccess) {
                            mOrder = order;
                            setupUI(rootView);
                        }
                    }
                }
        );
    }

    @Override
    public void updateOrderStatus(final String newStatus) {
        // Choosing the current status sends no request.
        if (mOrder.getStatus().equals(newStatus)) {
            return;
        }
        // The request body has the shape {"type": gadget type in lower case, "order": {"status":
        // newStatus}}.
        JsonObject body = new JsonObject();
        JsonObject jsonOrderStatus = new JsonObject();
        jsonOrderStatus.addProperty("status", newStatus);
        body.addProperty("type", String.valueOf(mOrder.getGadgetType()).toLowerCase(Locale.ROOT));
        body.add("order", jsonOrderStatus);
        ManagerApi api = ManagerApplication.get(getActivity()).getNetworkManager().getApi();
        showProgress(true);
        api.updateOrderStatus(mOrder.getOrderId(), body).enqueue(
                new BaseCallback<Void>(this) {
                    @Override
                    public void onFinish(boolean isSuccess, Void aVoid, RetrofitError retrofitError) {
                        // The progress dialog is hidden whatever the outcome; the local status
                        // changes only after the server accepts, so a failure keeps the old value.
                        showProgress(false);
                        if (isSuccess) {
                            mOrder.setStatus(newStatus);
                            loadSettings();
                        }
                    }
                }
        );
    }

    private void showProgress(boolean show) {
        if (show) {
            // A new dialog is created only when none is showing, so repeated show requests do not
            // stack dialogs; setCancelable(false) keeps Back from closing it.
            if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                mProgressDialog = new ProgressDialog(getActivity());
                mProgressDialog.setMessage(getText(R.string.loading));
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }
        } else {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    @Override
    public void onSMSButtonClick() {
        // The remaining SMS count is stored per login token: the key is the key_sms_count string
        // with the token appended.
        String token = Prefs.getStringProperty(getActivity().getApplicationContext(), R.string.key_user_token);
        int messageCount = Prefs.getIntProperty(getActivity().getApplicationContext(), getString(R.string.key_sms_count) + token);
        // With credits left the SMS dialog opens; otherwise a purchase dialog is offered when Play
        // Services is available, and a toast is shown when it is not.
        if (messageCount > 0) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            SendMessageFragment dialog = SendMessageFragment.newInstance(mOrder.getUser(), true);
            dialog.show(fm, "fragment_message_dialog");
        } else {
            if (GoogleServicesChecker.isGooglePlayServicesAvailable(getActivity())) {
                BillingHelper.showPurchaseDialog(getActivity());
            } else {
                UiUtils.showToast(getActivity(), getString(R.string.error_dont_have_phone_number));
            }
        }
    }

    @Override
    public void onEmailButtonClick() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // The same dialog class as the SMS path, with false selecting the email variant.
        SendMessageFragment dialog = SendMessageFragment.newInstance(mOrder.getUser(), false);
        dialog.show(fm, "fragment_message_dialog");
    }

    @Override
    public void onCallButtonClick() {
        // The user's phone, or else the delivery location's one that the screen shows, goes into a
        // tel: URI with ACTION_VIEW, which opens the dialer rather than placing the call.
        String phone = mOrder.getUser() != null ? mOrder.getUser().getPhone() : null;
        if (TextUtils.isEmpty(phone) && mOrder.delivery_location != null && mOrder.delivery_location.location != null) {
            phone = mOrder.delivery_location.location.phone;
        }
        // The number goes into the URI unchanged, so a location phone "12345" with no user phone
        // gives "tel:12345".
        if (!TextUtils.isEmpty(phone)) {
            String number = new StringBuilder("tel:").append(phone).toString();
            Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(number));
            startActivity(callIntent);
        } else {
            UiUtils.showToast(getActivity(), getString(R.string.error_dont_have_phone_number));
        }
    }
}
