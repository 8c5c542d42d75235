/*
 * Builds one shared Retrofit setup on first use and hands out the login and content service
 * interfaces made from it. Every request passes through an OkHttp interceptor that sets a Basic
 * Authorization header, with 60-second connect and read timeouts. JSON is converted by Moshi with
 * four custom adapters. The base URL comes from the "content.host" system property, with a
 * built-in default. Callers go through getInstance() and then ask for a service.
 */
package com.vallavex.big_finish.rest;

import com.vallavex.big_finish.rest.adapters.LatestReleaseAdapter;
import com.vallavex.big_finish.rest.adapters.RangeAdapter;
import com.vallavex.big_finish.rest.adapters.ReleasesResponseAdapter;
import com.vallavex.big_finish.rest.adapters.VortexDateAdapter;
import com.vallavex.big_finish.rest.services.ContentService;
import com.vallavex.big_finish.rest.services.LoginService;
import com.squareup.moshi.Moshi;

import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

public class ApiClient {
    /**
     * Volatile so that a thread which sees a non-null reference also sees the services that init()
     * assigned, which double-checked locking depends on.
     */
    private volatile static ApiClient instance;
    private LoginService mLoginService;
    private ContentService mContentService;
    /**
     * Computed once when the class loads, then attached to every outgoing request by the
     * interceptor in init().
     */
    private final static String AUTH_HEADER = Credentials.basic("API_USERNAME", "API_PASSWORD");

    private ApiClient() {
        init();
    }

    /**
     * The first unlocked read skips the lock once the client exists; the second read inside the
     * lock stops two threads that both saw null from each building a client.
     */
    public static ApiClient getInstance() {
        ApiClient initialInstance = instance;
        if (initialInstance == null) {
            synchronized (ApiClient.class) {
                initialInstance = instance;
                if (initialInstance == null) {
                    instance = initialInstance = new ApiClient();
                }
            }
        }
        return initialInstance;
    }

    private void init() {
        // header() replaces any Authorization value already on the request instead of adding a
        // second one.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().header("Authorization", AUTH_HEADER).build()))
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();

        Moshi moshi = new Moshi.Builder()
                .add(new RangeAdapter())
                .add(new LatestReleaseAdapter())
                .add(new ReleasesResponseAdapter())
                .add(new VortexDateAdapter())
                .build();

        // The same property lookup and default are repeated in ApiRequestHandler for relative
        // download URLs, so the two must change together.
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("content.host", "https://www.audio-releases.example"))
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .client(okHttpClient)
                .build();

        mLoginService = retrofit.create(LoginService.class);
        mContentService = retrofit.create(ContentService.class);
    }

    /**
     * Package-private, so only code in this package, such as ApiRequestHandler, can reach the
     * login service.
     */
    LoginService getLoginService() {
        return mLoginService;
    }
    public ContentService getContentService() {
        return mContentService;
    }

}
