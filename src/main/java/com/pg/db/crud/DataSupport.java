/*
 * Maps model objects to SQLite rows by reflection. Reads and writes call table(), which gets the
 * database from db() and creates the model's table on first use, and columns(), which picks the
 * stored fields. save() turns each field into a ContentValues entry through put(). query() builds
 * each row's object with the no-arg constructor, fills its fields through read(), and then setId()
 * copies the row id in. The helper, the context it was built for and the set of tables already
 * created are shared static state, and all three are reset together when LitePalApplication's
 * context changes.
 */
package com.pg.db.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pg.db.LitePalApplication;
import com.pg.db.tablemanager.typechange.BlobOrm;
import com.pg.db.tablemanager.typechange.BooleanOrm;
import com.pg.db.tablemanager.typechange.DateOrm;
import com.pg.db.tablemanager.typechange.DecimalOrm;
import com.pg.db.tablemanager.typechange.NumericOrm;
import com.pg.db.tablemanager.typechange.OrmChange;
import com.pg.db.tablemanager.typechange.TextOrm;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Base class of the stored models: a small ORM over one SQLite file ("pg.db").
 * A model's table, named after its simple class name, is made when the class is first used: an
 * "id integer primary key autoincrement" plus one column per non-static, non-transient field of a type
 * the typechange classes map, declared in the model or its superclasses below DataSupport.
 * A field named "id" is not a column; it receives the row id.
 */
public class DataSupport {
    /**
     * Every model class shares this one database file, opened by the helper at version 1.
     */
    private static final String DB_NAME = "pg.db";
    private static final String ID = "id";
    /**
     * columnType asks these in this order and takes the first non-null answer, so the earlier
     * entry decides the column type for any name two of them accept.
     */
    private static final OrmChange[] ORMS = {new NumericOrm(), new TextOrm(), new BooleanOrm(),
            new DecimalOrm(), new DateOrm(), new BlobOrm()};

    private static SQLiteOpenHelper sHelper;
    /**
     * Compared by reference in db(): a different Context object, even an equal one, makes db()
     * close the helper and build a new one.
     */
    private static Context sHelperContext;
    /**
     * Holds the simple names of tables already created or checked since the helper was last built,
     * so table() runs its create statement only once per name; it is synchronized because table()
     * runs outside the class lock.
     */
    private static final Set<String> sTables = Collections.synchronizedSet(new HashSet<String>());

    // row id, 0 while not saved
    private long baseObjId;

    /**
     * Autoincrement row ids start at 1, so 0 means the object was never inserted or was removed
     * through delete().
     */
    public boolean isSaved() {
        return baseObjId > 0;
    }

    /** Inserts a new row, or updates this one's row when already saved. */
    public synchronized boolean save() {
        // Calling table() first makes sure the table exists before the update or insert below.
        String table = table(getClass());
        SQLiteDatabase db = db();
        ContentValues values = new ContentValues();
        // Every stored field is written, nulls included through putNull, so a save overwrites all
        // columns of the row and not only the changed ones.
        for (Field field : columns(getClass())) {
            put(values, field.getName(), get(field, this));
        }
        // An update that touches no row falls through to an insert and a new id. Example:
        // baseObjId is 5 and row 5 was removed by deleteAll, so the update returns 0, the insert
        // adds a row such as 9, and baseObjId becomes 9.
        if (isSaved() && db.update(table, values, ID + " = ?", new String[]{String.valueOf(baseObjId)}) > 0) {
            return true;
        }
        // Passing id as the null-column hack lets a model with no stored fields still insert: id
        // goes in as null and autoincrement assigns it.
        long rowId = db.insert(table, ID, values);
        // insert returns -1 on failure; baseObjId and the id field are then left as they were.
        if (rowId == -1) {
            return false;
        }
        // Puts the new row id both in baseObjId and in the model's own id field, if it has one.
        setId(this, rowId);
        return true;
    }

    /**
     * Returns the number of rows removed, and 0 without touching the database when the object was
     * never saved.
     */
    public synchronized int delete() {
        if (!isSaved()) {
            return 0;
        }
        String table = table(getClass());
        int rows = db().delete(table, ID + " = ?", new String[]{String.valueOf(baseObjId)});
        // Resetting the id makes a later save() insert a new row instead of updating the removed
        // one.
        baseObjId = 0;
        return rows;
    }

    /** conditions: a where clause with ?s, then its arguments; none deletes every row. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        // Example: deleteAll(Note.class, "time < ?", "100") gives the where "time < ?" with args
        // ["100"]; deleteAll(Note.class) passes a null where, and delete then removes every row.
        String where = conditions.length > 0 ? conditions[0] : null;
        String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        String table = table(modelClass);
        return db().delete(table, where, args);
    }

    /** The rows with the given ids, or every row when none is given. */
    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        // With no ids, every row is returned, in the database's own order.
        if (ids.length == 0) {
            return query(modelClass, null, null, null);
        }
        // Example: ids {3, 7} give "id in (?, ?)" with args ["3", "7"]. Rows come back in database
        // order, not in the order of ids, and ids with no row are simply left out.
        StringBuilder where = new StringBuilder(ID + " in (");
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            where.append(i == 0 ? "?" : ", ?");
            args[i] = String.valueOf(ids[i]);
        }
        return query(modelClass, where.append(")").toString(), args, null);
    }

    /** The row with this id, or null. */
    public static <T> T find(Class<T> modelClass, long id) {
        // id is the primary key, so the list holds at most one model.
        List<T> list = query(modelClass, ID + " = ?", new String[]{String.valueOf(id)}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Runs every save in one transaction so the writes commit together. A save that returns false
     * does not stop the loop or the commit. An exception skips setTransactionSuccessful, so
     * endTransaction rolls back the whole batch.
     */
    public static <T extends DataSupport> void saveAll(Collection<T> collection) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (T model : collection) {
                model.save();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static int count(Class<?> modelClass) {
        String table = table(modelClass);
        // queryNumEntries returns a long; the cast to int keeps only its low 32 bits.
        return (int) DatabaseUtils.queryNumEntries(db(), table);
    }

    /** column: an ORDER BY expression such as "time desc". */
    public static ClusterQuery order(String column) {
        // The expression is placed into the SQL text as written, with no argument binding.
        return new ClusterQuery(column);
    }

    /**
     * A null projection selects every column. Each column is matched to the field of the same
     * name, so table columns that no field uses are ignored.
     */
    static <T> List<T> query(Class<T> modelClass, String where, String[] args, String orderBy) {
        String table = table(modelClass);
        List<Field> columns = columns(modelClass);
        List<T> list = new ArrayList<>();
        Cursor cursor = db().query(table, null, where, args, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                T model = newInstance(modelClass);
                for (Field field : columns) {
                    // getColumnIndex returns -1 when the table lacks the column, for example a
                    // field added after its table was created, since "create table if not exists"
                    // adds no columns; such a field keeps its constructor value.
                    int i = cursor.getColumnIndex(field.getName());
                    // A SQL NULL cannot go into a primitive, so a primitive field keeps its
                    // default there, while a reference field is set to null.
                    if (i < 0 || (cursor.isNull(i) && field.getType().isPrimitive())) {
                        continue;
                    }
                    set(field, model, cursor.isNull(i) ? null : read(cursor, i, field.getType()));
                }
                setId(model, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
                list.add(model);
            }
        } finally {
            // The cursor is closed even when newInstance or set throws partway through the rows.
            cursor.close();
        }
        return list;
    }

    /**
     * synchronized so two threads cannot each build a helper at once; getWritableDatabase creates
     * the file on its first call.
     */
    private static synchronized SQLiteDatabase db() {
        Context context = LitePalApplication.getContext();
        if (sHelper == null || sHelperContext != context) {
            if (sHelper != null) {
                sHelper.close();
            }
            // onCreate and onUpgrade do nothing because table() creates each table lazily, so the
            // version never has to change when a model is added.
            sHelper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            sHelperContext = context;
            // A new helper starts with an empty set, so each table is checked again on its next
            // use.
            sTables.clear();
        }
        return sHelper.getWritableDatabase();
    }

    // the table's name, after creating the table if this is its first use
    // (not under the class lock: another thread may hold the database in a transaction)
    private static String table(Class<?> modelClass) {
        // The table is named after the simple class name, so two model classes with the same
        // simple name in different packages map to the same table.
        String name = modelClass.getSimpleName();
        SQLiteDatabase db = db();
        // Two threads can both miss here and both run the create; "if not exists" makes the second
        // run harmless.
        if (!sTables.contains(name)) {
            StringBuilder sql = new StringBuilder("create table if not exists ").append(name)
                    .append(" (" + ID + " integer primary key autoincrement");
            for (Field field : columns(modelClass)) {
                // Example: a model with String title and long time gives "create table if not
                // exists Note (id integer primary key autoincrement, title text, time integer)",
                // with the fields in getDeclaredFields order.
                sql.append(", ").append(field.getName()).append(' ').append(columnType(field.getType()));
            }
            db.execSQL(sql.append(")").toString());
            sTables.add(name);
        }
        return name;
    }

    /**
     * Walks from the model class up to, but not into, DataSupport or Object, so subclass fields
     * come first. A superclass field whose name matches a field already taken, ignoring case, is
     * dropped. Fields of a type no ORM maps, such as a List, are skipped without error.
     * setAccessible lets private fields be read and written.
     */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Synthetic fields, such as an inner class's reference to its outer instance, are
                // not stored. A field named id in any case is not stored either; setId() fills it.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || field.getName().equalsIgnoreCase(ID) || columnType(field.getType()) == null
                        || !names.add(field.getName().toLowerCase(Locale.ROOT))) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    // column type from the typechange classes, null when the field is not stored
    private static String columnType(Class<?> type) {
        // BlobOrm names byte[] by its element type
        String name = type == byte[].class ? "byte" : type.getName();
        // Example: an int field has the name "int", and NumericOrm, which is asked first, answers
        // "integer".
        for (OrmChange orm : ORMS) {
            String relationType = orm.object2Relation(name);
            if (relationType != null) {
                return relationType;
            }
        }
        return null;
    }

    /**
     * The order of the checks matters: Float and Double are tested before Number, so 2.5f is
     * stored as 2.5 and not cut to 2 by longValue.
     */
    private static void put(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Boolean) {
            // Booleans are stored as 1 or 0; read() turns any non-zero value back into true.
            values.put(key, (Boolean) value ? 1 : 0);
        } else if (value instanceof Date) {
            // Dates are stored as epoch milliseconds, and read() rebuilds them with new
            // Date(long).
            values.put(key, ((Date) value).getTime());
        } else if (value instanceof byte[]) {
            values.put(key, (byte[]) value);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(key, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            // Integer, Long, Short and Byte values all go in as long.
            values.put(key, ((Number) value).longValue());
        } else {
            // A Character 'x' is stored as the text "x", and read() takes back its first
            // character.
            values.put(key, value.toString()); // String, Character
        }
    }

    /**
     * Chooses the cursor getter from the field's declared type; query() calls it only for non-null
     * columns.
     */
    private static Object read(Cursor cursor, int i, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(i);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(i);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(i);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(i) != 0;
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(i);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(i);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(i);
        } else if (type == byte.class || type == Byte.class) {
            // The int is narrowed to a byte, so a stored 300 reads back as 44.
            return (byte) cursor.getInt(i);
        } else if (type == char.class || type == Character.class) {
            String text = cursor.getString(i);
            // Empty text gives '\0'; longer text keeps only its first character.
            return text.isEmpty() ? '\0' : text.charAt(0);
        } else if (type == Date.class) {
            return new Date(cursor.getLong(i));
        }
        return cursor.getBlob(i); // byte[]
    }

    // keeps the row id, and puts it in the model's "id" field (int or long) if it has one
    private static void setId(Object model, long rowId) {
        // query() can build objects of any class, so objects that do not extend DataSupport get
        // only their id field set.
        if (model instanceof DataSupport) {
            ((DataSupport) model).baseObjId = rowId;
        }
        for (Class<?> c = model.getClass(); c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // The name is matched ignoring case, like the exclusion in columns(), so a field
                // named "ID" is never a column but still receives the row id.
                if (Modifier.isStatic(field.getModifiers()) || !field.getName().equalsIgnoreCase(ID)) {
                    continue;
                }
                Class<?> type = field.getType();
                field.setAccessible(true);
                // The cast to int keeps only the low 32 bits of the row id.
                if (type == int.class || type == Integer.class) {
                    set(field, model, (int) rowId);
                } else if (type == long.class || type == Long.class) {
                    set(field, model, rowId);
                }
                // The first non-static field named id ends the search even when its type is
                // neither int nor long, and that field is then left untouched.
                return;
            }
        }
    }

    /**
     * Private no-arg constructors work through setAccessible; a class without one gives an
     * IllegalStateException that names the class.
     */
    private static <T> T newInstance(Class<T> modelClass) {
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(modelClass.getName() + " needs a no-arg constructor", e);
        }
    }

    /**
     * columns() has already made the field accessible; an IllegalAccessException is rethrown
     * unchecked so callers need no throws clause.
     */
    private static Object get(Field field, Object model) {
        try {
            return field.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object model, Object value) {
        try {
            field.set(model, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
