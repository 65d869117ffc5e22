package dallador.android.switchapps;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;

/**
 * Keeps one favourites table, in which position is both the primary key and the display order.
 */
public class FavAppsDBAdapter {
    private static String DB_PATH = "/data/data/dallador.android.switchapps/databases/";

    private static final String DATABASE_NAME = "data";
    private static final int DATABASE_VERSION = 7;

    private static final String TAG = "FavAppsDBAdapter";

    private class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS \"favourite_app\" ("
                    + "\"position\" INTEGER PRIMARY KEY, "
                    + "\"type\" INTEGER DEFAULT 0, "
                    + "\"_group\" INTEGER DEFAULT 0, "
                    + "\"val1\" TEXT NOT NULL,"
                    + "\"val2\" TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The only migration adds the _group column, and it runs whenever the target version
            // is 7, whatever the old version.
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to version "
                    + newVersion);

            switch (newVersion) {
            case 7:
                db.execSQL("ALTER TABLE favourite_app ADD COLUMN _group INTEGER DEFAULT 0");
                break;
            }
        }

        /**
         * Makes sure the database exists on the system, creating it if needed.
         * */
        public void createDataBase() throws IOException {

            // Both branches call getReadableDatabase, so the helper creates or upgrades the file
            // before openDataBase opens it by path.
            boolean dbExist = checkDataBase();

            if (dbExist) {
                this.getReadableDatabase();
            } else {

                // By calling this method an empty database will be created
                // into the default system path of the application.
                this.getReadableDatabase();
            }
        }

        /**
         * Check if the database already exists.
         * 
         * @return true if it exists, false if it doesn't
         */
        private boolean checkDataBase() {

            SQLiteDatabase checkDB = null;

            try {
                String myPath = DB_PATH + DATABASE_NAME;
                // A missing file makes this throw SQLiteException, which is read as "does not
                // exist".
                checkDB = SQLiteDatabase.openDatabase(myPath, null,
                        SQLiteDatabase.OPEN_READONLY);

            } catch (SQLiteException e) {

                // database does't exist yet.

            }

            if (checkDB != null) {

                checkDB.close();

            }

            return checkDB != null ? true : false;
        }

        public void openDataBase() throws SQLException {

            // Open the database
            String myPath = DB_PATH + DATABASE_NAME;
            // Opens a second handle, separate from the helper's, into this adapter's mDb that every
            // query uses.
            mDb = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READWRITE);

        }

        @Override
        public synchronized void close() {

            if (mDb != null)
                mDb.close();

            super.close();

        }
    }

    private final Context adapterContext;

    /**
     * Each adapter's own handle; it stays null until open() succeeds, so queries before that throw.
     */
    private SQLiteDatabase mDb;

    private DatabaseHelper mDbHelper;

    public FavAppsDBAdapter(Context ctx) {
        this.adapterContext = ctx;
    }

    /**
     * Open the favourites database, creating it first if it doesn't exist.
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException
     *             if the database could not be opened
     */
    public FavAppsDBAdapter open() throws SQLException {
        DB_PATH = adapterContext.getDatabasePath(DATABASE_NAME).getParent() + "/";
        mDbHelper = new DatabaseHelper(adapterContext);

        try {
            mDbHelper.createDataBase();
        } catch (IOException e) {
            // The IOException becomes an unchecked Error, so callers cannot catch it as an
            // Exception.
            throw new Error("Unable to create database");
        }

        try {
            mDbHelper.openDataBase();
            return this;
        } catch (SQLException sqle) {
            throw sqle;
        }
    }

    public Cursor getAllApps() {
        String query = "SELECT position, type, _group, val1, val2 FROM favourite_app ORDER BY position ASC";

        return mDb.rawQuery(query, new String[] {});
    }

    /**
     * Rows of group 0 below max; with max 8 that is positions 0 to 7 at most.
     */
    public Cursor getGroupDefaultApps(int max) {
        String query = "SELECT position, type, _group, val1, val2 FROM favourite_app WHERE \"_group\" = ? AND \"position\" < ? ORDER BY position ASC";
        
        return mDb.rawQuery(query, new String[] { String.valueOf(0), String.valueOf(max) });
    }
    
    public Cursor getGroupSettingApps(int max) {
        String query = "SELECT position, type, _group, val1, val2 FROM favourite_app WHERE \"_group\" = ? AND \"position\" < ? ORDER BY position ASC";
        
        return mDb.rawQuery(query, new String[] { String.valueOf(1), String.valueOf(max) });
    }

    public Cursor getAppFromPosition(Integer position) {
        String query = "SELECT type, _group, val1, val2 FROM favourite_app WHERE position = ?";

        // A null position throws NullPointerException here.
        return mDb.rawQuery(query, new String[] { position.toString() });
    }

    public void updateApp(Integer position, Integer type, Integer group, String val1,
            String val2) {
        // Since position is the primary key, REPLACE overwrites any row already at that position
        // and inserts one otherwise.
        String command = "REPLACE INTO favourite_app (position, type, _group, val1, val2) VALUES (?, ?, ?, ?, ?)";
        mDb
                .execSQL(command, new String[] { String.valueOf(position),
                        String.valueOf(type), String.valueOf(group), val1, val2 });
    }

    public void close() {
        mDbHelper.close();
    }
}
