/*
 * Loads collections from the API into the local database and republishes them from the database,
 * both as a flat list and grouped into titled sections. Construction publishes whatever the
 * database already holds. refreshData starts one asynchronous request at a time, and a successful,
 * non-null body is synced into the database before publishData reads it back. The isLoading relay
 * is raised while a request is in flight and lowered on every outcome.
 */
package com.vallavex.big_finish.repos

import android.util.Log
import com.vallavex.big_finish.database.DBHandler
import com.vallavex.big_finish.model.Collection
import com.vallavex.big_finish.rest.ApiClient
import com.vallavex.big_finish.utils.CrashlyticsAdapter
import com.vallavex.big_finish.utils.viewAdapters.Section
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CollectionsRepository(db: DBHandler, api: ApiClient) : BaseListRepository<Collection>(db, api) {

    /**
     * Grouped view of the same data; it starts empty and is replaced wholesale on each publish.
     */
    private val sectionedCollections = BehaviorRelay.createDefault<List<Section<Collection>>>(ArrayList())

    init {
        publishData()
        isLoading.accept(false)
    }

    fun getSectionedCollectionsObservable(): Observable<List<Section<Collection>>> {
        return sectionedCollections
    }

    override fun refreshData() {
        // Skip if a request is already running, so overlapping calls don't start duplicate
        // requests.
        if(isLoading.value == true) {
            return
        }
        isLoading.accept(true)
        api.contentService.collections.enqueue(object : Callback<List<Collection>> {
            override fun onResponse(call: Call<List<Collection>>, response: Response<List<Collection>>) {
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
                // Sync first, then publish, so observers see the database state rather than the
                // raw response.
                db.syncCollections(response.body()!!)
                publishData()
                isLoading.accept(false)
            }

            override fun onFailure(call: Call<List<Collection>>, t: Throwable) {
                isLoading.accept(false)
                Log.e("BIGFINISH_TAG", "Collections request failed", t)
                CrashlyticsAdapter.logException(t)
            }
        })
    }

    override fun publishData() {
        val collections = db.collections
        data.accept(collections)

        val collectionGroupTitles = db.collectionGroupTitles
        val groupedCollections = ArrayList<Section<Collection>>()
        for (title in collectionGroupTitles) {
            groupedCollections.add(Section(title, db.getCollections(title)))
        }
        this.sectionedCollections.accept(groupedCollections)
    }
}
