package com.lannoren.manager.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Currency of an order; symbol is its only parcelled field.
 */
public class Currency implements Parcelable {
	private String symbol;

	public Currency() {
	}

	public String getSymbol() {
		return symbol;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.symbol);
	}

	protected Currency(Parcel in) {
		this.symbol = in.readString();
	}

	public static final Parcelable.Creator<Currency> CREATOR = new Parcelable.Creator<Currency>() {
		public Currency createFromParcel(Parcel source) {
			return new Currency(source);
		}

		public Currency[] newArray(int size) {
			return new Currency[size];
		}
	};
}
