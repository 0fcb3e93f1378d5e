package com.lannoren.manager;

import android.app.Application;
import android.content.Context;

import com.lannoren.manager.network.NetworkManager;

/**
 * The application object; it holds the one NetworkManager that every screen asks for its api.
 */
public class ManagerApplication extends Application {

    public static ManagerApplication app;

    private NetworkManager mNetworkManager;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        mNetworkManager = new NetworkManager(this);
    }

    public static ManagerApplication get(Context context) {
        return (ManagerApplication) context.getApplicationContext();
    }

    public NetworkManager getNetworkManager() {
        return mNetworkManager;
    }
}
