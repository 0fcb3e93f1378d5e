package com.lannoren.manager.network;

import com.google.gson.JsonObject;
import com.lannoren.manager.models.AuthDataWrapper;
import com.lannoren.manager.models.Order;
import com.lannoren.manager.models.OrderHistory;
import com.lannoren.manager.models.TokenResponse;
import com.lannoren.manager.models.User;
import com.lannoren.manager.models.UserApplication;
import com.lannoren.manager.models.UserSettings;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The manager's server api.
 */
public interface ManagerApi {

    @POST("sessions")
    Call<TokenResponse> signIn(@Body AuthDataWrapper authData);

    @POST("password/reminder")
    Call<Void> remindPassword(@Body JsonObject body);

    @PUT("password")
    Call<Void> changePassword(@Body JsonObject body);

    @GET("settings")
    Call<UserSettings> getUserSettings();

    @GET("apps")
    Call<UserApplication.UserApplicationList> getApplications();

    @GET("orders")
    Call<OrderHistory> getOrders(@QueryMap Map<String, String> options);

    @GET("orders/{id}")
    Call<Order> getOrder(@Path("id") long id, @Query("type") String type);

    @PUT("orders/{id}")
    Call<Void> updateOrderStatus(@Path("id") long id, @Body JsonObject body);

    @GET("subscription_orders")
    Call<OrderHistory> getSubsOrders(@QueryMap Map<String, String> options);

    @GET("subscription_orders/{id}")
    Call<Order> getSubsOrder(@Path("id") long id);

    @PUT("subscription_orders/{id}")
    Call<Void> updateSubscriptionOrderStatus(@Body Map<String, String> body, @Path("id") Long id);

    @GET("end_users")
    Call<User.EndUserList> getEndUsers();

    @GET("end_users/{id}")
    Call<User> getUser(@Path("id") long id);

    @PUT("end_users/{id}")
    Call<Void> updateUser(@Path("id") long id, @Body JsonObject body);

    @POST("end_users/{id}/sms")
    Call<Void> sendSms(@Path("id") long id, @Body JsonObject body);

    @POST("end_users/{id}/email")
    Call<Void> sendEmail(@Path("id") long id, @Body JsonObject body);
}
