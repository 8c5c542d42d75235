/*
 * Three slides come from three parallel resource arrays indexed by page position. A row of dots
 * below the pager is rebuilt whenever the page changes. Both buttons go through finishOnboarding,
 * which clears the first-launch flag that shouldShow reads. After either choice, shouldShow
 * returns false until the flag is set again.
 */
package com.vallavex.big_finish;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vallavex.big_finish.databinding.OnboardingSlideBinding;
import com.vallavex.big_finish.utils.PreferenceHelper;

/**
 * First-launch introduction. Sign in returns RESULT_SIGN_IN, which makes the library open the
 * login screen; "try" returns RESULT_CANCELED, leaving the user in the library without an account.
 */
public class OnboardingActivity extends BaseActivity {
    private static final int RESULT_SIGN_IN = 1111;
    /**
     * TITLES, DESCRIPTIONS and BACKGROUNDS must be the same length. The pager count comes from
     * TITLES alone, and the other two arrays are indexed by the same position.
     */
    private static final int[] TITLES = {R.string.onboarding_title_1, R.string.onboarding_title_2, R.string.onboarding_title_3};
    private static final int[] DESCRIPTIONS = {R.string.onboarding_description_1, R.string.onboarding_description_2, R.string.onboarding_description_3};
    private static final int[] BACKGROUNDS = {R.drawable.onboarding_background_1, R.drawable.onboarding_background_2, R.drawable.onboarding_background_3};

    protected ViewPager viewPager;
    protected LinearLayout dotsLayout;

    public static boolean shouldShow(Context context) {
        return PreferenceHelper.get(context).isFirstTimeLaunch();
    }

    void afterViews() {
        viewPager.setAdapter(new SlideAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDots(position);
            }
        });
        // The listener fires only on later page changes, so the first page's dots are drawn here.
        showDots(0);
    }

    private void showDots(int current) {
        // All dots are rebuilt each time. With three titles and page 1 selected, dots 0 and 2 are
        // light gray and dot 1 takes the accent colour.
        dotsLayout.removeAllViews();
        for (int i = 0; i < TITLES.length; i++) {
            TextView dot = new TextView(this);
            dot.setText("\u2022");
            dot.setTextSize(35);
            dot.setTextColor(i == current ? ContextCompat.getColor(this, R.color.colorAccent) : Color.LTGRAY);
            dotsLayout.addView(dot);
        }
    }

    void onSignInClick() {
        finishOnboarding(RESULT_SIGN_IN);
    }

    void onTryClick() {
        finishOnboarding(RESULT_CANCELED);
    }

    private void finishOnboarding(int resultCode) {
        // The flag is cleared for both results, so either button ends the first launch.
        PreferenceHelper.get(this).setFirstTimeLaunch(false);
        setResult(resultCode);
        finish();
    }

    private class SlideAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflating with attach set to true adds the slide to the container. The root returned
            // here is the object that isViewFromObject compares by identity and that destroyItem
            // removes.
            OnboardingSlideBinding slide = OnboardingSlideBinding.inflate(getLayoutInflater(), container, true);
            slide.background.setImageResource(BACKGROUNDS[position]);
            slide.title.setText(TITLES[position]);
            slide.description.setText(DESCRIPTIONS[position]);
            return slide.getRoot();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
