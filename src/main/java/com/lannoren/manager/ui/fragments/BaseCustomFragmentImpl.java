/*
 * Base fragment that fetches the user's settings again on every resume. On success it calls the
 * updateUI hook and caches the purchase flag and SMS count in preferences, under keys with the
 * user token as a suffix. reloadContentData and updateUI do nothing here.
 */
package com.lannoren.manager.ui.fragments;

import android.support.v4.app.Fragment;

import com.lannoren.manager.ManagerApplication;
import com.lannoren.manager.R;
import com.lannoren.manager.helpers.Prefs;
import com.lannoren.manager.models.RetrofitError;
import com.lannoren.manager.models.UserSettings;
import com.lannoren.manager.network.BaseCallback;
import com.lannoren.manager.network.ManagerApi;
import com.lannoren.manager.ui.activities.HomeActivity;

public class BaseCustomFragmentImpl extends Fragment implements HomeActivity.BaseCustomFragment {

    @Override
    public void onResume() {
        super.onResume();
        loadSettings();
    }

    @Override
    public void reloadContentData() {
        // do nothing
    }

    protected void loadSettings() {
        ManagerApi api = ManagerApplication.get(getActivity()).getNetworkManager().getApi();
        api.getUserSettings().enqueue(new BaseCallback<UserSettings>(this) {
            @Override
            public void onFinish(boolean success, UserSettings result, RetrofitError error) {
                if (success) {
                    // updateUI runs before the preferences below are written, so anything it reads
                    // from them still holds the previous values.
                    updateUI();

                    String token = Prefs.getStringProperty(getActivity(), R.string.key_user_token);
                    Prefs.setBooleanProperty(getActivity().getApplicationContext(), getString(R.string.key_is_purchased) + token, result.isAdRemoved());
                    Prefs.setIntProperty(getActivity().getApplicationContext(), getString(R.string.key_sms_count) + token, result.getSmsCount());
                }
            }
        });
    }

    public void updateUI() {

    }
}
