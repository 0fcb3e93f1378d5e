/*
 * Dialog for editing a user's login, first name and last name. newInstance stores the user in the
 * arguments, and onCreateView reads it back and fills the fields. onSaveClick checks the input,
 * closes without a request when nothing changed, and otherwise sends the update. After a
 * successful save the hosting activity gets the new values through EditUserDialogListener, and the
 * dialog closes.
 */
package com.lannoren.manager.ui.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lannoren.manager.ManagerApplication;
import com.lannoren.manager.R;
import com.lannoren.manager.models.RetrofitError;
import com.lannoren.manager.models.User;
import com.lannoren.manager.network.BaseCallback;
import com.lannoren.manager.network.ManagerApi;
import com.google.gson.JsonObject;

public class EditUserDialogFragment extends BaseDialogFragment implements TextView.OnEditorActionListener {

    /**
     * User being edited, restored from the arguments in onCreateView. onSaveClick reads its id and
     * current values, so it must be non-null by then.
     */
    private User mUser;

    private View mEditUserFormView;
    private View mEditUserStatusView;
    private TextView mEditUserStatusMessage;

    private EditText mLoginField;
    private EditText mFirstNameField;
    private EditText mLastNameField;

    /**
     * Passing the user through arguments lets it survive the fragment being recreated, because the
     * framework keeps the arguments bundle.
     */
    public static EditUserDialogFragment newInstance(User user) {
        Bundle args = new Bundle();
        args.putParcelable("user_details", user);

        EditUserDialogFragment dialog = new EditUserDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_user, container);

        // set dialog title
        getDialog().setTitle(R.string.edit_user);

        mEditUserFormView = view.findViewById(R.id.edit_user_form);
        mEditUserStatusView = view.findViewById(R.id.edit_user_status);
        mEditUserStatusMessage = (TextView)view.findViewById(R.id.edit_user_status_message);

        // attach listener to Save button
        Button saveButton = (Button)view.findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick(v);
            }
        });

        // find edit text views
        mLoginField = (EditText)view.findViewById(R.id.txt_login_field);
        mFirstNameField = (EditText)view.findViewById(R.id.txt_first_name_field);
        mLastNameField = (EditText)view.findViewById(R.id.txt_last_name_field);

        // attach listener for send button (soft keyboard)
        mLastNameField.setOnEditorActionListener(this);

        // fill text fields
        if (getArguments() != null) {
            mUser = getArguments().getParcelable("user_details");
        }

        if (mUser != null) {
            mLoginField.setText(mUser.getLogin());
            mFirstNameField.setText(mUser.getFirstName());
            mLastNameField.setText(mUser.getLastName());
        }

        return view;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Send on the last-name field saves; other editor actions are not consumed.
        if (EditorInfo.IME_ACTION_SEND == actionId) {
            onSaveClick(null);
            return true;
        }
        return false;
    }

    public void onSaveClick(View v) {
        // The values are final so the callback can pass them on to the activity.
        final String login = mLoginField.getText().toString();
        final String firstName = mFirstNameField.getText().toString();
        final String lastName = mLastNameField.getText().toString();

        // Blank checks use trim, so whitespace-only input is rejected, but the values compared and
        // sent keep their surrounding spaces.
        if (login.trim().length() == 0) {
            Toast.makeText(getActivity(), R.string.login_cant_be_empty, Toast.LENGTH_LONG).show();
            mLoginField.requestFocus();
            return;
        }

        if (firstName.trim().length() == 0) {
            Toast.makeText(getActivity(), R.string.first_name_cant_be_empty, Toast.LENGTH_LONG).show();
            mFirstNameField.requestFocus();
            return;
        }

        if (lastName.trim().length() == 0) {
            Toast.makeText(getActivity(), R.string.last_name_cant_be_empty, Toast.LENGTH_LONG).show();
            mLastNameField.requestFocus();
            return;
        }

        // nothing has been changed - just close the dialog
        if (login.equals(mUser.getLogin()) && firstName.equals(mUser.getFirstName()) && lastName.equals(mUser.getLastName())) {
            dismiss();
            return;
        }

        ManagerApi api = ManagerApplication.get(getActivity()).getNetworkManager().getApi();

        // The request body is {"end_user": {"login", "first_name", "last_name"}}, sent for the
        // user's id.
        JsonObject params = new JsonObject();
        JsonObject userParams = new JsonObject();
        params.add("end_user", userParams);
        userParams.addProperty("login", login);
        userParams.addProperty("first_name", firstName);
        userParams.addProperty("last_name", lastName);

        showProgress(true);
        api.updateUser(mUser.getUserId(), params).enqueue(new BaseCallback<Void>(this) {
            @Override
            public void onFinish(boolean success, Void result, RetrofitError error) {
                // The form comes back whether or not the request succeeded; on failure the dialog
                // stays open.
                showProgress(false);
                if (success) {
                    Toast.makeText(getActivity(), R.string.user_updated_successfully, Toast.LENGTH_LONG).show();

                    // The hosting activity must implement EditUserDialogListener, or this cast
                    // throws ClassCastException; the null check covers a fragment that is no
                    // longer attached.
                    EditUserDialogListener activity = (EditUserDialogListener)getActivity();
                    if (activity != null) {
                        activity.onUserInfoSaved(login, firstName, lastName);
                    }
                    getDialog().dismiss();
                }
            }
        });
    }

    private void showProgress(final boolean show) {
        if (show) {
            mEditUserFormView.setVisibility(View.GONE);
            mEditUserStatusView.setVisibility(View.VISIBLE);
        } else {
            mEditUserStatusView.setVisibility(View.GONE);
            mEditUserFormView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Callback for the hosting activity, given the saved values after the server accepted them.
     */
    public interface EditUserDialogListener {

        void onUserInfoSaved(String login, String firstName, String lastName);
    }
}
