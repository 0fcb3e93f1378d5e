/*
 * Nests an AuthData under the JSON key "auth_data" so it travels as one object.
 */
package com.lannoren.manager.models;

import com.google.gson.annotations.SerializedName;

public class AuthDataWrapper {

	@SerializedName("auth_data")
	private AuthData authData;

	public AuthDataWrapper(AuthData authData) {
		this.authData = authData;
	}

	public AuthData getAuthData() {
		return authData;
	}
}
