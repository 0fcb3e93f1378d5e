/*
 * Dialog that lets the signed-in user change their password. onSaveClick is reached from the Save
 * button or the send action on the confirm field. It checks the three fields and closes without a
 * request when the new password equals the old one. Otherwise it posts the change while
 * showProgress swaps the form for a status view, and the dialog closes itself only when the
 * request succeeds.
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
import com.lannoren.manager.helpers.UiUtils;
import com.lannoren.manager.models.RetrofitError;
import com.lannoren.manager.network.BaseCallback;
import com.lannoren.manager.network.ManagerApi;
import com.google.gson.JsonObject;

public class ChangePasswordDialogFragment extends BaseDialogFragment implements TextView.OnEditorActionListener {

    private View mChangePasswordFormView;
    private View mChangePasswordStatusView;
    private EditText mOldPasswordField;
    private EditText mNewPasswordField;
    private EditText mConfirmPasswordField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container);

        // set dialog title
        getDialog().setTitle(R.string.change_password_field_name);

        mChangePasswordFormView = view.findViewById(R.id.change_password_form);
        mChangePasswordStatusView = view.findViewById(R.id.change_password_status);

        // attach listener to Save button
        Button saveButton = (Button)view.findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick(v);
            }
        });

        // find password field controls in the layout
        mOldPasswordField = (EditText)view.findViewById(R.id.txt_old_password_field);
        mNewPasswordField = (EditText)view.findViewById(R.id.txt_new_password_field);
        mConfirmPasswordField = (EditText)view.findViewById(R.id.txt_confirm_password_field);

        // attach listener for send button (soft keyboard)
        mConfirmPasswordField.setOnEditorActionListener(this);

        return view;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (EditorInfo.IME_ACTION_SEND == actionId) {
            onSaveClick(null);
            return true;
        }
        return false;
    }

    /**
     * Checks run in order and stop at the first failure, focusing that field: empty old password,
     * empty new password, then a confirmation that differs. A confirmation that matches a
     * non-empty password needs no separate empty check.
     */
    public void onSaveClick(View v) {
        String oldPassword = mOldPasswordField.getText().toString();
        String password = mNewPasswordField.getText().toString();
        String confirmPassword = mConfirmPasswordField.getText().toString();

        // validate input and display a tip if the field left empty
        if (oldPassword.isEmpty()) {
            Toast.makeText(getActivity(), R.string.password_cant_be_empty, Toast.LENGTH_LONG).show();
            mOldPasswordField.requestFocus();
            return;
        }

        if (password.isEmpty()) {
            Toast.makeText(getActivity(), R.string.password_cant_be_empty, Toast.LENGTH_LONG).show();
            mNewPasswordField.requestFocus();
            return;
        }

        if (!confirmPassword.equals(password)) {
            Toast.makeText(getActivity(), R.string.passwords_are_not_the_same, Toast.LENGTH_LONG).show();
            mConfirmPasswordField.requestFocus();
            return;
        }

        // do not perform http request if old password equals to password
        if (oldPassword.equals(password)) {
            dismiss();
            return;
        }

        ManagerApi api = ManagerApplication.get(getActivity()).getNetworkManager().getApi();
        // Builds {"password": {"current": ..., "new": ...}}. Properties added to authParams after
        // it is attached still appear, because the JsonObject holds the element itself.
        JsonObject params = new JsonObject();
        JsonObject authParams = new JsonObject();
        params.add("password", authParams);
        authParams.addProperty("current", oldPassword);
        authParams.addProperty("new", password);

        // The keyboard is hidden along with the form so the status view can be seen while the
        // request runs.
        showProgress(true);
        UiUtils.setKeyboardVisibility(false, mConfirmPasswordField);
        api.changePassword(params).enqueue(new BaseCallback<Void>(this) {

            @Override
            public void onFinish(boolean success, Void result, RetrofitError error) {
                // The form comes back on both outcomes. On failure the dialog stays open with the
                // typed values, so the user can try again.
                showProgress(false);
                if (success) {
                    Toast.makeText(getActivity(), R.string.password_changed_successfully, Toast.LENGTH_LONG).show();
                    getDialog().dismiss();
                }
            }
        });
    }

    /**
     * Shows exactly one of the form and the status view.
     */
    private void showProgress(final boolean show) {
        if (show) {
            mChangePasswordFormView.setVisibility(View.GONE);
            mChangePasswordStatusView.setVisibility(View.VISIBLE);
        } else {
            mChangePasswordStatusView.setVisibility(View.GONE);
            mChangePasswordFormView.setVisibility(View.VISIBLE);
        }
    }
}
