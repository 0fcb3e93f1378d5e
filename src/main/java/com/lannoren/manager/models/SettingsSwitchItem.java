/*
 * Pairs a setting name with a boolean on/off value; both fields are public and mutable.
 */
package com.lannoren.manager.models;

public class SettingsSwitchItem {
	public String settingName;
	public boolean settingValue;

	public SettingsSwitchItem(String settingName, boolean settingValue) {
		this.settingName = settingName;
		this.settingValue = settingValue;
	}
}
