package com.d.b;

import com.database.ModelTable;

import java.util.List;

/**
 * Stand-in for the persistence layer's query builder (obfuscated, Sugar-ORM-like Select, not
 * served): a(Class) = from, a(where, args) = where, a(orderBy) = order by, b(limit) = limit,
 * a() = the matching rows.
 */
public class a_2<T> {

    private final Class<T> type;
    private String where;
    private String[] whereArgs;
    private String orderBy;
    private String limit;

    private a_2(Class<T> type) {
        this.type = type;
    }

    public static <T> a_2<T> a(Class<T> type) {
        return new a_2<>(type);
    }

    public a_2<T> a(String where, String[] whereArgs) {
        this.where = where;
        this.whereArgs = whereArgs;
        return this;
    }

    public a_2<T> a(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public a_2<T> b(String limit) {
        this.limit = limit;
        return this;
    }

    public List<T> a() {
        return ModelTable.of(type).query(where, whereArgs, orderBy, limit);
    }
}
