package com.example.csoulution;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the server's Api. Callbacks run on the main thread, as Retrofit does on Android, on
 * every platform.
 */
public class ApiClient {
    /** The server's address; it defaults to the stand-in in stubs/ on this machine. */
    public static String baseUrl = "http://localhost:8080/";
    private static Api api;
    private static String apiUrl;

    public static synchronized Api getApi() {
        if (api == null || !baseUrl.equals(apiUrl)) {
            api = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(r -> new Handler(Looper.getMainLooper()).post(r))
                    .build()
                    .create(Api.class);
            apiUrl = baseUrl;
        }
        return api;
    }
}
