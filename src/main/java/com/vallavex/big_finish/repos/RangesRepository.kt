/*
 * Fetches ranges from the API, syncs the response's values into the database and publishes the
 * database's ranges for boxsets. Construction publishes the stored ranges first. refreshData is
 * ignored while isLoading is true, and it always lowers the flag again, whether the request fails,
 * returns an error status or has no body.
 */
package com.vallavex.big_finish.repos

import android.util.Log
import com.vallavex.big_finish.database.DBHandler
import com.vallavex.big_finish.model.Range
import com.vallavex.big_finish.rest.ApiClient
import com.vallavex.big_finish.rest.responses.Ranges
import com.vallavex.big_finish.utils.CrashlyticsAdapter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RangesRepository(db: DBHandler, api: ApiClient) : BaseListRepository<Range>(db, api) {

    init {
        publishData()
        isLoading.accept(false)
    }

    override fun refreshData() {
        if(isLoading.value == true) {
            return
        }
        isLoading.accept(true)
        api.contentService.ranges.enqueue(object : Callback<Ranges> {
            override fun onResponse(call: Call<Ranges>, response: Response<Ranges>) {
                if(!response.isSuccessful) {
                    isLoading.accept(false)
                    Log.e("BIGFINISH_TAG", "Collections request failed")
                    return
                }
                if(response.body() == null) {
                    isLoading.accept(false)
                    Log.e("BIGFINISH_TAG", "Collections request failed")
                    return
                }
                // Only the values list of the Ranges wrapper is synced; publishing reads
                // rangesForBoxsets back from the database rather than the response.
                db.syncRanges(response.body()!!.values)
                publishData()
                isLoading.accept(false)
            }

            override fun onFailure(call: Call<Ranges>, t: Throwable) {
                isLoading.accept(false)
                Log.e("BIGFINISH_TAG", "Collections request failed", t)
                CrashlyticsAdapter.logException(t)
            }
        })
    }

    override fun publishData() {
        data.accept(db.rangesForBoxsets)
    }
}
