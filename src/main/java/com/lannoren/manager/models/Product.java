package com.lannoren.manager.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Catalogue product of an order item; name is its only parcelled field.
 */
public class Product implements Parcelable {
	private String name;

	public Product() {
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

	protected Product(Parcel in) {
		this.name = in.readString();
	}

	public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
		public Product createFromParcel(Parcel source) {
			return new Product(source);
		}

		public Product[] newArray(int size) {
			return new Product[size];
		}
	};
}
