package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.database.annotation.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in persistence layer: maps one model class to its table (created on first
 * use) and reads and writes its rows. Fields of type String, boolean, int, long, float and double
 * are stored; values always go to SQLite as parameters.
 */
public final class ModelTable {

    private static final String DATABASE_NAME = "models.db";
    private static final Map<Class<?>, ModelTable> TABLES = new HashMap<>();
    private static SQLiteOpenHelper openHelper;

    private final Class<?> type;
    private final String name;
    private final List<Field> fields = new ArrayList<>();

    static synchronized void init(Context context) {
        openHelper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        TABLES.clear();
    }

    public static synchronized ModelTable of(Class<?> type) {
        ModelTable table = TABLES.get(type);
        if (table == null) {
            if (openHelper == null) {
                throw new IllegalStateException("DatabaseModel.init(Context) was not called");
            }
            table = new ModelTable(type);
            table.create();
            TABLES.put(type, table);
        }
        return table;
    }

    private ModelTable(Class<?> type) {
        this.type = type;
        this.name = toColumnName(type.getSimpleName());
        for (Class<?> c = type; c != null && c != DatabaseModel.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                        && !field.isSynthetic() && sqlType(field.getType()) != null) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
    }

    public SQLiteDatabase getDatabase() {
        return openHelper.getWritableDatabase();
    }

    public long save(Object record) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields) {
                Object value = field.get(record);
                String column = toColumnName(field.getName());
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(column, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else {
                    values.put(column, (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            return -1;
        }
        return getDatabase().insertWithOnConflict(name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public <T> List<T> query(String where, String[] whereArgs, String orderBy, String limit) {
        List<T> result = new ArrayList<>();
        try (Cursor cursor = getDatabase().query(name, null, where, whereArgs, null, null, orderBy, limit)) {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                Object record = constructor.newInstance();
                for (Field field : fields) {
                    read(cursor, cursor.getColumnIndexOrThrow(toColumnName(field.getName())), field, record);
                }
                @SuppressWarnings("unchecked")
                T row = (T) record;
                result.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
        return result;
    }

    private void create() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            sql.append(i == 0 ? "" : ", ").append(toColumnName(field.getName()))
                    .append(' ').append(sqlType(field.getType()));
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                sql.append(" PRIMARY KEY");
            }
        }
        getDatabase().execSQL(sql.append(')').toString());
    }

    private static void read(Cursor cursor, int index, Field field, Object record) throws IllegalAccessException {
        Class<?> t = field.getType();
        boolean isNull = cursor.isNull(index);
        if (t == String.class) {
            field.set(record, isNull ? null : cursor.getString(index));
        } else if (t == boolean.class || t == Boolean.class) {
            field.set(record, isNull ? (t == Boolean.class ? null : false) : cursor.getLong(index) != 0);
        } else if (t == int.class || t == Integer.class) {
            field.set(record, isNull ? (t == Integer.class ? null : 0) : cursor.getInt(index));
        } else if (t == long.class || t == Long.class) {
            field.set(record, isNull ? (t == Long.class ? null : 0L) : cursor.getLong(index));
        } else if (t == float.class || t == Float.class) {
            field.set(record, isNull ? (t == Float.class ? null : 0f) : cursor.getFloat(index));
        } else {
            field.set(record, isNull ? (t == Double.class ? null : 0d) : cursor.getDouble(index));
        }
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == boolean.class || t == Boolean.class || t == int.class || t == Integer.class
                || t == long.class || t == Long.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return null;
    }

    /** requestTime -> REQUEST_TIME */
    static String toColumnName(String camelCase) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < camelCase.length(); i++) {
            char c = camelCase.charAt(i);
            if (Character.isUpperCase(c) && i > 0 && !Character.isUpperCase(camelCase.charAt(i - 1))) {
                sb.append('_');
            }
            sb.append(Character.toUpperCase(c));
        }
        return sb.toString();
    }
}
