/*
 * Application.onCreate fills the static fields once, before any activity runs, so the getters
 * return null until then. One ApiClient and one DBHandler are shared by all seven repositories.
 * The app itself subscribes on the EventBus for download errors. Theme colours go out only as a
 * sticky PaletteEvent that carries both the current and the default colours.
 */
package com.vallavex.big_finish;

import android.app.Application;

import androidx.core.content.ContextCompat;

import com.onesignal.OneSignal;
import com.vallavex.big_finish.database.DBHandler;
import com.vallavex.big_finish.download.DownloadLibrarian;
import com.vallavex.big_finish.download.DownloadNotificationManager;
import com.vallavex.big_finish.download.events.DownloadErrorEvent;
import com.vallavex.big_finish.mediaPlayerService.events.PaletteEvent;
import com.vallavex.big_finish.repos.CollectionsRepository;
import com.vallavex.big_finish.repos.LatestReleasesRepository;
import com.vallavex.big_finish.repos.PlaylistsRepository;
import com.vallavex.big_finish.repos.RangesRepository;
import com.vallavex.big_finish.repos.ReleasesRepository;
import com.vallavex.big_finish.repos.UpNextRepository;
import com.vallavex.big_finish.repos.VortexRepository;
import com.vallavex.big_finish.rest.ApiClient;
import com.vallavex.big_finish.rest.ApiRequestHandler;
import com.vallavex.big_finish.utils.PreferenceHelper;
import com.vallavex.big_finish.utils.ThemeColors;


import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Builds the app-wide singletons once, hands them out through static getters, and keeps the
 * current theme colours, which it announces as a sticky PaletteEvent. A failed download is told
 * to the user as a "Download Failed" notification.
 */
public class BigFinish extends Application {
    /**
     * This is set first in onCreate, so getInstance works for any code that the later constructors
     * run.
     */
    private static BigFinish sInstance;
    private static DBHandler sDb;
    private static DownloadLibrarian sDownloadLibrarian;
    private static ReleasesRepository sReleasesRepo;
    private static UpNextRepository sUpNextRepo;
    private static PlaylistsRepository sPlaylistsRepo;
    private static CollectionsRepository sCollectionsRepo;
    private static RangesRepository sRangesRepo;
    private static LatestReleasesRepository sLatestReleasesRepo;
    private static VortexRepository sVortexRepo;

    /**
     * Kept so the bus subscriber it registers lives as long as the app.
     */
    private ApiRequestHandler mApiRequestHandler;
    private ThemeColors mThemeColors;
    private ThemeColors mDefaultThemeColors;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        // This is built before setDefaultThemeColors at the end of onCreate, which copies it into
        // mThemeColors. mThemeColors stays null until then.
        mDefaultThemeColors = new ThemeColors(
                ContextCompat.getColor(this, R.color.colorPrimaryDark),
                ContextCompat.getColor(this, R.color.colorPrimary),
                ContextCompat.getColor(this, R.color.colorAccent),
                ContextCompat.getColor(this, R.color.darkGrayBackground));

        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new OSNotificationOpenHandler(this))
                .init();

        ApiClient api = ApiClient.getInstance();
        // The database is made before the repositories that take it, and the same api instance
        // goes to each of them.
        sDb = DBHandler.getInstance(this);
        mApiRequestHandler = new ApiRequestHandler(this);
        sDownloadLibrarian = new DownloadLibrarian(this);
        sReleasesRepo = new ReleasesRepository(this, sDb, api);
        sUpNextRepo = new UpNextRepository(sDb, api, new PreferenceHelper(this));
        sPlaylistsRepo = new PlaylistsRepository(sDb, api);
        sCollectionsRepo = new CollectionsRepository(sDb, api);
        sRangesRepo = new RangesRepository(sDb, api);
        sLatestReleasesRepo = new LatestReleasesRepository(sDb, api);
        sVortexRepo = new VortexRepository(sDb, api);
        // Registering needs at least one @Subscribe method, and onDownloadError is this class's
        // only one.
        EventBus.getDefault().register(this);

        setDefaultThemeColors(true);
    }

    @Subscribe
    public void onDownloadError(DownloadErrorEvent event) {
        // With no thread mode given, EventBus calls this on the thread that posted the event. A
        // new notification manager is made for each failure.
        new DownloadNotificationManager(this).postDownloadFailedNotification(event.getContent(), this);
    }

    public static BigFinish getInstance() {
        return sInstance;
    }

    public static DBHandler getDb() {
        return sDb;
    }

    public static DownloadLibrarian getDownloadLibrarian() {
        return sDownloadLibrarian;
    }

    public static ReleasesRepository getReleasesRepo() {
        return sReleasesRepo;
    }

    public static UpNextRepository getUpNextRepo() {
        return sUpNextRepo;
    }

    public static PlaylistsRepository getPlaylistsRepo() {
        return sPlaylistsRepo;
    }

    public static CollectionsRepository getCollectionsRepo() {
        return sCollectionsRepo;
    }

    public static RangesRepository getRangesRepo() {
        return sRangesRepo;
    }

    public static LatestReleasesRepository getLatestReleasesRepo() {
        return sLatestReleasesRepo;
    }

    public static VortexRepository getVortexRepo() {
        return sVortexRepo;
    }

    public ThemeColors getThemeColors() {
        return mThemeColors;
    }

    /**
     * Every change is posted, so subscribers see the new colours at once.
     */
    public void setThemeColors(ThemeColors themeColors) {
        mThemeColors = themeColors;
        postPalette();
    }

    /**
     * Goes back to the app's own colours; postEvent says whether subscribers are told.
     */
    public void setDefaultThemeColors(boolean postEvent) {
        // With postEvent false the colours change silently, and the sticky event keeps the
        // previous palette until the next post.
        mThemeColors = mDefaultThemeColors;
        if (postEvent) {
            postPalette();
        }
    }

    private void postPalette() {
        // The event is sticky, so a subscriber that registers later still receives the latest
        // palette at once. Each post replaces the previous sticky event of the same class.
        EventBus.getDefault().postSticky(new PaletteEvent(mThemeColors, mDefaultThemeColors));
    }
}
