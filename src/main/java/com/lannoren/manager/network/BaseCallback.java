package com.lannoren.manager.network;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lannoren.manager.models.RetrofitError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands every answer to onFinish: success with the body, or failure with the server's error, whose
 * message is shown. Nothing runs once the fragment (or activity) that made the call is gone.
 */
public abstract class BaseCallback<T> implements Callback<T> {

    private final Fragment mFragment;
    private final Activity mActivity;

    public BaseCallback(Fragment fragment) {
        mFragment = fragment;
        mActivity = null;
    }

    public BaseCallback(Activity activity) {
        mFragment = null;
        mActivity = activity;
    }

    public abstract void onFinish(boolean success, T result, RetrofitError error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (getLiveActivity() == null) {
            return;
        }
        if (response.isSuccessful()) {
            onFinish(true, response.body(), null);
            return;
        }
        RetrofitError error = null;
        try {
            error = new Gson().fromJson(response.errorBody().string(), RetrofitError.class);
        } catch (Exception e) {
            // not the {"error":{"message":...}} body: the status line stands in for it
        }
        fail(error == null || error.error == null ? errorWith(response.code() + " " + response.message()) : error);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (getLiveActivity() == null) {
            return;
        }
        fail(errorWith(t.getMessage()));
    }

    private static RetrofitError errorWith(String message) {
        RetrofitError error = new RetrofitError();
        error.error = new RetrofitError.ErrorBody();
        error.error.message = message;
        return error;
    }

    private void fail(RetrofitError error) {
        Toast.makeText(getLiveActivity(), error.error.message, Toast.LENGTH_LONG).show();
        onFinish(false, null, error);
    }

    private Activity getLiveActivity() {
        if (mFragment != null) {
            return mFragment.isAdded() ? mFragment.getActivity() : null;
        }
        return mActivity.isFinishing() ? null : mActivity;
    }
}
