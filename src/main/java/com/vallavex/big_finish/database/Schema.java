/*
 * Holds the SQLite table and column names used by the database package, along with the CREATE
 * TABLE statements built from them. Each nested class names one table and has a Columns class of
 * column-name strings. Most also have a CREATE_TABLE_COMMAND that joins those same constants into
 * SQL, so a column's name in the statement matches its constant. Several tables point at others
 * through foreign keys with ON DELETE CASCADE, so deleting a parent row can remove linked rows.
 */
package com.vallavex.big_finish.database;

public final class Schema
{
    /**
     * Its CREATE_TABLE_COMMAND is public, unlike the package-private commands of the other tables
     * in this class.
     */
    public static final class Ranges
    {
        public static final String TABLE_NAME = "ranges";

        public static final class Columns
        {
            public static final String ID = "id";
            public static final String NAME = "name";
            public static final String BIGFINISH_ID = "bigfinish_id";
        }

        /**
         * Creates only the id and name columns, using plain CREATE TABLE without IF NOT EXISTS, so
         * executing it on a database that already has a ranges table raises an SQL error.
         */
        public static final String CREATE_TABLE_COMMAND = "CREATE TABLE " + TABLE_NAME +
                "(" + Columns.ID + " integer PRIMARY KEY NOT NULL," + Columns.NAME + " text NOT NULL)";
    }

    /**
     * Holds names only: the album_ranges table and its id and two linked-id column names.
     */
    public static final class BoxsetRanges
    {
        public static final String TABLE_NAME = "album_ranges";
        public static final class Columns
        {
            public static final String ID = "id";
            public static final String BOXSETS_BIGFINISH_LINKED_ID = "albums_bigfinish_linked_id";
            public static final String RANGES_LINKED_ID = "ranges_linked_id";
        }
    }

    /**
     * Boxset rows live in the table named albums, so raw SQL and column names say albums even
     * though the class and constants say Boxsets.
     */
    public static final class Boxsets
    {
        public static final String TABLE_NAME = "albums";
        public static final class Columns
        {
            public static final String ID = "id";
            public static final String BIGFINISH_ID = "bigfinish_id";
            public static final String TITLE = "title";
            public static final String ARTIST = "artist";
            /**
             * The constant CAST maps to cast_info, so the SQL never uses the bare word cast, which
             * would clash with SQLite's CAST keyword as an unquoted column name.
             */
            public static final String CAST = "cast_info";
            public static final String DIRECTOR = "director";
            public static final String WRITER = "writer";
            public static final String CONTRIBUTORS = "contributors";
            public static final String BLURB = "blurb";
            public static final String ARTWORK_URL = "artwork_url";
            public static final String ARTWORK_URL_LARGE = "artwork_url_large";
            public static final String RELEASE_DATE = "release_date";
            public static final String PAGE_URL = "page_url";
            public static final String DOWNLOAD_ID = "download_id";
            public static final String PURCHASE_DATE = "purchase_date";
            public static final String STATUS = "status";
            public static final String DOWNLOAD_FILESIZE = "download_filesize";
            public static final String DOWNLOAD_IS_FORMAT_AUDIOBOOK = "download_is_format_audiobook";
            public static final String CUSTOMER_ID = "customer_id";
        }

        /**
         * Plain CREATE TABLE, so running it against an existing albums table fails. status and
         * download_is_format_audiobook default to 0, and customer_id defaults to -1, when an
         * insert leaves them out. download_filesize and contributors are the only columns that may
         * be null. Every other NOT NULL column except id has no default, so an insert that omits
         * any of them is rejected.
         */
        static final String CREATE_TABLE_COMMAND = "CREATE TABLE " + TABLE_NAME + "(" +
                Columns.ID + " integer PRIMARY KEY NOT NULL," +
                Columns.BIGFINISH_ID + " integer NOT NULL," +
                Columns.TITLE + " text NOT NULL," +
                Columns.ARTIST + " text NOT NULL," +
                Columns.ARTWORK_URL + " text NOT NULL," +
                Columns.ARTWORK_URL_LARGE + " text NOT NULL," +
                Columns.STATUS + " integer NOT NULL DEFAULT(0)," +
                Columns.DOWNLOAD_ID + " integer NOT NULL," +
                Columns.DOWNLOAD_IS_FORMAT_AUDIOBOOK + " integer NOT NULL DEFAULT(0)," +
                Columns.DOWNLOAD_FILESIZE + " integer," +
                Columns.PURCHASE_DATE + " text NOT NULL," +
                Columns.PAGE_URL + " text NOT NULL," +
                Columns.BLURB + " text NOT NULL," +
                Columns.WRITER + " text NOT NULL," +
                Columns.DIRECTOR + " text NOT NULL," +
                Columns.CAST + " text NOT NULL," +
                Columns.RELEASE_DATE + " text NOT NULL," +
                Columns.CONTRIBUTORS + " text," +
                Columns.CUSTOMER_ID + " integer NOT NULL DEFAULT(-1))";
    }


    /**
     * Names the latest_releases table; CAST here also maps to cast_info, the same column name the
     * albums table uses.
     */
    public static final class LatestReleases
    {
        public static final String TABLE_NAME = "latest_releases";
        public static final class Columns
        {
            public static final String ID = "id";
            public static final String NAME = "name";
            public static final String SORT_ALPHA = "sort_alpha";
            public static final String ARTWORK_URL_MEDIUM = "artwork_url_medium";
            public static final String ARTWORK_URL_LARGE = "artwork_url_large";
            public static final String LABEL = "label";
            public static final String BLURB = "blurb";
            public static final String WRITER = "writer";
            public static final String STARRING = "starring";
            public static final String CAST = "cast_info";
            public static final String DIRECTOR = "director";
            public static final String RELEASE_DATE = "release_date";
            public static final String CONTRIBUTORS = "contributors";
        }

        /**
         * Plain CREATE TABLE with no defaults. Only contributors is nullable, so an insert must
         * give every other column except id, or it is rejected.
         */
        static final String CREATE_TABLE_COMMAND = "CREATE TABLE " + TABLE_NAME + "(" +
                Columns.ID + " integer PRIMARY KEY NOT NULL," +
                Columns.NAME + " text NOT NULL," +
                Columns.SORT_ALPHA + " text NOT NULL," +
                Columns.ARTWORK_URL_MEDIUM + " text NOT NULL," +
                Columns.ARTWORK_URL_LARGE + " text NOT NULL," +
                Columns.LABEL + " text NOT NULL," +
                Columns.BLURB + " text NOT NULL," +
                Columns.WRITER + " text NOT NULL," +
                Columns.STARRING + " text NOT NULL," +
                Columns.CAST + " text NOT NULL," +
                Columns.DIRECTOR + " text NOT NULL," +
                Columns.RELEASE_DATE + " text NOT NULL," +
                Columns.CONTRIBUTORS + " text)";

    }

    /**
     * Link table pairing latest releases with ranges; it has no id column of its own.
     */
    public static final class LatestReleasesRanges
    {
        public static final String TABLE_NAME = "latest_releases_ranges";
        public static final class Columns
        {
            public static final String LATEST_RELEASE_LINKED_ID = "latest_release_linked_id";
            public static final String RANGE_LINKED_ID = "range_linked_id";
        }

        /**
         * Each row pairs a latest_releases id with a ranges bigfinish_id, and the composite
         * primary key rejects a second insert of the same pair. Deleting the referenced row on
         * either side removes its pairs through ON DELETE CASCADE. SQLite applies this only when
         * foreign key enforcement is turned on for the connection.
         */
        static final String CREATE_TABLE_COMMAND = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(\n" +
                Columns.LATEST_RELEASE_LINKED_ID + " integer NOT NULL,\n" +
                Columns.RANGE_LINKED_ID + " integer NOT NULL,\n" +
                "PRIMARY KEY(" + Columns.LATEST_RELEASE_LINKED_ID + "," + Columns.RANGE_LINKED_ID + "),\n" +
                "CONSTRAINT fk_boxsets\n" +
                "FOREIGN KEY (" + Columns.LATEST_RELEASE_LINKED_ID + ")\n" +
                "REFERENCES " + LatestReleases.TABLE_NAME  + "(" + LatestReleases.Columns.ID + ")\n" +
                "ON DELETE CASCADE,\n" +
                "CONSTRAINT fk_collections\n" +
                "FOREIGN KEY (" + Columns.RANGE_LINKED_ID + ")\n" +
                "REFERENCES " + Ranges.TABLE_NAME + "(" + Ranges.Columns.BIGFINISH_ID + ")\n" +
                "ON DELETE CASCADE\n" +
                ");";
    }

    /**
     * Names the collections table.
     */
    public static final class Collections
    {
        public static final String TABLE_NAME = "collections";

        public static final class Columns
        {
            public static final String ID = "id";
            public static final String TITLE = "title";
            public static final String WELCOME_TEXT = "welcome_text";
            public static final String IMAGE_URL = "image_url";
            /**
             * GROUP maps to group_title, because GROUP is an SQL keyword and would need quoting as
             * a bare column name.
             */
            public static final String GROUP = "group_title";
            public static final String SORT_ALPHA = "sort_alpha";
        }

        /**
         * IF NOT EXISTS makes this a no-op when collections already exists, so it can be re-run
         * safely against the same file. It never adds or changes the columns of a table that
         * already exists.
         */
        static final String CREATE_TABLE_COMMAND = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(\n" +
                Columns.ID + " integer NOT NULL PRIMARY KEY,\n" +
                Columns.TITLE + " text NOT NULL,\n" +
                Columns.WELCOME_TEXT + " text NOT NULL,\n" +
                Columns.IMAGE_URL + " text NOT NULL,\n" +
                Columns.GROUP + " text NOT NULL,\n" +
                Columns.SORT_ALPHA + " text NOT NULL\n" +
                ");";
    }

    /**
     * Link table joining albums to collections, with no id column of its own.
     */
    public static final class BoxsetCollections
    {
        public static final String TABLE_NAME = "boxset_collections";

        public static final class Columns
        {
            public static final String BOXSET_ID = "boxset_linked_id";
            public static final String COLLECTION_ID = "collections_linked_id";
        }

        /**
         * boxset_linked_id refers to the albums table's bigfinish_id column, not its id, and
         * collections_linked_id refers to collections.id. The composite key keeps each album and
         * collection pair unique. Deleting either side cascades to the links when foreign keys are
         * enforced.
         */
        static final String CREATE_TABLE_COMMAND = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(\n" +
                Columns.BOXSET_ID + " integer NOT NULL,\n" +
                Columns.COLLECTION_ID + " integer NOT NULL,\n" +
                "PRIMARY KEY(" + Columns.BOXSET_ID + "," + Columns.COLLECTION_ID + "),\n" +
                "CONSTRAINT fk_boxsets\n" +
                "FOREIGN KEY (" + Columns.BOXSET_ID + ")\n" +
                "REFERENCES " + Boxsets.TABLE_NAME  + "(" + Boxsets.Columns.BIGFINISH_ID + ")\n" +
                "ON DELETE CASCADE,\n" +
                "CONSTRAINT fk_collections\n" +
                "FOREIGN KEY (" + Columns.COLLECTION_ID + ")\n" +
                "REFERENCES " + Collections.TABLE_NAME + "(" + Collections.Columns.ID + ")\n" +
                "ON DELETE CASCADE\n" +
                ");";
    }

    /**
     * Names the vortexes table; its columns hold a download URL, file size and local path
     * alongside the descriptive fields.
     */
    public static final class Vortex
    {
        public static final String TABLE_NAME = "vortexes";

        public static final class Columns
        {
            public static final String ID = "id";
            public static final String TITLE = "title";
            public static final String DATE = "date";
            public static final String IMAGE_URL = "image_url";
            public static final String BLURB = "blurb";
            public static final String STATUS = "status";
            public static final String DOWNLOAD_URL = "download_url";
            public static final String DOWNLOAD_FILESIZE = "download_filesize";
            public static final String PATH = "path";
        }
        /**
         * status and download_filesize default to 0, and path has a default of its own. A new row
         * therefore needs only title, date, image_url, blurb and download_url besides id. The
         * extra spaces after text are plain whitespace and have no effect on the column types.
         */
        static final String CREATE_TABLE_COMMAND = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(\n" +
                Columns.ID + " integer NOT NULL PRIMARY KEY,\n" +
                Columns.TITLE + " text    NOT NULL,\n" +
                Columns.DATE + " text    NOT NULL,\n" +
                Columns.IMAGE_URL + " text    NOT NULL,\n" +
                Columns.BLURB + " text    NOT NULL,\n" +
                Columns.STATUS + " integer NOT NULL DEFAULT(0),\n" +
                Columns.DOWNLOAD_URL + " text    NOT NULL,\n" +
                Columns.DOWNLOAD_FILESIZE + " integer NOT NULL DEFAULT(0),\n" +
                Columns.PATH + " text    NOT NULL DEFAULT ''\n" +
                ");";
    }

    /**
     * Names the up_next table.
     */
    public static final class UpNext
    {
        public static final String TABLE_NAME = "up_next";

        public static final class Columns
        {
            public static final String ID = "id";
            public static final String MEDIA_ID = "media_id";
            public static final String SORT_ORDER = "sort_order";
        }
        /**
         * media_id is stored as text, not as an integer. Nothing here keeps media_id unique, so
         * the same media can be queued more than once. sort_order is nullable with no default;
         * rows without it sort as NULL, which SQLite orders before all values in ascending order.
         */
        static final String CREATE_TABLE_COMMAND = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(\n" +
                Columns.ID + " integer NOT NULL PRIMARY KEY,\n" +
                Columns.MEDIA_ID + " text NOT NULL,\n" +
                Columns.SORT_ORDER + " integer" +
                ");";
    }


    /**
     * Names the playlists table.
     */
    public static final class Playlists
    {
        public static final String TABLE_NAME = "playlists";

        public static final class Columns
        {
            public static final String ID = "id";
            public static final String NAME = "name";
            public static final String SORT_ORDER = "sort_order";
        }
        /**
         * Only name is required besides id, and sort_order may be left null, the same as in
         * up_next.
         */
        static final String CREATE_TABLE_COMMAND = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(\n" +
                Columns.ID + " integer NOT NULL PRIMARY KEY,\n" +
                Columns.NAME + " text NOT NULL,\n" +
                Columns.SORT_ORDER + " integer\n" +
                ");";
    }


    /**
     * Names the playlist_items table; each item row belongs to one playlist.
     */
    public static final class PlaylistItems
    {
        public static final String TABLE_NAME = "playlist_items";

        public static final class Columns
        {
            public static final String ID = "id";
            public static final String PLAYLIST_LINKED_ID = "playlist_linked_id";
            public static final String MEDIA_ID = "media_id";
            public static final String SORT_ORDER = "sort_order";
        }
        /**
         * playlist_linked_id ties each item to a playlists id, and deleting a playlist cascades to
         * its items when foreign keys are enforced. Only id is unique here, so one media_id may
         * appear several times in the same playlist, and sort_order may be null.
         */
        static final String CREATE_TABLE_COMMAND = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(\n" +
                Columns.ID + " integer NOT NULL PRIMARY KEY,\n" +
                Columns.PLAYLIST_LINKED_ID + " integer NOT NULL,\n" +
                Columns.MEDIA_ID + " text NOT NULL,\n" +
                Columns.SORT_ORDER + " integer,\n" +
                "FOREIGN KEY (" + Columns.PLAYLIST_LINKED_ID + ")\n" +
                "REFERENCES " + Playlists.TABLE_NAME  + "(" + Playlists.Columns.ID + ")\n" +
                "ON DELETE CASCADE\n" +
                ");";
    }
}
