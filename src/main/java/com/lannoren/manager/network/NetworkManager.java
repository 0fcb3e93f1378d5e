package com.lannoren.manager.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lannoren.manager.R;
import com.lannoren.manager.helpers.Prefs;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the ManagerApi on the address of the api_base_url setting; every call carries the token
 * saved at sign-in, read when the call is made.
 */
public class NetworkManager {

    private final ManagerApi mApi;

    public NetworkManager(final Context context) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            String token = Prefs.getStringProperty(context, R.string.key_user_token);
            if (!token.isEmpty()) {
                request.header("Authorization", "Token " + token);
            }
            return chain.proceed(request.build());
        }).build();

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mApi = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_base_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(ManagerApi.class);
    }

    public ManagerApi getApi() {
        return mApi;
    }
}
