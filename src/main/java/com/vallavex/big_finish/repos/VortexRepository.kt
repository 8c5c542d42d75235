/*
 * Keeps a locally stored list of Vortex issues in step with the content API and exposes it newest
 * first. A refresh fetches the list asynchronously and hands it to the database through
 * syncVortexes. It then republishes the stored list to the inherited data stream and emits it on
 * refreshResults. The inherited isLoading flag marks a request in flight, so concurrent callers
 * share one request. findVortex reads the database first and only falls back to a refresh when the
 * id is not stored.
 */
package com.vallavex.big_finish.repos

import android.util.Log
import com.vallavex.big_finish.database.DBHandler
import com.vallavex.big_finish.model.Vortex
import com.vallavex.big_finish.rest.ApiClient
import com.vallavex.big_finish.utils.CrashlyticsAdapter
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VortexRepository constructor(db: DBHandler, api: ApiClient)
    : BaseListRepository<Vortex>(db, api) {

    /**
     * Replaced by a fresh subject only when a new request starts, so callers arriving mid-request
     * all get the same one; as a PublishSubject it replays nothing, and a subscriber sees only
     * events emitted after it subscribes.
     */
    private var refreshResults: PublishSubject<List<Vortex>> = PublishSubject.create()

    init {
        // Pushes whatever is already stored before any network request, and clears the loading
        // flag so the first refresh is not mistaken for a duplicate.
        publishData()
        isLoading.accept(false)
    }

    override fun refreshData() {
        // The returned observable is dropped here; the refreshed list still reaches observers
        // through publishData.
        refreshDataWithObservable()
    }

    fun refreshDataWithObservable(): Observable<List<Vortex>> {
        if (isLoading.value == true) {
            // A request is already ongoing, return that one instead
            // of starting a duplicate request
            return refreshResults
        }

        // Otherwise reset the request
        refreshResults = PublishSubject.create()

        isLoading.accept(true)
        api.contentService.vortexes
                .enqueue(object : Callback<List<Vortex>> {
                    override fun onFailure(call: Call<List<Vortex>>, t: Throwable) {
                        isLoading.accept(false)
                        Log.e("BIGFINISH_TAG", "Vortex request failed", t)
                        CrashlyticsAdapter.logException(t)
                        refreshResults.onError(t)
                    }

                    override fun onResponse(call: Call<List<Vortex>>,
                                            response: Response<List<Vortex>>) {
                        if (!response.isSuccessful) {
                            isLoading.accept(false)
                            Log.e("BIGFINISH_TAG", "Vortexes request failed")
                            refreshResults.onError(Throwable("Vortexes API request failed"))
                            return
                        }

                        if (response.body() == null) {
                            isLoading.accept(false)
                            Log.e("BIGFINISH_TAG", "Vortexes request failed")
                            refreshResults.onError(Throwable("Vortexes API request failed"))
                            return
                        }

                        // The response is written first because both publishData and the emission
                        // below read back from the database, not from the response body.
                        db.syncVortexes(response.body()!!)

                        publishData()
                        isLoading.accept(false)

                        // Emits once without completing, sorted like publishData with the newest
                        // date first.
                        refreshResults.onNext(db.vortexIssues.sortedByDescending { it.date })
                    }


                })

        return refreshResults
    }

    fun findVortex(id: Int): Single<Vortex> {
        val storedVortex = db.getVortexIssue(id)

        return if (storedVortex != null) {
            Single.just(storedVortex)
        } else {
            // Waits for the next refresh result, flattens it into single issues and takes the
            // first whose persistentId equals id; request failures reach the Single as errors.
            this.refreshDataWithObservable()
                    .flatMapIterable { it }
                    .filter { it.persistentId == id }
                    .firstOrError()
        }
    }

    override fun publishData() {
        data.accept(db.vortexIssues.sortedByDescending { it.date })
    }

}
