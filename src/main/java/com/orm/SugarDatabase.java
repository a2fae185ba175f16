package com.orm;

import android.database.sqlite.SQLiteDatabase;

/**
 * The database that Sugar ORM opened for the app. Sugar 1.5 keeps SugarContext.getSugarDb()
 * protected, so this class, in Sugar's package, hands it on.
 */
public final class SugarDatabase {

    private SugarDatabase() {
    }

    public static SQLiteDatabase get() {
        return SugarContext.getSugarContext().getSugarDb().getDB();
    }
}
