/*
 * Holds a single token string, set only by reflection since no setter exists.
 */
package com.lannoren.manager.models;

public class TokenResponse {
	private String token;

	public String getToken() {
		return token;
	}

}
