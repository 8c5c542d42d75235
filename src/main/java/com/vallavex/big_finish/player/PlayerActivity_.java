/*
 * Adds layout binding, menu handling and an intent builder to PlayerActivity using
 * AndroidAnnotations helpers. onCreate registers the activity on its own OnViewChangedNotifier,
 * runs the parent onCreate and then sets the player layout. Every setContentView variant fires the
 * notifier, and its onViewChanged finds the PlayerFragment and calls afterViews. The options menu
 * hands the tracks item to the parent and routes tracks and share selections to their handlers.
 * IntentBuilder_ starts the activity from a context, a platform fragment or a support fragment.
 */
package com.vallavex.big_finish.player;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.vallavex.big_finish.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlayerActivity_
    extends PlayerActivity
    implements HasViews, OnViewChangedListener
{


    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is installed only around init_, so the registration lands on it; the
        // previous notifier is restored before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the parent's onCreate, so mPlayerFragment is still null during
        // that call and is bound here through the notifier.
        setContentView(R.layout.activity_player);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload notifies the listener, so however the content is set, the fragment
        // reference is refreshed and afterViews runs again.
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

    public static PlayerActivity_.IntentBuilder_ intent(Context context) {
        return new PlayerActivity_.IntentBuilder_(context);
    }

    public static PlayerActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PlayerActivity_.IntentBuilder_(fragment);
    }

    public static PlayerActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new PlayerActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looked up through the support fragment manager because the layout places PlayerFragment
        // there.
        mPlayerFragment = ((PlayerFragment) findSupportFragmentById(R.id.playerFragment));
        afterViews();
    }

    private androidx.fragment.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.player, menu);
        // Kept so the parent can toggle its visibility once metadata arrives. It stays null if the
        // menu lacks that id.
        mTracksMenuItem = ((MenuItem) menu.findItem(R.id.action_tracks));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_tracks) {
            onPressedTracksButton();
            return true;
        }
        if (itemId == R.id.action_share) {
            onPressedShareButton();
            return true;
        }
        // Any other item, such as home-as-up, falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PlayerActivity_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, PlayerActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PlayerActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), PlayerActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Starts from the most specific origin: a support fragment first, then a platform
         * fragment, then an Activity context. The support-fragment path passes no options bundle.
         * A plain context cannot receive results, so it starts normally and requestCode is
         * dropped.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter is tied to the builder's context in every branch.
            return new PostActivityStarter(context);
        }

    }

}
