/*
 * Holds a repository's current value in a BehaviorRelay plus a loading flag, exposing both as
 * observables. Subclasses fill the relay in publishData and fetch or reload in refreshData.
 */
package com.vallavex.big_finish.repos

import com.vallavex.big_finish.database.DBHandler
import com.vallavex.big_finish.rest.ApiClient
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable

open abstract class BaseRepository<T>(protected val db: DBHandler, protected val api: ApiClient, protected val data: BehaviorRelay<T>) {

    protected val isLoading = BehaviorRelay.createDefault(false)

    val dataObservable: Observable<T>
        get() = data

    val dataValue: T?
        get() = data.value

    val isLoadingObservable: Observable<Boolean>
        get() = isLoading

    protected abstract fun publishData()

    abstract fun refreshData()
}
