/*
 * Lists the account's end users, filters them as the search text changes, and opens a chosen
 * user's details. reloadContentData fetches the list into mUsersList, and performSearch builds a
 * new adapter from that list on every text change. Clicking a row fetches the full user from the
 * server, then shows it in HomeActivity's frame on tablets or in UserDetailsActivity otherwise.
 * showProgress cross-fades between the status view and the form while a request runs.
 */
package com.lannoren.manager.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannoren.manager.ManagerApplication;
import com.lannoren.manager.R;
import com.lannoren.manager.helpers.UiUtils;
import com.lannoren.manager.models.RetrofitError;
import com.lannoren.manager.models.User;
import com.lannoren.manager.network.BaseCallback;
import com.lannoren.manager.network.ManagerApi;
import com.lannoren.manager.ui.activities.HomeActivity;
import com.lannoren.manager.ui.activities.UserDetailsActivity;
import com.lannoren.manager.ui.adapters.UsersAdapter;

import java.util.ArrayList;

public class UsersFragment extends BaseCustomFragmentImpl {

    private View mUsersFormView;
    private View mUsersStatusView;
    private TextView mUsersStatusMessageView;
    private ListView mUsersListView;
    /**
     * Replaced by a new instance on each load and each search; click positions are read from
     * whichever adapter is current.
     */
    private UsersAdapter mUsersAdapter;
    /**
     * Full unfiltered list from the last successful load; searches read it but never change it.
     */
    private ArrayList<User> mUsersList;
    /**
     * True when the host activity contains a menu_fragment, which this fragment treats as the
     * tablet layout.
     */
    private boolean isTablet;

    private EditText mSearchUsersField;

    private TextView mStatusSearch;

    public UsersFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_users, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_users, container, false);

        // Evaluated in every onCreateView, so isTablet follows the host's current layout.
        MenuFragment leftFragment = (MenuFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.menu_fragment);
        isTablet = (leftFragment != null);

        mUsersFormView = rootView.findViewById(R.id.users_form);
        mUsersStatusView = rootView.findViewById(R.id.users_status);
        mUsersStatusMessageView = (TextView) rootView.findViewById(R.id.users_status_message);

        mUsersList = new ArrayList<User>();
        mUsersAdapter = new UsersAdapter(getActivity(), R.layout.row_user, mUsersList);
        mUsersListView = (ListView) rootView.findViewById(android.R.id.list);
        mUsersListView.setAdapter(mUsersAdapter);
        mUsersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A one-element array, so the anonymous callback can replace the listed user with
                // the full one returned by getUser.
                final User[] selectedUser = new User[]{mUsersAdapter.getItem(position)};
                final ManagerApi api = ManagerApplication.get(getActivity()).getNetworkManager().getApi();
                if(selectedUser[0] != null) {
                    // onFinish hides the progress again after both success and failure.
                    showProgress(true);
                    api.getUser(selectedUser[0].getUserId()).enqueue(new BaseCallback<User>(UsersFragment.this) {
                        @Override
                        public void onFinish(boolean success, User responseObj, RetrofitError error) {
                            showProgress(false);
                            if (success) {
                                selectedUser[0] = responseObj;
                                UiUtils.logIfDebugging(selectedUser[0]);

                                // Tablets show the user in HomeActivity's frame; phones start
                                // UserDetailsActivity with the user under the "user_details"
                                // extra.
                                if(isTablet){
                                    ((HomeActivity)getActivity()).updateFrameContainerForUserDetails(selectedUser[0]);
                                } else {
                                    Intent userDetailsActivity = new Intent(getActivity(), UserDetailsActivity.class);
                                    userDetailsActivity.putExtra("user_details", selectedUser[0]);
                                    startActivity(userDetailsActivity);
                                }
                            }

                        }
                    });
                }
            }
        });
        // The list's empty view, which serves as the "no users found" label; setStatusSearch sets
        // its text.
        mStatusSearch = (TextView) rootView.findViewById(android.R.id.empty);

        mSearchUsersField = (EditText) rootView.findViewById(R.id.user_search_field);
        mSearchUsersField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filtering runs after every edit, deletions included, so clearing the field
                // brings back the full list.
                performSearch();
            }
        });

        // Sets the empty-state text before the load starts, so it is in place if the result turns
        // out empty.
        setStatusSearch();
        reloadContentData();
        return rootView;
    }

    private void setStatusSearch() {
        if (mStatusSearch != null) {
            mStatusSearch.setText(R.string.text_no_users_found);
        }
    }

    @Override
    public void reloadContentData() {
        final ManagerApi api = ManagerApplication.get(getActivity()).getNetworkManager().getApi();

        mUsersStatusMessageView.setText(R.string.loading);
        showProgress(true);
        api.getEndUsers().enqueue(new BaseCallback<User.EndUserList>(this) {

            @Override
            public void onFinish(boolean success, User.EndUserList responseObj, RetrofitError error) {
                showProgress(false);
                if (success) {
                    // On success the full list and the adapter are replaced, and the empty label
                    // shows only when the server returned no users; on failure the previous list
                    // stays.
                    mUsersList = responseObj.getEndUsers();
                    mUsersAdapter = new UsersAdapter(getActivity(), R.layout.row_user, mUsersList);
                    mUsersListView.setAdapter(mUsersAdapter);

                    if (!mUsersList.isEmpty()) {
                        mStatusSearch.setVisibility(View.GONE);
                    } else {
                        mStatusSearch.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Lowercases only the candidate, because performSearch lowercases the search text once
     * beforehand; null fields never match. For example, "Maria" matches "ari" because "maria"
     * contains "ari".
     */
    private boolean containsSearchString(String string, String searchString) {
        if (string != null) {
            String string_norm = string.toLowerCase();
            if (string_norm.contains(searchString))
                return true;
        }
        return false;
    }

    private void performSearch() {
        String searchString = mSearchUsersField.getText().toString();

        searchString = searchString.toLowerCase();
        // Non-empty text keeps users whose first name, last name or login contains it; for
        // example, "lee" keeps a user whose last name is "Lee" whatever the login.
        if (searchString.length() > 0) {
            ArrayList<User> visibleUsersList = new ArrayList<User>();
            if (mUsersList != null) {
                for (User user : mUsersList) {
                    if (containsSearchString(user.getFirstName(), searchString) ||
                            containsSearchString(user.getLastName(), searchString) ||
                            containsSearchString(user.getLogin(), searchString)) {
                        visibleUsersList.add(user);
                    }
                }
            }
            mUsersAdapter = new UsersAdapter(getActivity(), R.layout.row_user, visibleUsersList);
            mUsersListView.setAdapter(mUsersAdapter);
        } else {
            // when there is no search, bring the original list back
            mUsersAdapter = new UsersAdapter(getActivity(), R.layout.row_user, mUsersList);
            mUsersListView.setAdapter(mUsersAdapter);
        }
    }

    /**
     * Shows the progress UI and hides the users form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // Both views fade over the platform's short animation time in opposite directions: true
        // fades the status view in and the form out, and false does the reverse.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mUsersStatusView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility changes only when the fade ends, so the fading view stays laid out
                // during the animation and becomes GONE afterwards.
                mUsersStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });

        mUsersFormView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mUsersFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });
    }
}
