/*
 * Gson target with an order list and the "recent_activity" list; each stays null when its JSON key
 * is missing.
 */
package com.lannoren.manager.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderHistory {
	private ArrayList<Order> orders;
	@SerializedName(value = "recent_activity")
	private ArrayList<Order> recentOrders;

	public ArrayList<Order> getOrders() {
		return orders;
	}

	public ArrayList<Order> getRecentOrders() {
		return recentOrders;
	}
}
