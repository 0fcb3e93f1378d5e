/*
 * newInstance packs the user and an SMS-or-e-mail flag into the arguments, and onCreateView reads
 * them back to title the dialog and pick the request. On send, the text is checked and then posted
 * as a JSON body with a single "message" field to sendSms or sendEmail for the user's id. Only a
 * successful reply shows the confirmation toast and closes the dialog, so after a failure the
 * typed text stays for another try.
 */
package com.lannoren.manager.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lannoren.manager.ManagerApplication;
import com.lannoren.manager.R;
import com.lannoren.manager.helpers.UiUtils;
import com.lannoren.manager.models.RetrofitError;
import com.lannoren.manager.models.User;
import com.lannoren.manager.network.BaseCallback;
import com.lannoren.manager.network.ManagerApi;

import retrofit2.Call;

/**
 * Writes an SMS or an e-mail to a user and sends it through the server.
 */
public class SendMessageFragment extends BaseDialogFragment {

    private static final String ARG_USER = "user_details";
    private static final String ARG_SMS = "is_sms";

    /**
     * The user may be null, as for an order without one; the null check on send handles that case.
     */
    public static SendMessageFragment newInstance(User user, boolean sms) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER, user);
        args.putBoolean(ARG_SMS, sms);
        SendMessageFragment fragment = new SendMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_send_message, container, false);
        // The arguments are read once when the view is built, and the click handler below uses
        // these captured values.
        final boolean sms = getArguments().getBoolean(ARG_SMS);
        final User user = getArguments().getParcelable(ARG_USER);
        getDialog().setTitle(sms ? R.string.sms : R.string.email);

        final EditText messageField = (EditText) view.findViewById(R.id.txt_message);
        view.findViewById(R.id.btn_send).setOnClickListener(v -> {
            String message = messageField.getText().toString();
            // Whitespace-only text is refused, but accepted text is sent untrimmed.
            if (message.trim().isEmpty()) {
                UiUtils.showToast(getActivity(), getString(R.string.message_cant_be_empty));
                return;
            }
            if (user == null) {
                // an order may come without its user: there is no one to write to
                UiUtils.showToast(getActivity(), getString(R.string.error_order_has_no_user));
                return;
            }
            JsonObject body = new JsonObject();
            body.addProperty("message", message);
            ManagerApi api = ManagerApplication.get(getActivity()).getNetworkManager().getApi();
            // The flag alone picks the endpoint; both calls get the same body and user id.
            Call<Void> call = sms ? api.sendSms(user.getUserId(), body) : api.sendEmail(user.getUserId(), body);
            call.enqueue(new BaseCallback<Void>(this) {
                @Override
                public void onFinish(boolean success, Void result, RetrofitError error) {
                    if (success) {
                        UiUtils.showToast(getActivity(), getString(R.string.message_sent));
                        dismiss();
                    }
                }
            });
        });
        return view;
    }
}
