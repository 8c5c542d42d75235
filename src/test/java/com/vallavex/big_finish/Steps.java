package com.vallavex.big_finish;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;
import com.vallavex.big_finish.database.DBHandler;
import com.vallavex.big_finish.library.LibraryActivity_;
import com.vallavex.big_finish.rest.ApiClient;
import com.vallavex.big_finish.utils.FileHelper;
import com.vallavex.big_finish.utils.PreferenceHelper;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSystemClock;

/** Steps a user takes: sign in, popup choices, drags and swipes on lists; and releases on the device as a finished download leaves them. */
final class Steps {
    private Steps() {
    }

    /** Alice signs in on the login screen, her releases are synced, and the given ones (and bonus 501 of 101) are written to the device. */
    static DBHandler signInWithDownloads(int... ids) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceHelper prefs = PreferenceHelper.get(context);
        prefs.setFirstTimeLaunch(false);
        AppTest.signIn(Robolectric.buildActivity(LoginActivity_.class).setup().get(), "alice@example.com", "lantern42");
        DBHandler db = BigFinish.getDb();
        db.syncBoxsets(context, ApiClient.getInstance().getContentService().getReleases(prefs.getToken()).execute().body().getBoxsets(), true);
        File storage = FileHelper.getPreferredStorageDirectory(context);
        for (int id : ids) {
            db.setTracks(copy("release/" + id, new File(storage, String.valueOf(id))), db.getBoxset(id), context);
            if (id == 101) db.setBonusContent(copy("bonus/501", new File(storage, "Bonus/501")), db.getBonus(501), context);
        }
        return db;
    }

    private static ArrayList<File> copy(String media, File dir) throws Exception {
        Path from = Paths.get("stubs/server/media/" + media);
        ArrayList<File> files = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(from)) {
            for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile).sorted()::iterator) {
                File to = new File(dir, from.relativize(p).toString());
                to.getParentFile().mkdirs();
                Files.copy(p, to.toPath());
                files.add(to);
            }
        }
        return files;
    }

    /** Chooses the drawer item. */
    static void drawer(LibraryActivity_ library, int item) throws InterruptedException {
        library.onNavigationItemSelected(((NavigationView) library.findViewById(R.id.nav_view)).getMenu().findItem(item));
        idle();
    }

    /** Lets the main looper and the list differ's thread catch up, as a frame would. */
    static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        AppTest.waitFor(condition);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses the row and chooses the action from its popup; returns the popup's menu. */
    static Menu popup(View row, int action) {
        row.performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (action != 0) {
            if (!popup.getMenu().findItem(action).isVisible()) throw new AssertionError("hidden: " + popup.getMenu().findItem(action).getTitle());
            popup.getMenu().performIdentifierAction(action, 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return popup.getMenu();
    }

    /** Drags row from by its handle just past row to, and drops it. */
    static void drag(RecyclerView list, int from, int to) throws InterruptedException {
        View target = at(list, to), row = at(list, from), handle = row.findViewById(R.id.drag_handle_view);
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f, y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        float dy = target.getTop() - row.getTop();
        gesture(list, x, y, 0, dy + Math.signum(dy) * 10);
    }

    /** Swipes the row sideways off the list. */
    static void swipe(RecyclerView list, int position) throws InterruptedException {
        View row = at(list, position);
        gesture(list, row.getWidth() / 4f, (row.getTop() + row.getBottom()) / 2f, row.getWidth() * 0.7f, 0);
    }

    private static void gesture(RecyclerView list, float x, float y, float dx, float dy) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
            idle();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A drawn frame, which is where ItemTouchHelper lets go of finished drop animations.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The list row showing this title, scrolled to as a user would. */
    static View row(RecyclerView list, String title) {
        while (true) {
            for (int i = 0; i < list.getChildCount(); i++) {
                ArrayList<View> found = new ArrayList<>();
                list.getChildAt(i).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
                if (!found.isEmpty() && list.getChildAt(i).getBottom() <= list.getHeight()) return list.getChildAt(i);
            }
            if (!list.canScrollVertically(1)) throw new AssertionError("no row " + title);
            list.scrollBy(0, list.getHeight() / 2);
        }
    }

    /** The row at the position, scrolled into view. */
    static View at(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return row == null ? null : row.itemView;
    }

    /** The titles the list shows, top to bottom, scrolled through. */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = at(list, i);
            titles.add(row == null ? null : ((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /** Answers the dialog on screen: types the text, if any, and presses the button. */
    static MaterialDialog answer(String text, DialogAction button) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        if (text != null) dialog.getInputEditText().setText(text);
        dialog.getActionButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }
}
