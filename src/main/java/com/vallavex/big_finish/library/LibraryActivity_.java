/*
 * Wires LibraryActivity to its layout and its activity results. onCreate registers this activity
 * on its own notifier and sets activity_library. The overridden setContentView fires the notifier,
 * so onViewChanged binds the drawer, toolbar, navigation view, mini player and player overlay,
 * hooks the two click handlers and calls afterViews. onActivityResult forwards the result code for
 * each listed request code to one handler method. The intent builder starts this class so the
 * bindings apply.
 */
package com.vallavex.big_finish.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.vallavex.big_finish.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Sets activity_library on LibraryActivity, binds its views by the layout's ids (the mini player
 * and overlay ids of content_library, which are absent on the large layout), wires the two
 * clicks, calls afterViews and dispatches activity results by request code.
 */
public final class LibraryActivity_
    extends LibraryActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this notifier around init_ and super.onCreate makes the registration land on
        // this instance. The previous notifier is put back before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here, after super.onCreate, triggers onViewChanged and therefore
        // afterViews while onCreate is still running.
        setContentView(R.layout.activity_library);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the receiving field's type; a mismatched view class throws at the
        // assignment.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LibraryActivity_.IntentBuilder_ intent(Context context) {
        return new LibraryActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        navigationView = hasViews.internalFindViewById(R.id.nav_view);
        mDrawerLayout = hasViews.internalFindViewById(R.id.drawer_layout);
        mToolbar = hasViews.internalFindViewById(R.id.toolbar);
        mMiniPlayerLayout = hasViews.internalFindViewById(R.id.mini_player);
        mMiniPlayerArtworkView = hasViews.internalFindViewById(R.id.mini_player_art_view);
        mMiniPlayerTitle = hasViews.internalFindViewById(R.id.mini_player_title);
        mMiniPlayerProgressBar = hasViews.internalFindViewById(R.id.mini_player_progress_bar);
        mMiniPlayerChapter = hasViews.internalFindViewById(R.id.mini_player_chapter);
        mMiniPlayerButton = hasViews.internalFindViewById(R.id.mini_player_fab);
        mPlayerOverlay = hasViews.internalFindViewById(R.id.player_overlay);
        // Each listener is set only when its view was found, so layouts without the mini player
        // skip these handlers silently.
        if (mMiniPlayerLayout != null) {
            mMiniPlayerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LibraryActivity_.this.onClickedMiniPlayer();
                }
            });
        }
        if (mMiniPlayerButton != null) {
            mMiniPlayerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LibraryActivity_.this.onClickedPlayPauseButton();
                }
            });
        }
        // Runs after every field has been assigned, including the nulls for absent ids.
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so the base class and fragments see the result. The switch then routes
        // by request code; an unlisted code reaches no handler here.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Each case passes only the result code; the returned Intent data is not forwarded to
            // the handlers.
            case 1313:
                onSettingsCustomerButton(resultCode);
                break;
            case 1111:
                onOnboardingResult(resultCode);
                break;
            case 1212:
                onOnboardingLoginResult(resultCode);
                break;
            case 1414:
                onLoginFromMissingToken(resultCode);
                break;
            case 1515:
                onLoginFromExpiredToken(resultCode);
                break;
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LibraryActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, LibraryActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With a non-Activity context there is no caller to receive a result, so the request
            // code is ignored and the activity is started plainly.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

    }

}
