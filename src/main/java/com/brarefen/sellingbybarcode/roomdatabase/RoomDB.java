package com.brarefen.sellingbybarcode.roomdatabase;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's one Room database, in the file "database". Every caller queries on the main thread.
 * The journal is not a write-ahead log, so the backup and restore copy the whole database as that
 * one file.
 */
@Database(entities = {MainData.class}, version = 1, exportSchema = false)
public abstract class RoomDB extends RoomDatabase {

    private static RoomDB database;
    private Context context;

    // Synchronized so that two threads can't each build a database on the same file.
    public static synchronized RoomDB getInstance(Context context) {
        if (database == null) {
            Context application = context.getApplicationContext();
            // Built from the application context, so the static instance never holds an activity.
            database = Room.databaseBuilder(application, RoomDB.class, "database")
                    .allowMainThreadQueries()
                    .setJournalMode(JournalMode.TRUNCATE)
                    .build();
            // Kept so that getContext gives the application context, never the one passed in.
            database.context = application;
        }
        return database;
    }

    public abstract MainDao mainDao();

    /** Closing also lets this instance go, so the next getInstance opens the file anew. */
    @Override
    public void close() {
        super.close();
        database = null;
    }

    /** The Context the database was built with. */
    public Context getContext() {
        return context;
    }
}
