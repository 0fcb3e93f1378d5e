/*
 * Read-only settings from JSON: two flags under keys prefixed "ios_" and an SMS count; with no
 * setters, only Gson's reflection fills them.
 */
package com.lannoren.manager.models;

import com.google.gson.annotations.SerializedName;

public class UserSettings {
	@SerializedName(value = "ios_ad_removed")
	private boolean adRemoved;
	@SerializedName(value = "ios_notifications")
	private boolean notifications;
	@SerializedName(value = "sms_count")
	private int smsCount;

	public int getSmsCount() {
		return smsCount;
	}

	public boolean isNotifications() {
		return notifications;
	}

	public boolean isAdRemoved() {
		return adRemoved;
	}
}
