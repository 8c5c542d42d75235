/*
 * Builds a version-1 database by hand, with the old albums, ranges, tracks and album_ranges tables
 * and one release. It then opens that database through DBHandler so the upgrade steps run. Finally
 * it syncs the old release together with a new one and expects the old title kept and two releases
 * in all.
 */
package com.vallavex.big_finish.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import com.vallavex.big_finish.AppTest;
import com.vallavex.big_finish.model.Boxset;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The database's own rules: an old database opens through every upgrade step. */
public class DBHandlerTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aVersion1DatabaseUpgradesKeepsItsReleaseAndTakesNewOnes() throws Exception {
        // The singleton is closed and its static instance field cleared by reflection, so the next
        // getInstance opens the database file anew instead of reusing the open handler.
        DBHandler.getInstance(app).close();
        Field instance = DBHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Deleting the file first means the hand-built tables are the only schema present.
        app.deleteDatabase("BigFinish");
        // The tables of version 1: the later columns and tables come from onUpgrade's steps.
        try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("BigFinish"), null)) {
            old.execSQL("CREATE TABLE albums(id integer PRIMARY KEY NOT NULL, bigfinish_id integer NOT NULL, title text NOT NULL,"
                    + " artist text NOT NULL, artwork_url text NOT NULL, status integer NOT NULL DEFAULT(0), download_id integer NOT NULL,"
                    + " download_is_format_audiobook integer NOT NULL DEFAULT(0), download_filesize integer, purchase_date text NOT NULL,"
                    + " release_date text NOT NULL)");
            old.execSQL("CREATE TABLE ranges(id integer PRIMARY KEY NOT NULL, name text NOT NULL)");
            old.execSQL("CREATE TABLE tracks(id integer PRIMARY KEY NOT NULL, title text NOT NULL, artist text NOT NULL, duration integer NOT NULL,"
                    + " albums_bigfinish_linked_id integer NOT NULL, path text NOT NULL, bookmark_time double NOT NULL DEFAULT(0))");
            old.execSQL("CREATE TABLE album_ranges(id integer PRIMARY KEY NOT NULL, albums_bigfinish_linked_id integer NOT NULL,"
                    + " ranges_linked_id integer NOT NULL)");
            // bigfinish_id 101 is what getBoxset(101) must find once the upgrade has run.
            old.execSQL("INSERT INTO albums(bigfinish_id, title, artist, artwork_url, download_id, purchase_date, release_date)"
                    + " VALUES (101, 'The Lantern Keeper', 'A', '', 7101, '0', '0')");
            // Version 1 is the version DBHandler's next open upgrades from.
            old.setVersion(1);
        }

        DBHandler db = DBHandler.getInstance(app);
        db.syncBoxsets(app, List.of(db.getBoxset(101), new Boxset(102, "The Silent Harbour")), false);
        assertEquals("The Lantern Keeper", db.getBoxset(101).getTitle());
        assertEquals(2, db.getBoxsets().size());
    }
}
