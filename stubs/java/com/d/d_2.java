package com.d;

import android.database.sqlite.SQLiteDatabase;

import com.database.ModelTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the persistence layer's record base (obfuscated, Sugar-ORM-like, not served):
 * saveInTx saves records in one transaction and gives each row id (-1 for a failed one).
 */
public class d_2 {

    public static List<Long> saveInTx(Collection<?> records) {
        List<Long> ids = new ArrayList<>();
        if (records.isEmpty()) {
            return ids;
        }
        SQLiteDatabase db = ModelTable.of(records.iterator().next().getClass()).getDatabase();
        db.beginTransaction();
        try {
            for (Object record : records) {
                ids.add(ModelTable.of(record.getClass()).save(record));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return ids;
    }
}
