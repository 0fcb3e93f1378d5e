/*
 * Models one order as Gson reads it from JSON and as it travels between Android components inside
 * a Parcel. Getters cover gaps in the data: a missing status reads as "new", a missing item list
 * as an empty list, and the update time, sent as a string of seconds, becomes milliseconds or a
 * Date. writeToParcel and the Parcel constructor share one field sequence, and each nested type,
 * CollectionLocation, CustomOptionDropDown, CustomField, DeliveryLocation and its Location, keeps
 * the same rule between its own two methods.
 */
package com.lannoren.manager.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Order implements Parcelable {

	private GadgetType gadgetType;

	// fields from Api
	@SerializedName("id")
	public long orderId;
	/**
	 * Unix time in seconds kept as a string; getDate and getUpdatedAtMillis multiply it by 1000,
	 * so "1500" becomes 1500000 ms.
	 */
	@SerializedName("updated_at")
	private String updatedAt;
	/**
	 * Order total as sent; deliveryPrice is a separate field and is not added in here.
	 */
	@SerializedName("total_price")
	private float price;
	/**
	 * Null until set by JSON, a Parcel or setStatus; getStatus reads null as OrderStatus.NEW.
	 */
	private String status;
	@SerializedName("items")
	private List<ProductItem> productsList;
	private String type;
	@SerializedName("delivery_type")
	private String deliveryTypeString;
	@SerializedName("payment_solution")
	private String paymentSolutionString;
	@SerializedName("end_user")
	private User user;
	@SerializedName("message")
	private String specialRequestString;
	@SerializedName("delivery_price")
	private float deliveryPrice;
	@SerializedName("is_subscription_order")
	public boolean is_subscription_order = false;
	@SerializedName("collection_location")
	public CollectionLocation collection_location;
	public List<CustomOptionDropDown> custom_options;
	/**
	 * Order-level fields; Location and DeliveryLocation carry their own separate lists of the same
	 * CustomField type.
	 */
	public List<CustomField> custom_fields;
	public String denied_reason;
	public DeliveryLocation delivery_location;

	private int quantity;
	private UserApplication app;
	private Currency currency;
	@SerializedName("added_widget")
	private AddedWidget addedWidget;

	public Order() {}

	/**
	 * Four JSON strings, name, value, id and sub_user_id, parcelled in that order and read back in
	 * the same order.
	 */
	public static class CollectionLocation implements Parcelable {
		@SerializedName("name")
		public String name;
		@SerializedName("value")
		public String value;
		@SerializedName("id")
		public String id;
		@SerializedName("sub_user_id")
		public String sub_user_id;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.name);
			dest.writeString(this.value);
			dest.writeString(this.id);
			dest.writeString(this.sub_user_id);
		}

		protected CollectionLocation(Parcel in) {
			this.name = in.readString();
			this.value = in.readString();
			this.id = in.readString();
			this.sub_user_id = in.readString();
		}

		/**
		 * readParcelable in Order finds this static field to rebuild a CollectionLocation.
		 */
		public static final Creator<CollectionLocation> CREATOR = new Creator<CollectionLocation>() {
			public CollectionLocation createFromParcel(Parcel source) {
				return new CollectionLocation(source);
			}

			public CollectionLocation[] newArray(int size) {
				return new CollectionLocation[size];
			}
		};
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public boolean isSubscription() {
		return is_subscription_order;
	}

	public long getOrderId() {
		return orderId;
	}

	public String getDeliveryTypeString() {
		return deliveryTypeString;
	}

	public String getPaymentSolutionString() {
		return paymentSolutionString;
	}

	public User getUser() {
		return user;
	}

	public String getSpecialRequestString() {
		return specialRequestString;
	}

	public float getDeliveryPrice() {
		return deliveryPrice;
	}

	public void setGadgetType(GadgetType gadgetType) {
		this.gadgetType = gadgetType;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public float getPrice() {
		return price;
	}

	/**
	 * Converts seconds to milliseconds for Date; unlike getUpdatedAtMillis it does not catch the
	 * NumberFormatException thrown for a null or non-numeric updatedAt.
	 */
	public Date getDate() {
		return new Date(Long.parseLong(updatedAt) * 1000L);
	}

	/**
	 * Like the two getters below, returns null instead of throwing when the nested object was not
	 * sent.
	 */
	public String getCurrencySymbol() {
		return currency != null ? currency.getSymbol() : null;
	}

	public String getApplicationName() {
		return app != null ? app.applicationName : null;
	}

	public String getGadgetName() {
		return addedWidget != null ? addedWidget.getName() : null;
	}

	/**
	 * Returns -1 when updatedAt is null or not a whole number, e.g. "abc", after printing the
	 * stack trace; "90" gives 90000.
	 */
	public long getUpdatedAtMillis() {
		long timeInMillis = -1;
		try {
			timeInMillis = Long.parseLong(updatedAt) * 1000L;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return timeInMillis;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status != null ? status : OrderStatus.NEW;
	}

	public GadgetType getGadgetType() {
		// Maps the API type string to the enum by upper-casing it, so "take_away" gives TAKE_AWAY,
		// with the same letters whatever the device's language.
		// A missing type defaults to TAKE_AWAY, and any unknown value throws
		// IllegalArgumentException.
		return type != null ? GadgetType.valueOf(type.toUpperCase(Locale.ROOT)) : GadgetType.TAKE_AWAY;
	}

	/**
	 * A fresh empty list is returned on each call when items are missing, so adding to it does not
	 * store anything in the order.
	 */
	public List<ProductItem> getProductsList() {
		return productsList == null ? new ArrayList<ProductItem>() : productsList;
	}

	/**
	 * Gives e.g. "42, null" when no widget was sent.
	 */
	@Override
	public String toString() {
		return orderId + ", " + getGadgetName();
	}

	public int getQuantity() {
		return quantity;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here is the wire format: the Parcel constructor reads the same sequence, so
	 * adding or moving a field needs the same change in both. Null objects and lists are written
	 * so that they come back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.orderId);
		dest.writeString(this.updatedAt);
		dest.writeFloat(this.price);
		dest.writeTypedList(this.productsList);
		dest.writeString(this.type);
		dest.writeString(this.deliveryTypeString);
		dest.writeString(this.paymentSolutionString);
		dest.writeString(this.specialRequestString);
		dest.writeFloat(this.deliveryPrice);
		dest.writeParcelable(this.app, flags);
		dest.writeParcelable(this.currency, flags);
		dest.writeParcelable(this.addedWidget, flags);
		dest.writeParcelable(this.user, flags);
		dest.writeString(this.status);
		dest.writeInt(this.quantity);
		// Stored as one byte, 1 or 0; the reader treats any nonzero byte as true.
		dest.writeByte(is_subscription_order ? (byte) 1 : (byte) 0);
		dest.writeParcelable(this.collection_location, flags);
		dest.writeTypedList(this.custom_options);
		dest.writeTypedList(this.custom_fields);
		dest.writeString(this.denied_reason);
		dest.writeParcelable(this.delivery_location, flags);
	}

	/**
	 * Reads back in writeToParcel's order; each nested Parcelable is loaded with its own class's
	 * loader so its class can be found while unmarshalling.
	 */
	protected Order(Parcel in) {
		this.orderId = in.readLong();
		this.updatedAt = in.readString();
		this.price = in.readFloat();
		// Builds each item with ProductItem.CREATOR; a list written as null comes back as null,
		// not empty, a case getProductsList covers.
		this.productsList = in.createTypedArrayList(ProductItem.CREATOR);
		this.type = in.readString();
		this.deliveryTypeString = in.readString();
		this.paymentSolutionString = in.readString();
		this.specialRequestString = in.readString();
		this.deliveryPrice = in.readFloat();
		this.app = in.readParcelable(UserApplication.class.getClassLoader());
		this.currency = in.readParcelable(Currency.class.getClassLoader());
		this.addedWidget = in.readParcelable(AddedWidget.class.getClassLoader());
		this.user = in.readParcelable(User.class.getClassLoader());
		this.status = in.readString();
		this.quantity = in.readInt();
		this.is_subscription_order = in.readByte() != 0;
		this.collection_location = in.readParcelable(CollectionLocation.class.getClassLoader());
		this.custom_options = in.createTypedArrayList(CustomOptionDropDown.CREATOR);
		this.custom_fields = in.createTypedArrayList(CustomField.CREATOR);
		this.denied_reason = in.readString();
		this.delivery_location = in.readParcelable(DeliveryLocation.class.getClassLoader());
	}

	/**
	 * Android looks up this static field by name to rebuild orders from a Parcel, e.g. from an
	 * Intent extra.
	 */
	public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
		public Order createFromParcel(Parcel source) {
			return new Order(source);
		}

		public Order[] newArray(int size) {
			return new Order[size];
		}
	};

	/**
	 * Dropdown and option names with a double price, parcelled in that order.
	 */
	public static class CustomOptionDropDown implements Parcelable {
		public String dropdown_name;
		public String option_name;
		public double price;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.dropdown_name);
			dest.writeString(this.option_name);
			dest.writeDouble(this.price);
		}

		/**
		 * Reads the double last because writeToParcel writes it last.
		 */
		protected CustomOptionDropDown(Parcel in) {
			this.dropdown_name = in.readString();
			this.option_name = in.readString();
			this.price = in.readDouble();
		}

		public static final Parcelable.Creator<CustomOptionDropDown> CREATOR = new Parcelable.Creator<CustomOptionDropDown>() {
			public CustomOptionDropDown createFromParcel(Parcel source) {
				return new CustomOptionDropDown(source);
			}

			public CustomOptionDropDown[] newArray(int size) {
				return new CustomOptionDropDown[size];
			}
		};
	}

	/**
	 * A titled value with a required flag; the flag is parcelled as one byte, 1 or 0, after id,
	 * title and value.
	 */
	public static class CustomField implements Parcelable {
		public long id;
		public String title;
		public String value;
		public boolean required;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeLong(this.id);
			dest.writeString(this.title);
			dest.writeString(this.value);
			dest.writeByte(required ? (byte) 1 : (byte) 0);
		}

		/**
		 * Must read id first as a long, matching writeToParcel, or every later field shifts.
		 */
		protected CustomField(Parcel in) {
			this.id = in.readLong();
			this.title = in.readString();
			this.value = in.readString();
			this.required = in.readByte() != 0;
		}

		public static final Parcelable.Creator<CustomField> CREATOR = new Parcelable.Creator<CustomField>() {
			public CustomField createFromParcel(Parcel source) {
				return new CustomField(source);
			}

			public CustomField[] newArray(int size) {
				return new CustomField[size];
			}
		};
	}

	/**
	 * Pairs a Location with its own custom fields; either may be null and they are parcelled in
	 * that order.
	 */
	public static class DeliveryLocation implements Parcelable {
		public Location location;
		public List<CustomField> custom_fields;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(this.location, flags);
			dest.writeTypedList(this.custom_fields);
		}

		protected DeliveryLocation(Parcel in) {
			this.location = in.readParcelable(Location.class.getClassLoader());
			// Reuses CustomField's CREATOR, the same type Location's own list uses.
			this.custom_fields = in.createTypedArrayList(CustomField.CREATOR);
		}

		public static final Parcelable.Creator<DeliveryLocation> CREATOR = new Parcelable.Creator<DeliveryLocation>() {
			@Override
			public DeliveryLocation createFromParcel(Parcel source) {
				return new DeliveryLocation(source);
			}

			@Override
			public DeliveryLocation[] newArray(int size) {
				return new DeliveryLocation[size];
			}
		};

		/**
		 * Address parts plus id and custom fields; id sits between country and phone in both
		 * parcel methods, so their order must stay matched.
		 */
		public static class Location implements Parcelable {
			public String address;
			public String city;
			public String company_number;
			public String country;
			public long id;
			public String phone;
			public String region;
			public String title;
			public List<CustomField> custom_fields;
			public String zipcode;

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeString(this.address);
				dest.writeString(this.city);
				dest.writeString(this.company_number);
				dest.writeString(this.country);
				dest.writeLong(this.id);
				dest.writeString(this.phone);
				dest.writeString(this.region);
				dest.writeString(this.title);
				dest.writeTypedList(this.custom_fields);
				dest.writeString(this.zipcode);
			}

			protected Location(Parcel in) {
				this.address = in.readString();
				this.city = in.readString();
				this.company_number = in.readString();
				this.country = in.readString();
				this.id = in.readLong();
				this.phone = in.readString();
				this.region = in.readString();
				this.title = in.readString();
				this.custom_fields = in.createTypedArrayList(CustomField.CREATOR);
				this.zipcode = in.readString();
			}

			public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
				public Location createFromParcel(Parcel source) {
					return new Location(source);
				}

				public Location[] newArray(int size) {
					return new Location[size];
				}
			};
		}
	}
}
