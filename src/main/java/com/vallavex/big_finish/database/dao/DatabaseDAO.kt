/*
 * Base class for the DAOs: it holds the SQLiteOpenHelper and an Int-keyed in-memory cache for
 * subclasses to fill, along with member extensions that read Cursor columns by name and store
 * Dates as longs.
 */
package com.vallavex.big_finish.database.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteOpenHelper
import java.util.Date
import java.util.HashMap

abstract class DatabaseDAO<T>(protected val dbHandler: SQLiteOpenHelper) {

    // In-memory cache
    protected val cachedData = HashMap<Int, T>()

    /**
     * Each helper looks up the column index by name on every call; as member extensions, they are
     * usable only inside subclasses.
     */
    fun Cursor.getBlob(columnName: String): ByteArray = getBlob(getColumnIndex(columnName))
    fun Cursor.getShort(columnName: String) = getShort(getColumnIndex(columnName))
    fun Cursor.getInt(columnName: String) = getInt(getColumnIndex(columnName))
    fun Cursor.getString(columnName: String): String = getString(getColumnIndex(columnName))
    fun Cursor.getStringOrNull(columnName: String): String? = getString(getColumnIndex(columnName))
    fun Cursor.getDouble(columnName: String) = getDouble(getColumnIndex(columnName))
    fun Cursor.getFloat(columnName: String) = getFloat(getColumnIndex(columnName))
    fun Cursor.getLong(columnName: String) = getLong(getColumnIndex(columnName))
    /**
     * getDate and the Date put are inverses: a date is stored as Date.time milliseconds and
     * rebuilt with Date(long).
     */
    fun Cursor.getDate(columnName: String) = Date(getLong(columnName))

    fun ContentValues.put(key: String, date: Date) = put(key, date.time)
}
