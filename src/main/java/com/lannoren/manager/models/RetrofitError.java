/*
 * Maps an error reply shaped as {"error": {"message": ...}}.
 */
package com.lannoren.manager.models;

public class RetrofitError {
	public ErrorBody error;

	public static class ErrorBody {
		public String message;
	}
}
