/*
 * Fetches release boxsets from the API, syncs them into the local database and republishes the
 * stored list through the base repository's data relay. refreshData lets only one request run at a
 * time: while isLoading is true it hands back the current PublishSubject, otherwise it checks the
 * network and the stored token, builds either a full request or one since the last refresh date,
 * and enqueues it. The callbacks clear isLoading and end that subject with the synced list or an
 * error. Every isLoading change is posted as a sticky OnRefreshingReleasesEvent, and findRelease
 * reads the database before falling back to a refresh.
 */
package com.vallavex.big_finish.repos

import android.content.Context
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.util.Log

import com.vallavex.big_finish.database.DBHandler
import com.vallavex.big_finish.database.events.BoxsetsDidChange
import com.vallavex.big_finish.model.Boxset
import com.vallavex.big_finish.rest.ApiClient
import com.vallavex.big_finish.rest.events.LoginEvent
import com.vallavex.big_finish.rest.events.OnRefreshingReleasesEvent
import com.vallavex.big_finish.rest.events.ReleasesEvent
import com.vallavex.big_finish.rest.responses.ReleasesResponse
import com.vallavex.big_finish.utils.CrashlyticsAdapter
import com.vallavex.big_finish.utils.PreferenceHelper

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReleasesRepository(val context: Context, db: DBHandler, api: ApiClient) : BaseListRepository<Boxset>(db, api) {

    private var call: Call<ReleasesResponse>? = null

    /**
     * Replaced at the start of each new request; while a request runs, concurrent callers all
     * receive this same subject.
     */
    private var refreshResults: PublishSubject<List<Boxset>> = PublishSubject.create()

    private val disposables = CompositeDisposable()

    init {
        // Publishes whatever boxsets are already stored, without posting BoxsetsDidChange, so
        // subscribers get cached data before any network refresh.
        publishData(false)
        isLoading.accept(false)

        // A sticky post lets screens that register later still see the current loading state,
        // starting with the initial false.
        disposables.add(isLoading.subscribe { isLoading ->
            EventBus.getDefault().postSticky(OnRefreshingReleasesEvent(isLoading))
        })
    }

    override fun refreshData() {
        refreshData(true, true)
    }

    fun stopRefresh() {
        if (isLoading.value == true) {
            call?.cancel()
            call = null
            isLoading.accept(false)
        }
    }

    fun findRelease(id: Int): Single<Boxset> {
        // A stored boxset is returned at once; only a miss triggers a refresh.
        db.getBoxset(id)?.let {
            return Single.just(it)
        }
        // Flattens the refreshed list and keeps the first boxset whose persistentId matches; if
        // none matches, firstOrError fails with NoSuchElementException.
        return refreshData(true, true).flatMapIterable { it }.filter { it.persistentId == id }.firstOrError()
    }

    fun refreshData(inBackground: Boolean, byDate: Boolean): Observable<List<Boxset>> {

        if (isLoading.value == true) {
            return refreshResults
        }

        // A terminated PublishSubject still delivers its error to later subscribers, so the
        // early-exit paths below can call onError before returning and callers still see it.
        refreshResults = PublishSubject.create()

        if (!isNetworkAvailable()) {
            if (!inBackground) {
                EventBus.getDefault().post(ReleasesEvent.OnError("No internet connection", 0))
            }
            refreshResults.onError(Throwable("No Internet Connection"))
            return refreshResults
        }

        val prefs = PreferenceHelper.get(context)
        val token = prefs.token

        // A missing token ends the request before any call is made; the 403 branch below clears
        // the token, so later refreshes stop here.
        if (token == null) {
            // token has expired
            if (!inBackground) {
                EventBus.getDefault().post(LoginEvent.OnTokenExpired())
            }
            refreshResults.onError(Throwable("Invalid Token"))
            return refreshResults
        }

        isLoading.accept(true)
        // The callbacks signal this request's subject, even if a later refresh has replaced the
        // field by then.
        val results = refreshResults

        val refreshDate: String? = prefs.getLastRefreshDate()
        // The date-based request is used only when a refresh date is stored and byDate is true;
        // for example, with no stored date a byDate call still fetches every release.
        call = if (refreshDate != null && byDate) {
            api.getContentService().getReleasesFromDate(refreshDate, token)

        } else {
            api.getContentService().getReleases(token)
        }

        call?.enqueue(object : Callback<ReleasesResponse> {
            override fun onResponse(call: Call<ReleasesResponse>, response: Response<ReleasesResponse>) {
                // Failed HTTP responses clear loading and end the subscribers with an error.
                if (!response.isSuccessful) {
                    isLoading.accept(false)
                    Log.e("BIGFINISH_TAG", "Latest Releases request failed")
                    results.onError(Throwable("Releases request failed: " + response.code()))
                    if (response.code() == 403) {
                        // token has expired
                        prefs.token = null
                        if (!inBackground) {
                            EventBus.getDefault().post(LoginEvent.OnTokenExpired())
                        }
                    } else {
                        EventBus.getDefault().post(ReleasesEvent.OnError("Unknown error", 0))
                    }
                } else {
                    // A successful response with an empty body clears the loading flag and ends the
                    // subscribers with an error.
                    response.body() ?: run {
                        isLoading.accept(false)
                        Log.e("BIGFINISH_TAG", "Releases request failed")
                        results.onError(Throwable("Empty releases response"))
                        return
                    }

                    // True exactly when the full release list was requested, matching the choice
                    // of request made above.
                    val findLatest = refreshDate == null || !byDate
                    // The database sync and the emission run on a background thread, so
                    // subscribers get onNext and onComplete off the callback thread.
                    AsyncTask.execute {
                        db.syncBoxsets(context, response.body()!!.boxsets, findLatest)
                        publishData(true)
                        isLoading.accept(false)
                        // Emits the full stored list after the sync, not only the boxsets in this
                        // response.
                        results.onNext(db.boxsets.toList())
                        results.onComplete()
                    }
                }
            }

            override fun onFailure(call: Call<ReleasesResponse>, throwable: Throwable) {
                Log.d("BIGFINISH_TAG", "Failed To Get Releases")
                isLoading.accept(false)
                CrashlyticsAdapter.logException(throwable)
                EventBus.getDefault().post(ReleasesEvent.OnError(throwable.message, 0))
                results.onError(throwable)
            }
        })

        return refreshResults
    }

    fun publishData(postEvent: Boolean) {
        publishData()
        if (postEvent) {
            EventBus.getDefault().post(BoxsetsDidChange())
        }
    }

    override fun publishData() {
        val boxsets = db.boxsets
        data.accept(boxsets.toList())
    }

    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }
}
