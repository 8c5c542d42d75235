/*
 * Routes taps on OneSignal push notifications to screens of LibraryActivity_, and for some tap
 * types it also starts a download. notificationOpened reads the "onTap" string from the payload's
 * additional data and passes control to one private handler per value. The list handlers only
 * start the activity with a navigation action extra. The release, vortex and bonus handlers first
 * parse a numeric "id" from the payload and look the item up through a repository Single. They
 * start the activity only when that lookup succeeds. Each lookup keeps its Disposable in a local
 * variable, which its success and error callbacks dispose.
 */
package com.vallavex.big_finish

import android.content.Context
import android.content.Intent
import android.util.Log
import com.vallavex.big_finish.library.LibraryActivity_
import com.vallavex.big_finish.library.LibraryDetailsFragment
import com.vallavex.big_finish.model.DownloadableContent
import com.vallavex.big_finish.utils.DownloadableViewHelper
import com.onesignal.OSNotification
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OneSignal
import io.reactivex.disposables.Disposable

class OSNotificationOpenHandler(val context: Context) : OneSignal.NotificationOpenedHandler {

    /**
     * Each string value is used twice: it is the "onTap" value matched from the notification
     * payload, and it is the action passed to LibraryActivity_ in EXTRA_NAVIGATE_TO_ACTION.
     * Changing one therefore changes what both the sender and the activity must use.
     */
    companion object {
        const val OnTapDownloadVortex = "downloadVortex"
        const val OnTapDownloadRelease = "downloadRelease"
        const val OnTapDownloadBonus = "downloadBonus"
        /**
         * These three are values for EXTRA_NAVIGATE_TO_RELEASE_OPTION rather than "onTap" actions,
         * and notificationOpened matches none of them.
         */
        const val OnTapNavReleaseOptionBonus = "bonus"
        const val OnTapNavReleaseOptionTracks = "tracks"
        const val OnTapNavReleaseOptionDetails = "details"
        const val OnTapNavToRelease = "navToRelease"
        const val OnTapNavToVortex = "navToVortex"
        const val OnTapNavLatestReleases = "navToLatestReleases"
        const val OnTapNavDevice = "navToDevice"
        const val OnTapNavBonuses = "navToBonuses"
        const val OnTapNavPurchased = "navToPurchased"
        const val OnTapNavDownloading = "navToDownloading"
        const val OnTapNavPlaylists = "navToPlaylists"
        const val OnTapNavVortexes = "navToVortexList"
    }

    /**
     * Called by OneSignal when the user opens a notification. A payload without additional data or
     * without an "onTap" key does nothing. An "onTap" value that matches no branch is ignored,
     * because the when has no else.
     */
    override fun notificationOpened(result: OSNotificationOpenResult) {
        if (result.notification.payload.additionalData == null) return

        if (result.notification.payload.additionalData.has("onTap")) {
            when (result.notification.payload.additionalData.getString("onTap")) {
                // The release, vortex and bonus branches take the whole notification so they can
                // read ids from it, while the list branches read nothing from the payload.
                OnTapNavToRelease -> {
                    navigateToRelease(result.notification)
                }
                OnTapDownloadRelease -> {
                    downloadRelease(result.notification)
                }
                OnTapNavToVortex -> {
                    navigateToVortex(result.notification)
                }
                OnTapDownloadVortex -> {
                    downloadVortex(result.notification)
                }
                OnTapDownloadBonus -> {
                    downloadBonus(result.notification)
                }
                OnTapNavLatestReleases -> {
                    navigateToLatestReleases()
                }
                OnTapNavPlaylists -> {
                    navigateToPlaylists()
                }
                OnTapNavPurchased -> {
                    navigateToPurchasedList()
                }
                OnTapNavDownloading -> {
                    navigateToDownloadingList()
                }
                OnTapNavDevice -> {
                    navigateToDeviceList()
                }
                OnTapNavVortexes -> {
                    navigateToVortexList()
                }
                OnTapNavBonuses -> {
                    navigateToBonusList()
                }
            }
        }
    }

    /**
     * All list navigations have this shape, and only the action extra differs. NEW_TASK is
     * required to start an activity from a non-activity Context. CLEAR_TOP reuses an existing
     * LibraryActivity_ in the task and finishes the activities above it.
     */
    private fun navigateToVortexList() {
        LibraryActivity_.intent(context)
            .extra(LibraryActivity_.EXTRA_NAVIGATE_TO_ACTION, OnTapNavVortexes)
            .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            .start()
    }

    private fun navigateToDownloadingList() {
        LibraryActivity_.intent(context)
            .extra(LibraryActivity_.EXTRA_NAVIGATE_TO_ACTION, OnTapNavDownloading)
            .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            .start()
    }

    private fun navigateToBonusList() {
        LibraryActivity_.intent(context)
            .extra(LibraryActivity_.EXTRA_NAVIGATE_TO_ACTION, OnTapNavBonuses)
            .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            .start()
    }

    private fun navigateToPurchasedList() {
        LibraryActivity_.intent(context)
            .extra(LibraryActivity_.EXTRA_NAVIGATE_TO_ACTION, OnTapNavPurchased)
            .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            .start()
    }

    private fun navigateToPlaylists() {
        LibraryActivity_.intent(context)
            .extra(LibraryActivity_.EXTRA_NAVIGATE_TO_ACTION, OnTapNavPlaylists)
            .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            .start()
    }

    private fun navigateToDeviceList() {
        LibraryActivity_.intent(context)
            .extra(LibraryActivity_.EXTRA_NAVIGATE_TO_ACTION, OnTapNavDevice)
            .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            .start()
    }

    private fun navigateToLatestReleases() {
        LibraryActivity_.intent(context)
            .extra(LibraryActivity_.EXTRA_NAVIGATE_TO_ACTION, OnTapNavLatestReleases)
            .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            .start()
    }

    /**
     * Opens a release's screen only once the repository finds the release, so a tap for an id the
     * repository does not know opens nothing.
     */
    private fun navigateToRelease(notification: OSNotification) {
        if (!notification.payload.additionalData.has("id")) {
            Log.e("BIGFINISH_TAG", "OneSignal: Notification is missing an id.")
            return
        }

        val idStr = notification.payload.additionalData.getString("id")
        // The id arrives as a string, and a non-numeric value makes parseInt throw
        // NumberFormatException out of notificationOpened.
        val id = Integer.parseInt(idStr)
        // Unlike "id", "option" is read without a has() check, and its string is forwarded
        // unchanged as the release option extra, for example "tracks" or "details".
        val preferredTab = notification.payload.additionalData.getString("option")

        // The variable is declared before it is assigned so that the callbacks can refer to the
        // subscription. If findRelease emits before subscribe returns, the variable is still null
        // and the ?.dispose() calls do nothing.
        var relDisposable: Disposable? = null
        relDisposable = BigFinish.getReleasesRepo().findRelease(id)
                .doOnError {
                    it.printStackTrace()
                    relDisposable?.dispose()
                }
                .doOnSuccess {
                    Log.d("BIGFINISH_TAG", "OneSignal: Navigate to Release")

                    LibraryActivity_.intent(context)
                            .extra(LibraryActivity_.EXTRA_NAVIGATE_TO_ACTION, OnTapNavToRelease)
                            .extra(LibraryActivity_.EXTRA_NAVIGATE_TO_ID, id)
                            .extra(LibraryActivity_.EXTRA_NAVIGATE_TO_RELEASE_OPTION, preferredTab)
                            .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                            .start()
                    relDisposable?.dispose()
                }
                .subscribe({}, {})
    }

    /**
     * Follows the same lookup-then-navigate flow as navigateToRelease, but it passes no release
     * option, and the id it passes on is the found vortex's persistentId rather than the parsed
     * id.
     */
    private fun navigateToVortex(notification: OSNotification) {
        if (!notification.payload.additionalData.has("id")) {
            Log.e("BIGFINISH_TAG", "OneSignal: Notification is missing an id.")
            return
        }

        val idStr = notification.payload.additionalData.getString("id")
        val id = Integer.parseInt(idStr)

        var vDisposable: Disposable? = null
        vDisposable = BigFinish.getVortexRepo().findVortex(id)
                .doOnError {
                    Log.e("BIGFINISH_TAG", "OneSignal: Failed to find vortex.")
                    it.printStackTrace()

                    vDisposable?.dispose()
                }
                .doOnSuccess {
                    Log.d("BIGFINISH_TAG", "OneSignal: Navigate to Vortex")

                    LibraryActivity_.intent(context)
                            .extra(LibraryActivity_.EXTRA_NAVIGATE_TO_ACTION, OnTapNavToVortex)
                            .extra(LibraryActivity_.EXTRA_NAVIGATE_TO_ID, it.persistentId)
                            .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                            .start()

                    vDisposable?.dispose()
                }
                .subscribe({}, {})
    }

    /**
     * Needs both the release "id" and the "bonusId". It loads the release and searches its
     * bonusItems for a matching persistentId.
     */
    private fun downloadBonus(notification: OSNotification) {
        if (!notification.payload.additionalData.has("id")) {
            Log.e("BIGFINISH_TAG", "OneSignal: Notification is missing an id.")
            return
        }

        if (!notification.payload.additionalData.has("bonusId")) {
            Log.e("BIGFINISH_TAG", "OneSignal: Notification is missing a bonus id.")
            return
        }

        val idStr = notification.payload.additionalData.getString("id")
        val id = Integer.parseInt(idStr)

        val bonusIdStr = notification.payload.additionalData.getString("bonusId")
        val bonusId = Integer.parseInt(bonusIdStr)

        var bDisposable: Disposable? = null
        bDisposable = BigFinish.getReleasesRepo().findRelease(id)
                .doOnError {
                    Log.e("BIGFINISH_TAG", "OneSignal: Failed to download bonus")
                    it.printStackTrace()

                    bDisposable?.dispose()
                }
                .doOnSuccess {
                    // firstOrNull keeps the first match if persistentIds repeat and yields null if
                    // none match. With no match nothing is opened or downloaded, though the
                    // subscription is still disposed.
                    val bonus = it.bonusItems.firstOrNull { it.persistentId == bonusId }

                    if (bonus != null) {
                        Log.d("BIGFINISH_TAG", "OneSignal: Downloading bonus.")

                        // The release is opened with the bonus option before any download is
                        // attempted.
                        LibraryActivity_.intent(context)
                                .extra(LibraryActivity_.EXTRA_NAVIGATE_TO_ACTION, OnTapNavToRelease)
                                .extra(LibraryActivity_.EXTRA_NAVIGATE_TO_ID, id)
                                .extra(LibraryActivity_.EXTRA_NAVIGATE_TO_RELEASE_OPTION, OnTapNavReleaseOptionBonus)
                                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                                .start()

                        // Only cloud items that are not already downloading start a download, so a
                        // repeated tap on the same notification does not start a second download
                        // of the item.
                        if (bonus.type == DownloadableContent.Type.CLOUD && !bonus.isDownloading) {
                            DownloadableViewHelper.attemptDownload(context, bonus)
                        }
                    }

                    bDisposable?.dispose()
                }
                .subscribe({}, {})
    }

    /**
     * Navigates to the vortex in the same way as navigateToVortex, then starts its download under
     * the same cloud and not-downloading check that bonuses use.
     */
    private fun downloadVortex(notification: OSNotification) {
        if (!notification.payload.additionalData.has("id")) {
            Log.e("BIGFINISH_TAG", "OneSignal: Notification is missing an id.")
            return
        }

        val idStr = notification.payload.additionalData.getString("id")
        val id = Integer.parseInt(idStr)

        var vDisposable: Disposable? = null
        vDisposable = BigFinish.getVortexRepo().findVortex(id)
                .doOnError {
                    Log.e("BIGFINISH_TAG", "OneSignal: Failed to download vortex")
                    it.printStackTrace()

                    vDisposable?.dispose()
                }
                .doOnSuccess {
                    Log.d("BIGFINISH_TAG", "OneSignal: Downloading vortex")

                    LibraryActivity_.intent(context)
                            .extra(LibraryActivity_.EXTRA_NAVIGATE_TO_ACTION, OnTapNavToVortex)
                            .extra(LibraryActivity_.EXTRA_NAVIGATE_TO_ID, it.persistentId)
                            .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                            .start()

                    if (it.type == DownloadableContent.Type.CLOUD && !it.isDownloading) {
                        DownloadableViewHelper.attemptDownload(context, it)
                    }

                    vDisposable?.dispose()
                }
                .subscribe({}, {})

    }

    /**
     * Opens the release and starts its download, taking the tab from LibraryDetailsFragment rather
     * than from the payload.
     */
    private fun downloadRelease(notification: OSNotification) {
        if (!notification.payload.additionalData.has("id")) {
            Log.e("BIGFINISH_TAG", "Download pre-release notification is missing an id.")
            return
        }

        val idStr = notification.payload.additionalData.getString("id")
        val id = Integer.parseInt(idStr)

        var releaseDisposable: Disposable? = null
        releaseDisposable = BigFinish.getReleasesRepo().findRelease(id)
                .doOnError {
                    Log.e("BIGFINISH_TAG", "OneSignal: Failed to download release.")
                    it.printStackTrace()

                    releaseDisposable?.dispose()
                }
                .doOnSuccess {
                    Log.d("BIGFINISH_TAG", "OneSignal: Downloading release.")

                    LibraryActivity_.intent(context)
                            .extra(LibraryActivity_.EXTRA_NAVIGATE_TO_ACTION, OnTapNavToRelease)
                            .extra(LibraryActivity_.EXTRA_NAVIGATE_TO_ID, id)
                            .extra(LibraryActivity_.EXTRA_NAVIGATE_TO_RELEASE_OPTION, arrayOf(OnTapNavReleaseOptionDetails, OnTapNavReleaseOptionTracks)[LibraryDetailsFragment.getPreferredTabPosition(it)])
                            .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                            .start()

                    // Runs after the activity start is requested, and only for cloud items that
                    // are not already downloading.
                    if (it.type == DownloadableContent.Type.CLOUD && !it.isDownloading) {
                        DownloadableViewHelper.attemptDownload(context, it)
                    }

                    releaseDisposable?.dispose()
                }
                .subscribe({}, {})
    }
}
