/*
 * Decides at launch whether to show the sign-in form. A non-empty token under key_user_token in
 * Prefs sends the user straight to HomeActivity. Otherwise the form's button checks both fields
 * and posts them, wrapped as AuthDataWrapper(AuthData), through the ManagerApi from the
 * application's network manager. A successful reply's token is saved before HomeActivity opens.
 * The forgot-password button shows ForgotPasswordDialogFragment, which reports the entered e-mail
 * back through onFinishForgotPasswordDialog for a reminder request.
 */
package com.lannoren.manager.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lannoren.manager.ManagerApplication;
import com.lannoren.manager.R;
import com.lannoren.manager.helpers.Prefs;
import com.lannoren.manager.helpers.UiUtils;
import com.lannoren.manager.models.AuthData;
import com.lannoren.manager.models.AuthDataWrapper;
import com.lannoren.manager.models.RetrofitError;
import com.lannoren.manager.models.TokenResponse;
import com.lannoren.manager.network.BaseCallback;
import com.lannoren.manager.network.ManagerApi;
import com.lannoren.manager.ui.fragments.ForgotPasswordDialogFragment;

/**
 * The start: signs the business in with its login and password and keeps the token; with a saved
 * token it goes straight on to HomeActivity.
 */
public class LoginActivity extends AppCompatActivity implements ForgotPasswordDialogFragment.ForgotPasswordDialogListener {

    private EditText mLoginField;
    private EditText mPasswordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any non-empty token counts as signed in. The return skips setContentView, so on this
        // path the field views are never looked up and stay null.
        if (!Prefs.getStringProperty(this, R.string.key_user_token).isEmpty()) {
            openHome();
            return;
        }
        setContentView(R.layout.activity_login);
        mLoginField = (EditText) findViewById(R.id.txt_login_field);
        mPasswordField = (EditText) findViewById(R.id.txt_password_field);
        findViewById(R.id.btn_sign_in).setOnClickListener(v -> signIn());
        findViewById(R.id.btn_forgot_password).setOnClickListener(v ->
                new ForgotPasswordDialogFragment().show(getSupportFragmentManager(), "fragment_forgot_password"));
    }

    private ManagerApi getApi() {
        return ManagerApplication.get(this).getNetworkManager().getApi();
    }

    private void signIn() {
        // Only the login is trimmed; spaces in the password are sent exactly as typed.
        String login = mLoginField.getText().toString().trim();
        String password = mPasswordField.getText().toString();
        if (login.isEmpty() || password.isEmpty()) {
            UiUtils.showToast(this, getString(R.string.login_and_password_required));
            return;
        }
        // Only success is handled here: on a failed call no token is saved and no screen is
        // opened, so the form stays in place.
        getApi().signIn(new AuthDataWrapper(new AuthData(login, password))).enqueue(new BaseCallback<TokenResponse>(this) {
            @Override
            public void onFinish(boolean success, TokenResponse result, RetrofitError error) {
                if (success) {
                    // Saving the token before opening home is what lets the next launch skip the
                    // form through the check in onCreate.
                    Prefs.setStringProperty(LoginActivity.this, R.string.key_user_token, result.getToken());
                    openHome();
                }
            }
        });
    }

    private void openHome() {
        startActivity(new Intent(this, HomeActivity.class));
        // finish drops this screen from the back stack, so Back from HomeActivity does not return
        // to the sign-in form.
        finish();
    }

    @Override
    public void onFinishForgotPasswordDialog(String email) {
        // The reminder request's body is a JSON object with a single "email" field holding the
        // text from the dialog.
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        getApi().remindPassword(body).enqueue(new BaseCallback<Void>(this) {
            @Override
            public void onFinish(boolean success, Void result, RetrofitError error) {
                if (success) {
                    UiUtils.showToast(LoginActivity.this, getString(R.string.password_reminder_sent));
                }
            }
        });
    }
}
