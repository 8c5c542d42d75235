/*
 * Keeps the app's SQLite catalogue of ranges, boxsets, their tracks, bonuses and bonus files, and
 * mirrors it in in-memory maps so most reads never touch the database. A single instance, built by
 * getInstance, opens the database in its constructor and then loads every range and boxset into
 * the maps, including each boxset's tracks, bonuses, bonus content, range ids and collection ids.
 * After that, sync methods merge remote lists into the tables and maps, setTracks and
 * setBonusContent register downloaded files, and the playback methods save bookmarks, play counts
 * and last-play dates. Each write updates the table and the matching in-memory object, so the two
 * stay in step. Collections, vortex issues, latest releases, playlists and up-next rows are handed
 * to DAO objects built with this helper, and changes are announced on the default EventBus.
 */
package com.vallavex.big_finish.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.Log;

import com.vallavex.big_finish.database.dao.CollectionDAO;
import com.vallavex.big_finish.database.dao.LatestReleaseDAO;
import com.vallavex.big_finish.database.dao.PlaylistsDAO;
import com.vallavex.big_finish.database.dao.UpNextDAO;
import com.vallavex.big_finish.database.dao.VortexDAO;
import com.vallavex.big_finish.database.events.BonusesDidChange;
import com.vallavex.big_finish.database.events.BoxsetsDidChange;
import com.vallavex.big_finish.database.events.DeletedAllBoxsets;
import com.vallavex.big_finish.database.events.DeletedBonusEvent;
import com.vallavex.big_finish.database.events.DeletedBoxsetEvent;
import com.vallavex.big_finish.database.events.LoadedTrackChaptersEvent;
import com.vallavex.big_finish.model.Bonus;
import com.vallavex.big_finish.model.BonusContent;
import com.vallavex.big_finish.model.Boxset;
import com.vallavex.big_finish.model.Contributor;
import com.vallavex.big_finish.model.DownloadableContent;
import com.vallavex.big_finish.model.PlayableContent;
import com.vallavex.big_finish.model.Range;
import com.vallavex.big_finish.model.Track;
import com.vallavex.big_finish.model.Vortex;
import com.vallavex.big_finish.utils.ArtworkDiskCache;
import com.vallavex.big_finish.utils.CrashlyticsAdapter;
import com.vallavex.big_finish.utils.FileHelper;
import com.vallavex.big_finish.utils.PreferenceHelper;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import de.paulwoitaschek.chapterreader.ChapterReader;
import de.paulwoitaschek.chapterreader.ChapterReaderFactory;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * Extends SQLiteOpenHelper, so onCreate or onUpgrade runs inside the first getReadableDatabase or
 * getWritableDatabase call. Here that first call comes from the constructor's loadRanges, so the
 * schema is already current before any row is read. Every method then gets the same cached
 * SQLiteDatabase from the helper, including the background chapter task started by loadBoxsets.
 */
public class DBHandler extends SQLiteOpenHelper{
    /**
     * Declared volatile so that the double-checked locking in getInstance hands other threads a
     * fully constructed helper, not a partly built one.
     */
    private static volatile DBHandler instance;
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version as
     * oldVersion. Every block there is guarded by oldVersion < N, so a new migration needs a new
     * block keyed to the new number, and onCreate must be changed to match.
     */
    private static final int DATABASE_VERSION = 15;
    /**
     * Name of the database file that SQLiteOpenHelper opens in the app's private database
     * directory.
     */
    private static final String DATABASE_NAME = "BigFinish";

    // Database Tables
    private static final String TABLE_TRACKS = "tracks";
    /**
     * boxset_bonus holds one row per bonus of a boxset. boxset_bonus_content holds one row per
     * file of a downloaded bonus and links to the bonus through its bigfinish_id, not its row id.
     */
    private static final String TABLE_BOXSET_BONUS = "boxset_bonus";
    private static final String TABLE_BOXSET_BONUS_CONTENT = "boxset_bonus_content";

    // TRACKS TABLE - column names
    private static final String TRACKS_COLUMN_ID = "id";
    private static final String TRACKS_COLUMN_TITLE = "title";
    private static final String TRACKS_COLUMN_ARTIST = "artist";
    private static final String TRACKS_COLUMN_DURATION = "duration";
    private static final String TRACKS_COLUMN_PATH = "path";
    /**
     * Declared as a double column, but loadTracks reads it with getInt and saveTrackBookmarkTime
     * writes a long, so only whole values survive a round trip.
     */
    private static final String TRACKS_COLUMN_BOOKMARK_TIME = "bookmark_time";
    /**
     * Holds the parent boxset's bigfinish_id, which is its remote id and not the albums row id.
     * The foreign key, the loadTracks filter and every delete of a boxset's tracks all match on
     * it.
     */
    private static final String TRACKS_COLUMN_ALBUMS_BIGFINISH_LINKED_ID = "albums_bigfinish_linked_id";
    /**
     * Stores Date.getTime() milliseconds. The default 0 becomes new Date(0) when loaded, and
     * getRecentlyPlayed treats that value as never played.
     */
    private static final String TRACKS_COLUMN_LAST_PLAY_DATE = "last_play_date";
    /**
     * Holds a running count that incrementPlayCount raises by one from the in-memory value; it
     * starts at 0 for new rows and for rows migrated by the ALTER statements.
     */
    private static final String TRACKS_COLUMN_PLAY_COUNT = "play_count";

    // BOXSET BONUS TABLE - column names
    private static final String BOXSET_BONUS_COLUMN_DESCRIPTION = "description";
    /**
     * The bonus's remote id. mBonusDictionary, the content table's foreign key and every update or
     * delete of a bonus all match on this column rather than on id.
     */
    private static final String BOXSET_BONUS_COLUMN_BIGFINISH_ID = "bigfinish_id";
    /**
     * Holds the parent boxset's albums.bigfinish_id; loadBonuses filters on it, and updateBonus
     * rewrites it on every sync.
     */
    private static final String BOXSET_BONUS_COLUMN_BOXSET_LINKED_ID = "bigfinish_linked_id";
    /**
     * Set to 0 by moveBonusToCloudList and to 1 by moveBonusToDeviceList. New rows from addBonus
     * take the default 0.
     */
    private static final String BOXSET_BONUS_COLUMN_STATUS = "status";
    private static final String BOXSET_BONUS_COLUMN_ID = "id";
    private static final String BOXSET_BONUS_COLUMN_TITLE = "title";

    // BOXSET BONUS CONTENT TABLE - column names
    private static final String BOXSET_BONUS_CONTENT_COLUMN_ID = "id";
    /**
     * Holds the owning bonus's bigfinish_id. loadBonusContent, setBonusContent and
     * deleteBonusFromDevice all select or delete content rows by this value.
     */
    private static final String BOXSET_BONUS_CONTENT_COLUMN_BONUS_LINKED_ID = "boxset_bonus_bigfinish_linked_id";
    private static final String BOXSET_BONUS_CONTENT_COLUMN_TITLE = "title";
    private static final String BOXSET_BONUS_CONTENT_COLUMN_ARTIST = "artist";
    private static final String BOXSET_BONUS_CONTENT_COLUMN_DURATION = "duration";
    private static final String BOXSET_BONUS_CONTENT_COLUMN_PATH = "path";
    private static final String BOXSET_BONUS_CONTENT_COLUMN_BOOKMARK_TIME = "bookmark_time";
    /**
     * setBonusContent writes BonusContentType.getValue() into this column. loadBonusContent reads
     * the number back as an index into BonusContentType.values().
     */
    private static final String BOXSET_BONUS_CONTENT_COLUMN_TYPE = "type";
    private static final String BOXSET_BONUS_CONTENT_COLUMN_LAST_PLAY_DATE = "last_play_date";
    /**
     * Play count for bonus files. Only rows of AUDIO content are ever played, because
     * getPlayableContent offers only those.
     */
    private static final String BOXSET_BONUS_CONTENT_COLUMN_PLAY_COUNT = "play_count";

    // Table definitions
    private static final String DATABASE_CREATE_TABLE_BOXSET_BONUS = "CREATE TABLE " + TABLE_BOXSET_BONUS + ("(" +
            BOXSET_BONUS_COLUMN_ID + " integer PRIMARY KEY NOT NULL," +
            BOXSET_BONUS_COLUMN_BIGFINISH_ID + " integer NOT NULL," +
            BOXSET_BONUS_COLUMN_BOXSET_LINKED_ID + " integer NOT NULL," +
            BOXSET_BONUS_COLUMN_TITLE + " text NOT NULL," +
            BOXSET_BONUS_COLUMN_DESCRIPTION + " text NOT NULL," +
            BOXSET_BONUS_COLUMN_STATUS + " integer NOT NULL DEFAULT(0)" +
            ")");

    /**
     * Content table in the shape used from version 4: it has no last_play_date or play_count
     * columns. The < 4, < 7 and < 8 upgrade steps use it, and the < 7 and < 8 steps then add those
     * two columns with the ALTER statements below.
     */
    private static final String DATABASE_CREATE_TABLE_BOXSET_BONUS_CONTENT = "CREATE TABLE " + TABLE_BOXSET_BONUS_CONTENT + ("(" +
            BOXSET_BONUS_CONTENT_COLUMN_ID + " integer PRIMARY KEY NOT NULL," +
            BOXSET_BONUS_CONTENT_COLUMN_BONUS_LINKED_ID + " integer NOT NULL," +
            BOXSET_BONUS_CONTENT_COLUMN_TITLE + " text NOT NULL," +
            BOXSET_BONUS_CONTENT_COLUMN_ARTIST + " text NOT NULL," +
            BOXSET_BONUS_CONTENT_COLUMN_DURATION + " double NOT NULL DEFAULT(0)," +
            BOXSET_BONUS_CONTENT_COLUMN_PATH + " text NOT NULL," +
            BOXSET_BONUS_CONTENT_COLUMN_BOOKMARK_TIME + " double NOT NULL DEFAULT(0)," +
            BOXSET_BONUS_CONTENT_COLUMN_TYPE + " integer NOT NULL, " +
            "FOREIGN KEY (" + BOXSET_BONUS_CONTENT_COLUMN_BONUS_LINKED_ID +") REFERENCES " + TABLE_BOXSET_BONUS + " (" + BOXSET_BONUS_COLUMN_BIGFINISH_ID + ") ON DELETE CASCADE" +
            ")");

    /**
     * The full current shape of the content table, with last_play_date and play_count. The
     * version-9 rebuild uses it when it recreates the table. onCreate declares a local string with
     * the same name and the same text, which hides this field inside that method.
     */
    private static final String CREATE_BONUS_CONTENT_TABLE = "CREATE TABLE " + TABLE_BOXSET_BONUS_CONTENT + ("(" +
            BOXSET_BONUS_CONTENT_COLUMN_ID + " integer PRIMARY KEY NOT NULL," +
            BOXSET_BONUS_CONTENT_COLUMN_BONUS_LINKED_ID + " integer NOT NULL," +
            BOXSET_BONUS_CONTENT_COLUMN_TITLE + " text NOT NULL," +
            BOXSET_BONUS_CONTENT_COLUMN_ARTIST + " text NOT NULL," +
            BOXSET_BONUS_CONTENT_COLUMN_DURATION + " double NOT NULL DEFAULT(0)," +
            BOXSET_BONUS_CONTENT_COLUMN_PATH + " text NOT NULL," +
            BOXSET_BONUS_CONTENT_COLUMN_BOOKMARK_TIME + " double NOT NULL DEFAULT(0)," +
            BOXSET_BONUS_CONTENT_COLUMN_TYPE + " integer NOT NULL," +
            BOXSET_BONUS_CONTENT_COLUMN_LAST_PLAY_DATE + " integer NOT NULL DEFAULT(0)," +
            BOXSET_BONUS_CONTENT_COLUMN_PLAY_COUNT + " integer NOT NULL DEFAULT(0), " +
            "FOREIGN KEY (" + BOXSET_BONUS_CONTENT_COLUMN_BONUS_LINKED_ID +") REFERENCES " + TABLE_BOXSET_BONUS + " (" + BOXSET_BONUS_COLUMN_BIGFINISH_ID + ") ON DELETE CASCADE" +
            ")");

    /**
     * Added to tracks by the version-7 step. NOT NULL needs a default when adding a column, and 0
     * makes every existing track read as never played.
     */
    private static final String DATABASE_ADD_LAST_PLAYED_COLUMNS_1 = "ALTER TABLE " + TABLE_TRACKS + " " +
            "ADD COLUMN " + TRACKS_COLUMN_LAST_PLAY_DATE + " INTEGER NOT NULL DEFAULT(0);";

    /**
     * The matching last-play column for bonus content, also added by the version-7 step once that
     * step has made sure the table exists.
     */
    private static final String DATABASE_ADD_LAST_PLAYED_COLUMNS_2 = "ALTER TABLE " + TABLE_BOXSET_BONUS_CONTENT + " " +
            "ADD COLUMN " + BOXSET_BONUS_CONTENT_COLUMN_LAST_PLAY_DATE + " INTEGER NOT NULL DEFAULT(0);";

    /**
     * Added to tracks by the version-8 step; existing rows start with a play count of 0.
     */
    private static final String DATABASE_ADD_PLAY_COUNT_COLUMNS_1 = "ALTER TABLE " + TABLE_TRACKS + " " +
            "ADD COLUMN " + TRACKS_COLUMN_PLAY_COUNT + " INTEGER NOT NULL DEFAULT(0);";

    /**
     * The matching play-count column for bonus content, added in the same version-8 step.
     */
    private static final String DATABASE_ADD_PLAY_COUNT_COLUMNS_2 = "ALTER TABLE " + TABLE_BOXSET_BONUS_CONTENT + " " +
            "ADD COLUMN " + BOXSET_BONUS_CONTENT_COLUMN_PLAY_COUNT + " INTEGER NOT NULL DEFAULT(0);";

    /**
     * Added by the version-11 step. Existing boxsets get -1, which fixUnauthorizedDeviceBoxsets
     * and deleteUnauthorizedBoxsets treat as having no owner.
     */
    private static final String DATABASE_ADD_CUSTOMER_ID_TO_BOXSETS = "ALTER TABLE albums ADD COLUMN customer_id INTEGER NOT NULL DEFAULT(-1);";

    /**
     * Run only for installs at version 12 to 14, because those installs already have
     * latest_releases without this column; the version-12 step itself creates the table with it.
     */
    private static final String DATABASE_ADD_CONTRIBUTORS_TO_LATEST_RELEASES = "ALTER TABLE latest_releases ADD COLUMN contributors text;";

    /**
     * Albums have no contributors column before version 15, so every upgrade path runs this. The
     * column is nullable with no default, so older rows read as null, which loadBoxsets skips.
     */
    private static final String DATABASE_ADD_CONTRIBUTORS_TO_BOXSETS = "ALTER TABLE albums ADD COLUMN contributors text;";



    // Upgrades
    private static final String DATABASE_ALTER_V1_ALBUMS_1 = "ALTER TABLE albums ADD COLUMN artwork_url_large TEXT NOT NULL DEFAULT '';";
    /**
     * Applied for installs older than version 2. Both columns default to an empty string, so
     * existing rows satisfy NOT NULL.
     */
    private static final String DATABASE_ALTER_V1_ALBUMS_2 = "ALTER TABLE albums ADD COLUMN page_url TEXT NOT NULL DEFAULT '';";
    /**
     * The four statements of the version-3 step; each adds a NOT NULL text column with an
     * empty-string default.
     */
    private static final String DATABASE_ALTER_V2_ALBUMS_1 = "ALTER TABLE albums ADD COLUMN blurb TEXT NOT NULL DEFAULT '';";
    private static final String DATABASE_ALTER_V2_ALBUMS_2 = "ALTER TABLE albums ADD COLUMN writer TEXT NOT NULL DEFAULT '';";
    private static final String DATABASE_ALTER_V2_ALBUMS_3 = "ALTER TABLE albums ADD COLUMN director TEXT NOT NULL DEFAULT '';";
    /**
     * Adds a column named cast. Installs that ran this step keep it beside cast_info, because
     * columns are never dropped here; addBoxset checks hasOldCastColumn to decide whether to write
     * it.
     */
    private static final String DATABASE_ALTER_V2_ALBUMS_4 = "ALTER TABLE albums ADD COLUMN cast TEXT NOT NULL DEFAULT '';";
    private static final String OLD_CAST_COLUMN = "cast";
    /**
     * Applied by the version-6 step. cast_info is the column loadBoxsets, updateBoxset and
     * addBoxset read and write; onCreate creates only this one.
     */
    private static final String DATABASE_ALTER_FIX_INVALID_COLUMN_CAST = "ALTER TABLE albums ADD COLUMN cast_info TEXT NOT NULL DEFAULT '';";

    /**
     * Computed once in the constructor after the database is open. addBoxset uses it on every
     * insert to decide whether to write an empty string into the old cast column.
     */
    private boolean hasOldCastColumn;

    /**
     * Keyed by the ranges.id value. syncRanges changes the Range objects in place, so objects
     * already handed out stay current.
     */
    private Map<Integer, Range> mRangeDictionary = new HashMap<>();
    /**
     * Keyed by albums.bigfinish_id. Tracks, bonuses and bonus content reach their boxset through
     * this map by their linked ids.
     */
    private Map<Integer, Boxset> mBoxsetDictionary = new HashMap<>();
    /**
     * Keyed by tracks.id, the row key that SQLite assigns on insert. loadTracks and setTracks fill
     * it, and deleteBoxsetFromDevice and deleteUnauthorizedBoxsets remove entries.
     */
    private Map<Integer, Track> mTrackDictionary = new HashMap<>();
    /**
     * Keyed by the bonus bigfinish_id. getBoxset(BonusContent) uses it as the middle step from a
     * file to its boxset.
     */
    private Map<Integer, Bonus> mBonusDictionary = new HashMap<>();
    /**
     * Keyed by boxset_bonus_content.id row keys. It holds every content type, so
     * getPlayableContent and getRecentlyPlayed filter it down to AUDIO.
     */
    private Map<Integer, BonusContent> mBonusContentDictionary = new HashMap<>();
    /**
     * The DAO fields are built after the boxsets load in the constructor, so nothing in
     * loadBoxsets may use them.
     */
    private VortexDAO vortexDB;
    private CollectionDAO collectionsDB;
    private LatestReleaseDAO latestReleaseDAO;
    private PlaylistsDAO playlistsDAO;
    private UpNextDAO upNextDAO;

    /**
     * Moshi converts a boxset's contributor list to and from the JSON text stored in the albums
     * contributors column.
     */
    private Moshi moshi = new Moshi.Builder().build();

    /**
     * Java erases generic types at runtime, so Moshi needs an explicit List<Contributor> type to
     * build an adapter for lists of contributors.
     */
    private ParameterizedType type = Types.newParameterizedType(List.class, Contributor.class);

    /**
     * Shared by loadBoxsets (fromJson) and addBoxset and updateBoxset (toJson).
     */
    private JsonAdapter<List<Contributor>> adapter = moshi.adapter(type);

    /**
     * Private so that getInstance is the only way to build one. The order of steps matters:
     * loadRanges opens the database first, which runs onCreate or onUpgrade. loadBoxsets then
     * fills the boxset, track, bonus and content maps. Only after that are the DAOs created and
     * the old cast column checked.
     */
    private DBHandler(Context context) {
        // The null CursorFactory makes SQLite use its default cursors. DATABASE_VERSION is
        // compared with the version stored in the file when the database is first opened.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        // pre-load the ranges and boxsets into dictionaries for fast access
        for (Range range: loadRanges()) {
            // A duplicate id cannot occur here, because ranges.id is the primary key.
            mRangeDictionary.put(range.getPersistentId(), range);
        }

        // Besides filling this map, loadBoxsets also fills mTrackDictionary, mBonusDictionary and
        // mBonusContentDictionary as it walks each boxset. It also queues the background chapter
        // loading before it returns.
        for (Boxset boxset: loadBoxsets()) {
            mBoxsetDictionary.put(boxset.getPersistentId(), boxset);
        }

        vortexDB = new VortexDAO(this);
        collectionsDB = new CollectionDAO(this);
        latestReleaseDAO = new LatestReleaseDAO(this);
        // Runs after the loads, so the table check uses the already upgraded schema and always
        // sees the albums table.
        hasOldCastColumn = doesOldCastColumnExists();
        playlistsDAO = new PlaylistsDAO(this);
        upNextDAO = new UpNextDAO(this);
        Log.d("BIGFINISH_TAG", "Database is ready");
    }

    /**
     * Lazily creates the one shared helper with double-checked locking. The outer null check skips
     * the lock on every call after the first. The inner check stops two threads that both saw null
     * from building two helpers. The context passed on later calls is ignored.
     */
    public static DBHandler getInstance(Context context) {
        if (instance == null) {
            synchronized(DBHandler.class) {
                if (instance == null) {
                    // Only the application context is kept, so the long-lived singleton never
                    // holds on to an Activity passed in by a caller.
                    instance = new DBHandler(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Runs only when the database file is new. It builds the full current schema directly, and no
     * onUpgrade step runs afterwards, so each table here must match what the upgrade chain
     * produces for older installs.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // albums holds one row per boxset. bigfinish_id is the id the rest of the code uses, while
        // id is only the row key. status is 0 for cloud and 1 for device, and customer_id defaults
        // to -1, meaning no owner. The two date columns are declared text, but the code writes
        // Date.getTime() millisecond numbers into them.
        String CREATE_ALBUM_TABLE = "CREATE TABLE albums(" +
                "id integer PRIMARY KEY NOT NULL," +
                "bigfinish_id integer NOT NULL," +
                "title text NOT NULL," +
                "artist text NOT NULL," +
                "artwork_url text NOT NULL," +
                "artwork_url_large text NOT NULL," +
                "status integer NOT NULL DEFAULT(0)," +
                "download_id integer NOT NULL," +
                "download_is_format_audiobook integer NOT NULL DEFAULT(0)," +
                "download_filesize integer," +
                "purchase_date text NOT NULL," +
                "page_url text NOT NULL," +
                "blurb text NOT NULL," +
                "writer text NOT NULL," +
                "director text NOT NULL," +
                "cast_info text NOT NULL," +
                "release_date text NOT NULL," +
                "contributors text," +
                "customer_id integer NOT NULL DEFAULT(-1)" +
                ")";

        sqLiteDatabase.execSQL(CREATE_ALBUM_TABLE);

        // Same statement as the DATABASE_CREATE_TABLE_BOXSET_BONUS field, written out locally.
        String CREATE_BOXSET_BONUSES_TABLE = "CREATE TABLE " + TABLE_BOXSET_BONUS + ("(" +
                BOXSET_BONUS_COLUMN_ID + " integer PRIMARY KEY NOT NULL," +
                BOXSET_BONUS_COLUMN_BIGFINISH_ID + " integer NOT NULL," +
                BOXSET_BONUS_COLUMN_BOXSET_LINKED_ID + " integer NOT NULL," +
                BOXSET_BONUS_COLUMN_TITLE + " text NOT NULL," +
                BOXSET_BONUS_COLUMN_DESCRIPTION + " text NOT NULL," +
                BOXSET_BONUS_COLUMN_STATUS + " integer NOT NULL DEFAULT(0)" +
                ")");

        sqLiteDatabase.execSQL(CREATE_BOXSET_BONUSES_TABLE);

        // This local string hides the CREATE_BONUS_CONTENT_TABLE field of the same name. The text
        // is the same, so fresh installs get the two play-history columns without any ALTER.
        String CREATE_BONUS_CONTENT_TABLE = "CREATE TABLE " + TABLE_BOXSET_BONUS_CONTENT + ("(" +
                BOXSET_BONUS_CONTENT_COLUMN_ID + " integer PRIMARY KEY NOT NULL," +
                BOXSET_BONUS_CONTENT_COLUMN_BONUS_LINKED_ID + " integer NOT NULL," +
                BOXSET_BONUS_CONTENT_COLUMN_TITLE + " text NOT NULL," +
                BOXSET_BONUS_CONTENT_COLUMN_ARTIST + " text NOT NULL," +
                BOXSET_BONUS_CONTENT_COLUMN_DURATION + " double NOT NULL DEFAULT(0)," +
                BOXSET_BONUS_CONTENT_COLUMN_PATH + " text NOT NULL," +
                BOXSET_BONUS_CONTENT_COLUMN_BOOKMARK_TIME + " double NOT NULL DEFAULT(0)," +
                BOXSET_BONUS_CONTENT_COLUMN_TYPE + " integer NOT NULL," +
                BOXSET_BONUS_CONTENT_COLUMN_LAST_PLAY_DATE + " integer NOT NULL DEFAULT(0)," +
                BOXSET_BONUS_CONTENT_COLUMN_PLAY_COUNT + " integer NOT NULL DEFAULT(0), " +
                "FOREIGN KEY (" + BOXSET_BONUS_CONTENT_COLUMN_BONUS_LINKED_ID +") REFERENCES " + TABLE_BOXSET_BONUS + " (" + BOXSET_BONUS_COLUMN_BIGFINISH_ID + ") ON DELETE CASCADE" +
                ")");

        sqLiteDatabase.execSQL(CREATE_BONUS_CONTENT_TABLE);

        // ranges uses the remote id directly as its primary key; addRange inserts that id
        // explicitly.
        String CREATE_RANGE_TABLE = "CREATE TABLE ranges(" +
                "id integer PRIMARY KEY NOT NULL," +
                "name text NOT NULL" +
                ")";

        sqLiteDatabase.execSQL(CREATE_RANGE_TABLE);

        // The ON DELETE CASCADE clauses in these tables take effect only when SQLite foreign-key
        // enforcement is switched on for the connection. That is why deleteUnauthorizedBoxsets
        // deletes child rows itself.
        String CREATE_TRACK_TABLE = "CREATE TABLE " + TABLE_TRACKS + ("(" +
                TRACKS_COLUMN_ID + " integer PRIMARY KEY NOT NULL," +
                TRACKS_COLUMN_TITLE + " text NOT NULL," +
                TRACKS_COLUMN_ARTIST + " text NOT NULL," +
                TRACKS_COLUMN_DURATION + " integer NOT NULL," +
                TRACKS_COLUMN_ALBUMS_BIGFINISH_LINKED_ID + " integer NOT NULL," +
                TRACKS_COLUMN_PATH + " text NOT NULL," +
                TRACKS_COLUMN_BOOKMARK_TIME + " double NOT NULL DEFAULT(0)," +
                TRACKS_COLUMN_LAST_PLAY_DATE + " integer NOT NULL DEFAULT(0)," +
                TRACKS_COLUMN_PLAY_COUNT + " integer NOT NULL DEFAULT(0), " +
                "FOREIGN KEY (" + TRACKS_COLUMN_ALBUMS_BIGFINISH_LINKED_ID +") REFERENCES albums (bigfinish_id) ON DELETE CASCADE" +
                ")");

        sqLiteDatabase.execSQL(CREATE_TRACK_TABLE);

        // Join rows linking a boxset to its ranges. saveBoxsetRanges rewrites a boxset's whole set
        // on every sync, and loadRanges(Boxset, db) reads it back.
        String CREATE_ALBUM_RANGE_JOIN_TABLE = "CREATE TABLE album_ranges(" +
                "id integer PRIMARY KEY NOT NULL," +
                "albums_bigfinish_linked_id integer NOT NULL," +
                "ranges_linked_id integer NOT NULL, " +
                "FOREIGN KEY (albums_bigfinish_linked_id) REFERENCES albums (bigfinish_id) ON DELETE CASCADE, " +
                "FOREIGN KEY (ranges_linked_id) REFERENCES ranges (id)" +
                ")";

        sqLiteDatabase.execSQL(CREATE_ALBUM_RANGE_JOIN_TABLE);

        // The IF NOT EXISTS forms here match the version-10 and later upgrade steps word for word,
        // so running one of them twice does no harm.
        String CREATE_COLLECTION_TABLE = "CREATE TABLE IF NOT EXISTS collections(\n" +
                "id integer NOT NULL PRIMARY KEY,\n" +
                "title text NOT NULL,\n" +
                "welcome_text text NOT NULL,\n" +
                "image_url text NOT NULL,\n" +
                "group_title text NOT NULL,\n" +
                "sort_alpha text NOT NULL\n" +
                ");";

        sqLiteDatabase.execSQL(CREATE_COLLECTION_TABLE);

        // The composite primary key lets a boxset and collection pair appear only once.
        // saveBoxsetCollections deletes a boxset's pairs before it inserts new ones.
        String CREATE_BOXSET_COLLECTION_TABLE = "CREATE TABLE IF NOT EXISTS boxset_collections(\n" +
                "boxset_linked_id integer NOT NULL,\n" +
                "collections_linked_id integer NOT NULL,\n" +
                "PRIMARY KEY(boxset_linked_id,collections_linked_id),\n" +
                "CONSTRAINT fk_boxsets\n" +
                "FOREIGN KEY (boxset_linked_id)\n" +
                "REFERENCES albums(bigfinish_id)\n" +
                "ON DELETE CASCADE,\n" +
                "CONSTRAINT fk_collections\n" +
                "FOREIGN KEY (collections_linked_id)\n" +
                "REFERENCES collections(id)\n" +
                "ON DELETE CASCADE\n" +
                ");";

        sqLiteDatabase.execSQL(CREATE_BOXSET_COLLECTION_TABLE);

        // vortexes rows are read and written only through VortexDAO.
        String CREATE_VORTEX_TABLE = "CREATE TABLE IF NOT EXISTS vortexes(\n" +
                "id integer NOT NULL PRIMARY KEY,\n" +
                "title text    NOT NULL,\n" +
                "date text    NOT NULL,\n" +
                "image_url text    NOT NULL,\n" +
                "blurb text    NOT NULL,\n" +
                "status integer NOT NULL DEFAULT(0),\n" +
                "download_url text    NOT NULL,\n" +
                "download_filesize integer NOT NULL DEFAULT(0),\n" +
                "path text    NOT NULL DEFAULT ''\n" +
                ");";

        sqLiteDatabase.execSQL(CREATE_VORTEX_TABLE);

        // Created with the contributors column already in place; the version-15 step checks
        // oldVersion to avoid adding it a second time.
        String CREATE_LATEST_RELEASE_TABLE = "CREATE TABLE latest_releases(" +
                "id integer PRIMARY KEY NOT NULL," +
                "name text NOT NULL," +
                "sort_alpha text NOT NULL," +
                "artwork_url_medium text NOT NULL," +
                "artwork_url_large text NOT NULL," +
                "label text NOT NULL," +
                "blurb text NOT NULL," +
                "writer text NOT NULL," +
                "starring text NOT NULL," +
                "cast_info text NOT NULL," +
                "director text NOT NULL," +
                "release_date text NOT NULL," +
                "contributors text" +
                ")";

        sqLiteDatabase.execSQL(CREATE_LATEST_RELEASE_TABLE);

        // Join table for latest releases and ranges, used through LatestReleaseDAO.
        String CREATE_LATEST_RELEASE_RANGE_JOIN_TABLE = "CREATE TABLE IF NOT EXISTS latest_releases_ranges(\n" +
                "latest_release_linked_id integer NOT NULL,\n" +
                "range_linked_id integer NOT NULL,\n" +
                "PRIMARY KEY(latest_release_linked_id,range_linked_id),\n" +
                "CONSTRAINT fk_boxsets\n" +
                "FOREIGN KEY (latest_release_linked_id)\n" +
                "REFERENCES latest_releases(id)\n" +
                "ON DELETE CASCADE,\n" +
                "CONSTRAINT fk_collections\n" +
                "FOREIGN KEY (range_linked_id)\n" +
                "REFERENCES ranges(bigfinish_id)\n" +
                "ON DELETE CASCADE\n" +
                ");";

        sqLiteDatabase.execSQL(CREATE_LATEST_RELEASE_RANGE_JOIN_TABLE);

        // Playlist and up-next tables, used only through PlaylistsDAO and UpNextDAO. Their items
        // point at content by a media_id text rather than by a foreign key.
        String CREATE_PLAYLISTS_TABLE = "CREATE TABLE IF NOT EXISTS playlists(\n" +
                "id integer NOT NULL PRIMARY KEY,\n" +
                "name text NOT NULL,\n" +
                "sort_order integer\n" +
                ");";

        sqLiteDatabase.execSQL(CREATE_PLAYLISTS_TABLE);

        String CREATE_PLAYLISTS_ITEMS_TABLE = "CREATE TABLE IF NOT EXISTS playlist_items(\n" +
                "id integer NOT NULL PRIMARY KEY,\n" +
                "playlist_linked_id integer NOT NULL,\n" +
                "media_id text NOT NULL,\n" +
                "sort_order integer,\n" +
                "FOREIGN KEY (playlist_linked_id)\n" +
                "REFERENCES playlists(id)\n" +
                "ON DELETE CASCADE\n" +
                ");";

        sqLiteDatabase.execSQL(CREATE_PLAYLISTS_ITEMS_TABLE);

        String CREATE_UP_NEXT_TABLE = "CREATE TABLE IF NOT EXISTS up_next(\n" +
                "id integer NOT NULL PRIMARY KEY,\n" +
                "media_id text NOT NULL,\n" +
                "sort_order integer);";

        sqLiteDatabase.execSQL(CREATE_UP_NEXT_TABLE);
    }

    /**
     * Static shortcut that goes through getInstance, so the first call from anywhere builds the
     * helper and loads all data.
     */
    public static LatestReleaseDAO getLatestReleasesDAO(Context context) {
        return getInstance(context).getLatestReleaseDAO();
    }

    public LatestReleaseDAO getLatestReleaseDAO() {
        return latestReleaseDAO;
    }

    public static PlaylistsDAO getPlaylistsDAO(Context context) {
        return getInstance(context).getPlaylistsDAO();
    }

    public PlaylistsDAO getPlaylistsDAO() {
        return playlistsDAO;
    }

    public static UpNextDAO getUpNextDAO(Context context) {
        return getInstance(context).getUpNextDAO();
    }

    public UpNextDAO getUpNextDAO() {
        return upNextDAO;
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction, so if a statement throws, the whole upgrade
     * rolls back and the stored version stays the same. The blocks run from top to bottom, and
     * each runs when oldVersion is below its number. For example, an install at version 11 runs
     * the < 12, < 13, < 14 and < 15 blocks, in that order.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Adds the two URL columns to albums for installs created at version 1.
        if (oldVersion < 2) {
            db.execSQL(DATABASE_ALTER_V1_ALBUMS_1);
            db.execSQL(DATABASE_ALTER_V1_ALBUMS_2);
        }

        // Adds blurb, writer, director and the old cast column in one step.
        if (oldVersion < 3) {
            db.execSQL(DATABASE_ALTER_V2_ALBUMS_1);
            db.execSQL(DATABASE_ALTER_V2_ALBUMS_2);
            db.execSQL(DATABASE_ALTER_V2_ALBUMS_3);
            db.execSQL(DATABASE_ALTER_V2_ALBUMS_4);
        }

        // The bonus table must come first, because the content table created next declares a
        // foreign key to it.
        if (oldVersion < 4) {
            db.execSQL(DATABASE_CREATE_TABLE_BOXSET_BONUS);
        }

        // Uses the version-4 shape; the < 7 and < 8 steps later add the two play-history columns
        // to it.
        if (oldVersion < 4) {
            db.execSQL(DATABASE_CREATE_TABLE_BOXSET_BONUS_CONTENT);
        }

        // Adds cast_info; the older cast column stays in place beside it.
        if (oldVersion < 6) {
            db.execSQL(DATABASE_ALTER_FIX_INVALID_COLUMN_CAST);
        }

        // A plain CREATE TABLE fails when the table already exists, so the table is created only
        // if no earlier step made it. This ensures the ALTER statements that follow have a table
        // to change.
        if (oldVersion < 7) {
            if (!doesTableExist(TABLE_BOXSET_BONUS_CONTENT, db)) {
                db.execSQL(DATABASE_CREATE_TABLE_BOXSET_BONUS_CONTENT);
            }

            db.execSQL(DATABASE_ADD_LAST_PLAYED_COLUMNS_1);
            db.execSQL(DATABASE_ADD_LAST_PLAYED_COLUMNS_2);
        }

        // Same existence guard as the version-7 step, followed by the play-count columns for both
        // tables.
        if (oldVersion < 8) {
            if (!doesTableExist(TABLE_BOXSET_BONUS_CONTENT, db)) {
                db.execSQL(DATABASE_CREATE_TABLE_BOXSET_BONUS_CONTENT);
            }

            db.execSQL(DATABASE_ADD_PLAY_COUNT_COLUMNS_1);
            db.execSQL(DATABASE_ADD_PLAY_COUNT_COLUMNS_2);
        }

        // Rebuilds boxset_bonus_content when doesColumnExist matches one of the two names built
        // here. The table is renamed aside and recreated from the full schema, the eight base
        // columns are copied across, and the old copy is dropped. In the copied rows,
        // last_play_date and play_count fall back to their defaults of 0.
        if (oldVersion < 9) {
            if (doesColumnExist(db, TABLE_BOXSET_BONUS_CONTENT, BOXSET_BONUS_CONTENT_COLUMN_LAST_PLAY_DATE + "integer") || doesColumnExist(db, TABLE_BOXSET_BONUS_CONTENT, BOXSET_BONUS_CONTENT_COLUMN_PLAY_COUNT + "integer")) {
                // The rename keeps the old rows readable under a temporary name while the new
                // table takes the original name.
                db.execSQL("ALTER TABLE " + TABLE_BOXSET_BONUS_CONTENT + " RENAME TO " + TABLE_BOXSET_BONUS_CONTENT + "_orig");
                // Uses the field CREATE_BONUS_CONTENT_TABLE; onUpgrade has no local string that
                // hides it.
                db.execSQL(CREATE_BONUS_CONTENT_TABLE);
                // Only the columns listed on both sides are copied, and in the same order. Columns
                // left out take the new table's defaults.
                db.execSQL("INSERT INTO " + TABLE_BOXSET_BONUS_CONTENT + "(" +
                        BOXSET_BONUS_CONTENT_COLUMN_ID + ", " +
                        BOXSET_BONUS_CONTENT_COLUMN_BONUS_LINKED_ID + ", " +
                        BOXSET_BONUS_CONTENT_COLUMN_TITLE + ", " +
                        BOXSET_BONUS_CONTENT_COLUMN_ARTIST + ", " +
                        BOXSET_BONUS_CONTENT_COLUMN_DURATION + ", " +
                        BOXSET_BONUS_CONTENT_COLUMN_PATH + ", " +
                        BOXSET_BONUS_CONTENT_COLUMN_BOOKMARK_TIME + ", " +
                        BOXSET_BONUS_CONTENT_COLUMN_TYPE + ") " +
                        "SELECT " + BOXSET_BONUS_CONTENT_COLUMN_ID + ", " +
                        BOXSET_BONUS_CONTENT_COLUMN_BONUS_LINKED_ID + ", " +
                        BOXSET_BONUS_CONTENT_COLUMN_TITLE + ", " +
                        BOXSET_BONUS_CONTENT_COLUMN_ARTIST + ", " +
                        BOXSET_BONUS_CONTENT_COLUMN_DURATION + ", " +
                        BOXSET_BONUS_CONTENT_COLUMN_PATH + ", " +
                        BOXSET_BONUS_CONTENT_COLUMN_BOOKMARK_TIME + ", " +
                        BOXSET_BONUS_CONTENT_COLUMN_TYPE + " FROM " + TABLE_BOXSET_BONUS_CONTENT + "_orig;");
                // Dropping the renamed copy last means a failure during the copy rolls back with
                // the upgrade transaction and no rows are lost.
                db.execSQL("DROP TABLE " + TABLE_BOXSET_BONUS_CONTENT + "_orig");
            }
        }

        // Adds collections, boxset_collections and vortexes. The IF NOT EXISTS clauses let this
        // step run even where those tables already exist.
        if (oldVersion < 10) {
            String CREATE_COLLECTION_TABLE = "CREATE TABLE IF NOT EXISTS collections(\n" +
                    "id integer NOT NULL PRIMARY KEY,\n" +
                    "title text NOT NULL,\n" +
                    "welcome_text text NOT NULL,\n" +
                    "image_url text NOT NULL,\n" +
                    "group_title text NOT NULL,\n" +
                    "sort_alpha text NOT NULL\n" +
                    ");";

            db.execSQL(CREATE_COLLECTION_TABLE);

            String CREATE_BOXSET_COLLECTION_TABLE = "CREATE TABLE IF NOT EXISTS boxset_collections(\n" +
                    "boxset_linked_id integer NOT NULL,\n" +
                    "collections_linked_id integer NOT NULL,\n" +
                    "PRIMARY KEY(boxset_linked_id,collections_linked_id),\n" +
                    "CONSTRAINT fk_boxsets\n" +
                    "FOREIGN KEY (boxset_linked_id)\n" +
                    "REFERENCES albums(bigfinish_id)\n" +
                    "ON DELETE CASCADE,\n" +
                    "CONSTRAINT fk_collections\n" +
                    "FOREIGN KEY (collections_linked_id)\n" +
                    "REFERENCES collections(id)\n" +
                    "ON DELETE CASCADE\n" +
                    ");";

            db.execSQL(CREATE_BOXSET_COLLECTION_TABLE);

            String CREATE_VORTEX_TABLE = "CREATE TABLE IF NOT EXISTS vortexes(\n" +
                    "id integer NOT NULL PRIMARY KEY,\n" +
                    "title text    NOT NULL,\n" +
                    "date text    NOT NULL,\n" +
                    "image_url text    NOT NULL,\n" +
                    "blurb text    NOT NULL,\n" +
                    "status integer NOT NULL DEFAULT(0),\n" +
                    "download_url text    NOT NULL,\n" +
                    "download_filesize integer NOT NULL DEFAULT(0),\n" +
                    "path text    NOT NULL DEFAULT ''\n" +
                    ");";

            db.execSQL(CREATE_VORTEX_TABLE);
        }
        // The new column defaults to -1, so every boxset saved before version 11 starts with no
        // owner.
        if (oldVersion < 11) {
            db.execSQL(DATABASE_ADD_CUSTOMER_ID_TO_BOXSETS);
        }
        // latest_releases is created with contributors, which is why the version-15 step only
        // alters it for installs already at version 12 or later.
        if (oldVersion < 12) {
            String CREATE_LATEST_RELEASE_TABLE = "CREATE TABLE latest_releases(" +
                    "id integer PRIMARY KEY NOT NULL," +
                    "name text NOT NULL," +
                    "sort_alpha text NOT NULL," +
                    "artwork_url_medium text NOT NULL," +
                    "artwork_url_large text NOT NULL," +
                    "label text NOT NULL," +
                    "blurb text NOT NULL," +
                    "writer text NOT NULL," +
                    "starring text NOT NULL," +
                    "cast_info text NOT NULL," +
                    "director text NOT NULL," +
                    "release_date text NOT NULL," +
                    "contributors text" +
                    ")";

            db.execSQL(CREATE_LATEST_RELEASE_TABLE);

            String CREATE_LATEST_RELEASE_RANGE_JOIN_TABLE = "CREATE TABLE IF NOT EXISTS latest_releases_ranges(\n" +
                    "latest_release_linked_id integer NOT NULL,\n" +
                    "range_linked_id integer NOT NULL,\n" +
                    "PRIMARY KEY(latest_release_linked_id,range_linked_id),\n" +
                    "CONSTRAINT fk_boxsets\n" +
                    "FOREIGN KEY (latest_release_linked_id)\n" +
                    "REFERENCES latest_releases(id)\n" +
                    "ON DELETE CASCADE,\n" +
                    "CONSTRAINT fk_collections\n" +
                    "FOREIGN KEY (range_linked_id)\n" +
                    "REFERENCES ranges(bigfinish_id)\n" +
                    "ON DELETE CASCADE\n" +
                    ");";

            db.execSQL(CREATE_LATEST_RELEASE_RANGE_JOIN_TABLE);
        }
        // Playlists and their items; deleting a playlist row cascades to its items only when
        // foreign keys are enabled.
        if (oldVersion < 13) {
            String CREATE_PLAYLISTS_TABLE = "CREATE TABLE IF NOT EXISTS playlists(\n" +
                    "id integer NOT NULL PRIMARY KEY,\n" +
                    "name text NOT NULL,\n" +
                    "sort_order integer\n" +
                    ");";

            db.execSQL(CREATE_PLAYLISTS_TABLE);

            String CREATE_PLAYLISTS_ITEMS_TABLE = "CREATE TABLE IF NOT EXISTS playlist_items(\n" +
                    "id integer NOT NULL PRIMARY KEY,\n" +
                    "playlist_linked_id integer NOT NULL,\n" +
                    "media_id text NOT NULL,\n" +
                    "sort_order integer,\n" +
                    "FOREIGN KEY (playlist_linked_id)\n" +
                    "REFERENCES playlists(id)\n" +
                    "ON DELETE CASCADE\n" +
                    ");";

            db.execSQL(CREATE_PLAYLISTS_ITEMS_TABLE);
        }
        // Up-next queue table, ordered by its sort_order column.
        if (oldVersion < 14) {
            String CREATE_UP_NEXT_TABLE = "CREATE TABLE IF NOT EXISTS up_next(\n" +
                    "id integer NOT NULL PRIMARY KEY,\n" +
                    "media_id text NOT NULL,\n" +
                    "sort_order integer);";

            db.execSQL(CREATE_UP_NEXT_TABLE);
        }
        // For example, an install at version 14 runs both ALTERs here. An install at version 10
        // creates latest_releases with contributors in the version-12 step and then alters only
        // albums here.
        if (oldVersion < 15) {
            // The version-12 step already creates latest_releases with contributors.
            if (oldVersion >= 12) {
                db.execSQL(DATABASE_ADD_CONTRIBUTORS_TO_LATEST_RELEASES);
            }
            // No earlier step or creation path adds contributors to albums, so this runs for every
            // install upgrading from below version 15.
            db.execSQL(DATABASE_ADD_CONTRIBUTORS_TO_BOXSETS);
        }
    }

    // Ranges
    private Set<Range> loadRanges() {
        // Reads every range row into a new set. This is the constructor's first database access,
        // so getReadableDatabase here is what triggers onCreate or onUpgrade.
        Set<Range> result = new HashSet<>();
        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT * FROM ranges";

        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            // moveToFirst returns false on an empty table, so a fresh install yields an empty set
            // and the loop body never runs.
            if (cursor.moveToFirst()) {
                do {
                    int persistentId = cursor.getInt(cursor.getColumnIndex("id"));
                    String title = cursor.getString(cursor.getColumnIndex("name"));

                    Range range = new Range(persistentId, title);

                    result.add(range);
                } while (cursor.moveToNext());
            }

            // Closed after the loop, so the cursor's window is released before the next query.
            cursor.close();
        }

        return result;
    }

    /**
     * Merges a remote range list. A known id gets its name updated in both the table and the
     * existing Range object, while an unknown id is inserted and added to the map. Ranges missing
     * from the list are never removed.
     */
    public void syncRanges(List<Range> ranges) {
        CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "Syncing Ranges");
        for (Range range : ranges) {
            // The map lookup decides between update and insert without a database query.
            Range existingRange = mRangeDictionary.get(range.getPersistentId());
            if (existingRange != null) {
                // The row is updated first and then the shared object is changed in place, so
                // screens holding that Range see the new name without reloading.
                updateRange(range);
                existingRange.setName(range.getName());
            } else {
                // The new object is stored in the map even when the insert fails, because
                // SQLiteDatabase.insert reports failure by returning -1 rather than throwing.
                addRange(range);
                mRangeDictionary.put(range.getPersistentId(), range);
            }
        }
    }

    /**
     * Rewrites only the name of the row whose id matches the range's persistent id.
     */
    private void updateRange(Range range) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", range.getName());

        db.update("ranges", values, "id = ?", new String[]{String.valueOf(range.getPersistentId())});
    }

    /**
     * Inserts with the remote id as the primary key, so ranges.id and the map keys stay the same
     * number.
     */
    private void addRange(Range range) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("name", range.getName());
        values.put("id", range.getPersistentId());

        db.insert("ranges", null, values);
    }

    //Collection
    public void syncCollections(Collection<com.vallavex.big_finish.model.Collection> collections) {
        // Delegates to CollectionDAO; the collection ids of each boxset are saved separately by
        // saveBoxsetCollections during syncBoxsets.
        collectionsDB.syncCollections(collections);
    }

    public List<com.vallavex.big_finish.model.Collection> getCollections() {
        return collectionsDB.getCollections();
    }

    public List<String> getCollectionGroupTitles() {
        // Delegates to CollectionDAO.getCollectionGroupsForDeviceBoxsets.
        return collectionsDB.getCollectionGroupsForDeviceBoxsets();
    }

    public List<com.vallavex.big_finish.model.Collection> getCollections(String groupTitle) {
        return collectionsDB.getCollections(groupTitle);
    }

    public com.vallavex.big_finish.model.Collection getCollection(int collectionId) {
        return collectionsDB.getCollection(collectionId);
    }

    public List<com.vallavex.big_finish.model.Collection> getBoxsetCollections() {
        return collectionsDB.getBoxsetCollections();
    }

    // Boxsets
    private Set<Boxset> loadBoxsets() {
        // Builds one Boxset per albums row. For each row it runs four more queries on the same
        // handle: tracks, bonuses with their content, range ids and collection ids. It then queues
        // chapter parsing on a background thread and returns the set before any chapters have been
        // read.
        Set<Boxset> result = new HashSet<>();

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT * FROM albums";

        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // The boxset's persistent id comes from bigfinish_id, not from the id row key;
                    // every map and link in this class uses that value.
                    int persistentId = cursor.getInt(cursor.getColumnIndex("bigfinish_id"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));

                    Boxset boxset = new Boxset(persistentId, title);

                    // The artist column fills the cast list; updateBoxset and addBoxset write
                    // getCastList back into artist, so the pairing holds both ways.
                    String artist = cursor.getString(cursor.getColumnIndex("artist"));
                    boxset.setCastList(artist);

                    String blurb = cursor.getString(cursor.getColumnIndex("blurb"));
                    boxset.setBlurb(blurb);

                    String writer = cursor.getString(cursor.getColumnIndex("writer"));
                    boxset.setWriter(writer);

                    String director = cursor.getString(cursor.getColumnIndex("director"));
                    boxset.setDirector(director);

                    String cast = cursor.getString(cursor.getColumnIndex("cast_info"));
                    boxset.setCast(cast);

                    // download_id is declared as an integer column but read as a string, because
                    // the Boxset setter takes a string.
                    String downloadId = cursor.getString(cursor.getColumnIndex("download_id"));
                    boxset.setDownloadId(downloadId);

                    String artworkUrlMedium = cursor.getString(cursor.getColumnIndex("artwork_url"));
                    boxset.setArtworkUrlMedium(artworkUrlMedium);

                    String artworkUrlLarge = cursor.getString(cursor.getColumnIndex("artwork_url_large"));
                    boxset.setArtworkUrlLarge(artworkUrlLarge);

                    String pageUrl = cursor.getString(cursor.getColumnIndex("page_url"));
                    boxset.setPageUrl(pageUrl);

                    // Only the stored value 1 counts as true; any other number loads as false.
                    boolean isDownloadFormatAudioBook = cursor.getInt(cursor.getColumnIndex("download_is_format_audiobook")) == 1;
                    boxset.setIsAvailableAsM4b(isDownloadFormatAudioBook);


                    int downloadFileSize = cursor.getInt(cursor.getColumnIndex("download_filesize"));
                    boxset.setDownloadFileSize(downloadFileSize);

                    // addBoxset and updateBoxset write both dates as Date.getTime() milliseconds,
                    // and getLong reads them back here.
                    Date releaseDate = new Date(cursor.getLong(cursor.getColumnIndex("release_date")));
                    boxset.setReleaseDate(releaseDate);

                    Date purchaseDate = new Date(cursor.getLong(cursor.getColumnIndex("purchase_date")));
                    boxset.setPurchaseDate(purchaseDate);

                    // status is 0 after moveBoxsetToCloudList or a fresh insert, and 1 after
                    // moveBoxsetToDeviceList.
                    boxset.setType(DownloadableContent.Type.Companion.fromInteger(cursor.getInt(cursor.getColumnIndex("status"))));

                    // contributors is null for rows saved before version 15 and is skipped. Text
                    // that fails to parse, or any other exception while reading it, leaves the
                    // boxset's contributors as they were built.
                    try {
                        String contributors = cursor.getString(cursor.getColumnIndex("contributors"));

                        if (contributors != null) {
                            List<Contributor> contributorList = adapter.fromJson(contributors);

                            if (contributorList != null) {
                                boxset.setContributors(contributorList);
                            }
                        }
                    } catch (Exception e) {
                        // unreadable contributors are ignored
                    }

                    // loadTracks also puts each track into mTrackDictionary, so the global track
                    // map is complete once this loop ends.
                    boxset.setTracks(loadTracks(boxset, db));

                    // loadBonuses fills mBonusDictionary and, through loadBonusContent,
                    // mBonusContentDictionary.
                    boxset.setBonusItems(loadBonuses(boxset, db));

                    // These id sets are what getRangesForDeviceAlbums, rangeHasBoxset and
                    // getBoxsets(Range, Type) test against.
                    Set<Integer> rangeIds = loadRanges(boxset, db);
                    boxset.setRangeIds(rangeIds);
                    Set<Integer> collectionIds = loadCollections(boxset, db);
                    boxset.setCollectionIds(collectionIds);

                    result.add(boxset);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        // Chapter parsing reads each track file, so it runs on a background thread through
        // AsyncTask.execute. The caller gets the set right away, and listeners learn about each
        // track's chapters through LoadedTrackChaptersEvent.
        AsyncTask.execute(() -> {
            // One reader is created for the whole pass and reused for every track of every boxset.
            ChapterReader chapterReader = ChapterReaderFactory.create();
            Iterator<Boxset> boxsetIterator = result.iterator();
            CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "initializing chapters");
            while (boxsetIterator.hasNext()) {
                Boxset boxset = boxsetIterator.next();

                for (Track track : boxset.getTracks()) {
                    // A failure on one track is logged and the loop moves on, so one bad file does
                    // not stop chapters loading for the rest.
                    try {

                        track.loadChapters(chapterReader);
                        EventBus.getDefault().post(new LoadedTrackChaptersEvent(track));
                    } catch (Exception e) {
                        CrashlyticsAdapter.logException(e);
                    }
                }
            }
        });

        return result;
    }

    //Vortex

    public void syncVortexes(Collection<Vortex> vortexes) {
        // The vortex methods are thin wrappers around VortexDAO, which owns the vortexes table.
        vortexDB.syncVortexes(vortexes);
    }

    public Set<Vortex> getVortexIssues() {
        return vortexDB.getVortexIssues();
    }

    public Vortex getVortexIssue(int id) {
        return vortexDB.getVortexIssue(id);
    }

    public void setVortexFile(File file, Vortex vortex) {
        vortexDB.setVortexFile(file, vortex);
    }

    public void moveVortexToDeviceList(Vortex vortex, boolean postChange) {
        vortexDB.moveVortexToDeviceList(vortex, postChange);
    }

    public void moveVortexToCloudList(Vortex vortex, boolean postChange) {
        vortexDB.moveVortexToCloudList(vortex, postChange);
    }

    public void deleteVortexFromDevice(Vortex vortex) {
        vortexDB.deleteVortexFromDevice(vortex);
    }

    // this is a utility query method used by loadBoxsets
    private ArrayList<Track> loadTracks(Boxset boxset, SQLiteDatabase db) {
        // Returns the tracks of one boxset sorted by the path string. The order is lexical: for
        // example, .../track10.mp3 comes before .../track2.mp3. setTracks later compares
        // downloaded files with this list position by position.
        ArrayList<Track> tracks = new ArrayList<>();
        String query = "SELECT * FROM " + TABLE_TRACKS + " WHERE " + TRACKS_COLUMN_ALBUMS_BIGFINISH_LINKED_ID + " = " + boxset.getPersistentId() + " ORDER BY path";

        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex(TRACKS_COLUMN_ID));
                    // Paths are stored as plain absolute file paths; Uri.parse of such a path
                    // gives a Uri whose getPath returns the same path, which
                    // deleteBoxsetFromDevice relies on.
                    Uri fileUri = Uri.parse(cursor.getString(cursor.getColumnIndex(TRACKS_COLUMN_PATH)));
                    Track track = new Track(id, boxset.getPersistentId(), fileUri);

                    CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "initializing track at path = " + track.getFileUri().getPath());
                    track.setTitle(cursor.getString(cursor.getColumnIndex(TRACKS_COLUMN_TITLE)));
                    track.setBoxsetTitle(boxset.getTitle());
                    track.setArtist(cursor.getString(cursor.getColumnIndex(TRACKS_COLUMN_ARTIST)));
                    track.setDuration(cursor.getInt(cursor.getColumnIndex(TRACKS_COLUMN_DURATION)));
                    // The double column is read with getInt, so any fraction in the stored value
                    // is dropped.
                    track.setBookmarkTime(cursor.getInt(cursor.getColumnIndex(TRACKS_COLUMN_BOOKMARK_TIME)));
                    // A stored 0 becomes new Date(0), which getRecentlyPlayed filters out as never
                    // played.
                    track.setLastPlayed(new Date(cursor.getLong(cursor.getColumnIndex(TRACKS_COLUMN_LAST_PLAY_DATE))));
                    track.setPlayCount(cursor.getInt(cursor.getColumnIndex(TRACKS_COLUMN_PLAY_COUNT)));

                    tracks.add(track);
                    // Stored in the map under the row id, the same id that getTrack and the save
                    // methods use.
                    mTrackDictionary.put(track.getPersistentId(), track);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return tracks;
    }

    // this is a utility query method used by loadBonuses
    private ArrayList<BonusContent> loadBonusContent(Bonus bonus, SQLiteDatabase db) {
        // Loads the files of one bonus sorted by path, in the same way and for the same
        // position-by-position comparison as loadTracks.
        ArrayList<BonusContent> contentArray = new ArrayList<>();
        String query = "SELECT * FROM " + TABLE_BOXSET_BONUS_CONTENT + " WHERE " + BOXSET_BONUS_CONTENT_COLUMN_BONUS_LINKED_ID + " = " + bonus.getPersistentId() + " ORDER BY path";

        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex(BOXSET_BONUS_CONTENT_COLUMN_ID));
                    Uri fileUri = Uri.parse(cursor.getString(cursor.getColumnIndex(BOXSET_BONUS_CONTENT_COLUMN_PATH)));
                    BonusContent content = new BonusContent(id, bonus.getPersistentId(), fileUri);

                    CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "initializing bonus track at path = " + content.getFileUri().getPath());

                    content.setTitle(cursor.getString(cursor.getColumnIndex(BOXSET_BONUS_CONTENT_COLUMN_TITLE)));
                    content.setArtist(cursor.getString(cursor.getColumnIndex(BOXSET_BONUS_CONTENT_COLUMN_ARTIST)));
                    content.setDuration(cursor.getInt(cursor.getColumnIndex(BOXSET_BONUS_CONTENT_COLUMN_DURATION)));
                    content.setBookmarkTime(cursor.getInt(cursor.getColumnIndex(BOXSET_BONUS_CONTENT_COLUMN_BOOKMARK_TIME)));
                    content.setLastPlayed(new Date(cursor.getLong(cursor.getColumnIndex(BOXSET_BONUS_CONTENT_COLUMN_LAST_PLAY_DATE))));
                    content.setPlayCount(cursor.getInt(cursor.getColumnIndex(BOXSET_BONUS_CONTENT_COLUMN_PLAY_COUNT)));
                    // The stored number is used as an index into the enum's values array.
                    content.setType(BonusContent.BonusContentType.values()[cursor.getInt(cursor.getColumnIndex(BOXSET_BONUS_CONTENT_COLUMN_TYPE))]);

                    contentArray.add(content);
                    // Every content type enters the map, including PDF and IMAGE; callers that
                    // want only playable files filter by type.
                    mBonusContentDictionary.put(content.getPersistentId(), content);

                    CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "Loaded Bonus Content : " + content.getTitle());
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return contentArray;
    }

    // this is a utility query method used by loadBoxsets
    private Set<Integer> loadRanges(Boxset boxset, SQLiteDatabase db) {
        // Returns the range ids linked to one boxset; a boxset with no join rows gets an empty
        // set.
        Set<Integer> rangeIds = new HashSet<>();

        String query = "SELECT * FROM album_ranges WHERE albums_bigfinish_linked_id = " + boxset.getPersistentId();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int rangeId = cursor.getInt(cursor.getColumnIndex("ranges_linked_id"));
                    rangeIds.add(rangeId);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return rangeIds;
    }

    /**
     * Only collections_linked_id is selected, so getInt(0) reads it directly without a column
     * lookup.
     */
    private Set<Integer> loadCollections(Boxset boxset, SQLiteDatabase db) {
        Set<Integer> collectionIds = new HashSet<>();

        String query = "SELECT collections_linked_id FROM boxset_collections WHERE boxset_linked_id = " + boxset.getPersistentId();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int collectionId = cursor.getInt(0);
                    collectionIds.add(collectionId);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return collectionIds;
    }

    /**
     * Builds each bonus from its row, keyed by the bonus bigfinish_id. Its content is loaded right
     * away with the same handle, and each bonus is also added to mBonusDictionary.
     */
    private ArrayList<Bonus> loadBonuses(Boxset boxset, SQLiteDatabase db) {
        ArrayList<Bonus> bonuses = new ArrayList<>();

        String query = "SELECT * FROM " + TABLE_BOXSET_BONUS + " WHERE " + BOXSET_BONUS_COLUMN_BOXSET_LINKED_ID + " = " + boxset.getPersistentId();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int bonusId = cursor.getInt(cursor.getColumnIndex(BOXSET_BONUS_COLUMN_BIGFINISH_ID));
                    String title = cursor.getString(cursor.getColumnIndex(BOXSET_BONUS_COLUMN_TITLE));
                    Bonus bonus = new Bonus(bonusId, title, boxset.getPersistentId());
                    bonus.setDescription(cursor.getString(cursor.getColumnIndex(BOXSET_BONUS_COLUMN_DESCRIPTION)));
                    // status 0 or 1 as written by moveBonusToCloudList and moveBonusToDeviceList.
                    bonus.setType(DownloadableContent.Type.Companion.fromInteger(cursor.getInt(cursor.getColumnIndex(BOXSET_BONUS_COLUMN_STATUS))));
                    bonus.setContent(loadBonusContent(bonus, db));
                    bonuses.add(bonus);
                    mBonusDictionary.put(bonus.getPersistentId(), bonus);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return bonuses;
    }

    /**
     * Returns a new set made of every known track plus only the AUDIO bonus content. PDF and image
     * bonus files are left out, so they never reach a player.
     */
    public Set<PlayableContent> getPlayableContent() {
        Set<PlayableContent> playables = new HashSet<>(mTrackDictionary.values());

        for (BonusContent bonusContent : mBonusContentDictionary.values()) {
            if (bonusContent.getType() == BonusContent.BonusContentType.AUDIO) {
                playables.add(bonusContent);
            }
        }

        return playables;
    }

    /**
     * Returns a copy of the map's values, so later sync additions or removals do not change the
     * returned set, though the Boxset objects in it are shared.
     */
    public Set<Boxset> getBoxsets() {
        return new HashSet<>(mBoxsetDictionary.values());
    }

    /**
     * Counts cloud rows in the table, not in memory. COUNT(*) always returns one row, so -1 comes
     * back only if the cursor is null.
     */
    public int getCloudBoxsetCount() {
        int result = -1;
        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT COUNT(*) FROM albums WHERE status = 0";

        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            // moveFirst always succeeds on a COUNT query, so getInt(0) is read without a check.
            cursor.moveToFirst();
            result = cursor.getInt(0);
            cursor.close();
        }

        return result;
    }

    /**
     * Counts device boxsets that have an owner, leaving out rows with customer_id -1 and rows with
     * the fixed id 107876 that getDemoDeviceCount counts.
     */
    public int getNonDemoDeviceCount() {
        int result = -1;
        SQLiteDatabase db = this.getWritableDatabase();

        String query = "SELECT COUNT(*) FROM albums WHERE status = 1 AND customer_id != 107876 AND customer_id != -1";

        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            cursor.moveToFirst();
            result = cursor.getInt(0);
            cursor.close();
        }

        return result;
    }

    /**
     * Counts device rows whose customer_id equals 107876. deleteUnauthorizedBoxsets leaves those
     * rows in place on an account change.
     */
    public int getDemoDeviceCount() {
        int result = -1;
        SQLiteDatabase db = this.getWritableDatabase();

        String query = "SELECT COUNT(*) FROM albums WHERE status = 1 AND customer_id == 107876";

        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            cursor.moveToFirst();
            result = cursor.getInt(0);
            cursor.close();
        }

        return result;
    }

    /**
     * Merges tracks and AUDIO bonus content that have a non-zero last-play time, newest first. For
     * example, track A played at 1000 ms, bonus B at 3000 ms, and track C at 0 give [B, A].
     */
    public List<PlayableContent> getRecentlyPlayed() {
        // Copied into a new list so the iterator can remove entries without touching the
        // dictionary.
        List<Track> recentlyPlayedTracks = new ArrayList<Track>(mTrackDictionary.values());
        // filter out all tracks where the lastPlayed is set to the default value
        Iterator<Track> trackIterator = recentlyPlayedTracks.iterator();

        while (trackIterator.hasNext()) {
            Track track = trackIterator.next();

            if (track.getLastPlayed().getTime() == 0) {
                trackIterator.remove();
            }
        }

        List<BonusContent> recentlyPlayedBonusContent = new ArrayList<BonusContent>(mBonusContentDictionary.values());
        // filter out all non-audio bonus content and bonus tracks where the lastPlayed is set to the default value
        Iterator<BonusContent> bonusContentIterator = recentlyPlayedBonusContent.iterator();

        while (bonusContentIterator.hasNext()) {
            BonusContent bonusContent = bonusContentIterator.next();

            // Non-audio bonus files are dropped whatever their date, because only audio can have
            // been played.
            if (bonusContent.getType() == BonusContent.BonusContentType.AUDIO) {
                if (bonusContent.getLastPlayed().getTime() == 0) {
                    bonusContentIterator.remove();
                }
            } else {
                bonusContentIterator.remove();
            }
        }

        List<PlayableContent> mergedRecentlyPlayed = new ArrayList<>();

        mergedRecentlyPlayed.addAll(recentlyPlayedTracks);
        mergedRecentlyPlayed.addAll(recentlyPlayedBonusContent);
        // The comparator compares the second item with the first, which reverses the natural Date
        // order, so the latest play comes first.
        Collections.sort(mergedRecentlyPlayed, ((playableContent1, playableContent2) -> playableContent2.getLastPlayed().compareTo(playableContent1.getLastPlayed())));
        return mergedRecentlyPlayed;
    }

    /**
     * Filters a fresh copy of all boxsets by type; the result is a new list in no set order.
     */
    public List<Boxset> getBoxsets(DownloadableContent.Type type) {
        List<Boxset> boxsets = new ArrayList<>();
        for (Boxset boxset : getBoxsets()) {
            if (boxset.getType() == type) {
                boxsets.add(boxset);
            }
        }

        return boxsets;
    }

    /**
     * Returns a copy of the bonus map's values, like getBoxsets.
     */
    public Set<Bonus> getBonuses() {
        return new HashSet<>(mBonusDictionary.values());
    }

    /**
     * Dispatches on the runtime class. A null or any other PlayableContent subtype returns null.
     */
    public Boxset getBoxset(PlayableContent playableContent) {
        Boxset result = null;

        if (playableContent != null) {
            if (playableContent instanceof BonusContent) {
                BonusContent bonusContent = (BonusContent) playableContent;
                result = getBoxset(bonusContent);
            } else if (playableContent instanceof Track) {
                Track track = (Track) playableContent;
                result = getBoxset(track);
            }
        }

        return result;
    }

    /**
     * Scans the boxset values for a matching persistent id, and returns null when none matches.
     */
    public Boxset getBoxset(int boxsetId) {
        for (Boxset boxset : mBoxsetDictionary.values()) {
            if (boxset.getPersistentId() == boxsetId) {
                return boxset;
            }
        }

        return null;
    }

    /**
     * Looks up the track's boxset by its linked bigfinish_id in the boxset map.
     */
    public Boxset getBoxset(Track track) {
        Boxset result = null;

        if (track != null) {
            result = mBoxsetDictionary.get(track.getBoxsetLinkedId());
        }

        return result;
    }

    /**
     * Takes two steps: the content's bonusLinkedId finds the bonus, and that bonus's
     * boxsetLinkedId finds the boxset. If the bonus is not in memory, the result is null.
     */
    public Boxset getBoxset(BonusContent bonusContent) {
        Bonus bonus;
        Boxset boxset = null;

        if (bonusContent != null) {
            bonus = mBonusDictionary.get(bonusContent.getBonusLinkedId());
            if (bonus != null) {
                boxset = mBoxsetDictionary.get(bonus.getBoxsetLinkedId());
            }
        }

        return boxset;
    }

    public Boxset getBoxset(Bonus bonus) {
        Boxset result = null;

        if (bonus != null) {
            result = mBoxsetDictionary.get(bonus.getBoxsetLinkedId());
        }

        return result;
    }

    public Bonus getBonus(int bonusId) {
        return mBonusDictionary.get(bonusId);
    }

    /**
     * The argument is looked up in mBonusContentDictionary, so it must be a content row id.
     */
    public BonusContent getBonusContent(int bonusId) { return mBonusContentDictionary.get(bonusId); }

    public Bonus getBonus(BonusContent bonusContent) {
        Bonus result = null;

        if (bonusContent != null) {
            result = getBonus(bonusContent.getBonusLinkedId());
        }

        return result;
    }

    // Assign device boxsets without an owner (customer_id = -1) to the given customerId
    public void fixUnauthorizedDeviceBoxsets(Integer customerId) {
        // Only the table rows change; the Boxset objects in memory are not touched by this call.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("customer_id", customerId);

        // The where clause has no placeholders, so an empty argument array is passed.
        db.update("albums", values, "customer_id = -1 AND status = 1", new String[0]);
    }

    /**
     * Used on an account change. It removes all cloud boxsets, and removes device boxsets owned by
     * anyone other than the current customer or the excluded customer id. The in-memory dictionary
     * is then pruned to match what is left in the database, along with the removed boxsets'
     * tracks and bonuses; foreign keys are not enabled, so their rows are deleted here. Only the
     * bonuses with device status have their files deleted.
     */
    public void deleteUnauthorizedBoxsets(MediaControllerCompat mediaController, Integer currentCustomerId) {
        // Deletion here goes in a fixed order: albums rows first, then orphaned child rows, then
        // the in-memory maps compared against what is left, then the events. The maps are changed
        // only after the database delete, so they never list a boxset the table has already lost.
        SQLiteDatabase db = this.getWritableDatabase();

        // All cloud boxsets are removed
        String cloudWhereClause = "status = 0";

        // Device boxsets are removed unless they are owned by the authenticated user
        // Demo boxsets are account agnostic and should not be purged on an account change
        String deviceWhereClause = "status = 1 AND customer_id != 107876 AND customer_id != " + currentCustomerId;

        // With a null currentCustomerId, the device clause becomes customer_id != null. SQL never
        // treats that as true, so no device boxsets are removed in that case.
        db.delete("albums", cloudWhereClause, null);
        db.delete("albums", deviceWhereClause, null);

        // Clean up relations
        db.delete("album_ranges", "albums_bigfinish_linked_id NOT IN (SELECT bigfinish_id FROM albums)", null);
        // Each NOT IN subquery deletes the child rows whose boxset no longer exists in albums. The
        // same approach clears album_ranges, boxset_collections, tracks and boxset_bonus.
        db.delete("boxset_collections", "boxset_linked_id NOT IN (SELECT bigfinish_id FROM albums)", null);
        db.delete(TABLE_TRACKS, TRACKS_COLUMN_ALBUMS_BIGFINISH_LINKED_ID + " NOT IN (SELECT bigfinish_id FROM albums)", null);
        db.delete(TABLE_BOXSET_BONUS, BOXSET_BONUS_COLUMN_BOXSET_LINKED_ID + " NOT IN (SELECT bigfinish_id FROM albums)", null);

        // Compare the remaining boxsets in the db and then prune any deleted boxsets from the mBoxsetDictionary
        List<Integer> remainingBoxsetIds = new ArrayList<>();
        // The surviving ids come back from the table itself, so the pruning below matches whatever
        // both deletes actually removed.
        Cursor cursor = db.rawQuery("SELECT bigfinish_id FROM albums", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    remainingBoxsetIds.add(cursor.getInt(0));
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        // Stop all playback to prevent having to check if the current PlayableContent should be stopped
        if (mediaController != null) {
            // Stopping before the maps are changed means nothing is still playing a track whose
            // entries are about to go.
            mediaController.getTransportControls().stop();
        }

        // Loop through a copy of all boxsets to avoid a ConcurrentModificationException
        for (Boxset boxset : new ArrayList<>(mBoxsetDictionary.values())) {
            // If the remaining boxset IDs contain the boxset in the dictionary, skip to the next iteration
            if (remainingBoxsetIds.contains(boxset.getPersistentId())) {
                // Boxsets still in the table keep their tracks and bonuses in memory untouched.
                continue;
            }

            for (Track track : boxset.getTracks()) {
                mTrackDictionary.remove(track.getPersistentId());
            }

            for (Bonus bonus : boxset.getBonusItems()) {
                mBonusDictionary.remove(bonus.getPersistentId());
                // Only bonuses with device status have files on disk, so cloud bonuses are simply
                // dropped from the map.
                if (bonus.getType() != DownloadableContent.Type.DEVICE) {
                    continue;
                }

                // deleteBonusFromDevice removes the bonus's folder, its content rows and content
                // map entries, then posts DeletedBonusEvent. Its status update finds no row,
                // because the bonus row was already deleted above.
                deleteBonusFromDevice(bonus);
            }

            mBoxsetDictionary.remove(boxset.getPersistentId());
            CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "Deleted Boxset : " + boxset.getTitle());
        }

        Log.d("BIGFINISH_TAG", "test: finished");
        // DeletedAllBoxsets is posted as sticky, so a subscriber that registers later still
        // receives it.
        EventBus.getDefault().post(new BoxsetsDidChange());
        EventBus.getDefault().postSticky(new DeletedAllBoxsets());
    }

    /**
     * Merges a remote boxset list. Known boxsets are rewritten in the table and copied into the
     * existing objects, and new ones are inserted. Bonuses are synced for every boxset kept, and
     * orphans are pruned only when removeOrphans is true. Last of all, the refresh date is
     * recorded.
     */
    public void syncBoxsets(Context context, Collection<Boxset> boxsets, boolean removeOrphans) {
        CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "Syncing Boxsets");

        ArrayList<Boxset> remoteBoxsets = new ArrayList<>();
        ArrayList<Bonus> remoteBonuses = new ArrayList<>();

        for (Boxset boxset : boxsets) {
            Boxset existingBoxset = mBoxsetDictionary.get(boxset.getPersistentId());
            if (existingBoxset != null) {
                // The existing object is kept and refreshed with copyValues, so references held
                // elsewhere stay valid; that object, not the incoming one, goes into
                // remoteBoxsets.
                updateBoxset(boxset);

                existingBoxset.copyValues(boxset);
                remoteBoxsets.add(existingBoxset);
            } else {
                // A failed insert leaves the boxset out of remoteBoxsets, so its bonuses are not
                // synced in this call.
                if (addBoxset(boxset)) {
                    remoteBoxsets.add(boxset);
                }
            }

            // Range and collection links are rewritten from the incoming object for every boxset,
            // including one whose insert just failed.
            saveBoxsetRanges(boxset);
            saveBoxsetCollections(boxset);
        }

        for (Boxset remoteBoxset : remoteBoxsets) {
            // Works from the kept in-memory boxset, so bonus syncing sees the bonus items copied
            // in by copyValues.
            ArrayList<Bonus> results = syncBoxsetBonuses(remoteBoxset);
            remoteBonuses.addAll(results);
        }

        if (removeOrphans) {
            // remove boxsets that are no longer available remotely
            removeOrphanBoxsets(remoteBoxsets);

            // remove bonuses that are no longer available remotely
            removeOrphanBonuses(remoteBonuses);
        }

        // The refresh date is set after all writes, even when some inserts failed.
        PreferenceHelper preferenceHelper = new PreferenceHelper(context);
        preferenceHelper.setLastRefreshDate(new Date());
    }

    /**
     * Removes cloud boxsets missing from the remote list, unless they are downloading. The
     * iterator's remove is used because the map is changed during the walk. Only the albums row
     * and the map entry are removed here.
     */
    private void removeOrphanBoxsets(ArrayList<Boxset> remoteBoxsets) {
        Iterator<Boxset> localBoxsetIterator = mBoxsetDictionary.values().iterator();

        while (localBoxsetIterator.hasNext()) {
            Boxset localBoxset = localBoxsetIterator.next();
            // contains uses Boxset.equals to compare the local object with each remote one.
            if (!remoteBoxsets.contains(localBoxset) && (localBoxset.getType() == DownloadableContent.Type.CLOUD) && !localBoxset.isDownloading()) {
                CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "Found orphaned boxset : " + localBoxset.toString());
                localBoxsetIterator.remove();
                removeBoxset(localBoxset);
            }
        }
    }

    /**
     * Removes cloud bonuses that are not downloading and missing from the remote list. It removes
     * them from the bonus map, from their parent boxset's list and from the bonus table.
     */
    private void removeOrphanBonuses(ArrayList<Bonus> remoteBonuses) {
        Iterator<Bonus> localBonusIterator = mBonusDictionary.values().iterator();

        while (localBonusIterator.hasNext()) {
            Bonus localBonus = localBonusIterator.next();

            if (!remoteBonuses.contains(localBonus)) {
                if ((localBonus.getType() == DownloadableContent.Type.CLOUD) && !localBonus.isDownloading()) {
                    localBonusIterator.remove();

                    // find the parent boxset
                    Boxset parentBoxset = getBoxset(localBonus.getBoxsetLinkedId());

                    if (parentBoxset != null) {
                        CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "Found orphaned bonus : " + localBonus.getTitle());
                        parentBoxset.getBonusItems().remove(localBonus);
                    }

                    removeBonus(localBonus);
                }
            }
        }
    }

    /**
     * Refreshes title and description of known bonuses in the table and in memory, and inserts
     * unknown ones. The returned list holds the in-memory objects, and it also replaces the parent
     * boxset's bonus list.
     */
    private ArrayList<Bonus> syncBoxsetBonuses(Boxset boxset) {
        CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "Syncing Bonuses");
        ArrayList<Bonus> results = new ArrayList<>();
        for (Bonus bonus : boxset.getBonusItems()) {
            Bonus existingBonus = mBonusDictionary.get(bonus.getPersistentId());
            if (existingBonus != null) {
                // The existing object is kept, so its type and loaded content survive the sync,
                // because only title and description are copied into it.
                updateBonus(bonus);
                existingBonus.setTitle(bonus.getTitle());
                existingBonus.setDescription(bonus.getDescription());
                results.add(existingBonus);
            } else {
                addBonus(bonus);
                results.add(bonus);
            }
        }

        // assign the bonuses to the parent boxset
        Boxset parentBoxset = getBoxset(boxset.getPersistentId());
        if (parentBoxset != null) {
            parentBoxset.setBonusItems(results);
        }

        return results;
    }

    /**
     * Writes every metadata column except status and customer_id, so a boxset's device or cloud
     * state and its owner survive a sync.
     */
    private void updateBoxset(Boxset boxset) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("title", boxset.getTitle());
        values.put("artist", boxset.getCastList());
        values.put("blurb", boxset.getBlurb());
        values.put("writer", boxset.getWriter());
        values.put("director", boxset.getDirector());
        values.put("cast_info", boxset.getCast());
        values.put("download_id", boxset.getDownloadId());
        values.put("artwork_url", boxset.getArtworkUrlMedium());
        values.put("artwork_url_large", boxset.getArtworkUrlLarge());
        values.put("page_url", boxset.getPageUrl());
        values.put("download_is_format_audiobook", boxset.getIsAvailableAsM4b());
        values.put("download_filesize", boxset.getDownloadFileSize());
        // Both dates must be non-null, because getTime() is called on them directly; they are
        // stored as milliseconds.
        values.put("release_date", boxset.getReleaseDate().getTime());
        values.put("purchase_date", boxset.getPurchaseDate().getTime());
        // The contributor list is saved as JSON text through the shared Moshi adapter.
        values.put("contributors", adapter.toJson(boxset.getContributors()));

        db.update("albums", values, "bigfinish_id = ?", new String[]{String.valueOf(boxset.getPersistentId())});
    }

    /**
     * Inserts a new albums row. status and customer_id are not set, so they take their defaults of
     * 0 (cloud) and -1 (no owner). insertOrThrow turns a failed insert into an SQLException, which
     * is caught and logged, and the method returns false.
     */
    private boolean addBoxset(Boxset boxset) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("bigfinish_id", boxset.getPersistentId());
        values.put("title", boxset.getTitle());
        values.put("artist", boxset.getCastList());
        values.put("blurb", boxset.getBlurb());
        values.put("writer", boxset.getWriter());
        values.put("director", boxset.getDirector());
        values.put("cast_info", boxset.getCast());
        values.put("download_id", boxset.getDownloadId());
        values.put("artwork_url", boxset.getArtworkUrlMedium());
        values.put("artwork_url_large", boxset.getArtworkUrlLarge());
        values.put("page_url", boxset.getPageUrl());
        values.put("download_is_format_audiobook", boxset.getIsAvailableAsM4b());
        values.put("download_filesize", boxset.getDownloadFileSize());
        values.put("release_date", boxset.getReleaseDate().getTime());
        values.put("purchase_date", boxset.getPurchaseDate().getTime());
        values.put("contributors", adapter.toJson(boxset.getContributors()));

        // The old cast column exists only on installs that ran the version-3 step; when it is
        // present it gets an empty string.
        if (hasOldCastColumn) {
            values.put(OLD_CAST_COLUMN, "");
        }

        try {
            db.insertOrThrow("albums", null, values);
            // The map is updated only after the insert succeeds, so the table and memory stay in
            // step.
            mBoxsetDictionary.put(boxset.getPersistentId(), boxset);
            return true;
        } catch (SQLException e) {
            CrashlyticsAdapter.logException(e);
            CrashlyticsAdapter.log(Log.ERROR, "BIGFINISH_TAG", "Failed to add Boxset " + boxset.toString()+ "\n Error: " + e.getMessage());
        }

        return false;
    }

    /**
     * Deletes only the albums row. Tracks, bonuses and join rows are deleted elsewhere.
     */
    private void removeBoxset(Boxset boxset) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("albums", "bigfinish_id = ?", new String[]{String.valueOf(boxset.getPersistentId())});
        CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "Deleted Boxset : " + boxset.toString());
    }

    /**
     * Replaces the boxset's range links as a whole: all old rows are deleted, then one row is
     * inserted per id. An empty set leaves the boxset with no ranges.
     */
    private void saveBoxsetRanges(Boxset boxset) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete("album_ranges", "albums_bigfinish_linked_id = ?", new String[]{String.valueOf(boxset.getPersistentId())});

        for (int rangeId : boxset.getRangeIds()) {
            ContentValues values = new ContentValues();

            values.put("albums_bigfinish_linked_id", boxset.getPersistentId());
            values.put("ranges_linked_id", rangeId);

            db.insert("album_ranges", null, values);
        }
    }

    /**
     * Same replace-all approach as saveBoxsetRanges. The composite primary key makes a duplicate
     * insert fail, and insert returns -1 without throwing.
     */
    private void saveBoxsetCollections(Boxset boxset) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete("boxset_collections", "boxset_linked_id = ?", new String[]{String.valueOf(boxset.getPersistentId())});

        for (int collectionId : boxset.getCollectionIds()) {
            ContentValues values = new ContentValues();

            values.put("boxset_linked_id", boxset.getPersistentId());
            values.put("collections_linked_id", collectionId);

            db.insert("boxset_collections", null, values);
        }
    }

    /**
     * Also rewrites the parent link, so a bonus moved to another boxset remotely follows it;
     * status is left as it was.
     */
    private void updateBonus(Bonus bonus) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(BOXSET_BONUS_COLUMN_BOXSET_LINKED_ID, bonus.getBoxsetLinkedId());
        values.put(BOXSET_BONUS_COLUMN_TITLE, bonus.getTitle());
        values.put(BOXSET_BONUS_COLUMN_DESCRIPTION, bonus.getDescription());

        db.update(TABLE_BOXSET_BONUS, values, BOXSET_BONUS_COLUMN_BIGFINISH_ID + " = ?", new String[]{String.valueOf(bonus.getPersistentId())});
    }

    /**
     * The row takes status 0 by default. The map is updated whatever insert returns.
     */
    private void addBonus(Bonus bonus) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(BOXSET_BONUS_COLUMN_BIGFINISH_ID, bonus.getPersistentId());
        values.put(BOXSET_BONUS_COLUMN_BOXSET_LINKED_ID, bonus.getBoxsetLinkedId());
        values.put(BOXSET_BONUS_COLUMN_TITLE, bonus.getTitle());
        values.put(BOXSET_BONUS_COLUMN_DESCRIPTION, bonus.getDescription());

        db.insert(TABLE_BOXSET_BONUS, null, values);

        mBonusDictionary.put(bonus.getPersistentId(), bonus);
    }

    /**
     * Deletes only the bonus row; content rows stay until deleteBonusFromDevice or setBonusContent
     * clears them.
     */
    private void removeBonus(Bonus bonus) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_BOXSET_BONUS, BOXSET_BONUS_COLUMN_BIGFINISH_ID + " = ?", new String[]{String.valueOf(bonus.getPersistentId())});
        CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "Deleted Bonus : " + bonus.getTitle());
    }

    /**
     * Registers downloaded bonus files. When the counts match and every name matches
     * case-insensitively in order, only the in-memory URIs move to the new files. Otherwise the
     * old rows are rebuilt from the files. In both cases the bonus ends up with device status.
     */
    public void setBonusContent(ArrayList<File> content, Bonus bonus, Context context) {
        SQLiteDatabase db = this.getWritableDatabase();
        Boolean needsToUpdate = false;

        // On a rebuild, whether the counts differ or a name does not match, the old rows are
        // deleted first.
        if (content.size() == bonus.getContent().size()) {
            for (int i = 0; i < bonus.getContent().size(); i++) {
                // The old name comes from the stored path, so files are compared by name only. For
                // example, a.mp3 matches A.MP3 even if it sits in a different folder.
                File bonusContentFile = new File(bonus.getContent().get(i).getFileUri().getPath());
                File newDownloadedContentFile = content.get(i);

                if (!newDownloadedContentFile.getName().equalsIgnoreCase(bonusContentFile.getName())) {
                    needsToUpdate = true;
                    break;
                }
            }

            if (!needsToUpdate) {
                for (int i = 0; i < bonus.getContent().size(); i++) {
                    // The new paths are set in memory only; the table keeps the old path strings.
                    bonus.getContent().get(i).setFileUri(Uri.parse(content.get(i).getAbsolutePath()));
                }
            }
        } else {
            needsToUpdate = true;
        }

        if (needsToUpdate) {
            db.delete(TABLE_BOXSET_BONUS_CONTENT, BOXSET_BONUS_CONTENT_COLUMN_BONUS_LINKED_ID + " = ?", new String[]{String.valueOf(bonus.getPersistentId())});

            // Remove all deleted bonus content from master list in memory
            for (BonusContent bonusContent : bonus.getContent()) {
                // Old entries leave the map before new rows are inserted, so stale row ids never
                // stay in mBonusContentDictionary.
                mBonusContentDictionary.remove(bonusContent.getPersistentId());
            }

            ArrayList<BonusContent> bonusContent = new ArrayList<>(content.size());
            // One retriever and one chapter reader serve every file in the loop; the retriever is
            // released once after the loop.
            FFmpegMediaMetadataRetriever ffmpegMeteDataRetriever = new FFmpegMediaMetadataRetriever();
            ChapterReader chapterReader = ChapterReaderFactory.create();

            for (File bonusFile : content) {
                // Missing files are logged and skipped, so the rebuilt list can be shorter than
                // the file list.
                if (!bonusFile.exists()) {
                    CrashlyticsAdapter.logException(new Exception("Bonus file is missing from disk."));
                    continue;
                }

                Uri fileUri = Uri.parse(bonusFile.getAbsolutePath());

                String title = "";
                String artist = "";
                long duration = 0;
                BonusContent.BonusContentType type = BonusContent.BonusContentType.AUDIO;

                CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "analyzing track at path = " + bonusFile.getAbsolutePath());

                if (FileHelper.isAudioFile(bonusFile.getAbsolutePath())) {
                    // Metadata extraction fails if the path contains unescaped chars : ? % #
                    // Skip such files and log an error instead for analytics
                    if (bonusFile.getAbsolutePath().contains(":") || bonusFile.getAbsolutePath().contains("?") || bonusFile.getAbsolutePath().contains("%") || bonusFile.getAbsolutePath().contains("#")) {
                        CrashlyticsAdapter.logException(new Exception("Bonus file/path contains invalid char(s) - " + bonusFile.getAbsolutePath()));
                        continue;
                    }

                    // A missing duration makes Long.parseLong(null) throw NumberFormatException.
                    // That is caught here, and the file is left out with nothing inserted.
                    try {
                        ffmpegMeteDataRetriever.setDataSource(context, fileUri);
                        title = ffmpegMeteDataRetriever.extractMetadata("title");
                        artist = ffmpegMeteDataRetriever.extractMetadata("artist");
                        duration = Long.parseLong(ffmpegMeteDataRetriever.extractMetadata("duration"));
                    } catch (Exception e) {
                        CrashlyticsAdapter.logException(e);
                        continue;
                    }

                    // A missing title or artist tag falls back to a fixed label; a missing
                    // duration does not, as it skips the file instead.
                    if (title == null) {
                        title = "Unknown Title";
                    }

                    if (artist == null) {
                        artist = "Unknown Artist";
                    }
                } else {
                    // Files that are not audio keep their file name as title, an empty artist and
                    // duration 0. A file that is neither PDF nor image also keeps the AUDIO type.
                    title = bonusFile.getName();

                    if (FileHelper.isPDFFile(bonusFile.getAbsolutePath())) {
                        type = BonusContent.BonusContentType.PDF;
                    } else if (FileHelper.isImageFile(bonusFile.getAbsolutePath())) {
                        type = BonusContent.BonusContentType.IMAGE;
                    }
                }

                ContentValues values = new ContentValues();

                values.put(BOXSET_BONUS_CONTENT_COLUMN_BONUS_LINKED_ID, bonus.getPersistentId());
                values.put(BOXSET_BONUS_CONTENT_COLUMN_TITLE, title);
                values.put(BOXSET_BONUS_CONTENT_COLUMN_ARTIST, artist);
                values.put(BOXSET_BONUS_CONTENT_COLUMN_DURATION, duration);
                values.put(BOXSET_BONUS_CONTENT_COLUMN_PATH, bonusFile.getAbsolutePath());
                values.put(BOXSET_BONUS_CONTENT_COLUMN_TYPE, type.getValue());

                // insert returns the new row id, or -1 on failure. It is cast to int and becomes
                // the content's persistent id and map key.
                long id = db.insert(TABLE_BOXSET_BONUS_CONTENT, null, values);

                BonusContent bonusTrack = new BonusContent((int)id, bonus.getPersistentId(), fileUri);
                bonusTrack.setTitle(title);
                bonusTrack.setArtist(artist);
                bonusTrack.setDuration(duration);
                bonusTrack.setType(type);
                // Chapters are read right away on the calling thread, unlike the background pass
                // in loadBoxsets.
                bonusTrack.loadChapters(chapterReader);
                bonusContent.add(bonusTrack);

                mBonusContentDictionary.put(bonusTrack.getPersistentId(), bonusTrack);
            }

            ffmpegMeteDataRetriever.release();
            bonus.setContent(bonusContent);
        }

        // Passing false sets device status without posting an event.
        moveBonusToDeviceList(bonus, false);
    }

    /**
     * Registers downloaded boxset tracks with the same keep-or-rebuild test as setBonusContent.
     * The path check here applies to every file, and the row insert sits inside the try block. Any
     * failure for one file skips only that file. The boxset then moves to the device list under
     * the current customer id.
     */
    public void setTracks(ArrayList<File> resourceFiles, Boxset boxset, Context context) {
        SQLiteDatabase db = this.getWritableDatabase();
        Boolean needsToUpdate = false;

        if (resourceFiles.size() == boxset.getTracks().size()) {
            for (int i = 0; i < boxset.getTracks().size(); i++) {
                // Compares by file name only, case-insensitively, against the stored track at the
                // same position.
                File boxsetTrackFile = new File(boxset.getTracks().get(i).getFileUri().getPath());
                File newDownloadedBoxsetFile = resourceFiles.get(i);

                if (!newDownloadedBoxsetFile.getName().equalsIgnoreCase(boxsetTrackFile.getName())) {
                    needsToUpdate = true;
                    break;
                }
            }

            if (!needsToUpdate) {
                for (int i = 0; i < boxset.getTracks().size(); i++) {
                    // Only the in-memory URIs change; the table's path column still holds the old
                    // paths.
                    boxset.getTracks().get(i).setFileUri(Uri.parse(resourceFiles.get(i).getAbsolutePath()));
                }
            }
        } else {
            needsToUpdate = true;
        }

        if (needsToUpdate) {
            // Whether the counts differ or a name does not match, the old track rows and the
            // dictionary entries are removed before the new rows are inserted.
            db.delete("tracks", "albums_bigfinish_linked_id = ?", new String[]{String.valueOf(boxset.getPersistentId())});

            // Remove all deleted tracks from master list in memory
            for (Track track : boxset.getTracks()) {
                // Old track ids leave the global map before new rows are inserted, because the
                // rebuilt tracks get new row ids.
                mTrackDictionary.remove(track.getPersistentId());
            }

            ArrayList<Track> tracks = new ArrayList<>(resourceFiles.size());
            FFmpegMediaMetadataRetriever ffmpegMeteDataRetriever = new FFmpegMediaMetadataRetriever();
            ChapterReader chapterReader = ChapterReaderFactory.create();

            for (File trackFile : resourceFiles) {
                // Missing files are skipped, so the boxset can end up with fewer tracks than files
                // passed in.
                if (!trackFile.exists()) {
                    CrashlyticsAdapter.logException(new Exception("Track file is missing from disk."));
                    continue;
                }

                // Metadata extraction fails if the path contains unescaped chars : ? % #
                // Skip such files and log an error instead for analytics
                if (trackFile.getAbsolutePath().contains(":") || trackFile.getAbsolutePath().contains("?") || trackFile.getAbsolutePath().contains("%") || trackFile.getAbsolutePath().contains("#")) {
                    CrashlyticsAdapter.logException(new Exception("Track file/path contains invalid char(s) - " + trackFile.getAbsolutePath()));
                    continue;
                }

                CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "analyzing track at path = " + trackFile.getAbsolutePath());

                try {
                    Uri fileUri = Uri.parse(trackFile.getAbsolutePath());
                    ffmpegMeteDataRetriever.setDataSource(context, fileUri);
                    String trackTitle = ffmpegMeteDataRetriever.extractMetadata("title");
                    String trackArtist = ffmpegMeteDataRetriever.extractMetadata("artist");
                    // A file with no duration tag throws in Long.parseLong, is logged by the catch
                    // below, and is left out.
                    long trackDuration = Long.parseLong(ffmpegMeteDataRetriever.extractMetadata("duration"));

                    if (trackTitle == null) {
                        trackTitle = "Unknown Title";
                    }

                    if (trackArtist == null) {
                        trackArtist = "Unknown Artist";
                    }

                    ContentValues values = new ContentValues();

                    values.put(TRACKS_COLUMN_ALBUMS_BIGFINISH_LINKED_ID, boxset.getPersistentId());
                    values.put(TRACKS_COLUMN_PATH, trackFile.getAbsolutePath());
                    values.put(TRACKS_COLUMN_TITLE, trackTitle);
                    values.put(TRACKS_COLUMN_ARTIST, trackArtist);
                    values.put(TRACKS_COLUMN_DURATION, trackDuration);

                    // The row takes bookmark, last-play date and play count defaults of 0, so a
                    // re-downloaded track starts fresh.
                    long id = db.insert(TABLE_TRACKS, null, values);

                    Track track = new Track((int)id, boxset.getPersistentId(), fileUri);
                    track.setTitle(trackTitle);
                    track.setArtist(trackArtist);
                    track.setDuration(trackDuration);
                    track.loadChapters(chapterReader);
                    // The boxset title is set in memory only; the tracks table has no column for
                    // it.
                    track.setBoxsetTitle(boxset.getTitle());
                    tracks.add(track);

                    mTrackDictionary.put(track.getPersistentId(), track);
                } catch (Exception e) {
                    CrashlyticsAdapter.logException(e);
                }
            }

            ffmpegMeteDataRetriever.release();
            boxset.setTracks(tracks);
        }

        // Passing false means BoxsetsDidChange is not posted here; the customer id is read from
        // PreferenceHelper inside that call.
        moveBoxsetToDeviceList(boxset, false, context);
    }

    public Track getTrack(int persistentId) {
        // Looks up the in-memory track by its tracks.id row key; null if unknown.
        return mTrackDictionary.get(persistentId);
    }

    public Collection<Track> getTracks() {
        // Returns the map's live values view: later changes to the map show through it, and
        // removing from it removes from the map.
        return mTrackDictionary.values();
    }

    // Save the bookmark time for the given track so we can resume playback
    public void saveBookmarkTime(PlayableContent playableContent, long bookmarkTime) {
        // Only Track and BonusContent are handled; any other subtype is ignored.
        if (playableContent == null) return;
        if (playableContent instanceof Track) {
            Track track = (Track) playableContent;
            saveTrackBookmarkTime(track, bookmarkTime);
        } else if (playableContent instanceof BonusContent) {
            BonusContent bonusContent = (BonusContent) playableContent;
            saveBonusContentBookmarkTime(bonusContent, bookmarkTime);
        }
    }

    private void saveTrackBookmarkTime(Track track, long bookmarkTime) {
        // The time is written to the table only when it is strictly below the duration, but memory
        // is always updated. For example, with duration 600 a bookmark of 600 leaves the stored
        // value as it was and sets 600 in memory.
        if (bookmarkTime < track.getDuration()) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put(TRACKS_COLUMN_BOOKMARK_TIME, bookmarkTime);

            db.update(TABLE_TRACKS, values, TRACKS_COLUMN_ID + " = ?", new String[]{String.valueOf(track.getPersistentId())});
            CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "Saved track bookmark time : " + track.getTitle());
        }

        // The cast to int keeps only the low 32 bits of the long.
        track.setBookmarkTime((int)bookmarkTime);
    }

    private void saveBonusContentBookmarkTime(BonusContent bonusContent, long bookmarkTime) {
        // Same rule as for tracks: only times below the duration reach the table.
        if (bookmarkTime < bonusContent.getDuration()) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put(BOXSET_BONUS_CONTENT_COLUMN_BOOKMARK_TIME, bookmarkTime);

            db.update(TABLE_BOXSET_BONUS_CONTENT, values, BOXSET_BONUS_CONTENT_COLUMN_ID + " = ?", new String[]{String.valueOf(bonusContent.getPersistentId())});
            CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "Saved bonus content bookmark time : " + bonusContent.getTitle());
        }

        bonusContent.setBookmarkTime((int)bookmarkTime);
    }

    public void incrementPlayCount(PlayableContent playableContent) {
        if (playableContent == null) return;
        // Uses the in-memory count, so a count of 4 writes 5.
        int updatedPlayCount = playableContent.getPlayCount() + 1;

        if (playableContent instanceof Track) {
            Track track = (Track) playableContent;
            savePlayCount(track, updatedPlayCount);
        } else if (playableContent instanceof BonusContent) {
            BonusContent bonusContent = (BonusContent) playableContent;
            savePlayCount(bonusContent, updatedPlayCount);
        }
    }

    private void savePlayCount(Track track, int playCount) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(TRACKS_COLUMN_PLAY_COUNT, playCount);

        // Memory changes only when exactly one row was updated; if the row is missing, the count
        // stays as it was and a warning is logged.
        if (db.update(TABLE_TRACKS, values, TRACKS_COLUMN_ID + " = ?", new String[]{String.valueOf(track.getPersistentId())}) == 1) {
            CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "Incremented track play count : " + track.getTitle());
            track.setPlayCount(playCount);
        } else {
            CrashlyticsAdapter.log(Log.WARN, "BIGFINISH_TAG", "Failed to increment track play count : " + track.getTitle());
        }
    }

    private void savePlayCount(BonusContent bonusContent, int playCount) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(BOXSET_BONUS_CONTENT_COLUMN_PLAY_COUNT, playCount);

        if (db.update(TABLE_BOXSET_BONUS_CONTENT, values, BOXSET_BONUS_CONTENT_COLUMN_ID + " = ?", new String[]{String.valueOf(bonusContent.getPersistentId())}) == 1) {
            CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "Incremented bonus content play count : " + bonusContent.getTitle());
            bonusContent.setPlayCount(playCount);
        } else {
            CrashlyticsAdapter.log(Log.WARN, "BIGFINISH_TAG", "Failed to increment bonus content play count : " + bonusContent.getTitle());
        }
    }

    public void saveLastPlayDate(PlayableContent playableContent, Date lastPlayDate) {
        if (playableContent == null) return;
        // A null date is replaced by the current time, so callers can pass null to mean now.
        if (lastPlayDate == null) {
            lastPlayDate = new Date();
        }

        if (playableContent instanceof Track) {
            Track track = (Track) playableContent;
            saveTrackLastPlayDate(track, lastPlayDate);
        } else if (playableContent instanceof BonusContent) {
            BonusContent bonusContent = (BonusContent) playableContent;
            saveBonusContentLastPlayDate(bonusContent, lastPlayDate);
        }
    }

    private void saveTrackLastPlayDate(Track track, Date lastPlayDate) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        // Stored as milliseconds; memory is set below whatever the update returns.
        values.put(TRACKS_COLUMN_LAST_PLAY_DATE, lastPlayDate.getTime());

        db.update(TABLE_TRACKS, values, TRACKS_COLUMN_ID + " = ?", new String[]{String.valueOf(track.getPersistentId())});
        CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "Saved track last played date : " + track.getTitle());
        track.setLastPlayed(lastPlayDate);
    }

    private void saveBonusContentLastPlayDate(BonusContent bonusContent, Date lastPlayDate) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(BOXSET_BONUS_CONTENT_COLUMN_LAST_PLAY_DATE, lastPlayDate.getTime());

        db.update(TABLE_BOXSET_BONUS_CONTENT, values, BOXSET_BONUS_CONTENT_COLUMN_ID + " = ?", new String[]{String.valueOf(bonusContent.getPersistentId())});
        CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "Saved bonus content last played date : " + bonusContent.getTitle());
        bonusContent.setLastPlayed(lastPlayDate);
    }

    public void deleteBoxsetFromDevice(Boxset boxset) {
        // remove the files from the file system, up to and including the folder named after the boxset id
        if (boxset.getTracks().size() > 0 ) {
            // Derives the boxset folder from the first track. For example, with a track at
            // /data/x/1234/disc1/01.mp3, the parent is /data/x/1234/disc1. The last "1234" is
            // found in it, and the path is cut just after it, so /data/x/1234 is deleted
            // recursively. This assumes every track sits under the same id folder.
            Track randomTrack = boxset.getTracks().get(0);
            File randomTrackFile = new File(randomTrack.getFileUri().getPath());
            String path = randomTrackFile.getParent();
            int boxsetIdLocation = path.lastIndexOf(String.valueOf(boxset.getPersistentId()));
            path = path.substring(0, boxsetIdLocation + String.valueOf(boxset.getPersistentId()).length());
            FileHelper.deleteRecursive(new File(path));
        }

        // remove the tracks from the database
        SQLiteDatabase db = this.getWritableDatabase();
        // The rows are deleted after the files, and the artwork caches are cleared below while the
        // old track list is still in hand.
        db.delete("tracks", "albums_bigfinish_linked_id = ?", new String[]{String.valueOf(boxset.getPersistentId())});

        // immediately delete artwork associated with the tracks
        for (Track track : boxset.getTracks()) {
            ArtworkDiskCache.deletePlayableArtworkCacheFiles(track);
            mTrackDictionary.remove(track.getPersistentId());
        }

        // The old tracks are copied before the list is cleared, so DeletedBoxsetEvent can tell
        // listeners which tracks went away.
        ArrayList<Track> deletedTracks = new ArrayList<>(boxset.getTracks());

        // update the memory representation
        boxset.setTracks(new ArrayList<>(0));
        CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "Deleted all tracks for boxset : " + boxset.toString());

        // update the boxset status so it appears in the cloud section
        moveBoxsetToCloudList(boxset, true);

        // Posted after BoxsetsDidChange, which the move to the cloud list sends.
        EventBus.getDefault().post(new DeletedBoxsetEvent(boxset, deletedTracks));
    }

    public void deleteBonusFromDevice(Bonus bonus) {
        // remove the files from the file system, up to and including the folder named after the bonus id
        if (bonus.getContent().size() > 0 ) {
            // Same folder derivation as deleteBoxsetFromDevice, but cut at the bonus id.
            BonusContent randomBonusContent = bonus.getContent().get(0);
            File randomBonusContentFile = new File(randomBonusContent.getFileUri().getPath());
            String path = randomBonusContentFile.getParent();
            int bonusIdLocation = path.lastIndexOf(String.valueOf(bonus.getPersistentId()));
            path = path.substring(0, bonusIdLocation + String.valueOf(bonus.getPersistentId()).length());
            FileHelper.deleteRecursive(new File(path));
        }

        // remove the records from the database
        SQLiteDatabase db = this.getWritableDatabase();
        // Content rows are deleted; the boxset_bonus row stays and becomes a cloud bonus below.
        db.delete(TABLE_BOXSET_BONUS_CONTENT, BOXSET_BONUS_CONTENT_COLUMN_BONUS_LINKED_ID + " = ?", new String[]{String.valueOf(bonus.getPersistentId())});

        // immediately delete artwork associated with the bonus content
        for (BonusContent bonusContent : bonus.getContent()) {
            // Both artwork cache files and map entries are cleared per item, while the old content
            // list is still attached.
            ArtworkDiskCache.deletePlayableArtworkCacheFiles(bonusContent);
            mBonusContentDictionary.remove(bonusContent.getPersistentId());
        }

        // The event carries only the audio items, taken before the list is cleared.
        ArrayList<BonusContent> deletedBonusContent = new ArrayList<>(bonus.getAudioContent());

        // update the memory representation
        bonus.setContent(new ArrayList<>(0));
        CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "Deleted all content for bonus : " + bonus.getTitle());

        // update the bonus status so it appears in the cloud section
        moveBonusToCloudList(bonus, true);

        EventBus.getDefault().post(new DeletedBonusEvent(bonus, deletedBonusContent));
    }

    /**
     * boxsets are kept in either the cloud or the device list,
     * so we need to be able to move them between these lists
     */
    public void moveBoxsetToCloudList(Boxset boxset, boolean postChange) {
        // Sets status 0 and customer_id -1 together, so a cloud boxset has no owner. The boxset's
        // artwork cache is also deleted here.
        SQLiteDatabase db = this.getWritableDatabase();

        String whereClause = "bigfinish_id = ?";
        String[] whereArgs = new String[]{String.valueOf(boxset.getPersistentId())};

        ContentValues values = new ContentValues();

        values.put("status", 0);
        values.put("customer_id", -1);

        db.update("albums", values, whereClause, whereArgs);
        boxset.setType(DownloadableContent.Type.CLOUD);
        CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "Changed boxset type to cloud : " + boxset.toString());

        ArtworkDiskCache.deleteBoxsetArtworkCacheFiles(boxset);
        if (postChange) {
            EventBus.getDefault().post(new BoxsetsDidChange());
        }
    }

    public void moveBoxsetToDeviceList(Boxset boxset, boolean postChange, Context context) {
        SQLiteDatabase db = this.getWritableDatabase();

        String whereClause = "bigfinish_id = ?";
        String[] whereArgs = new String[]{String.valueOf(boxset.getPersistentId())};

        ContentValues values = new ContentValues();

        values.put("status", 1);
        // We set the customer_id to the current logged in id
        PreferenceHelper preferenceHelper = PreferenceHelper.get(context);
        // The owner becomes the logged-in customer from preferences, so deleteUnauthorizedBoxsets
        // keeps this boxset for that customer.
        values.put("customer_id", preferenceHelper.getCustomerId());

        db.update("albums", values, whereClause, whereArgs);
        boxset.setType(DownloadableContent.Type.DEVICE);
        CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "Changed boxset type to device : " + boxset.toString());

        if (postChange) {
            EventBus.getDefault().post(new BoxsetsDidChange());
        }
    }

    /**
     * Bonus rows have no customer_id column, so only the status changes.
     */
    public void moveBonusToCloudList(Bonus bonus, boolean postChange) {
        SQLiteDatabase db = this.getWritableDatabase();

        String whereClause = "bigfinish_id = ?";
        String[] whereArgs = new String[]{String.valueOf(bonus.getPersistentId())};

        ContentValues values = new ContentValues();

        values.put("status", 0);

        db.update("boxset_bonus", values, whereClause, whereArgs);
        bonus.setType(DownloadableContent.Type.CLOUD);
        CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "Changed bonus type to cloud : " + bonus.getTitle());

        if (postChange) {
            EventBus.getDefault().post(new BonusesDidChange());
        }
    }

    /**
     * Sets status 1 in the bonus table and the in-memory type. setBonusContent calls it with
     * false, so no event is posted.
     */
    public void moveBonusToDeviceList(Bonus bonus, boolean postChange) {
        SQLiteDatabase db = this.getWritableDatabase();

        String whereClause = "bigfinish_id = ?";
        String[] whereArgs = new String[]{String.valueOf(bonus.getPersistentId())};

        ContentValues values = new ContentValues();

        values.put("status", 1);

        db.update("boxset_bonus", values, whereClause, whereArgs);
        bonus.setType(DownloadableContent.Type.DEVICE);
        CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "Changed bonus type to device : " + bonus.getTitle());

        if (postChange) {
            EventBus.getDefault().post(new BoxsetsDidChange());
        }
    }

    /**
     * Returns the ranges that have at least one boxset link, sorted by title without articles,
     * ignoring case. Ids with no Range in memory are skipped. The first range whose lowercase name
     * contains the fixed prompt text is then moved to the front; for example, [X, prompt, Y]
     * becomes [prompt, X, Y].
     */
    public ArrayList<Range> getRangesForBoxsets() {
        SQLiteDatabase db = this.getReadableDatabase();

        Set<Integer> rangeIds = new HashSet<>();

        String query = "SELECT DISTINCT ranges_linked_id FROM album_ranges";
        Range rangeToBePush = null; //HOLDS THE RANGE WE WANT TO PUSH TO THE TOP
        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int rangeId = cursor.getInt(cursor.getColumnIndex("ranges_linked_id"));
                    rangeIds.add(rangeId);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        // Sized to the id count, though unknown ids are left out below, so the list can end up
        // shorter.
        ArrayList<Range> ranges = new ArrayList<>(rangeIds.size());

        for (int rangeId : rangeIds) {
            Range range = mRangeDictionary.get(rangeId);
            if (range != null) {
                ranges.add(range);
            }
        }

        Collections.sort(ranges, (range, otherRange) -> range.getTitleWithoutArticles().compareToIgnoreCase(
                otherRange.getTitleWithoutArticles()));

        for (Range r  : ranges) {
            if (r.getName().toLowerCase().contains("new to big finish?")) {
                // The rename changes the shared Range in memory only, not the ranges table; the
                // next syncRanges writes the remote name back.
                if (r.getName().startsWith("_")) {
                    r.setName("New to Big Finish?");
                }

                rangeToBePush = r;
                break;
            }
        }

        // Remove then insert at index 0 keeps the others in sorted order.
        if (rangeToBePush != null) {
            ranges.remove(rangeToBePush);
            ranges.add(0, rangeToBePush);
        }

        return ranges;
    }

    /**
     * Filters getRangesForBoxsets down to ranges that hold at least one device boxset. Range 0
     * passes whenever it appears in that list.
     */
    public ArrayList<Range> getRangesForDeviceAlbums() {
        ArrayList<Range> deviceRanges = new ArrayList<>();

        ArrayList<Range> ranges = getRangesForBoxsets();

        for (Range range : ranges) {
            // always allow the user to browse uncategorized boxsets
            if (range.getPersistentId() == 0) {
                // Range 0 is kept without checking for boxsets, but only if it came back from
                // getRangesForBoxsets.
                deviceRanges.add(range);
            } else {
                // only include ranges that contain boxsets
                if (rangeHasBoxset(range, DownloadableContent.Type.DEVICE)) {
                    // rangeHasBoxset scans the in-memory boxsets, so a boxset's type must already
                    // be updated for it to count here.
                    deviceRanges.add(range);
                }
            }
        }

        return deviceRanges;
    }

    public Range getRange(int rangeId) {
        // Looks up the in-memory range by id; null if unknown.
        return mRangeDictionary.get(rangeId);
    }

    /**
     * Scans the in-memory boxsets and stops at the first one of the given type linked to the
     * range.
     */
    private boolean rangeHasBoxset(Range range, DownloadableContent.Type boxsetType) {
        boolean hasBoxset = false;

        for (Boxset boxset : mBoxsetDictionary.values()) {
            if (boxset.getType() == boxsetType && boxset.getRangeIds().contains(range.getPersistentId())) {
                hasBoxset = true;
                break;
            }
        }

        return hasBoxset;
    }

    /**
     * Same test as rangeHasBoxset but gathers every match into a new list.
     */
    public List<Boxset> getBoxsets(Range range, DownloadableContent.Type boxsetType) {
        List<Boxset> boxsets = new ArrayList<>();

        for (Boxset boxset : mBoxsetDictionary.values()) {
            if (boxset.getType() == boxsetType && boxset.getRangeIds().contains(range.getPersistentId())) {
                boxsets.add(boxset);
            }
        }
        return boxsets;
    }

    /**
     * Checks sqlite_master for a table by name. The name is placed into the SQL text, so callers
     * pass table-name constants only.
     */
    private boolean doesTableExist(String tableName, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'", null);
        if(cursor != null) {
            // Any row means the table exists; the cursor is closed on both paths.
            if(cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    private boolean doesColumnExist(String tableName, String columnName) {
        // Opens the helper's own database, so this form is used only after onCreate or onUpgrade
        // has finished, as the constructor does.
        SQLiteDatabase db = this.getWritableDatabase();
        return doesColumnExist(db, tableName, columnName);
    }

    private boolean doesColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);

        if (cursor != null) {
            cursor.moveToFirst();
            do {
                String currentColumn = cursor.getString(1);

                // The loop keeps going after a match, so every column row is read before the
                // cursor is closed.
                if (currentColumn.equals(columnName)) {
                    result = true;
                }
            } while (cursor.moveToNext());

            cursor.close();
        }

        return result;
    }

    private boolean doesOldCastColumnExists(){
        // Checks the albums table for the column added by the version-3 step.
        return doesColumnExist("albums", OLD_CAST_COLUMN);
    }

}
