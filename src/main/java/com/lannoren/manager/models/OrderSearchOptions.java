/*
 * Holds no fields or logic; only a no-argument constructor exists.
 */
package com.lannoren.manager.models;

public class OrderSearchOptions {

	public OrderSearchOptions() {
	}

}
