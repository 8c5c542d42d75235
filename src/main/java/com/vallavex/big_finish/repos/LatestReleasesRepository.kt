/*
 * Fetches the latest releases from the API, stores them through the database's latest-release DAO
 * and republishes the stored list. On construction the relay gets what the DAO already holds.
 * refreshData runs at most one request at a time, guarded by isLoading, which is reset on HTTP
 * errors, empty bodies and network failures alike.
 */
package com.vallavex.big_finish.repos

import android.util.Log
import com.vallavex.big_finish.database.DBHandler
import com.vallavex.big_finish.model.LatestRelease
import com.vallavex.big_finish.rest.ApiClient
import com.vallavex.big_finish.utils.CrashlyticsAdapter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LatestReleasesRepository(db: DBHandler, api: ApiClient) : BaseListRepository<LatestRelease>(db, api) {

    init {
        publishData()
        isLoading.accept(false)
    }

    override fun refreshData() {
        // Returns early while a request is pending.
        if(isLoading.value == true) {
            return
        }
        isLoading.accept(true)
        api.contentService.latestReleases.enqueue(object : Callback<List<LatestRelease>> {
            override fun onResponse(call: Call<List<LatestRelease>>, response: Response<List<LatestRelease>>) {
                if (!response.isSuccessful) {
                    isLoading.accept(false)
                    Log.e("BIGFINISH_TAG", "Latest Releases request failed")
                    return
                }
                if (response.body() == null) {
                    isLoading.accept(false)
                    Log.e("BIGFINISH_TAG", "Latest Releases request failed")
                    return
                }
                val latestReleaseDAO = db.latestReleaseDAO
                // The response list is assigned to the DAO as a whole, and publishData then reads
                // it back from the DAO, not from the response.
                latestReleaseDAO.latestReleases = response.body()!!
                publishData()
                isLoading.accept(false)
            }

            override fun onFailure(call: Call<List<LatestRelease>>, t: Throwable) {
                isLoading.accept(false)
                Log.e("BIGFINISH_TAG", "Latest Releases request failed", t)
                CrashlyticsAdapter.logException(t)
            }
        })
    }

    override fun publishData() {
        data.accept(db.latestReleaseDAO.latestReleases)
    }
}
