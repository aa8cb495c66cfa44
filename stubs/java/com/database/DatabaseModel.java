package com.database;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for the persistence layer's DatabaseModel (a Sugar-ORM-like library, not served): a
 * subclass is a table in the app's SQLite database, one column per field (camelCase fields as
 * UPPER_SNAKE columns). init(Context) must run once, from the Application, before any use.
 */
public class DatabaseModel {

    public static void init(Context context) {
        ModelTable.init(context);
    }

    public static <T> List<T> find(Class<T> type, String where, String... whereArgs) {
        return ModelTable.of(type).query(where, whereArgs, null, null);
    }

    /** Inserts the record, or replaces the row with its primary key; the row id, or -1 on failure. */
    public static long save(Object record) {
        return ModelTable.of(record.getClass()).save(record);
    }

    public long save() {
        return save((Object) this);
    }
}
