/*
 * Checks the app's launch path: the package's launch intent resolves to the library activity, and
 * on a first start that activity starts onboarding, whose pager holds three pages.
 */
package com.vallavex.big_finish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import com.vallavex.big_finish.library.LibraryActivity_;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LauncherTest extends AppTest {

    @Test
    public void theLauncherActivityStartsAndShowsOnboardingOnAFirstStart() {
        Context context = RuntimeEnvironment.getApplication();
        // The intent comes from the package manager, so this checks the manifest's declared
        // launcher entry rather than just a class that can be built.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LibraryActivity_.class.getName(), launch.getComponent().getClassName());

        LibraryActivity_ activity = Robolectric.buildActivity(LibraryActivity_.class, launch).setup().get();

        // Setting up the library is enough to make it start onboarding for a result, so the
        // started intent is read back from the activity's shadow.
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(OnboardingActivity_.class.getName(), next.getComponent().getClassName());
        OnboardingActivity_ onboarding = Robolectric.buildActivity(OnboardingActivity_.class, next).setup().get();
        assertEquals(3, ((androidx.viewpager.widget.ViewPager) onboarding.findViewById(R.id.viewPager)).getAdapter().getCount());
    }
}
