/*
 * Wraps a size name for an order item; its only field has no setter, so it is filled by reflection
 * or by reading a Parcel, and getName returns null otherwise.
 */
package com.lannoren.manager.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductSize implements Parcelable {
	private String name;

	public ProductSize() {
	}

	public String getName() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
	}

	protected ProductSize(Parcel in) {
		this.name = in.readString();
	}

	public static final Parcelable.Creator<ProductSize> CREATOR = new Parcelable.Creator<ProductSize>() {
		public ProductSize createFromParcel(Parcel source) {
			return new ProductSize(source);
		}

		public ProductSize[] newArray(int size) {
			return new ProductSize[size];
		}
	};
}
