/*
 * Hosts the library screen: a navigation drawer swaps content fragments, and a mini player plus an
 * optional embedded player fragment mirror the media session. Media callbacks from the base player
 * activity feed playback state, metadata, duration and progress into the mini player and forward
 * them to the player fragment when the layout has one. Event bus handlers react to login expiry,
 * library changes and palette updates. Incoming intents are handled across the lifecycle in a
 * fixed order: voice search in onStart, full-screen player in onResume, deep navigation in
 * onPostResume. The getSanitized methods give fragments the cached boxset list after range,
 * collection and search filters and the saved sort.
 */
package com.vallavex.big_finish.library;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.vallavex.big_finish.BaseMediaPlayerActivity;
import com.vallavex.big_finish.LoginActivity_;
import com.vallavex.big_finish.OnboardingActivity;
import com.vallavex.big_finish.OnboardingActivity_;
import com.vallavex.big_finish.R;
import com.vallavex.big_finish.SettingsActivity_;
import com.vallavex.big_finish.StoreFragment;
import com.vallavex.big_finish.StoreFragment_;
import com.vallavex.big_finish.database.DBHandler;
import com.vallavex.big_finish.database.events.BonusWasUnmountedEvent;
import com.vallavex.big_finish.database.events.BoxsetWasUnmountedEvent;
import com.vallavex.big_finish.database.events.BoxsetsDidChange;
import com.vallavex.big_finish.database.events.DeletedAllBoxsets;
import com.vallavex.big_finish.database.events.LoadedTrackChaptersEvent;
import com.vallavex.big_finish.mediaPlayerService.events.PaletteEvent;
import com.vallavex.big_finish.model.Bonus;
import com.vallavex.big_finish.model.BonusContent;
import com.vallavex.big_finish.model.Boxset;
import com.vallavex.big_finish.model.Chapter;
import com.vallavex.big_finish.model.DownloadableContent;
import com.vallavex.big_finish.model.PlayableContent;
import com.vallavex.big_finish.model.Track;
import com.vallavex.big_finish.model.Vortex;
import com.vallavex.big_finish.player.PlayerActivity_;
import com.vallavex.big_finish.player.PlayerFragment;
import com.vallavex.big_finish.player.PlayerFragment_;
import com.vallavex.big_finish.playlists.PlaylistsFragment;
import com.vallavex.big_finish.rest.events.LoginEvent;
import com.vallavex.big_finish.rest.events.ReleasesEvent;
import com.vallavex.big_finish.utils.FileHelper;
import com.vallavex.big_finish.utils.MediaIDHelper;
import com.vallavex.big_finish.utils.PreferenceHelper;
import com.vallavex.big_finish.utils.ThemeColors;
import com.vallavex.big_finish.utils.UpNextManager;
import com.vallavex.big_finish.vortex.VortexDetailsFragment;
import com.vallavex.big_finish.vortex.VortexGridFragment;
import com.vallavex.big_finish.vortex.VortexGridFragment_;
import com.kobakei.ratethisapp.RateThisApp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the listener interfaces of its child fragments, so selections made in the details,
 * bonus, player and vortex fragments all come back here to be played or opened.
 */
public class LibraryActivity extends BaseMediaPlayerActivity implements LibraryDetailsFragment.OnDetailsTracksFragmentInteractionListener,
        LibraryBonusContentFragment.OnFragmentInteractionListener, PlayerFragment.OnFragmentInteractionListener,
        SeekBar.OnSeekBarChangeListener, NavigationView.OnNavigationItemSelectedListener,
        VortexGridFragment.OnVortexGridFragmentInteractionListener, VortexDetailsFragment.OnVortexDetailsFragmentInteractionListener {

    private static final int REQUEST_CODE_ONBOARD = 1111;
    private static final int REQUEST_CODE_LOGIN_FROM_ONBOARD = 1212;
    private static final int REQUEST_CODE_LOGIN_EXPIRED_TOKEN = 1515;
    /**
     * Passed as a request code when login starts because no token is stored.
     */
    private static final int REQUEST_CODE_MISSING_TOKEN = 1414;

    private static final int REQUEST_CODE_SETTINGS = 1313;

    /**
     * Intent extra keys read by handleNavigationIntent, navigateToDownload and
     * startFullScreenActivityIfNeeded; senders must use these exact strings.
     */
    public static final String EXTRA_NAVIGATE_TO_ID = "com.sampledev.bigfinish.EXTRA_NAVIGATE_TO_ID";
    public static final String EXTRA_NAVIGATE_TO_RELEASE_OPTION = "com.sampledev.bigfinish.EXTRA_NAVIGATE_TO_RELEASE_OPTION";
    public static final String EXTRA_NAVIGATE_TO_ACTION = "com.sampledev.bigfinish.EXTRA_NAVIGATE_TO_ACTION";
    public static final String EXTRA_NAVIGATE_TO_DOWNLOAD_MEDIA_ID = "com.sampledev.bigfinish.EXTRA_NAVIGATE_TO_DOWNLOAD_MEDIA_ID";
    public static final String EXTRA_START_FULLSCREEN = "com.sampledev.bigfinish.EXTRA_START_FULLSCREEN";

    @ViewById(R.id.nav_view)
    protected NavigationView navigationView;
    @ViewById(R.id.drawer_layout)
    protected DrawerLayout mDrawerLayout;

    @ViewById(R.id.toolbar)
    protected Toolbar mToolbar;

    /**
     * The mini player views are null on layouts that lack them, which is why every mini player
     * update checks mMiniPlayerLayout first.
     */
    @ViewById(R.id.miniPlayer)
    protected LinearLayout mMiniPlayerLayout;

    @ViewById(R.id.miniPlayer_artwork)
    protected ImageView mMiniPlayerArtworkView;

    @ViewById(R.id.miniPlayer_title)
    protected TextView mMiniPlayerTitle;

    @ViewById(R.id.miniPlayer_mediaProgress)
    protected ProgressBar mMiniPlayerProgressBar;

    @ViewById(R.id.miniPlayer_chapterTitle)
    protected TextView mMiniPlayerChapter;

    @ViewById(R.id.miniPlayer_playPause)
    protected FloatingActionButton mMiniPlayerButton;

    /**
     * Covers the embedded player fragment while nothing is playing; it is null on layouts without
     * the player container.
     */
    @ViewById(R.id.playerOverlay)
    protected View mPlayerOverlay;

    private ActionBarDrawerToggle mActionBarDrawerToggle;

    /**
     * Menu item id of the content fragment now shown; 0 means none has been chosen yet, which
     * makes setupNavigationMenu fall back to the saved preference.
     */
    protected int selectedNavigationOption = 0;

    /**
     * Last non-null playback state, kept so onUpdateProgress can work out the position without
     * querying the controller on every tick.
     */
    private PlaybackStateCompat mLastPlaybackState;

    /**
     * Content resolved from the current metadata's media id; used for mini player artwork and
     * chapter lookup.
     */
    private PlayableContent mNowPlayingTrack;
    /**
     * Cached copy of all boxsets from the database; null forces the getSanitized methods to reload
     * it.
     */
    private ArrayList<Boxset> mBoxsets;

    /**
     * Search text applied by filteredBoxsetsBySearch; null or empty turns the search filter off.
     */
    public String currentQuery;

    public LibraryActivity() {
        Log.d("BIGFINISH_TAG", "OneSignal: Creating Library Activity Instance");
        // Asks the base class to use the event bus, which the @Subscribe handlers in this class
        // depend on to receive anything.
        setUseEventBus(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the handlers in onStart, onResume and onPostResume see the
        // new extras instead of the launch intent.
        setIntent(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Sets up the rate dialog library with its two thresholds before onStart counts this
        // launch and checks them.
        RateThisApp.init(new RateThisApp.Config(7, 14));
    }

    @AfterViews
    public void afterViews() {
        // The toolbar must be the support action bar before the drawer toggle attaches to it.
        setSupportActionBar(mToolbar);

        mActionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(mActionBarDrawerToggle);
        // Makes the toggle icon match the drawer's current open or closed state.
        mActionBarDrawerToggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);
        // Shows the first content fragment, then adds the player fragment if the layout has room,
        // and only then checks login, which may launch onboarding or login over the screen.
        setupNavigationMenu();
        setupPlayerFragmentIfNeeded();
        checkForLogin();
    }

    /**
     * Settings returns REQUEST_CODE_ONBOARD to rerun the onboarding and login check, or
     * REQUEST_CODE_LOGIN_FROM_ONBOARD to go straight to login.
     */
    @OnActivityResult(REQUEST_CODE_SETTINGS)
    protected void onSettingsCustomerButton(final int resultCode) {
        if(resultCode == REQUEST_CODE_ONBOARD) {
            checkForLogin();
        } else if (resultCode == REQUEST_CODE_LOGIN_FROM_ONBOARD ) {
            LoginActivity_.intent(this).startForResult(REQUEST_CODE_LOGIN_FROM_ONBOARD);
        }
    }

    @OnActivityResult(REQUEST_CODE_ONBOARD)
    protected void onOnboardingResult(final int resultCode) {
        if (resultCode == REQUEST_CODE_ONBOARD) {
            LoginActivity_.intent(this).startForResult(REQUEST_CODE_LOGIN_FROM_ONBOARD);
        }
    }

    @OnActivityResult(REQUEST_CODE_LOGIN_FROM_ONBOARD)
    protected void onOnboardingLoginResult(final int resultCode) {
        // Cancelling login sends the user back to onboarding, forming a loop until login succeeds;
        // a result equal to REQUEST_CODE_ONBOARD counts as success and reloads the releases.
        if (resultCode == RESULT_CANCELED) {
            OnboardingActivity_.intent(this).startForResult(REQUEST_CODE_ONBOARD);
        } else if (resultCode == REQUEST_CODE_ONBOARD) {
            triggerReloadData();
        }
    }

    @OnActivityResult(REQUEST_CODE_LOGIN_EXPIRED_TOKEN)
    protected void onLoginFromExpiredToken(final int resultCode) {
        // After re-login for an expired token, only a result equal to REQUEST_CODE_ONBOARD reloads
        // data; any other result leaves the screen as it is.
        if (resultCode == REQUEST_CODE_ONBOARD) {
            triggerReloadData();
        }
    }

    @OnActivityResult(REQUEST_CODE_MISSING_TOKEN)
    protected void onLoginFromMissingToken(final int resultCode) {
        if (resultCode == REQUEST_CODE_ONBOARD) {
            triggerReloadData();
        }
    }

    /**
     * Posts a releases request with both parameters false; the handler of OnStartReleasesRequest
     * lives outside this class.
     */
    private void triggerReloadData() {
        ReleasesEvent.ReleaseRequestParameters params = new ReleasesEvent.ReleaseRequestParameters(false, false);
        EventBus.getDefault().post(new ReleasesEvent.OnStartReleasesRequest(params));
    }

    /**
     * Onboarding takes priority; only when it is not due does a missing stored token start the
     * login screen.
     */
    private void checkForLogin() {
        if (OnboardingActivity.shouldShow(this)) {
            OnboardingActivity_.intent(this).startForResult(REQUEST_CODE_ONBOARD);
        } else {
            String token = PreferenceHelper.get(this).getToken();
            if (token == null) {
                LoginActivity_.intent(this).startForResult(REQUEST_CODE_MISSING_TOKEN);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Voice search is checked on each start because the intent stays set; forwarding waits for
        // a connected media controller.
        handleVoiceSearchIntent(getIntent());

        // Monitor launch times and interval from installation
        RateThisApp.onStart(this);
        // Devices whose brand matches this string, ignoring case, still count launches but never
        // see the rate dialog.
        if (!Build.BRAND.equalsIgnoreCase("amazon")) {
            RateThisApp.showRateDialogIfNeeded(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the boxset cache on every resume so fragments built afterwards filter fresh
        // data.
        startFullScreenActivityIfNeeded(getIntent());
        getBoxsets();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs last in the resume sequence, after onResume, so deep-link navigation replaces
        // whatever fragment setupNavigationMenu or the restored state put on screen.
        handleNavigationIntent(getIntent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnTokenExpired(final LoginEvent.OnTokenExpired event) {
        // Any token expiry reported on the bus opens login; its result is handled by
        // onLoginFromExpiredToken.
        LoginActivity_.intent(this).startForResult(REQUEST_CODE_LOGIN_EXPIRED_TOKEN);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBoxsetsDidChange(final BoxsetsDidChange event) {
        getBoxsets();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlbumWasUnmounted(final BoxsetWasUnmountedEvent event) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops the details screen only when it is visible and shows the boxset that was unmounted,
        // so other screens are left alone.
        LibraryDetailsFragment fragment = (LibraryDetailsFragment) fragmentManager.findFragmentByTag("FRAGMENT_TAG_DETAILS");
        if (fragment != null && fragment.isVisible() && fragment.mBoxsetId == event.getBoxset().getPersistentId()) {
            fragmentManager.popBackStackImmediate();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBonusWasUnmounted(final BonusWasUnmountedEvent event) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Same rule for bonus content: pops only when the visible bonus fragment's media id equals
        // the unmounted bonus's media id.
        LibraryBonusContentFragment fragment = (LibraryBonusContentFragment) fragmentManager.findFragmentByTag("FRAGMENT_TAG_BONUS_CONTENT");
        if (fragment != null && fragment.isVisible() && fragment.mediaId.equals(event.getBonus().getMediaId())) {
            fragmentManager.popBackStackImmediate();
        }
    }

    /**
     * Sticky, so the last palette posted is applied as soon as this activity subscribes, even if
     * it was posted earlier.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPaletteDidChange(final PaletteEvent event) {
        ThemeColors colors = event.getThemeColors();
        // The toolbar and status bar take the default colors, while the mini player takes the
        // content-derived theme colors.
        mToolbar.setBackgroundColor(event.getDefaultColors().getPrimary());
        if (mMiniPlayerLayout != null) {
            mMiniPlayerLayout.setBackgroundColor(colors.getPrimary());
            mMiniPlayerProgressBar.setProgressTintList(ColorStateList.valueOf(colors.getAccent()));
            mMiniPlayerButton.setBackgroundTintList(ColorStateList.valueOf(colors.getAccent()));
        }
        Window window = getWindow();
        // The window must draw system bar backgrounds for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(event.getDefaultColors().getPrimaryDark());
    }

    /**
     * Lets child fragments set the title; it does nothing when no action bar is attached.
     */
    public void setActionBarTitle(CharSequence title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    @Click(R.id.miniPlayer)
    void onClickedMiniPlayer() {
        showPlayerActivity();
    }

    @Click(R.id.miniPlayer_playPause)
    void onClickedPlayPauseButton() {
        pressedPlayPauseButton();
    }

    @Override
    public void onSelectedTrack(Track track) {
        playContent(track);
    }

    @Override
    public void onSelectedBonusContent(BonusContent bonusContent) {
        playContent(bonusContent);
    }

    /**
     * Without a connected media controller the selection is ignored silently.
     */
    private void playContent(PlayableContent content) {
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(this);
        if (controller == null) {
            return;
        }
        UpNextManager upNextManager = new UpNextManager(this);
        // UpNextManager starts playback of this media id; its listener fires once playback begins.
        upNextManager.playFromMediaId(content.getMediaId(), controller, false, new UpNextManager.Listener() {
            @Override
            public void onPlaying() {
                // Open the player window.
                if (LibraryActivity.this.mMiniPlayerLayout != null) {
                    LibraryActivity.this.showPlayerActivity();
                }
            }
        });
    }

    private void showPlayerActivity() {
        PlayerActivity_.intent(this).start();
    }

    @Override
    public void onUpdatePlaybackState(PlaybackStateCompat state, boolean animate) {
        // The fragment is updated before the null check, so it also receives a null state.
        super.onUpdatePlaybackState(state, animate);
        PlayerFragment fragment = getPlayerFragment();
        if (fragment != null) {
            fragment.updatePlaybackState(state);
        }

        // A null state hides the mini player without animation and shows the overlay, leaving
        // mLastPlaybackState at its previous value.
        if(state == null) {
            hideMiniPlayer(false);
            showOverlay();
            return;
        }

        mLastPlaybackState = state;
        if (mMiniPlayerLayout != null) {
            switch(mLastPlaybackState.getState()) {
                case PlaybackStateCompat.STATE_PLAYING:
                    showMiniPlayer(animate);
                    // While playing, the button shows the pause icon, since pressing it pauses;
                    // paused shows the play icon.
                    Drawable playDrawable = ContextCompat.getDrawable(this, android.R.drawable.ic_media_pause);
                    if (playDrawable != null) {
                        mMiniPlayerButton.setImageDrawable(playDrawable);
                    }
                    break;
                case PlaybackStateCompat.STATE_PAUSED:
                    showMiniPlayer(animate);
                    Drawable pauseDrawable = ContextCompat.getDrawable(this, android.R.drawable.ic_media_play);
                    if (pauseDrawable != null) {
                        mMiniPlayerButton.setImageDrawable(pauseDrawable);
                    }
                    // Paused playback does not advance, so the stored position can be shown as is;
                    // onUpdateProgress keeps it current while playing.
                    mMiniPlayerProgressBar.setProgress((int) mLastPlaybackState.getPosition());
                    break;
                case PlaybackStateCompat.STATE_STOPPED:
                case PlaybackStateCompat.STATE_NONE:
                    hideMiniPlayer(animate);
                    break;
                default:
                    // Other states such as buffering leave the mini player untouched.
                    Log.d("BIGFINISH_TAG", "Unhandled state " + mLastPlaybackState.getState());
            }
        }

        // The overlay hides while playing or paused and covers the player fragment when stopped or
        // idle.
        if (fragment != null) {
            switch(mLastPlaybackState.getState()) {
                case PlaybackStateCompat.STATE_PLAYING:
                    hideOverlay();
                    break;
                case PlaybackStateCompat.STATE_PAUSED:
                    hideOverlay();
                    break;
                case PlaybackStateCompat.STATE_STOPPED:
                    showOverlay();
                    break;
                case PlaybackStateCompat.STATE_NONE:
                    showOverlay();
                    break;
                default:
                    Log.d("BIGFINISH_TAG", "Unhandled state " + mLastPlaybackState.getState());
            }
        }
    }

    /**
     * Adds the embedded player fragment only when the layout has a player container and no
     * fragment with the player tag is already there, such as after a configuration change.
     */
    private void setupPlayerFragmentIfNeeded() {
        if (findViewById(R.id.player_container) == null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("FRAGMENT_TAG_PLAYER");
        if (fragment != null) {
            return;
        }

        PlayerFragment playerFragment = getPlayerFragment();
        if (playerFragment == null) {
            return;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.player_container, playerFragment, "FRAGMENT_TAG_PLAYER");
        transaction.commit();
    }

    /**
     * With nothing chosen, the last menu item saved by navigateToMenuItem is restored, and
     * purchased is the fallback for any unknown saved value.
     */
    private void setupNavigationMenu() {
        Log.d("BIGFINISH_TAG", "OneSignal: Setting up navigation menu.");
        if (selectedNavigationOption == 0) {
            PreferenceHelper preferenceHelper = PreferenceHelper.get(this);
            switch (preferenceHelper.getLibraryNavOption()) {
                case R.id.nav_latest_releases:
                    navigateToLatestReleases();
                    break;
                case R.id.nav_vortex:
                    navigateToVortexMenu();
                    break;
                case R.id.nav_device:
                    navigateToDeviceMenu();
                    break;
                case R.id.nav_playlists:
                    navigateToPlaylistsMenu();
                    break;
                case R.id.nav_bonus:
                    navigateToBonusMenu();
                    break;
                case R.id.nav_downloading:
                    navigateToDownloadingMenu();
                    break;
                case R.id.nav_purchased:
                default:
                    navigateToPurchasedMenu();
            }
        } else {
            // The id passed here equals selectedNavigationOption, so navigateToMenuItem only
            // closes the drawer and no fragment is replaced.
            navigateToMenuItem(navigationView.getMenu().findItem(selectedNavigationOption));
        }
    }

    /**
     * Each of these helpers looks up its menu item so navigateToMenuItem can both check it and
     * swap the content fragment.
     */
    private void navigateToLatestReleases() {
        MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_latest_releases);
        navigateToMenuItem(menuItem);
    }

    private void navigateToDeviceMenu() {
        MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_device);
        navigateToMenuItem(menuItem);
    }

    private void navigateToPurchasedMenu() {
        MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_purchased);
        navigateToMenuItem(menuItem);
    }

    private void navigateToPlaylistsMenu() {
        MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_playlists);
        navigateToMenuItem(menuItem);
    }

    private void navigateToBonusMenu() {
        MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_bonus);
        navigateToMenuItem(menuItem);
    }

    private void navigateToDownloadingMenu() {
        MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_downloading);
        navigateToMenuItem(menuItem);
    }

    private void navigateToStoreMenu() {
        MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_store);
        navigateToMenuItem(menuItem);
    }

    private void navigateToVortexMenu() {
        MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_vortex);
        navigateToMenuItem(menuItem);
    }

    /**
     * Central navigation: swaps the content fragment for the chosen item, records the choice,
     * persists it and closes the drawer.
     */
    private void navigateToMenuItem(final MenuItem menuItem) {
        // Choosing the item already shown skips the transaction, the releases request and the
        // preference write.
        if(menuItem.getItemId() == selectedNavigationOption) {
            // Already on this fragment.  Only close the drawer.
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        switch (menuItem.getItemId()) {
            case R.id.nav_latest_releases:
                selectedNavigationOption = menuItem.getItemId();
                menuItem.setChecked(true);
                // The tag given to replace must match the one its getter searches for, so the
                // existing fragment is reused instead of building a second instance.
                transaction.replace(R.id.content_container, getLatestReleasesFragment(), "LATEST_RELEASES_TAG");
                transaction.commit();
                break;
            case R.id.nav_vortex:
                selectedNavigationOption = menuItem.getItemId();
                menuItem.setChecked(true);
                transaction.replace(R.id.content_container, getVortexFragment(), "FRAGMENT_TAG_VORTEX-GRID");
                transaction.commit();
                break;
            case R.id.nav_purchased:
                selectedNavigationOption = menuItem.getItemId();
                menuItem.setChecked(true);
                transaction.replace(R.id.content_container, getPurchasedFragment(), "FRAGMENT_TAG_PURCHASED");
                transaction.commit();
                break;
            case R.id.nav_device:
                selectedNavigationOption = menuItem.getItemId();
                menuItem.setChecked(true);
                transaction.replace(R.id.content_container, getDeviceFragment(), "FRAGMENT_TAG_DEVICE");
                transaction.commit();
                break;
            case R.id.nav_playlists:
                selectedNavigationOption = menuItem.getItemId();
                menuItem.setChecked(true);
                transaction.replace(R.id.content_container, getPlaylistsFragment(), "FRAGMENT_TAG_PLAYLISTS");
                transaction.commit();
                break;
            case R.id.nav_bonus:
                selectedNavigationOption = menuItem.getItemId();
                menuItem.setChecked(true);
                transaction.replace(R.id.content_container, getBonusFragment(), "FRAGMENT_TAG_BONUS");
                transaction.commit();
                break;
            case R.id.nav_downloading:
                selectedNavigationOption = menuItem.getItemId();
                menuItem.setChecked(true);
                transaction.replace(R.id.content_container, getDownloadingFragment(), "FRAGMENT_TAG_DOWNLOADING");
                transaction.commit();
                break;
            case R.id.nav_store:
                selectedNavigationOption = menuItem.getItemId();
                menuItem.setChecked(true);
                transaction.replace(R.id.content_container, getStoreFragment(), "FRAGMENT_TAG_STORE");
                transaction.commit();
                break;
            // Settings opens an activity instead, so selectedNavigationOption and the checked item
            // keep their previous values.
            case R.id.nav_settings:
                SettingsActivity_.intent(this).startForResult(REQUEST_CODE_SETTINGS);
                break;
        }

        // Every destination except purchased, including settings, posts a releases request with
        // both parameters true.
        if(selectedNavigationOption != R.id.nav_purchased) {
            ReleasesEvent.ReleaseRequestParameters params = new ReleasesEvent.ReleaseRequestParameters(true, true);
            EventBus.getDefault().post(new ReleasesEvent.OnStartReleasesRequest(params));
        }
        PreferenceHelper preferenceHelper = PreferenceHelper.get(this);
        // Saves the current option so setupNavigationMenu reopens this screen on the next fresh
        // start.
        preferenceHelper.setLibraryNavOption(selectedNavigationOption);

        // Close drawer
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Each getter returns the fragment already registered under its tag, or builds a new one that
     * is not yet attached.
     */
    private LatestReleasesFragment getLatestReleasesFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        LatestReleasesFragment fragment = (LatestReleasesFragment) fragmentManager.findFragmentByTag("LATEST_RELEASES_TAG");
        if (fragment == null) {
            fragment = LatestReleasesFragment_.builder().build();
        }
        return fragment;
    }

    private LibraryDeviceFragment getDeviceFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        LibraryDeviceFragment fragment = (LibraryDeviceFragment) fragmentManager.findFragmentByTag("FRAGMENT_TAG_DEVICE");
        if (fragment == null) {
            fragment = LibraryDeviceFragment_.builder().build();
        }
        return fragment;
    }

    private LibraryCloudFragment getPurchasedFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        LibraryCloudFragment fragment = (LibraryCloudFragment) fragmentManager.findFragmentByTag("FRAGMENT_TAG_PURCHASED");
        if (fragment == null) {
            fragment = LibraryCloudFragment_.builder().build();
        }
        return fragment;
    }

    private PlaylistsFragment getPlaylistsFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        PlaylistsFragment fragment = (PlaylistsFragment)fragmentManager.findFragmentByTag("FRAGMENT_TAG_PLAYLISTS");
        if (fragment == null) {
            fragment = new PlaylistsFragment();
        }
        return fragment;
    }

    private LibraryBonusFragment getBonusFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        LibraryBonusFragment fragment = (LibraryBonusFragment) fragmentManager.findFragmentByTag("FRAGMENT_TAG_BONUS");
        if (fragment == null) {
            fragment = LibraryBonusFragment_.builder().build();
        }
        return fragment;
    }

    private LibraryDownloadingFragment getDownloadingFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        LibraryDownloadingFragment fragment = (LibraryDownloadingFragment)fragmentManager.findFragmentByTag("FRAGMENT_TAG_DOWNLOADING");
        if (fragment == null) {
            fragment = LibraryDownloadingFragment_.builder().build();
        }
        return fragment;
    }

    private StoreFragment getStoreFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        StoreFragment fragment = (StoreFragment) fragmentManager.findFragmentByTag("FRAGMENT_TAG_STORE");
        if (fragment == null) {
            fragment = StoreFragment_.builder().build();
        }
        return fragment;
    }

    private VortexGridFragment getVortexFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        VortexGridFragment fragment = (VortexGridFragment) fragmentManager.findFragmentByTag("FRAGMENT_TAG_VORTEX-GRID");
        if (fragment == null) {
            fragment = VortexGridFragment_.builder().build();
        }
        return fragment;
    }

    /**
     * Returns null on layouts without a player container, which every caller treats as having no
     * embedded player.
     */
    private PlayerFragment getPlayerFragment() {
        if (findViewById(R.id.player_container) == null) {
            return null;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        PlayerFragment fragment = (PlayerFragment) fragmentManager.findFragmentByTag("FRAGMENT_TAG_PLAYER");
        if (fragment == null) {
            fragment = PlayerFragment_.builder().build();
        }

        return fragment;
    }

    private void startFullScreenActivityIfNeeded(Intent intent) {
        // CLEAR_TOP with SINGLE_TOP brings an existing player activity to the front instead of
        // stacking another copy.
        if (intent != null && intent.getBooleanExtra(EXTRA_START_FULLSCREEN, false)) {
            PlayerActivity_.intent(this)
                    .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .start();
        }
    }

    private void handleNavigationIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.hasExtra(EXTRA_NAVIGATE_TO_DOWNLOAD_MEDIA_ID)) {
            // Pops the whole back stack first so the deep-link target is not opened on top of an
            // unrelated details screen.
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            navigateToDownload(intent);
            // Clearing the intent stops the same navigation from running again on the next resume.
            setIntent(null);
            return;
        }
        if (intent.hasExtra(EXTRA_NAVIGATE_TO_ACTION)) {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // The action string picks the destination; an unknown action is only logged, and the
            // intent is kept.
            switch (intent.getStringExtra(EXTRA_NAVIGATE_TO_ACTION)) {
                case "navToRelease":
                    // A missing id becomes -1, which the database lookup in navigateToRelease is
                    // expected not to find, ending navigation early.
                    int navigateToId = intent.getIntExtra(EXTRA_NAVIGATE_TO_ID, -1);
                    int option = 0;
                    // The option is the tab to open in the release details: "bonus" gives 2,
                    // "tracks" 1, and "details", any other value or a missing value give 0.
                    String navOption = intent.getStringExtra(EXTRA_NAVIGATE_TO_RELEASE_OPTION);
                    if (navOption != null) {
                        switch (navOption) {
                            case "bonus":
                                option = 2;
                                break;
                            case "tracks":
                                option = 1;
                                break;
                            case "details":
                            default:
                                option = 0;
                                break;
                        }
                    }
                    navigateToRelease(navigateToId, option);
                    setIntent(null);
                    break;
                case "navToLatestReleases":
                    navigateToLatestReleases();
                    setIntent(null);
                    break;
                case "navToVortexList":
                    navigateToVortexMenu();
                    setIntent(null);
                    break;
                case "navToVortex":
                    int vortexId = intent.getIntExtra(EXTRA_NAVIGATE_TO_ID, -1);
                    navigateToVortex(vortexId);
                    setIntent(null);
                    break;
                case "navToPurchased":
                    navigateToPurchasedMenu();
                    setIntent(null);
                    break;
                case "navToDevice":
                    navigateToDeviceMenu();
                    setIntent(null);
                    break;
                case "navToPlaylists":
                    navigateToPlaylistsMenu();
                    setIntent(null);
                    break;
                case "navToBonuses":
                    navigateToBonusMenu();
                    setIntent(null);
                    break;
                case "navToDownloading":
                    navigateToDownloadingMenu();
                    setIntent(null);
                    break;
                default:
                    Log.e("BIGFINISH_TAG", "Unknown intent action - " + intent.getStringExtra(EXTRA_NAVIGATE_TO_ACTION));
                    break;
            }
        }
    }

    /**
     * Shows the purchased list, scrolls it to the boxset and pushes its details with the given
     * tab; an id not found in the database does nothing.
     */
    private void navigateToRelease(int boxsetId, int option) {
        Log.d("BIGFINISH_TAG", "OneSignal: Navigating to Release via Notification");
        DBHandler dbHandler = DBHandler.getInstance(this);
        Boxset boxset = dbHandler.getBoxset(boxsetId);
        if (boxset == null) {
            return;
        }
        navigateToPurchasedMenu();
        // Runs the transaction navigateToPurchasedMenu committed, so this is the tagged instance
        // it shows, not a second one that is never attached.
        getSupportFragmentManager().executePendingTransactions();
        LibraryBoxsetListFragment fragment = getPurchasedFragment();
        fragment.scrollToContent(boxset);
        fragment.navigateToDetailsFragment(getSupportFragmentManager(), boxset, option);
    }

    /**
     * Works like navigateToRelease but for a vortex issue: switches to the vortex grid and opens
     * the issue details.
     */
    private void navigateToVortex(final int vortexId) {
        Log.d("BIGFINISH_TAG", "OneSignal: Navigating to Vortex via Notification");
        DBHandler dbHandler = DBHandler.getInstance(this);
        Vortex vortex = dbHandler.getVortexIssue(vortexId);
        if(vortex == null) {
            return;
        }
        navigateToVortexMenu();
        VortexGridFragment fragment = getVortexFragment();
        fragment.navigateToDetails(getSupportFragmentManager(), vortex);
    }

    /**
     * The media id decides where a download notification leads: bonus ids open the bonus tab 2,
     * boxset ids the tab the details fragment prefers, vortex ids the issue details.
     */
    private void navigateToDownload(final Intent intent) {
        String mediaId = intent.getStringExtra(EXTRA_NAVIGATE_TO_DOWNLOAD_MEDIA_ID);
        if (mediaId == null) {
            return;
        }
        if (MediaIDHelper.isBonusId(mediaId)) {
            Boxset boxset = MediaIDHelper.getBoxset(this, mediaId);
            if (boxset == null) {
                return;
            }
            // Tab 2 is the bonus tab, matching the "bonus" option mapping in
            // handleNavigationIntent.
            navigateToRelease(boxset.getPersistentId(), 2);
        } else if (MediaIDHelper.isBoxsetId(mediaId)) {
            Boxset boxset = MediaIDHelper.getBoxset(this, mediaId);
            if (boxset == null) {
                return;
            }
            int tab = LibraryDetailsFragment.getPreferredTabPosition(boxset);
            navigateToRelease(boxset.getPersistentId(), tab);
        } else if (MediaIDHelper.isVortexId(mediaId)) {
            Vortex vortex = MediaIDHelper.getVortex(this, mediaId);
            if (vortex == null) {
                return;
            }
            navigateToVortex(vortex.getPersistentId());
        }
    }

    /**
     * The slide-up animation runs only when the mini player was hidden, so repeated playing or
     * paused states do not replay it.
     */
    private void showMiniPlayer(boolean animate) {
        if (mMiniPlayerLayout == null) {
            return;
        }
        if (mMiniPlayerLayout.getVisibility() == View.GONE) {
            if (animate) {
                Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up_bottom);
                mMiniPlayerLayout.startAnimation(slideUp);
            }

            mMiniPlayerLayout.setVisibility(View.VISIBLE);
        }

        mMiniPlayerButton.show();
    }

    /**
     * With animation the view is set to GONE only when the slide-down ends, so the layout keeps
     * its space while it moves.
     */
    private void hideMiniPlayer(boolean animate) {
        if (mMiniPlayerLayout == null) {
            return;
        }
        if (mMiniPlayerLayout.getVisibility() == View.VISIBLE) {
            if (animate) {
                Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down_bottom);
                slideDown.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mMiniPlayerLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // Clears any running animation so a slide-up in progress cannot finish after the
                // slide-down starts.
                mMiniPlayerLayout.clearAnimation();
                mMiniPlayerLayout.startAnimation(slideDown);
            } else {
                mMiniPlayerLayout.setVisibility(View.GONE);
            }
        }

        mMiniPlayerButton.hide();
    }

    private void showOverlay() {
        if (mPlayerOverlay == null) {
            return;
        }
        mPlayerOverlay.setVisibility(View.VISIBLE);
    }

    private void hideOverlay() {
        if (mPlayerOverlay == null) {
            return;
        }
        mPlayerOverlay.setVisibility(View.GONE);
    }

    /**
     * Forwards metadata to the player fragment even when null, then resolves the playing content
     * and updates the mini player artwork and title.
     */
    @Override
    public void onUpdateMediaDescription(MediaMetadataCompat metadata) {
        super.onUpdateMediaDescription(metadata);
        PlayerFragment fragment = getPlayerFragment();
        if (fragment != null) {
            fragment.updateMediaDescription(metadata);
        }

        if(metadata == null) {
            return;
        }

        // Without a media id there is nothing to resolve, so the mini player keeps its previous
        // content.
        if (metadata.getDescription().getMediaId() == null) {
            return;
        }

        mNowPlayingTrack = MediaIDHelper.getPlayableContent(this, metadata.getDescription().getMediaId());
        if (mMiniPlayerLayout != null) {
            // Cancels any pending image load on this view, so a slow earlier request cannot
            // replace the artwork set below.
            Glide.with(this).clear(mMiniPlayerArtworkView);
            // A bitmap in the metadata is used directly; only when it is missing is artwork loaded
            // over the network, for content still stored.
            Bitmap bitmap = metadata.getDescription().getIconBitmap();
            if (bitmap != null) {
                mMiniPlayerArtworkView.setImageBitmap(bitmap);
            } else if (mNowPlayingTrack != null) {
                String artworkUrl = MediaIDHelper.getArtworkUrlMedium(this, mNowPlayingTrack.getMediaId());
                VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), R.drawable.placeholder_audiobook, null);
                RequestOptions options = new RequestOptions()
                        .placeholder(drawable)
                        .diskCacheStrategy(DiskCacheStrategy.DATA);
                Glide.with(this)
                        .load(System.getProperty("content.host", "https://www.audiostore.example") + "/img/release/" + artworkUrl)
                        .apply(options)
                        .into(mMiniPlayerArtworkView);
            }
            CharSequence title = metadata.getText(MediaMetadataCompat.METADATA_KEY_TITLE);
            mMiniPlayerTitle.setText(title);
        }
    }

    @Override
    public void onUpdateDuration(MediaMetadataCompat metadata) {
        super.onUpdateDuration(metadata);

        if (metadata == null) {
            return;
        }

        if (mMiniPlayerLayout != null) {
            // Duration is in milliseconds, the same unit as the progress values set on this bar.
            int duration = (int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
            mMiniPlayerProgressBar.setMax(duration);
        }

        PlayerFragment fragment = getPlayerFragment();
        if (fragment != null) {
            fragment.updateDuration(metadata);
        }
    }

    @Override
    public void onUpdateProgress() {
        super.onUpdateProgress();

        // Nothing is drawn until a playback state has arrived, since the position is derived from
        // it.
        if (mLastPlaybackState == null) {
            return;
        }

        if (mMiniPlayerLayout != null) {
            long currentPosition = mLastPlaybackState.getPosition();
            if (mLastPlaybackState.getState() != PlaybackStateCompat.STATE_PAUSED) {
                // Calculate the elapsed time between the last position update and now and unless
                // paused, we can assume (delta * speed) + current position is approximately the
                // latest position. This ensure that we do not repeatedly call the getPlaybackState()
                // on MediaControllerCompat.
                int timeDelta = (int) (SystemClock.elapsedRealtime() -
                        mLastPlaybackState.getLastPositionUpdateTime());

                // Example: position 60000 ms recorded 2000 ms ago at speed 1.0 gives 60000 + 2000
                // × 1.0 = 62000 ms shown on the bar.
                currentPosition += timeDelta * mLastPlaybackState.getPlaybackSpeed();
            }
            mMiniPlayerProgressBar.setProgress((int) currentPosition);

            if (mNowPlayingTrack != null) {
                // The chapter label appears only when a chapter covers this position and its title
                // differs, ignoring case, from the content title; otherwise it is hidden.
                Chapter currentChapter = mNowPlayingTrack.getChapter(currentPosition);
                if (currentChapter != null && mMiniPlayerChapter != null &&
                        !currentChapter.getTitle().toLowerCase().equals(mNowPlayingTrack.getTitle().toLowerCase())) {
                    setChapterHidden(false);
                    mMiniPlayerChapter.setText(currentChapter.getTitle());
                } else {
                    setChapterHidden(true);
                }
            }
        }

        PlayerFragment fragment = getPlayerFragment();
        if (fragment != null) {
            fragment.updateProgress(mLastPlaybackState);
        }
    }

    /**
     * Hiding the chapter line gives the title the larger size 20; showing it shrinks both lines to
     * 14 so they fit together.
     */
    private void setChapterHidden(boolean isHidden) {
        if (isHidden) {
            mMiniPlayerChapter.setVisibility(View.GONE);
            mMiniPlayerTitle.setTextSize(20);
        } else {
            mMiniPlayerChapter.setVisibility(View.VISIBLE);
            mMiniPlayerTitle.setTextSize(14);
            mMiniPlayerChapter.setTextSize(14);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Called when the user starts dragging; it stops the base class's seek bar updates so they do
     * not move the thumb meanwhile.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        stopSeekbarUpdate();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks to the released position in milliseconds, then schedules the updates again.
        MediaControllerCompat.getMediaController(this).getTransportControls().seekTo(
                seekBar.getProgress()
        );
        scheduleSeekbarUpdate();
    }

    /**
     * Once chapters load, progress is redrawn right away so the chapter label appears without
     * waiting for the next update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadedChapterMetadata(final LoadedTrackChaptersEvent event) {
        onUpdateProgress();
    }

    @Override
    public void onSelectedAudio(Bonus bonus, BonusContent bonusContent, int position) {
        onSelectedBonusContent(bonusContent);
    }

    @Override
    public void onSelectedPDF(BonusContent bonusContent) {
        // The bonus PDF is handed to showPDFFile, which copies it into the cache before sharing.
        File file = new File(bonusContent.getFileUri().getPath());
        showPDFFile(file);
    }

    @Override
    public void onSelectedImage(BonusContent bonusContent) {
        File originalFile = new File(bonusContent.getFileUri().getPath());
        // Files are copied into the cache directory under their original name, so FileProvider can
        // share them; a later file with the same name replaces the copy.
        File cacheFile = new File(getCacheDir() + File.separator + originalFile.getName());

        try {
            FileHelper.copyFile(originalFile, cacheFile);

            if (cacheFile.exists()) {
                Uri contentUri = FileProvider.getUriForFile(this, "com.vallavex.big_finish.provider", cacheFile);
                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setDataAndType(contentUri, "image/*");
                // The read grant lets the external viewer open the content URI, and NO_HISTORY
                // keeps the viewer off the back stack once the user leaves it.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    new MaterialDialog.Builder(this)
                            .title("Missing Image Viewer")
                            .content("You will need to install an app that can view image files from the Play Store.")
                            .positiveText("OK")
                            .show();
                }
            }
        } catch (IOException e) {
            Toast.makeText(this, "Could not copy image file: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        navigateToMenuItem(menuItem);
        return true;
    }

    /**
     * Copies the database list into a new ArrayList held in mBoxsets; the getSanitized methods
     * build on this cache.
     */
    private void getBoxsets() {
        DBHandler dbHandler = DBHandler.getInstance(this);
        mBoxsets = new ArrayList<Boxset>(dbHandler.getBoxsets());
    }

    /**
     * Keeps only boxsets whose type is DEVICE, after the shared filters and sort.
     */
    public ArrayList<Boxset> getSanitizedDeviceBoxsets() {
        if(mBoxsets == null) {
            getBoxsets();
        }
        ArrayList<Boxset> boxsets = getSanitizedBoxsets();
        ArrayList<Boxset> result = new ArrayList<>();
        for(Boxset boxset : boxsets) {
            if (boxset.getType() == DownloadableContent.Type.DEVICE) {
                result.add(boxset);
            }
        }
        return result;
    }

    /**
     * Returns every boxset that passes the filters, without any type check.
     */
    public ArrayList<Boxset> getSanitizedCloudBoxsets() {
        if (mBoxsets == null) {
            getBoxsets();
        }
        return getSanitizedBoxsets();
    }

    /**
     * Adds a boxset once when at least one of its bonus items is of type DEVICE; the break stops
     * duplicates from further matching bonuses.
     */
    public ArrayList<Boxset> getSanitizedBonusBoxsets() {
        if (mBoxsets == null) {
            getBoxsets();
        }
        ArrayList<Boxset> boxsets = getSanitizedBoxsets();
        ArrayList<Boxset> result = new ArrayList<>();
        for (Boxset boxset : boxsets) {
            if (boxset.getBonusItems().size() > 0) {
                for (Bonus bonus : boxset.getBonusItems()) {
                    if (bonus.getType() == DownloadableContent.Type.DEVICE) {
                        result.add(boxset);
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * A boxset is listed when it is downloading itself or when any of its bonus items is, and
     * appears at most once.
     */
    public ArrayList<Boxset> getSanitizedDownloadingBoxsets() {
        if (mBoxsets == null) {
            getBoxsets();
        }
        ArrayList<Boxset> boxsets = getSanitizedBoxsets();
        ArrayList<Boxset> result = new ArrayList<>();
        for (Boxset boxset : boxsets) {
            if (boxset.isDownloading()) {
                result.add(boxset);
            } else {
                // Check if sub items are downloading.
                if (boxset.getBonusItems().size() > 0) {
                    for (Bonus bonus : boxset.getBonusItems()) {
                        if (bonus.isDownloading()) {
                            result.add(boxset);
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Filters run in a fixed order, range, collection, then search, before sorting; each inactive
     * filter returns its input list unchanged, so with no filter active the sort works on mBoxsets
     * itself.
     */
    private ArrayList<Boxset> getSanitizedBoxsets() {
        ArrayList<Boxset> boxsets = mBoxsets;
        boxsets = filteredBoxsetsByRange(boxsets);
        boxsets = filteredBoxsetsByCollection(boxsets);
        boxsets = filteredBoxsetsBySearch(boxsets);
        return sortBoxsets(boxsets);
    }

    private ArrayList<Boxset> filteredBoxsetsBySearch(ArrayList<Boxset> boxsets) {
        // Matches case-insensitively as a substring of the title or cast list; for example, the
        // query "mo" keeps a boxset titled "Moon Base".
        if (currentQuery == null || currentQuery.equals("")) {
            return boxsets;
        }

        ArrayList<Boxset> filteredBoxsets = new ArrayList<>();
        for (Boxset boxset : boxsets) {
            if (boxset.getTitle().toLowerCase().contains(currentQuery.toLowerCase()) ||
                    boxset.getCastList().toLowerCase().contains(currentQuery.toLowerCase()))
            {
                filteredBoxsets.add(boxset);
            }
        }
        return filteredBoxsets;
    }

    private ArrayList<Boxset> filteredBoxsetsByRange(ArrayList<Boxset> boxsets) {
        PreferenceHelper preferenceHelper = PreferenceHelper.get(this);
        int filterRangeId = preferenceHelper.getBoxsetFilterRangeId();
        // A saved range id of 0 means no range filter; otherwise a boxset must list that id among
        // its range ids.
        if (filterRangeId == 0) {
            return boxsets;
        }

        ArrayList<Boxset> filteredBoxsets = new ArrayList<>();
        for (Boxset boxset : boxsets) {
            if (boxset.getRangeIds().contains(filterRangeId)) {
                filteredBoxsets.add(boxset);
            }
        }
        return filteredBoxsets;
    }

    private ArrayList<Boxset> filteredBoxsetsByCollection(ArrayList<Boxset> boxsets) {
        PreferenceHelper preferenceHelper = PreferenceHelper.get(this);
        int filterCollectionId = preferenceHelper.getBoxsetFilterCollectionId();
        // A collection id of 0 likewise disables this filter; otherwise only boxsets tagged with
        // that collection pass.
        if (filterCollectionId == 0) {
            return boxsets;
        }

        ArrayList<Boxset> filteredBoxsets = new ArrayList<>();
        for(Boxset boxset : boxsets) {
            if(boxset.getCollectionIds().contains(filterCollectionId)) {
                filteredBoxsets.add(boxset);
            }
        }
        return filteredBoxsets;
    }

    /**
     * Option 1 sorts by purchase date and option 2 by release date, both breaking ties by title
     * without articles; option 0 sorts by that title ignoring case; other values keep the incoming
     * order.
     */
    private ArrayList<Boxset> sortBoxsets(ArrayList<Boxset> boxsets) {
        PreferenceHelper preferenceHelper = new PreferenceHelper(this);
        int sortOption = preferenceHelper.getBoxsetSortOption();
        boolean isDescending = preferenceHelper.getBoxsetSortDescending();
        switch(sortOption) {
            // Purchase date
            case 1:
                Collections.sort(boxsets, new Comparator<Boxset>() {
                    public int compare(final Boxset lhs, final Boxset rhs) {
                        int result = lhs.getPurchaseDate().compareTo(rhs.getPurchaseDate());
                        if (result != 0) {
                            return result;
                        }
                        return lhs.getTitleWithoutArticles().compareTo(rhs.getTitleWithoutArticles());
                    }
                });
                break;
            // Release date
            case 2:
                Collections.sort(boxsets, (lhs, rhs) -> {
                    int result = lhs.getReleaseDate().compareTo(rhs.getReleaseDate());
                    if (result != 0) {
                        return result;
                    }
                    return lhs.getTitleWithoutArticles().compareTo(rhs.getTitleWithoutArticles());
                });
                break;
            // Title
            case 0:
                Collections.sort(boxsets, new Comparator<Boxset>() {
                    public int compare(final Boxset lhs, final Boxset rhs) {
                        return lhs.getTitleWithoutArticles().compareToIgnoreCase(rhs.getTitleWithoutArticles());
                    }
                });
                break;
        }
        // Descending order reverses the ascending result, so ties on date also come out in reverse
        // title order.
        if (isDescending) {
            Collections.reverse(boxsets);
        }
        return boxsets;
    }

    /**
     * When disabled, the drawer is locked closed and the toggle stops showing the drawer
     * indicator.
     */
    public void setDrawerEnabled(boolean enabled) {
        int lockMode = enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
        mDrawerLayout.setDrawerLockMode(lockMode);
        mActionBarDrawerToggle.setDrawerIndicatorEnabled(enabled);
    }

    @Override
    protected void onMediaControllerConnected() {
        // A voice search that arrived before the media controller was ready is sent now that it
        // exists.
        forwardVoiceSearchIfNecessary();
    }

    /**
     * Extras of a pending play-from-search intent, kept until forwardVoiceSearchIfNecessary
     * handles them.
     */
    protected Bundle mVoiceSearchParams;

    private void handleVoiceSearchIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // Only the media play-from-search action is a voice search; all other intents leave this
        // path.
        if (action == null || !action.equals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH)) {
            return;
        }
        mVoiceSearchParams = intent.getExtras();
        forwardVoiceSearchIfNecessary();
    }

    private void forwardVoiceSearchIfNecessary() {
        if (mVoiceSearchParams != null) {
            String query = mVoiceSearchParams.getString(SearchManager.QUERY);
            MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(this);
            if (mediaController != null) {
                // Sends the query and the full extras to the media session, then opens the full
                // player.
                mediaController.getTransportControls().playFromSearch(query, mVoiceSearchParams);
                showPlayerActivity();
                // Reset after handling so the same search does not run a second time.
                mVoiceSearchParams = null;
            }
        }
    }

    @Override
    public void onPressedPlayPauseButton() {
        pressedPlayPauseButton();
    }

    /**
     * Toggles only between playing and paused; other states and a missing playback state are
     * ignored.
     */
    private void pressedPlayPauseButton() {
        PlaybackStateCompat state = MediaControllerCompat.getMediaController(this).getPlaybackState();
        if (state != null) {
            if(state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                MediaControllerCompat.getMediaController(this).getTransportControls().pause();
            } else if(state.getState() == PlaybackStateCompat.STATE_PAUSED) {
                MediaControllerCompat.getMediaController(this).getTransportControls().play();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In the store, back first steps within the store fragment while its canGoBack reports
        // true, and only then leaves.
        if (selectedNavigationOption == R.id.nav_store) {
            StoreFragment fragment = getStoreFragment();
            if (fragment.canGoBack()) {
                fragment.goBack();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onPressedSkipForwardButton() {
        // Skipping needs an active playback state; without one the press is ignored.
        if (MediaControllerCompat.getMediaController(this).getPlaybackState() != null) {
            MediaControllerCompat.getMediaController(this).getTransportControls().skipToNext();
        }
    }

    @Override
    public void onPressedSkipBackwardButton() {
        if (MediaControllerCompat.getMediaController(this).getPlaybackState() != null) {
            MediaControllerCompat.getMediaController(this).getTransportControls().skipToPrevious();
        }
    }

    @Override
    public void onShowVortex(Vortex vortexIssue) {
        File file = new File(vortexIssue.getPath());
        showPDFFile(file);
    }

    /**
     * Shares a PDF the same way as onSelectedImage: copy into the cache, expose it through
     * FileProvider, open it with an external viewer.
     */
    private void showPDFFile(File originalFile) {
        File cacheFile = new File(getCacheDir() + File.separator + originalFile.getName());

        try {
            FileHelper.copyFile(originalFile, cacheFile);

            // If the copy did not produce a file, nothing opens and no message is shown.
            if (cacheFile.exists()) {
                Uri contentUri = FileProvider.getUriForFile(this, "com.vallavex.big_finish.provider", cacheFile);
                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setDataAndType(contentUri, "application/pdf");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    new MaterialDialog.Builder(this)
                            .title("Missing PDF Viewer")
                            .content("You will need to install an app that can view pdf files from the Play Store.")
                            .positiveText("OK")
                            .show();
                }
            }
        } catch (IOException e) {
            Toast.makeText(this, "Could not copy pdf file: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDeletedAllBoxsets(final DeletedAllBoxsets event) {
        // Removing the sticky event means it is handled once, rather than again on every new
        // subscription.
        EventBus.getDefault().removeStickyEvent(event);
        // Dropping the cache makes the next getSanitized call reload boxsets from the database.
        mBoxsets = null;
    }
}
