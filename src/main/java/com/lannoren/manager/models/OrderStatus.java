/*
 * Status strings as the API spells them, plus arrays giving them a fixed order.
 */
package com.lannoren.manager.models;

public abstract class OrderStatus {

	public static final String ALL = "all";
	public static final String NEW = "new";
	public static final String APPROVED = "approved";
	public static final String DENIED = "denied";
	public static final String DELIVERED = "delivered";
	public static final String COLLECTED = "collected";
	public static final String ON_DELIVERY = "on_delivery";

	public static final String[] STATUSES = {"all", "new", "approved", "denied", "delivered", "on_delivery"};
	public static final String[] LIMITED_STATUSES = {"all", "new", "delivered"};

	/**
	 * Returns the status's index in LIMITED_STATUSES, so "delivered" gives 2; any status not
	 * listed, such as "approved", gives 0 like "all", and a null status throws.
	 */
	public static int getPosition(String status) {
		for (int i = 0; i < LIMITED_STATUSES.length; i++) {
			if(status.equals(LIMITED_STATUSES[i]))
				return i;
		}
		return 0;
	}

}
