/*
 * Fixed set of date-range choices, ending in a CUSTOM option.
 */
package com.lannoren.manager.models;

public enum FilterDateType {
	ALL, TODAY, THIS_WEEK, THIS_MONTH, THIS_YEAR, CUSTOM;
}
