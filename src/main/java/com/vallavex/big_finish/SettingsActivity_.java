/*
 * Gives SettingsActivity its layout and view bindings. onCreate registers this activity on its own
 * notifier and then sets activity_settings. The overridden setContentView fires that notifier, so
 * onViewChanged looks up the two switches, the storage row and the buttons, attaches the click
 * handlers and finally calls afterViews. Any later setContentView call repeats the lookup and
 * afterViews. The static intent method returns a builder that starts this class rather than the
 * plain SettingsActivity, so the bindings are present.
 */
package com.vallavex.big_finish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Sets activity_settings on SettingsActivity, binds the switches and rows, wires the buttons
 * and calls afterViews.
 */
public final class SettingsActivity_
    extends SettingsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Belongs to this instance only. It collects the registration made during onCreate and is
     * fired by each setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this notifier the current one and returns the one it displaced, so
        // the registration in init_ lands here. Putting the previous one back right after
        // super.onCreate leaves other components' registrations on their own notifiers.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after super.onCreate and after the notifier is restored, so afterViews sees a
        // created activity. This call is what triggers the binding, through the overridden
        // setContentView.
        setContentView(R.layout.activity_settings);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type of the receiving field decides T, so an id bound to a different
        // view class fails with ClassCastException at the assignment.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying only after the layout is in place is what lets the lookups in onViewChanged
        // find the views.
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

    public static SettingsActivity_.IntentBuilder_ intent(Context context) {
        return new SettingsActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        switchCellDownloads = hasViews.internalFindViewById(R.id.switchCellDownloads);
        switchCellPromotions = hasViews.internalFindViewById(R.id.switchCellPromotions);
        storageRow = hasViews.internalFindViewById(R.id.storage_row);
        buttonLogOut = hasViews.internalFindViewById(R.id.buttonLogOut);
        // Each handler is attached only when its id exists in the inflated layout; a missing
        // button is left unwired without error.
        if (buttonLogOut != null) {
            buttonLogOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onLogOutClick();
                }
            });
        }
        View buttonStorage = hasViews.internalFindViewById(R.id.buttonStorage);
        if (buttonStorage != null) {
            buttonStorage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onStorageClick();
                }
            });
        }
        View buttonAcknowledgements = hasViews.internalFindViewById(R.id.buttonAcknowledgements);
        if (buttonAcknowledgements != null) {
            buttonAcknowledgements.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAcknowledgementsClick();
                }
            });
        }
        View buttonPrivacyPolicy = hasViews.internalFindViewById(R.id.buttonPrivacyPolicy);
        if (buttonPrivacyPolicy != null) {
            buttonPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPrivacyPolicyClick();
                }
            });
        }
        View buttonEmail = hasViews.internalFindViewById(R.id.buttonEmail);
        if (buttonEmail != null) {
            buttonEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onEmailClick();
                }
            });
        }
        View buttonFacebook = hasViews.internalFindViewById(R.id.buttonFacebook);
        if (buttonFacebook != null) {
            buttonFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onFacebookClick();
                }
            });
        }
        View buttonTwitter = hasViews.internalFindViewById(R.id.buttonTwitter);
        if (buttonTwitter != null) {
            buttonTwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTwitterClick();
                }
            });
        }
        // Called last, so every field above is already assigned (or null) when afterViews runs.
        afterViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SettingsActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, SettingsActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Only an Activity can receive a result. Any other context starts the activity
            // plainly, so the request code is dropped and no result comes back.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

    }

}
