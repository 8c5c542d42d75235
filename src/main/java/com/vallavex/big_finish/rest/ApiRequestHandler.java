/*
 * Turns EventBus request events into network work and reports the outcome as further events. The
 * constructor registers the instance on the default bus, so each subscriber method runs on a bus
 * background thread. Login and the two download-properties handlers check connectivity, enqueue a
 * Retrofit call and post LoginEvent, DownloadPropertiesEvent or DownloadStoppedEvent results from
 * the callback. Release start and stop requests go straight to the releases repository held by
 * BigFinish. The download handlers clear the item's downloading flag and post DownloadStoppedEvent
 * on the offline, missing-token, error-response and transport-failure paths. A usable response
 * hands the item to the download librarian instead.
 */
package com.vallavex.big_finish.rest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.vallavex.big_finish.BigFinish;
import com.vallavex.big_finish.download.events.DownloadStoppedEvent;
import com.vallavex.big_finish.model.Bonus;
import com.vallavex.big_finish.model.Boxset;
import com.vallavex.big_finish.rest.events.DownloadPropertiesEvent;
import com.vallavex.big_finish.rest.events.LoginEvent;
import com.vallavex.big_finish.rest.events.ReleasesEvent;
import com.vallavex.big_finish.rest.responses.CustomerInfo;
import com.vallavex.big_finish.rest.responses.DownloadPropertiesResponse;
import com.vallavex.big_finish.rest.responses.LoginResponse;
import com.vallavex.big_finish.utils.CrashlyticsAdapter;
import com.vallavex.big_finish.utils.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("FieldCanBeLocal")
public class ApiRequestHandler {
    /**
     * Used for the connectivity check, token preferences and analytics, and held for the handler's
     * whole lifetime.
     */
    private Context mContext;
    private ApiClient mApiClient;
    public ApiRequestHandler(Context context) {
        mContext = context;
        mApiClient = ApiClient.getInstance();
        // Because registration happens here, each constructed instance receives every request, so
        // a second instance would send duplicate network calls.
        EventBus.getDefault().register(this);
    }

    /**
     * ASYNC runs this method on a bus worker thread. enqueue returns at once, and the result
     * arrives later on Retrofit's callback executor, which on Android is the main thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void OnLoginStart(LoginEvent.OnLoginRequest event) {
        // Connectivity is checked before any call. Every login error in this method uses error
        // type 0.
        if (!isNetworkAvailable()) {
            EventBus.getDefault().post(new LoginEvent.OnError("No internet connection", 0));
            return;
        }

        LoginEvent.LoginRequestParameters loginCredentials = event.getRequest();

        mApiClient.getLoginService().attemptLogin(loginCredentials.getEmail(), loginCredentials.getPassword())
                .enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        // Successful response with a filled body:
                        if (response.isSuccessful() && response.body() != null) {
                            // Check if they entered an invalid username or password:
                            if (!response.body().loginFailed()) {
                                // A successful response that has no customer info is reported as
                                // an error instead of being treated as a login with empty data.
                                CustomerInfo info = response.body().getCustomerInfo();
                                if (info == null) {
                                    EventBus.getDefault().post(new LoginEvent.OnError("Information is missing..", 0));
                                    return;
                                }

                                String token = info.getToken();
                                // The customer id string is parsed as a decimal int and passed on
                                // as the subscription level, so "3" becomes level 3.
                                int subscriptionLevel = Integer.parseInt(info.getId());

                                LoginEvent.LoginResultParameters resultParams = new LoginEvent.LoginResultParameters(token, subscriptionLevel);

                                // This is the only branch that posts OnLogin, and it does so
                                // before the analytics event is logged.
                                EventBus.getDefault().post(new LoginEvent.OnLogin(resultParams));

                                // Login analytics:
                                Bundle params = new Bundle();
                                params.putBoolean("success", true);
                                FirebaseAnalytics.getInstance(mContext).logEvent("login", params);

                                return;
                            }
                            else {
                                // Incorrect credentials.
                                EventBus.getDefault().post(new LoginEvent.OnError("Email or password is incorrect.\nPlease try again.", 0));
                            }
                        }
                        else {
                            // Covers non-2xx codes and empty bodies alike. Unlike the download
                            // handlers, login gives no special treatment to 403.
                            EventBus.getDefault().post(new LoginEvent.OnError("Something went wrong, please try again later.", 0));
                        }
                    }
                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        Log.d("BIGFINISH_TAG", "Login Failed");
                        CrashlyticsAdapter.logException(t);
                        // getMessage() can be null for some throwables, so subscribers may receive
                        // a null message.
                        EventBus.getDefault().post(new LoginEvent.OnError(t.getMessage(), 0));
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void OnStartReleasesRequest(ReleasesEvent.OnStartReleasesRequest event) {
        boolean inBackground = event.getRequest().inBackground();
        boolean byDate = event.getRequest().byDate();
        // No connectivity check or network call happens here; the repository does the fetching
        // with both flags passed through unchanged.
        BigFinish.getReleasesRepo().refreshData(inBackground, byDate);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onStopReleaseRequest(ReleasesEvent.OnStopReleasesRequest event) {
        // Stop requests are forwarded as-is, and this handler keeps no state of its own about
        // them.
        BigFinish.getReleasesRepo().stopRefresh();
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void OnStartDownloadBoxsetPropertiesRequest(DownloadPropertiesEvent.OnStartDownloadBoxsetPropertiesEvent event) {
        // The cast requires the request content to be a Boxset; any other DownloadableContent
        // throws ClassCastException here.
        final Boxset boxset = (Boxset) event.getRequest().getContent();

        if (!isNetworkAvailable()) {
            // The flag is cleared before DownloadStoppedEvent is posted, so listeners that read it
            // see false.
            boxset.setDownloading(false);
            EventBus.getDefault().post(new DownloadStoppedEvent(boxset));
            EventBus.getDefault().post(new DownloadPropertiesEvent.OnError("No internet connection", 0));
            return;
        }

        // 0 - Make sure we have a token. If we don't, let them know and forget about the request.
        final PreferenceHelper preferenceHelper = new PreferenceHelper(mContext);
        // A null token means no login has been stored, or an earlier 403 cleared it.
        final String token = preferenceHelper.getToken();

        if(token == null) {
            // Here OnTokenExpired is posted before the stop event, whereas the offline branch
            // posts the stop event first and the error after.
            EventBus.getDefault().post(new LoginEvent.OnTokenExpired());
            boxset.setDownloading(false);
            EventBus.getDefault().post(new DownloadStoppedEvent(boxset));
            return;
        }

        // 1 - Check if the Boxset is available as an M4b. If it is, then
        // use the m4b service instead of the standard boxset mp3 download service:
        final Callback downloadPropertiesCallback = new Callback<DownloadPropertiesResponse>() {
            @Override
            public void onResponse(Call<DownloadPropertiesResponse> call, Response<DownloadPropertiesResponse> response) {
                // Successful download properties response with filled body:
                if (response.isSuccessful() && response.body() != null) {
                    // Start the download with filename and download URL.
                    String downloadUrl = response.body().getDownloadURL();
                    // The absolute-URL test is a substring match on "http". A relative
                    // "/files/a.zip" with token "abc" becomes the content host followed by
                    // "/files/a.zip?token=abc". A URL that already contains "http" is used
                    // unchanged and gets no token.
                    String filename = response.body().getFilename();

                    // In some cases, the URL already comes with the domain, if it does then we
                    // don't need to append it and we can just use it as-is. Else we will append
                    // the domain and the token.
                    if (!downloadUrl.contains("http"))
                        downloadUrl = System.getProperty("content.host", "https://www.audio-releases.example") + downloadUrl + "?token=" + token;

                    // The downloading flag is left as it is on success; the librarian takes over
                    // the item from here.
                    BigFinish.getDownloadLibrarian().downloadContent(boxset, downloadUrl, filename);
                }
                else {
                    // A 403 counts as an expired token. Clearing the stored token makes the next
                    // request take the null-token branch, while every other code gives a generic
                    // error.
                    final boolean isTokenExpired = (response.code() == 403);

                    if(isTokenExpired){
                        preferenceHelper.setToken(null);
                        EventBus.getDefault().post(new LoginEvent.OnTokenExpired());
                    }
                    else {
                        EventBus.getDefault().post(new DownloadPropertiesEvent.OnError("Unknown error", 0));
                    }

                    // Both error branches end the same way, so the item never stays marked as
                    // downloading after a failed response.
                    boxset.setDownloading(false);
                    EventBus.getDefault().post(new DownloadStoppedEvent(boxset));
                }
            }

            @Override
            public void onFailure(Call<DownloadPropertiesResponse> call, Throwable t) {
                Log.d("BIGFINISH_TAG", "Couldn't get download properties");
                // Reached when no HTTP response arrived at all, for example on a timeout; the
                // throwable is also sent to crash reporting.
                boxset.setDownloading(false);
                CrashlyticsAdapter.logException(t);
                EventBus.getDefault().post(new DownloadStoppedEvent(boxset));
                EventBus.getDefault().post(new DownloadPropertiesEvent.OnError(t.getMessage(), 0));
            }
        };

        // Use the callback on either m4b or regular download service:
        if(boxset.getIsAvailableAsM4b()){
            // M4b availability decides which endpoint is used. Both share one callback, so both
            // must return a DownloadPropertiesResponse.
            mApiClient.getContentService().getAudioBookDownloadProperties(boxset.getDownloadId(), token).enqueue(downloadPropertiesCallback);
        }
        else {
            mApiClient.getContentService().getDownloadProperties(boxset.getDownloadId(), token).enqueue(downloadPropertiesCallback);
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void OnStartDownloadBonusPropertiesRequest(DownloadPropertiesEvent.OnStartDownloadBonusPropertiesEvent event) {
        // Mirrors the boxset handler, but the content must be a Bonus.
        final Bonus bonus = (Bonus) event.getRequest().getContent();

        if (!isNetworkAvailable()) {
            bonus.setDownloading(false);
            EventBus.getDefault().post(new DownloadStoppedEvent(bonus));
            EventBus.getDefault().post(new DownloadPropertiesEvent.OnError("No internet connection", 0));
            return;
        }

        // 0 - Make sure we have a token. If we don't, let them know and forget about the request.
        final PreferenceHelper preferenceHelper = new PreferenceHelper(mContext);
        final String token = preferenceHelper.getToken();

        if(token == null) {
            EventBus.getDefault().post(new LoginEvent.OnTokenExpired());
            bonus.setDownloading(false);
            EventBus.getDefault().post(new DownloadStoppedEvent(bonus));
            return;
        }

        // The callback logic is the same as in the boxset handler, so a change to one should be
        // made in the other as well.
        final Callback downloadPropertiesCallback = new Callback<DownloadPropertiesResponse>() {
            @Override
            public void onResponse(Call<DownloadPropertiesResponse> call, Response<DownloadPropertiesResponse> response) {
                // Successful download properties response with filled body:
                if (response.isSuccessful() && response.body() != null) {
                    // Start the download with filename and download URL.
                    String downloadUrl = response.body().getDownloadURL();
                    String filename = response.body().getFilename();

                    // Relative URLs get the domain prepended and the token appended.
                    if (!downloadUrl.contains("http"))
                        downloadUrl = System.getProperty("content.host", "https://www.audio-releases.example") + downloadUrl + "?token=" + token;

                    // The item is handed to the librarian under the filename the server returned.
                    BigFinish.getDownloadLibrarian().downloadContent(bonus, downloadUrl, filename);
                }
                else {
                    // The same 403 rule applies: the stored token is cleared and OnTokenExpired is
                    // posted.
                    final boolean isTokenExpired = (response.code() == 403);

                    if(isTokenExpired){
                        preferenceHelper.setToken(null);
                        EventBus.getDefault().post(new LoginEvent.OnTokenExpired());
                    }
                    else {
                        EventBus.getDefault().post(new DownloadPropertiesEvent.OnError("Unknown error", 0));
                    }

                    bonus.setDownloading(false);
                    EventBus.getDefault().post(new DownloadStoppedEvent(bonus));
                }
            }

            @Override
            public void onFailure(Call<DownloadPropertiesResponse> call, Throwable t) {
                Log.d("BIGFINISH_TAG", "Couldn't get download properties");
                bonus.setDownloading(false);
                CrashlyticsAdapter.logException(t);
                EventBus.getDefault().post(new DownloadStoppedEvent(bonus));
                EventBus.getDefault().post(new DownloadPropertiesEvent.OnError(t.getMessage(), 0));
            }
        };

        // Bonuses are keyed by persistent id rather than download id, and there is only one
        // endpoint with no m4b choice.
        mApiClient.getContentService().getSupplementalDownloadProperties(bonus.getPersistentId(), token).enqueue(downloadPropertiesCallback);
    }

    /**
     * Returns true only when there is a connected active network, or when the system returns no
     * connectivity service.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service the network is assumed to be available.
        if (connectivityManager == null) {
            return true;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means the device is offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
