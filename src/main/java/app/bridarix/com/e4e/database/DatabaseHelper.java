/*
 * Manages the database file through SQLiteOpenHelper. create deletes the file, upgrade and
 * openDatabase open it for writing, populate and closeDatabase close it, and checkDatabase tests
 * whether the file exists. The schema callbacks add nothing, so an open only makes or keeps the
 * file.
 */
package app.bridarix.com.e4e.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local SQLite database "e4e_education" (the name of the bundled asset that
 * utils.FileUtils.initDatabase copies). The app reads no table of it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "e4e_education";
    private static final int DATABASE_VERSION = 1;

    private final Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Deletes the database file, so the next open starts a new one. */
    public void create() {
        // The helper's connection is closed first, so no open handle remains on the file being
        // deleted.
        close();
        context.deleteDatabase(DATABASE_NAME);
    }

    /** Opens the database, which runs onCreate or onUpgrade as its version needs. */
    public void upgrade() {
        getWritableDatabase();
    }

    /** There are no rows to add; the database is closed. */
    public void populate() {
        close();
    }

    /** Opens the database, making the file if there is none. */
    public void openDatabase() {
        getWritableDatabase();
    }

    public boolean checkDatabase() {
        // Only tests the path; unlike getWritableDatabase, it never creates the file.
        return context.getDatabasePath(DATABASE_NAME).exists();
    }

    public void closeDatabase() {
        close();
    }
}
