/*
 * Login payload holding either a device or a login and password, chosen by constructor; with no
 * getters, its fields are read only by serialization.
 */
package com.lannoren.manager.models;

public class AuthData {
    private AndroidDevice androidDevice;
    private String login;
    private String password;

    public AuthData(AndroidDevice androidDevice) {
        this.androidDevice = androidDevice;
    }

    public void setAndroidDevice(AndroidDevice androidDevice) {
        this.androidDevice = androidDevice;
    }

    public AuthData(String login, String password) {
        this.login = login;
        this.password = password;
    }
}
