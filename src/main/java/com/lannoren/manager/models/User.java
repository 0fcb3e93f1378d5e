package com.lannoren.manager.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An end user of the shop apps. The full user from the server also carries the user's orders.
 */
public class User implements Parcelable {

	@SerializedName("id")
	private long userId;
	private String login;
	@SerializedName("first_name")
	private String firstName;
	@SerializedName("last_name")
	private String lastName;
	private String email;
	private String phone;
	@SerializedName("zip_code")
	private String zipCode;
	private String city;
	private String address;
	private String country;
	public String birthdate;
	public boolean female;
	public String contact_email;
	public String company;
	public String referral_link;
	public String avatar;
	public List<CustomField> custom_fields;
	public List<Order> orders;

	public User() {
	}

	public long getUserId() {
		return userId;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getZipCode() {
		return zipCode;
	}

	public String getCity() {
		return city;
	}

	public String getAddress() {
		return address;
	}

	public String getCountry() {
		return country;
	}

	/**
	 * The server's list of end users, under "end_users".
	 */
	public static class EndUserList {
		@SerializedName("end_users")
		private ArrayList<User> endUsers;

		public ArrayList<User> getEndUsers() {
			return endUsers;
		}
	}

	/**
	 * A custom field of the user and its value.
	 */
	public static class CustomField implements Parcelable {
		public String title;
		public String value;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.title);
			dest.writeString(this.value);
		}

		protected CustomField(Parcel in) {
			this.title = in.readString();
			this.value = in.readString();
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

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The User(Parcel) constructor reads the fields in this same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.userId);
		dest.writeString(this.login);
		dest.writeString(this.firstName);
		dest.writeString(this.lastName);
		dest.writeString(this.email);
		dest.writeString(this.phone);
		dest.writeString(this.zipCode);
		dest.writeString(this.city);
		dest.writeString(this.address);
		dest.writeString(this.country);
		dest.writeString(this.birthdate);
		dest.writeByte(female ? (byte) 1 : (byte) 0);
		dest.writeString(this.contact_email);
		dest.writeString(this.company);
		dest.writeString(this.referral_link);
		dest.writeString(this.avatar);
		dest.writeTypedList(this.custom_fields);
		dest.writeTypedList(this.orders);
	}

	protected User(Parcel in) {
		this.userId = in.readLong();
		this.login = in.readString();
		this.firstName = in.readString();
		this.lastName = in.readString();
		this.email = in.readString();
		this.phone = in.readString();
		this.zipCode = in.readString();
		this.city = in.readString();
		this.address = in.readString();
		this.country = in.readString();
		this.birthdate = in.readString();
		this.female = in.readByte() != 0;
		this.contact_email = in.readString();
		this.company = in.readString();
		this.referral_link = in.readString();
		this.avatar = in.readString();
		this.custom_fields = in.createTypedArrayList(CustomField.CREATOR);
		this.orders = in.createTypedArrayList(Order.CREATOR);
	}

	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		public User createFromParcel(Parcel source) {
			return new User(source);
		}

		public User[] newArray(int size) {
			return new User[size];
		}
	};
}
