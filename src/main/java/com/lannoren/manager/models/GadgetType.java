/*
 * Order kinds; Order.getGadgetType maps API type strings onto these by name.
 */
package com.lannoren.manager.models;

public enum GadgetType {
	ALL, TAKE_AWAY, SHOPPING, SUBSCRIPTION;
}
