/*
 * Dialog that asks for an email address; when the keyboard's Send action fires, it hands the text
 * to the hosting activity through ForgotPasswordDialogListener, hides the keyboard and closes
 * itself. onCreateView focuses the field and asks the window to show the soft keyboard, so the
 * user can type right away.
 */
package com.lannoren.manager.ui.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lannoren.manager.R;
import com.lannoren.manager.helpers.UiUtils;

public class ForgotPasswordDialogFragment extends BaseDialogFragment implements TextView.OnEditorActionListener {
    private EditText mEmailTextField;

    public ForgotPasswordDialogFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forgot_password, container);
        mEmailTextField = (EditText) rootView.findViewById(R.id.txt_email_forgot_password);

        getDialog().setTitle(R.string.password_reminder);
        mEmailTextField.requestFocus();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mEmailTextField.setOnEditorActionListener(this);
        return rootView;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Send action is handled; returning false for the others leaves them to the
        // platform's default handling.
        if (EditorInfo.IME_ACTION_SEND == actionId) {
            // The hosting activity must implement the listener, otherwise this cast throws
            // ClassCastException.
            ForgotPasswordDialogListener activity = (ForgotPasswordDialogListener) getActivity();
            if (activity != null) {
                activity.onFinishForgotPasswordDialog(mEmailTextField.getText().toString());
            }
            UiUtils.setKeyboardVisibility(false, mEmailTextField);
            dismiss();
            return true;
        }
        return false;
    }

    public interface ForgotPasswordDialogListener {
        void onFinishForgotPasswordDialog(String email);
    }
}
