/*
 * Builds one Retrofit 1 RestAdapter on first use and shares its generated CMDApiClientInterface
 * proxy. getServiceClient calls initApiClient only while the cached proxy is null. initApiClient
 * wires together a Gson converter that reads only @Expose fields, a JSON Content-Type header,
 * OkHttp timeouts and an endpoint taken from a system property. Each service method sends its JSON
 * payload as the P1 query parameter and reports the outcome to a Callback.
 */
package com.mycompany.mytvmia.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit.Ok3Client;
import com.mycompany.mytvmia.model.ResponseCategories;
import com.mycompany.mytvmia.model.ResponseChannels;
import com.mycompany.mytvmia.model.Retval;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.android.AndroidLog;
import retrofit.converter.GsonConverter;
import retrofit.http.GET;
import retrofit.http.Query;

public class ApiClient {

    /**
     * Cached proxy reused by every caller; it stays null until the first getServiceClient call.
     */
    private static CMDApiClientInterface mApiClientInterface;

    public static CMDApiClientInterface getServiceClient() {
        if (mApiClientInterface == null) {
            initApiClient();
        }
        return mApiClientInterface;
    }

    private static void initApiClient() {
        // Only fields marked @Expose are read from responses, so model fields without the
        // annotation stay unset after parsing.
        final Gson gson = new GsonBuilder()
                .setDateFormat("MMM dd, yyyy HH:mm:ss")
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        // Every request carries a JSON Content-Type header, even though the payload travels in the
        // query string.
        RequestInterceptor requestInterceptor = facade -> facade.addHeader("Content-Type", "application/json");

        // Reads time out after 60 seconds and connection attempts after 20; Ok3Client lets
        // Retrofit 1 run on OkHttp 3.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();

        mApiClientInterface = new RestAdapter.Builder()
                .setConverter(new GsonConverter(gson))
                .setEndpoint(System.getProperty("mytvmia.endpoint", "https://tv.service.example/andrtv_web/UK"))
                .setRequestInterceptor(requestInterceptor)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setLog(new AndroidLog("Retrofit"))
                .setClient(new Ok3Client(okHttpClient))
                .build()
                .create(CMDApiClientInterface.class);
    }

    /**
     * Each call is asynchronous: Retrofit issues the GET and passes either the parsed body or a
     * RetrofitError to the Callback.
     */
    public interface CMDApiClientInterface{
        @GET("/doLogin3.awp")
        void loginUser(@Query("P1") String payload, Callback<Retval> callback);

        @GET("/getChansEs3.awp")
        void getChansEs(@Query("P1") String payload, Callback<ResponseChannels> callback);

        @GET("/getCatsEs.awp")
        void getCatsEs(@Query("P1") String payload, Callback<ResponseCategories> callback);

        @GET("/getChansNoes3.awp")
        void getChansNoes(@Query("P1") String payload, Callback<ResponseChannels> callback);

        @GET("/getCatsNoes.awp")
        void getCatsNoes(@Query("P1") String payload, Callback<ResponseCategories> callback);

        @GET("/checkToken3.awp")
        void checkToken(@Query("P1") String payload, Callback<Retval> callback);

        @GET("/closeSess2.awp")
        void closeSession(@Query("P1") String payload, Callback<Retval> callback);
    }

}
