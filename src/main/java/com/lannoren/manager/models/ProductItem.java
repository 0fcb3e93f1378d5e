/*
 * One order line read from JSON and passed between components as a Parcel; it may nest further
 * items in subproducts, and takes its name from product, else subproduct, else null.
 */
package com.lannoren.manager.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProductItem implements Parcelable {

	@SerializedName("item_id")
	private long productId;
	private int quantity;
	private float price;
	private ProductSize size;
	private ArrayList<ProductItem> subproducts;
	private Product product;
	private Product subproduct;

	public ProductItem() {
	}


	/**
	 * A missing list yields a fresh empty one per call, so adding to the result changes nothing
	 * here.
	 */
	public ArrayList<ProductItem> getSubproducts() {
		return subproducts != null ? subproducts : new ArrayList<ProductItem>();
	}

	public String getProductName() {
		if (product != null) {
			return product.getName();
		}
		if (subproduct != null) {
			return subproduct.getName();
		}
		return null;
	}

	public int getQuantity() {
		return quantity;
	}

	public float getPrice() {
		return price;
	}

	public String getSizeName() {
		return size == null ? null : size.getName();
	}

	/**
	 * For id 12, name Tea, price 2.5, quantity 3 and no size this gives "12, Tea, 2.5, 3, null".
	 */
	@Override
	public String toString() {
		return productId + ", " + getProductName() + ", " + String.valueOf(price) + ", " + String.valueOf(quantity) + ", " + getSizeName();
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The Parcel constructor reads in exactly this order; subproducts recurse through this method
	 * for each nested item, and a null size or product comes back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.productId);
		dest.writeInt(this.quantity);
		dest.writeFloat(this.price);
		dest.writeParcelable(this.size, flags);
		dest.writeTypedList(this.subproducts);
		dest.writeParcelable(this.product, flags);
		dest.writeParcelable(this.subproduct, flags);
	}

	protected ProductItem(Parcel in) {
		this.productId = in.readLong();
		this.quantity = in.readInt();
		this.price = in.readFloat();
		this.size = in.readParcelable(ProductSize.class.getClassLoader());
		// Nested items are rebuilt with this class's own CREATOR; a null list stays null.
		this.subproducts = in.createTypedArrayList(ProductItem.CREATOR);
		this.product = in.readParcelable(Product.class.getClassLoader());
		this.subproduct = in.readParcelable(Product.class.getClassLoader());
	}

	public static final Parcelable.Creator<ProductItem> CREATOR = new Parcelable.Creator<ProductItem>() {
		public ProductItem createFromParcel(Parcel source) {
			return new ProductItem(source);
		}

		public ProductItem[] newArray(int size) {
			return new ProductItem[size];
		}
	};
}
