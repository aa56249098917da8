/*
 * Builds one Retrofit for the whole app on first request and hands out service implementations
 * from it through create.
 */
package com.dravedex.imageking.net;

import android.os.Handler;
import android.os.Looper;

import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's Retrofit, on the server URL setting (R.string.server_url). Its callbacks run on the main
 * thread.
 */
public class RetrofitWrapper {

    private static RetrofitWrapper instance;

    private final Retrofit retrofit;

    private RetrofitWrapper() {
        // The base URL is read from resources once, at the first getInstance, and Retrofit rejects
        // a base URL whose path lacks a trailing slash. Gson converts bodies, and posting through
        // the main looper's Handler moves callbacks onto the main thread.
        retrofit = new Retrofit.Builder()
                .baseUrl(AppAplication.getInstance().getString(R.string.server_url))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }

    /**
     * synchronized, so two threads calling at once still get a single instance.
     */
    public static synchronized RetrofitWrapper getInstance() {
        if (instance == null) {
            instance = new RetrofitWrapper();
        }
        return instance;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
