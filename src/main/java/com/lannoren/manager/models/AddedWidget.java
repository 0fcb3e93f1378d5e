/*
 * Holds a widget name that crosses component boundaries as a Parcel; with no setter, name is set
 * only by the Parcel constructor or by reflection, and stays null after the public constructor.
 */
package com.lannoren.manager.models;

import android.os.Parcel;
import android.os.Parcelable;

public class AddedWidget implements Parcelable {
	private String name;

	public String getName() {
		return name;
	}

	public AddedWidget() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
	}

	protected AddedWidget(Parcel in) {
		this.name = in.readString();
	}

	public static final Parcelable.Creator<AddedWidget> CREATOR = new Parcelable.Creator<AddedWidget>() {
		public AddedWidget createFromParcel(Parcel source) {
			return new AddedWidget(source);
		}

		public AddedWidget[] newArray(int size) {
			return new AddedWidget[size];
		}
	};
}
