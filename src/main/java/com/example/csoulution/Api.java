/*
 * Declares the server calls as Retrofit methods that each return a Call, resolved against the base
 * URL the client is built with. Every argument is a String, including weights and ids, so values
 * like "300.5" go out exactly as typed. Checks and changes answer with a Setstatus, and the two
 * list calls are decoded into lists of Vehiclelist or UserLIst.
 */
package com.example.csoulution;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The company's server: the calls that the delivery form makes. Lists and checks are GET
 * queries, changes are form posts, and a new transaction is posted as a JSON body.
 */
public interface Api {

    @GET("getlocationofsite")
    Call<LocationPoJo> getlocationofsite(@Query("sitename") String sitename);

    @FormUrlEncoded
    @POST("addnewdriver")
    Call<Setstatus> addnewdriver(@Field("username") String username, @Field("mobile") String mobile,
                                 @Field("email") String email, @Field("sitename") String sitename);

    @GET("checkdriverstat")
    Call<Setstatus> checkdriverstat(@Query("driverid") String driverid);

    @GET("checkvehiclestat")
    Call<Setstatus> checkvehiclestat(@Query("vehicleno") String vehicleno);

    /**
     * The converter factory registered on the client serializes the object's fields into the JSON
     * body, so InsertTransaction's field names become the keys the server stores.
     */
    @POST("addnewtransaction")
    Call<Setstatus> addnewtransaction(@Body InsertTransaction transaction);

    /**
     * A missing second challan must still be sent as a value, since challanone and netone are part
     * of every update.
     */
    @FormUrlEncoded
    @POST("updatetransaction")
    Call<Setstatus> updatetransaction(@Field("orderid") String orderid, @Field("vehicleno") String vehicleno,
                                      @Field("driverid") String driverid, @Field("challanno") String challanno,
                                      @Field("netweight") String netweight, @Field("challanone") String challanone,
                                      @Field("netone") String netone);

    @GET("getcehicle")
    Call<List<Vehiclelist>> getcehicle(@Query("vendorid") String vendorid);

    @GET("getuser")
    Call<List<UserLIst>> getuser(@Query("role") String role, @Query("sitename") String sitename);
}
