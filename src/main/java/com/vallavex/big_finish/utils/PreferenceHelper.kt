/*
 * Wraps one private SharedPreferences file as typed properties for login, download, notification,
 * library filter and sort, playback and first-launch settings. Each getter reads with a fixed
 * default. Each setter writes through apply, which updates memory at once and saves to disk in the
 * background. Customer id changes are also mirrored to OneSignal as a tag, and the two box-set
 * filter ids are kept mutually exclusive. Instances hold no state beyond the preferences handle,
 * so the companion get just constructs a new one.
 */
package com.vallavex.big_finish.utils

import android.content.Context
import android.content.SharedPreferences
import com.onesignal.OneSignal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PreferenceHelper(context: Context) {
    private val prefName = "com.example.bigfinish"
    private val prefs: SharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
    private val tokenKey = "token"
    private val customerIdKey = "customerId"
    private val allowCellDownloadKey = "allowCellDownloadKey"
    private val allowPromoNotifKey = "allowPromoNotifKey"
    private val libraryNavOptionKey = "libraryNavOptionKey"
    private val filterRangeIdKey = "filterRangeIdKey"
    private val filterCollectionIdKey = "filterCollectionIdKey"
    private val sortOptionKey = "sortOptionKey"
    private val sortOrderDescendingKey = "SORT_ORDER"
    private val rememberUsernameKey = "rememberUsernameKey"
    private val savedUsernameKey = "savedUsernameKey"
    private val playbackRateKey = "playbackRateKey"
    private val isFirstLaunchKey = "IsFirstTimeLaunch"
    private val storagePathKey = "storagePathKey"
    private val lastRefreshDateKey = "lastRefreshDateKey"
    /**
     * Stores refresh dates as year-month-day text with US locale formatting, whatever the device
     * locale.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    private val hasModifiedUpNextKey = "HasModifiedUpNext"

    var token: String?
        get() = prefs.getString(tokenKey, null)
        set(token) = prefs.edit().putString(tokenKey, token).apply()

    /**
     * Returns -1 when no id is stored.
     */
    var customerId: Int
        get() = prefs.getInt(customerIdKey, -1)
        set(customerId) {
            prefs.edit().putInt(customerIdKey, customerId).apply()

            // Setting -1 removes the customerId tag from OneSignal. Any other value, for example
            // 42, is sent as the text "42".
            when (customerId) {
                -1 -> OneSignal.deleteTag(customerIdKey)
                else -> OneSignal.sendTag(customerIdKey, customerId.toString())
            }
        }

    var allowCellularDownloads: Boolean
        get() = prefs.getBoolean(allowCellDownloadKey, false)
        set(allowCellularDownloads) = prefs.edit().putBoolean(allowCellDownloadKey, allowCellularDownloads).apply()

    /**
     * Defaults to allowed, whereas cellular downloads default to not allowed.
     */
    var allowPromotionalNotifications: Boolean
        get() = prefs.getBoolean(allowPromoNotifKey, true)
        set(allowPromotionalNotifications) = prefs.edit().putBoolean(allowPromoNotifKey, allowPromotionalNotifications).apply()

    var libraryNavOption: Int
        get() = prefs.getInt(libraryNavOptionKey, 0)
        set(libraryNavOption) = prefs.edit().putInt(libraryNavOptionKey, libraryNavOption).apply()

    /**
     * Setting a range id also resets the collection id to 0 in the same edit, so at most one
     * filter holds a nonzero value. For example, setting range 5 after collection 3 leaves range 5
     * and collection 0.
     */
    var boxsetFilterRangeId: Int
        get() = prefs.getInt(filterRangeIdKey, 0)
        set(filterRangeId) = prefs.edit()
            .putInt(filterCollectionIdKey, 0)
            .putInt(filterRangeIdKey, filterRangeId)
            .apply()

    /**
     * Mirrors the range setter: setting a collection id clears the range id to 0.
     */
    var boxsetFilterCollectionId: Int
        get() = prefs.getInt(filterCollectionIdKey, 0)
        set(filterCollectionId) = prefs.edit()
            .putInt(filterRangeIdKey, 0)
            .putInt(filterCollectionIdKey, filterCollectionId)
            .apply()

    var boxsetSortOption: Int
        get() = prefs.getInt(sortOptionKey, 0)
        set(sortOption) = prefs.edit().putInt(sortOptionKey, sortOption).apply()

    var boxsetSortDescending: Boolean
        get() = prefs.getBoolean(sortOrderDescendingKey, false)
        set(sortDescending) = prefs.edit().putBoolean(sortOrderDescendingKey, sortDescending).apply()

    var rememberUserName: Boolean
        get() = prefs.getBoolean(rememberUsernameKey, false)
        set(remember) = prefs.edit().putBoolean(rememberUsernameKey, remember).apply()

    /**
     * Falls back to an empty string when nothing is stored. Writing null removes the entry, so the
     * getter then also yields an empty string.
     */
    var userName: String?
        get() = prefs.getString(savedUsernameKey, "")
        set(username) = prefs.edit().putString(savedUsernameKey, username).apply()

    var playbackRate: Float
        get() = prefs.getFloat(playbackRateKey, 1f)
        set(rate) = prefs.edit().putFloat(playbackRateKey, rate).apply()

    /**
     * Reads true until something stores false.
     */
    var isFirstTimeLaunch: Boolean
        get() = prefs.getBoolean(isFirstLaunchKey, true)
        set(value) = prefs.edit().putBoolean(isFirstLaunchKey, value).apply()

    /**
     * Returns the caller's default when no path is stored, or null if no default is given.
     */
    fun getStoragePath(default: String? = null): String? {
        return prefs.getString(storagePathKey, default)
    }

    fun setStoragePath(path: String?) {
        prefs.edit().putString(storagePathKey, path).apply()
    }

    /**
     * Returns the stored yyyy-MM-dd text rather than a parsed Date, or null if it was never set or
     * has been cleared.
     */
    fun getLastRefreshDate(): String? {
        return prefs.getString(lastRefreshDateKey, null)
    }

    /**
     * Storing a null date removes the entry, because putString with null acts as remove.
     */
    fun setLastRefreshDate(date: Date?) {
        if (date == null) {
            prefs.edit().putString(lastRefreshDateKey, null).apply()
        } else {
            prefs.edit().putString(lastRefreshDateKey, sdf.format(date)).apply()
        }
    }

    var hasModifiedUpNext: Boolean
        get() = prefs.getBoolean(hasModifiedUpNextKey, false)
        set(hasModifiedUpNext) = prefs.edit().putBoolean(hasModifiedUpNextKey, hasModifiedUpNext).apply()

    companion object {
        // Operator get lets callers write PreferenceHelper[context]. Each call builds a new
        // wrapper over the same preferences file, so values written through one wrapper are seen
        // by the others.
        @JvmStatic operator fun get(context: Context): PreferenceHelper {
            return PreferenceHelper(context)
        }
    }
}
