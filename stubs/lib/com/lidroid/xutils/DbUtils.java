// Stand-in for xUtils 2's com.lidroid.xutils.DbUtils (library not served here): a SQLite store over android.database.sqlite.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One table per entity class, named by the class's simple name. Columns are the entity's fields
 * of the types the entities use (String, int, boolean, their boxes, Date), named by
 * {@code @Id(column)} / {@code @Column(column)} or else by the field name; static and transient
 * fields are skipped. The id is the {@code @Id} field, else a field named "id" or "_id". An
 * int id is autoincremented: save() inserts a new row and writes its id into the entity.
 */
public class DbUtils {

    private static final String TAG = "DbUtils";
    private static final Map<Class<?>, TableInfo> TABLES = new ConcurrentHashMap<>();

    private final SQLiteDatabase database;
    private boolean allowTransaction = false;
    private boolean debug = false;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /** Opens (or creates) the database of that name in the app's databases dir. */
    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        TableInfo table = tableOf(entityType);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
        for (int i = 0; i < table.columns.size(); i++) {
            ColumnInfo column = table.columns.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(quote(column.name)).append(' ').append(column.sqlType);
            if (column == table.id) {
                sql.append(" PRIMARY KEY");
                if (table.autoIncrement) {
                    sql.append(" AUTOINCREMENT");
                }
            }
        }
        sql.append(")");
        execSql(sql.toString());
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        TableInfo table = tableOf(selector.getEntityType());
        if (!tableIsExist(table)) {
            return null;
        }
        return query(table, selector, null);
    }

    public <T> T findFirst(Selector selector) throws DbException {
        TableInfo table = tableOf(selector.getEntityType());
        if (!tableIsExist(table)) {
            return null;
        }
        List<T> list = query(table, selector, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public void save(Object entity) throws DbException {
        TableInfo table = tableOf(entity.getClass());
        createTableIfNotExist(entity.getClass());
        beginTransaction();
        try {
            ContentValues values = new ContentValues();
            for (ColumnInfo column : table.columns) {
                if (column != table.id || !table.autoIncrement) {
                    put(values, column.name, column.get(entity));
                }
            }
            if (debug) {
                Log.d(TAG, "INSERT INTO " + table.name + " " + values);
            }
            long rowId = database.insertOrThrow(quote(table.name),
                    table.autoIncrement ? quote(table.id.name) : null, values);
            // Every save in this stub writes the generated row id back into an int or Integer id
            // field. In xUtils 2, save() only inserts the row, and copying the generated id back
            // into the entity is the job of the separate saveBindingId().
            if (table.autoIncrement) {
                table.id.setId(entity, rowId);
            }
            setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            endTransaction();
        }
    }

    public void update(Object entity, String... updateColumnNames) throws DbException {
        TableInfo table = tableOf(entity.getClass());
        if (!tableIsExist(table)) {
            return;
        }
        beginTransaction();
        try {
            updateRow(table, entity, updateColumnNames);
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    public void updateAll(List<?> entities, String... updateColumnNames) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        TableInfo table = tableOf(entities.get(0).getClass());
        if (!tableIsExist(table)) {
            return;
        }
        beginTransaction();
        try {
            for (Object entity : entities) {
                updateRow(table, entity, updateColumnNames);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    public void delete(Object entity) throws DbException {
        TableInfo table = tableOf(entity.getClass());
        if (!tableIsExist(table)) {
            return;
        }
        beginTransaction();
        try {
            deleteRow(table, entity);
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    public void deleteAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        TableInfo table = tableOf(entities.get(0).getClass());
        if (!tableIsExist(table)) {
            return;
        }
        beginTransaction();
        try {
            for (Object entity : entities) {
                deleteRow(table, entity);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    private void updateRow(TableInfo table, Object entity, String[] updateColumnNames) throws DbException {
        Object id = table.id.get(entity);
        if (id == null) {
            throw new DbException("this entity[" + entity.getClass() + "]'s id value is null");
        }
        Set<String> names = updateColumnNames == null || updateColumnNames.length == 0
                ? null : new HashSet<>(Arrays.asList(updateColumnNames));
        ContentValues values = new ContentValues();
        for (ColumnInfo column : table.columns) {
            if (column == table.id || names != null && !names.contains(column.name)) {
                continue;
            }
            put(values, column.name, column.get(entity));
        }
        if (values.size() == 0) {
            return;
        }
        if (debug) {
            Log.d(TAG, "UPDATE " + table.name + " SET " + values + " WHERE " + table.id.name + "=" + id);
        }
        try {
            database.update(quote(table.name), values, quote(table.id.name) + " = ?",
                    new String[]{Selector.toArg(id)});
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private void deleteRow(TableInfo table, Object entity) throws DbException {
        Object id = table.id.get(entity);
        if (id == null) {
            throw new DbException("this entity[" + entity.getClass() + "]'s id value is null");
        }
        if (debug) {
            Log.d(TAG, "DELETE FROM " + table.name + " WHERE " + table.id.name + "=" + id);
        }
        try {
            database.delete(quote(table.name), quote(table.id.name) + " = ?", new String[]{Selector.toArg(id)});
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(TableInfo table, Selector selector, String limit) throws DbException {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(table.name));
        if (selector.getWhereClause() != null) {
            sql.append(" WHERE ").append(selector.getWhereClause());
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(limit);
        }
        String[] args = selector.getWhereArgs();
        if (debug) {
            Log.d(TAG, sql + " " + Arrays.toString(args));
        }
        List<T> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql.toString(), args);
            while (cursor.moveToNext()) {
                Object entity = table.newInstance();
                for (ColumnInfo column : table.columns) {
                    int index = cursor.getColumnIndex(column.name);
                    if (index >= 0) {
                        column.read(entity, cursor, index);
                    }
                }
                result.add((T) entity);
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private boolean tableIsExist(TableInfo table) throws DbException {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{table.name});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void execSql(String sql) throws DbException {
        if (debug) {
            Log.d(TAG, sql);
        }
        try {
            database.execSQL(sql);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private void beginTransaction() {
        if (allowTransaction) {
            database.beginTransaction();
        }
    }

    private void setTransactionSuccessful() {
        if (allowTransaction) {
            database.setTransactionSuccessful();
        }
    }

    private void endTransaction() {
        if (allowTransaction) {
            database.endTransaction();
        }
    }

    private static void put(ContentValues values, String name, Object value) {
        if (value == null) {
            values.putNull(name);
        } else if (value instanceof Long) {
            values.put(name, (Long) value);
        } else {
            values.put(name, (String) value);
        }
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    private static TableInfo tableOf(Class<?> entityType) throws DbException {
        TableInfo table = TABLES.get(entityType);
        if (table == null) {
            table = new TableInfo(entityType);
            TABLES.put(entityType, table);
        }
        return table;
    }

    private static final class TableInfo {
        final Class<?> type;
        final String name;
        final List<ColumnInfo> columns = new ArrayList<>();
        final ColumnInfo id;
        final boolean autoIncrement;

        TableInfo(Class<?> type) throws DbException {
            this.type = type;
            this.name = type.getSimpleName();
            ColumnInfo annotatedId = null;
            ColumnInfo namedId = null;
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) {
                        continue;
                    }
                    String sqlType = sqlTypeOf(field.getType());
                    if (sqlType == null) {
                        continue;
                    }
                    Id idAnnotation = field.getAnnotation(Id.class);
                    Column columnAnnotation = field.getAnnotation(Column.class);
                    String columnName = field.getName();
                    if (idAnnotation != null && !idAnnotation.column().isEmpty()) {
                        columnName = idAnnotation.column();
                    } else if (columnAnnotation != null && !columnAnnotation.column().isEmpty()) {
                        columnName = columnAnnotation.column();
                    }
                    ColumnInfo column = new ColumnInfo(columnName, field, sqlType);
                    columns.add(column);
                    if (idAnnotation != null && annotatedId == null) {
                        annotatedId = column;
                    } else if (namedId == null && ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
                        namedId = column;
                    }
                }
            }
            id = annotatedId != null ? annotatedId : namedId;
            if (id == null) {
                throw new DbException("can not find id column in " + type.getName());
            }
            Class<?> idType = id.field.getType();
            // Only an int or Integer id autoincrements in this stub. xUtils 2 also autoincrements
            // a long or Long id unless the field is marked @NoAutoIncrement. Here a long field
            // never even becomes a column, so a long id would fail with "can not find id column".
            autoIncrement = idType == int.class || idType == Integer.class;
        }

        Object newInstance() throws DbException {
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new DbException(e);
            }
        }

        /**
         * Only String, int, boolean, their boxed forms and Date become columns in this stub, and a
         * field of any other type, such as long, double or byte[], is silently left out of the
         * table. xUtils 2 maps such types to columns through its column converters.
         */
        private static String sqlTypeOf(Class<?> t) {
            if (t == String.class) {
                return "TEXT";
            }
            if (t == int.class || t == Integer.class || t == boolean.class || t == Boolean.class || t == Date.class) {
                return "INTEGER";
            }
            return null;
        }
    }

    private static final class ColumnInfo {
        final String name;
        final Field field;
        final String sqlType;

        ColumnInfo(String name, Field field, String sqlType) {
            this.name = name;
            this.field = field;
            this.sqlType = sqlType;
            field.setAccessible(true);
        }

        /** The field's value as stored: Long, String or null. */
        Object get(Object entity) throws DbException {
            try {
                Object value = field.get(entity);
                if (value == null || value instanceof String) {
                    return value;
                }
                if (value instanceof Boolean) {
                    return ((Boolean) value) ? 1L : 0L;
                }
                if (value instanceof Date) {
                    return ((Date) value).getTime();
                }
                return ((Number) value).longValue();
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        void setId(Object entity, long rowId) throws DbException {
            try {
                field.set(entity, (int) rowId);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        void read(Object entity, Cursor cursor, int index) throws DbException {
            Class<?> t = field.getType();
            try {
                if (cursor.isNull(index)) {
                    if (!t.isPrimitive()) {
                        field.set(entity, null);
                    }
                } else if (t == String.class) {
                    field.set(entity, cursor.getString(index));
                } else if (t == int.class || t == Integer.class) {
                    field.set(entity, cursor.getInt(index));
                } else if (t == boolean.class || t == Boolean.class) {
                    field.set(entity, cursor.getInt(index) == 1);
                } else if (t == Date.class) {
                    field.set(entity, new Date(cursor.getLong(index)));
                }
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }
    }
}
