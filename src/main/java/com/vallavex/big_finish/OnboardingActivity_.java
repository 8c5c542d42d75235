/*
 * OnboardingActivity gets its view through this subclass. onCreate wraps super.onCreate in a
 * private OnViewChangedNotifier, and setContentView with activity_onboarding fires it.
 * onViewChanged then finds the pager and the dot row, hooks the sign-in and try buttons to the
 * parent's handlers and runs afterViews, which needs the pager already found. IntentBuilder_
 * targets this class, so a screen started through it gets the binding.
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
 * Sets activity_onboarding on OnboardingActivity, binds the pager and dots, wires the two
 * buttons and calls afterViews.
 */
public final class OnboardingActivity_
    extends OnboardingActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier it replaced. The swap lasts only around init_ and
        // super.onCreate, so the registration in init_ lands on this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_onboarding);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: the field's declared type picks T, and a mismatched view throws
        // ClassCastException at assignment.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies, so every layout change rebinds the fields and
        // reruns afterViews.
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

    public static OnboardingActivity_.IntentBuilder_ intent(Context context) {
        return new OnboardingActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        viewPager = hasViews.internalFindViewById(R.id.viewPager);
        dotsLayout = hasViews.internalFindViewById(R.id.dotsLayout);
        View buttonSignIn = hasViews.internalFindViewById(R.id.buttonSignIn);
        if (buttonSignIn != null) {
            buttonSignIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSignInClick();
                }
            });
        }
        View buttonTry = hasViews.internalFindViewById(R.id.buttonTry);
        // A layout without one of the buttons still loads, and that button just gets no listener.
        if (buttonTry != null) {
            buttonTry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTryClick();
                }
            });
        }
        // This is called after every field is assigned, so the adapter and the dots see bound
        // views.
        afterViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<OnboardingActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, OnboardingActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (context instanceof Activity) {
                // A request code reaches onActivityResult only when the screen is started from an
                // Activity. From another context the screen starts and no result is returned.
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

    }

}
