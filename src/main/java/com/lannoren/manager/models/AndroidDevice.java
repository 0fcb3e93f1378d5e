/*
 * Describes a device for JSON, sending the registration identifier under the key "token"; the
 * one-argument constructor leaves udid null, which Gson omits from output by default.
 */
package com.lannoren.manager.models;

import com.google.gson.annotations.SerializedName;

public class AndroidDevice {

	@SerializedName("token")
	private String regIdentifier;

	private String udid;

	public AndroidDevice(String regIdentifier, String udid) {
		this.regIdentifier = regIdentifier;
		this.udid = udid;
	}

	public AndroidDevice(String regIdentifier) {
		this.regIdentifier = regIdentifier;
	}

	public String getRegIdentifier() {
		return regIdentifier;
	}

	public void setRegIdentifier(String regIdentifier) {
		this.regIdentifier = regIdentifier;
	}

	public String getUdid() {
		return udid;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}
}
