/*
 * Fixes a repository's data to a list and seeds its relay with an empty list for early
 * subscribers.
 */
package com.vallavex.big_finish.repos

import com.vallavex.big_finish.database.DBHandler
import com.vallavex.big_finish.rest.ApiClient
import com.jakewharton.rxrelay2.BehaviorRelay

abstract class BaseListRepository<T>(db: DBHandler, api: ApiClient) : BaseRepository<List<T>>(db, api, BehaviorRelay.createDefault(ArrayList()))
