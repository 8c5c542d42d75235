/*
 * Starts the app the way a launcher would and records what ends up on screen. run binds the media
 * service, builds the manifest's launcher activity through setup, and advances the main looper in
 * 100 ms steps. If that activity started another one, it follows one hop to it. Finally it prints
 * the visible view tree and renders the decor view into a PNG.
 */
package com.vallavex.big_finish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in Robolectric, its host here: the launcher activity of the manifest, for -Dapp.seconds (default 2),
 * then prints the view tree and writes the screen to target/run/screen.png. Not a test (Surefire's includes skip it):
 * mvn -B -q test -Dtest=AppRunner
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Binding comes before the activity is built, so a media browser that connects during
        // setup finds the service.
        AppHost.bindMediaPlayerService();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("[app] starting " + type.getName());
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // Runs app.seconds × 10 steps of 100 ms; the default of 2 gives 20 steps, or 2 s of
        // main-looper time.
        for (long i = 0; i < Long.getLong("app.seconds", 2) * 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // Only the first queued start is followed; with none queued, the launcher activity itself
        // is recorded.
        Activity shown = shadowOf(activity).peekNextStartedActivity() != null ? started(activity) : activity;
        View root = shown.getWindow().getDecorView();
        dump(root, 0);
        // createBitmap throws on a zero width or height, so the decor view must have been laid out
        // by this point.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/run/screen.png");
        // Creates target/run on the first run, so the stream can open.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("[app] screen: " + out.getAbsolutePath());
    }

    /**
     * Local helper that returns the ShadowActivity, which gives access to peekNextStartedActivity.
     */
    private static org.robolectric.shadows.ShadowActivity shadowOf(Activity activity) {
        return org.robolectric.Shadows.shadowOf(activity);
    }

    /** Follows an activity that the first one started (e.g. onboarding on a first start), as the system would. */
    private static Activity started(Activity from) throws Exception {
        // peek leaves the intent queued, so this is the same intent that run checked.
        Intent next = shadowOf(from).peekNextStartedActivity();
        System.out.println("[app] it started " + next.getComponent().getClassName());
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, next).setup().get();
        // The followed activity gets a single 500 ms idle, whatever app.seconds is.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return activity;
    }

    private static void dump(View view, int depth) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Indents two spaces per level, so a view at depth 2 is indented by four spaces after the
        // prefix.
        StringBuilder line = new StringBuilder("[app] ").append("  ".repeat(depth)).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception ignored) {
                // an id without a resource name
            }
        }
        // A TextView with empty text prints with no quoted part.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        // Children are printed depth-first in child order, each one level deeper than its parent.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), depth + 1);
            }
        }
    }
}
