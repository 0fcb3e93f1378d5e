/*
 * Shows one user's record as a sectioned list and lets the manager open that user's orders,
 * message them or call them. The User arrives as a Parcelable argument in onCreate. setupUI turns
 * it into a SeparatedListAdapter with these sections: an optional avatar section, a details
 * section, a contact-button section when Google Play services are available, and an orders section
 * when the user has orders. Clicking an order first checks per-token counters in Prefs, and the
 * SMS button checks a per-token SMS count. updateWithUserFields and updateUI rebuild the whole
 * list from the current mUser.
 */
package com.lannoren.manager.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lannoren.manager.R;
import com.lannoren.manager.billing.util.BillingHelper;
import com.lannoren.manager.helpers.GoogleServicesChecker;
import com.lannoren.manager.helpers.Prefs;
import com.lannoren.manager.helpers.UiUtils;
import com.lannoren.manager.models.Order;
import com.lannoren.manager.models.User;
import com.lannoren.manager.ui.activities.HomeActivity;
import com.lannoren.manager.ui.activities.OrderDetailsActivity;
import com.lannoren.manager.ui.adapters.AvatarUserAdapter;
import com.lannoren.manager.ui.adapters.ContactUserAdapter;
import com.lannoren.manager.ui.adapters.OrdersAdapter;
import com.lannoren.manager.ui.adapters.SeparatedListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Receives the contact button callbacks, since setupUI passes this fragment to ContactUserAdapter
 * as its listener.
 */
public class UserDetailsFragment extends BaseCustomFragmentImpl implements ContactUserAdapter.OnContactUserButtonClick{

    /**
     * Bundle key for the user; it is the same string UsersFragment uses for the extra it puts on
     * the UserDetailsActivity intent.
     */
    private static final String ARG_USER = "user_details";

    /**
     * Set from the arguments in onCreate and changed in place by updateWithUserFields; setupUI
     * dereferences it without a null check.
     */
    private User mUser;
    private ListView mUserDetailsListView;
    /**
     * Rebuilt from scratch on every setupUI call, so positions in the click listener refer to the
     * adapter built last.
     */
    private SeparatedListAdapter mUserDetailsAdapter;
    private View loadingFooterView;

    public UserDetailsFragment() {
    }

    public static UserDetailsFragment newInstance(User user) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER, user);
        UserDetailsFragment fragment = new UserDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public User getUser(){
        return mUser;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mUser = getArguments().getParcelable(ARG_USER);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.user_details_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_details, container, false);

        mUserDetailsListView = (ListView) rootView.findViewById(R.id.user_details_listview);
        mUserDetailsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index the combined adapter, so only items that are Order instances
                // react here; rows from the other sections fall through.
                Object object = mUserDetailsAdapter.getItem(position);
                if (object instanceof Order) {
                    Order order = (Order) object;
                    // without a purchase only a limited number of distinct orders can be opened
                    final String token = Prefs.getStringProperty(getActivity().getApplicationContext(), R.string.key_user_token);
                    // The purchase flag and the counters use the stored user token appended to the
                    // preference key, so each account keeps its own quota.
                    final boolean isPurchased = Prefs.getBooleanProperty(getActivity(), getString(R.string.key_is_purchased) + token, false);
                    if (!isPurchased) {
                        String shownOrdersString = Prefs.getStringProperty(getActivity().getApplicationContext(), getString(R.string.key_shown_order_ids) + token);
                        String shownOrder = (shownOrdersString == null ? "" : shownOrdersString);
                        // Order ids are stored as "id; " entries, and the leading space makes each
                        // lookup match a whole entry. With "12; 34; " stored, order 34 matches "
                        // 34; ", but order 4 does not, because " 4; " appears nowhere in " 12; 34;
                        // ".
                        if(!(" " + shownOrder).contains(" " + order.getOrderId() + "; ")){
                            int shows_count = Prefs.getIntProperty(getActivity().getApplicationContext(), getString(R.string.key_shows_count) + token);
                            // A new order beyond the fifth distinct one is ignored without
                            // feedback; orders already recorded stay openable.
                            if(shows_count >= 5){
                                return;
                            }
                            shows_count ++;
                            Prefs.setIntProperty(getActivity().getApplicationContext(), getString(R.string.key_shows_count) + token, shows_count);
                            // The count and the id list are written only for an order not seen
                            // before, so reopening a recorded order never uses up quota.
                            shownOrder += order.getOrderId()+"; ";
                            Prefs.setStringProperty(getActivity().getApplicationContext(), getString(R.string.key_shown_order_ids) + token, shownOrder);
                        }
                    }
                    // This compares the exact class, so any other activity, a HomeActivity
                    // subclass included, starts OrderDetailsActivity; HomeActivity itself shows
                    // the order in its own frame.
                    if(getActivity().getClass() != HomeActivity.class) {
                        OrderDetailsActivity.start(getActivity(), order);
                    } else {
                        ((HomeActivity)getActivity()).updateFrameContainerForOrderDetails(order);
                    }
                }
            }
        });

        // Inflated with no parent so that showProgress can later attach it as a ListView footer.
        loadingFooterView = inflater.inflate(R.layout.row_loading, null);

        // Without a user the list stays unpopulated, because setupUI needs a non-null mUser.
        if (mUser != null) {
            setupUI(rootView);
        }

        return rootView;
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // getView() must return a view and mUser must be set, since setupUI uses both without
        // checks.
        setupUI(getView());
    }

    /**
     * Rebuilds the whole adapter from mUser each time, so it runs on first creation, on updateUI
     * and after edits. The order of sections is avatar (if any), then details, then contact
     * buttons, then the user's orders (if any).
     */
    private void setupUI(View rootView) {
        List<Map<String, String>> userInfo = new LinkedList<Map<String, String>>();

        // Login, first name, last name and email are always added as rows; every field after them
        // goes through addNotEmptyItem.
        userInfo.add(UiUtils.createItem(getString(R.string.login_field_name), mUser.getLogin()));
        userInfo.add(UiUtils.createItem(getString(R.string.first_name_filed_name), mUser.getFirstName()));
        userInfo.add(UiUtils.createItem(getString(R.string.last_name_filed_name), mUser.getLastName()));
        userInfo.add(UiUtils.createItem(getString(R.string.email_filed_name), mUser.getEmail()));
        UiUtils.addNotEmptyItem(userInfo, getString(R.string.address_filed_name), mUser.getAddress());
        UiUtils.addNotEmptyItem(userInfo, getString(R.string.zip_filed_name), mUser.getZipCode());
        UiUtils.addNotEmptyItem(userInfo, getString(R.string.city_filed_name), mUser.getCity());
        UiUtils.addNotEmptyItem(userInfo, getString(R.string.country_filed_name), mUser.getCountry());
        UiUtils.addNotEmptyItem(userInfo, getString(R.string.phone_filed_name), mUser.getPhone());
        //Birth date
        UiUtils.addNotEmptyItem(userInfo, getString(R.string.birth_date_filed_name), mUser.birthdate);
        //Gender
        UiUtils.addNotEmptyItem(userInfo, getString(R.string.gender_filed_name), getString(mUser.female ? R.string.user_gender_female : R.string.user_gender_male));
        UiUtils.addNotEmptyItem(userInfo, getString(R.string.contact_email_filed_name), mUser.contact_email);
        UiUtils.addNotEmptyItem(userInfo, getString(R.string.company_name_filed_name), mUser.company);
        UiUtils.addNotEmptyItem(userInfo, getString(R.string.referral_link_filed_name), mUser.referral_link);
        // Custom fields keep their list order and use their own title as the row label.
        if(mUser.custom_fields != null && mUser.custom_fields.size() > 0){
            for(User.CustomField field : mUser.custom_fields){
                UiUtils.addNotEmptyItem(userInfo, field.title, field.value);
            }
        }

        mUserDetailsAdapter = new SeparatedListAdapter(getActivity());

        // Runs after the adapter exists and before the details section is added, so the avatar
        // section, when present, comes first.
        addAvatar();

        // Each map's "title" fills field_name and its "caption" fills field_value in
        // row_details_info.
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), userInfo, R.layout.row_details_info,
                new String[]{"title", "caption"}, new int[]{R.id.field_name, R.id.field_value});
        mUserDetailsAdapter.addSection("HIDE_THIS_TITLE1", adapter);
        // Without Google Play services no contact section is added to the list.
        if (GoogleServicesChecker.isGooglePlayServicesAvailable(getActivity())) {
            mUserDetailsAdapter.addSection("HIDE_THIS_TITLE2", new ContactUserAdapter(getActivity(), R.layout.row_contact_user, null, this));
        }
        if (mUser.orders != null && !mUser.orders.isEmpty()) {
            mUserDetailsAdapter.addSection(getString(R.string.orders_header_title), new OrdersAdapter(getActivity(), mUser.orders));
        }

        // Looked up again from the passed root view, so calls from updateUI bind the adapter to
        // the fragment's current view.
        mUserDetailsListView = (ListView) rootView.findViewById(R.id.user_details_listview);
        mUserDetailsListView.setAdapter(mUserDetailsAdapter);
    }

    private void addAvatar(){
        // Adds no avatar section when the avatar string is null or empty.
        if(TextUtils.isEmpty(mUser.avatar)) {
            return;
        }
        List<Map<String, String>> dataSource = new ArrayList<Map<String, String>>();
        Map<String, String> row = new HashMap<String, String>();
        // A single row whose caption carries the avatar value for AvatarUserAdapter.
        row.put("caption", mUser.avatar);
        row.put("title", getString(R.string.avatar_section_title));
        dataSource.add(row);
        String sectionTitle;
        // Examples: first name "Ann" and last name "Lee" give "Ann Lee", and a null last name
        // gives "Ann". A null first name falls back to the login, or to the email when the login
        // is empty.
        if (mUser.getFirstName() != null) {
            sectionTitle = mUser.getFirstName() + (mUser.getLastName() != null ? " " + mUser.getLastName() : "");
        } else {
            sectionTitle = mUser.getLogin();
            if(TextUtils.isEmpty(sectionTitle)){
                sectionTitle = mUser.getEmail();
            }
        }
        mUserDetailsAdapter.addSection(sectionTitle, new AvatarUserAdapter(getActivity(), dataSource));
    }


    /**
     * Changes the held user in place and redraws; the fragment's view must exist, since setupUI
     * reads it from getView().
     */
    public void updateWithUserFields(String login, String firstName, String lastName) {
        mUser.setLogin(login);
        mUser.setFirstName(firstName);
        mUser.setLastName(lastName);
        setupUI(getView());
    }

    public void showEditUserDialog(){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        EditUserDialogFragment dialog = EditUserDialogFragment.newInstance(mUser);
        dialog.show(fm, "fragment_edit_user");
    }

    /**
     * Adds or removes the loading footer and sets the adapter again so the list picks up the
     * change; does nothing before setupUI has built an adapter.
     */
    private void showProgress(boolean show) {
        if(mUserDetailsAdapter != null) {
            if(show) {
                mUserDetailsListView.addFooterView(loadingFooterView);
                mUserDetailsListView.setAdapter(mUserDetailsAdapter);
                mUserDetailsAdapter.notifyDataSetChanged();
            } else {
                mUserDetailsListView.removeFooterView(loadingFooterView);
                mUserDetailsListView.setAdapter(mUserDetailsAdapter);
                mUserDetailsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onSMSButtonClick() {
        String token = Prefs.getStringProperty(getActivity().getApplicationContext(), R.string.key_user_token);
        // The SMS dialog needs a positive count under key_sms_count for this token; otherwise the
        // purchase dialog is shown instead.
        if(Prefs.getIntProperty(getActivity().getApplicationContext(), getString(R.string.key_sms_count) + token) > 0) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            // Passing true here and false in onEmailButtonClick is the only difference between the
            // two message dialogs opened from this fragment.
            SendMessageFragment messageDialog = SendMessageFragment.newInstance(mUser, true);
            messageDialog.show(fm, "fragment_message_dialog");
        } else {
            BillingHelper.showPurchaseDialog(getActivity());
        }
    }

    @Override
    public void onEmailButtonClick() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        SendMessageFragment messageDialog = SendMessageFragment.newInstance(mUser, false);
        messageDialog.show(fm, "fragment_message_dialog");
    }

    @Override
    public void onCallButtonClick() {
        // A missing user or empty phone shows a toast instead of launching a bare "tel:" URI.
        if(mUser == null || TextUtils.isEmpty(mUser.getPhone())){
            UiUtils.showToast(getActivity(), getString(R.string.error_dont_have_phone_number));
            return;
        }
        String uri = "tel:" + mUser.getPhone();
        // Hands the number to whatever activity handles tel: URIs through ACTION_VIEW.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(intent);
    }
}
