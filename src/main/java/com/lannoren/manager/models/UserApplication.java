/*
 * Names an application by id and name, filled from JSON keys "id" and "name" and passed between
 * components as a Parcel; UserApplicationList wraps an apps array.
 */
package com.lannoren.manager.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserApplication implements Parcelable {
	@SerializedName("name")
	public String applicationName;
	@SerializedName("id")
	public String applicationId;

	public UserApplication() {
	}

	/**
	 * Prints id first, e.g. "7, Shop" for id 7 and name Shop.
	 */
	@Override
	public String toString() {
		return applicationId + ", " + applicationName;
	}

	public static class UserApplicationList {
		private ArrayList<UserApplication> apps;

		public ArrayList<UserApplication> getApps() {
			return apps;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Name is written before id, and the Parcel constructor must read them in that same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.applicationName);
		dest.writeString(this.applicationId);
	}

	protected UserApplication(Parcel in) {
		this.applicationName = in.readString();
		this.applicationId = in.readString();
	}

	public static final Parcelable.Creator<UserApplication> CREATOR = new Parcelable.Creator<UserApplication>() {
		public UserApplication createFromParcel(Parcel source) {
			return new UserApplication(source);
		}

		public UserApplication[] newArray(int size) {
			return new UserApplication[size];
		}
	};
}
