// Stand-in for afinal's ORM (net.tsz.afinal.FinalDb): a small SQLite store. One table per class
// (full class name with '.' as '_'), one column per non-static field of a plain type,
// the field `id` as primary key (integer ids left 0/null are assigned by SQLite, other ids left
// null get the row id as text). The where and order texts come from the app as given.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {

    private final SQLiteDatabase db;
    private final Set<Class<?>> checked = new HashSet<Class<?>>();

    private FinalDb(SQLiteDatabase db) {
        this.db = db;
    }

    public static FinalDb create(Context context, String dbName) {
        return new FinalDb(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    public synchronized void save(Object entity) {
        Class<?> clazz = entity.getClass();
        checkTable(clazz);
        try {
            ContentValues values = new ContentValues();
            Field unsetId = null;
            for (Field f : columns(clazz)) {
                Object v = f.get(entity);
                if (f.getName().equals("id") && (v == null || isInteger(f.getType()) && ((Number) v).longValue() == 0)) {
                    unsetId = f;
                    continue;
                }
                put(values, f.getName(), v);
            }
            long rowId = db.insertOrThrow(table(clazz), null, values);
            if (unsetId != null) {
                Class<?> t = unsetId.getType();
                if (t == String.class) {
                    db.execSQL("UPDATE " + table(clazz) + " SET id = ? WHERE rowid = ?",
                            new Object[]{String.valueOf(rowId), rowId});
                    unsetId.set(entity, String.valueOf(rowId));
                } else if (t == long.class || t == Long.class) {
                    unsetId.set(entity, rowId);
                } else {
                    unsetId.set(entity, (int) rowId);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public synchronized void delete(Object entity) {
        Class<?> clazz = entity.getClass();
        checkTable(clazz);
        try {
            for (Field f : columns(clazz)) {
                if (f.getName().equals("id")) {
                    db.delete(table(clazz), "id = ?", new String[]{String.valueOf(f.get(entity))});
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public <T> List<T> findAll(Class<T> clazz, String orderBy) {
        return query(clazz, "SELECT * FROM " + table(clazz) + " ORDER BY " + orderBy);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
        return query(clazz, "SELECT * FROM " + table(clazz) + " WHERE " + where);
    }

    private synchronized <T> List<T> query(Class<T> clazz, String sql) {
        checkTable(clazz);
        List<T> list = new ArrayList<T>();
        Cursor c = db.rawQuery(sql, null);
        try {
            while (c.moveToNext()) {
                T item = clazz.getDeclaredConstructor().newInstance();
                for (Field f : columns(clazz)) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0 && !c.isNull(i)) {
                        f.set(item, read(c, i, f.getType()));
                    }
                }
                list.add(item);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
        return list;
    }

    private void checkTable(Class<?> clazz) {
        if (checked.contains(clazz)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(clazz) + " (");
        String sep = "";
        for (Field f : columns(clazz)) {
            sql.append(sep).append(f.getName()).append(' ').append(sqlType(f.getType()));
            if (f.getName().equals("id")) {
                sql.append(isInteger(f.getType()) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            sep = ", ";
        }
        db.execSQL(sql.append(')').toString());
        checked.add(clazz);
    }

    private static String table(Class<?> clazz) {
        // A @Table annotation on the class is not read here, so the name always comes from the
        // class name; afinal uses the annotation's name when one is present.
        return clazz.getName().replace('.', '_').replace('$', '_');
    }

    // The fields of the class and its superclasses.
    private static List<Field> columns(Class<?> clazz) {
        List<Field> list = new ArrayList<Field>();
        for (Class<?> c = clazz; c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic() && sqlType(f.getType()) != null) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    private static boolean isInteger(Class<?> t) {
        return t == int.class || t == Integer.class || t == long.class || t == Long.class;
    }

    /**
     * Date, char and byte fields get no column type here and are left out of the table; afinal
     * stores these types as well.
     */
    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        } else if (isInteger(t) || t == short.class || t == Short.class || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        } else if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        return null;
    }

    private static void put(ContentValues values, String key, Object v) {
        if (v == null) {
            values.putNull(key);
        } else if (v instanceof Boolean) {
            values.put(key, (Boolean) v ? 1 : 0);
        } else if (v instanceof String) {
            values.put(key, (String) v);
        } else if (v instanceof Double || v instanceof Float) {
            values.put(key, ((Number) v).doubleValue());
        } else {
            values.put(key, ((Number) v).longValue());
        }
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == String.class) {
            return c.getString(i);
        } else if (t == int.class || t == Integer.class) {
            return c.getInt(i);
        } else if (t == long.class || t == Long.class) {
            return c.getLong(i);
        } else if (t == short.class || t == Short.class) {
            return c.getShort(i);
        } else if (t == boolean.class || t == Boolean.class) {
            return c.getInt(i) != 0;
        } else if (t == float.class || t == Float.class) {
            return c.getFloat(i);
        }
        return c.getDouble(i);
    }
}
