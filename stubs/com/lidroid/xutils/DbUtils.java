// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Small ORM over android.database.sqlite. An entity's table (@Table name, else the class name with
 * '.' as '_') is created on first use from its fields: @Id (a String, given by hand) is the primary
 * key, every other non-static, non-transient field (String, int, float, double, boolean, Date) is a
 * column named by @Column or by the field. Date is stored as epoch milliseconds, boolean as 1/0.
 */
public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    public static class DaoConfig {
        private final Context context;
        private String dbName;
        private int dbVersion;
        private String dbDir;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig(Context context) {
            this.context = context.getApplicationContext();
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        /** Folder of the database file. */
        public void setDbDir(String dbDir) {
            this.dbDir = dbDir;
        }

        /** Consulted when DbUtils.create opens a database whose stored version differs. */
        public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
        }
    }

    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
    private static final Map<Class<?>, Entity> ENTITIES = new HashMap<Class<?>, Entity>();

    private final SQLiteDatabase database;
    private final Context context;
    private final File file;
    private final Set<String> tables = Collections.synchronizedSet(new HashSet<String>());
    private boolean allowTransaction;
    private boolean debug;

    private DbUtils(DaoConfig config) {
        context = config.context;
        // Unlike xUtils, which opens the database in the app's default database folder when no
        // folder is set, this stub always builds the file path from dbDir.
        file = new File(config.dbDir, config.dbName);
        file.getParentFile().mkdirs();
        database = SQLiteDatabase.openOrCreateDatabase(file, null);
    }

    /** One instance per database file (and application); checks the version when it opens the file. */
    public static synchronized DbUtils create(DaoConfig config) {
        String key = new File(config.dbDir, config.dbName).getAbsolutePath();
        DbUtils db = INSTANCES.get(key);
        if (db != null && db.context == config.context && db.database.isOpen() && db.file.exists()) {
            return db;
        }
        db = new DbUtils(config);
        int oldVersion = db.database.getVersion();
        int newVersion = config.dbVersion;
        // When the stored version differs and no listener is set, this stub only writes the new
        // version and keeps every table, whereas xUtils drops all tables in that case.
        if (oldVersion != newVersion) {
            if (oldVersion != 0 && config.dbUpgradeListener != null) {
                config.dbUpgradeListener.onUpgrade(db, oldVersion, newVersion);
            }
            db.database.setVersion(newVersion);
        }
        INSTANCES.put(key, db);
        return db;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    /** Logs every SQL statement through LogUtils.d. */
    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public void execNonQuery(String sql) throws DbException {
        try {
            log(sql);
            database.execSQL(sql);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    // ---- writes

    public void save(Object entity) throws DbException {
        saveAll(Collections.singletonList(entity));
    }

    public void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) return;
        begin();
        try {
            for (Object o : entities) {
                Entity e = entity(o.getClass());
                ContentValues cv = e.values(o, null, true);
                log("INSERT INTO " + e.table + " " + cv);
                // The row is inserted with the id exactly as the entity holds it. xUtils instead
                // lets an int or long @Id auto-increment and writes the new id back into the
                // entity; this stub has no such id handling.
                database.insertOrThrow(e.table, null, cv);
            }
            success();
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            end();
        }
    }

    /** Updates the row with the entity's id: the named columns, or all of them when none are named. */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        updateAll(Collections.singletonList(entity), updateColumnNames);
    }

    public void updateAll(List<?> entities, String... updateColumnNames) throws DbException {
        if (entities == null || entities.isEmpty()) return;
        begin();
        try {
            for (Object o : entities) {
                Entity e = entity(o.getClass());
                String id = e.idArg(o);
                ContentValues cv = e.values(o, updateColumnNames, false);
                log("UPDATE " + e.table + " SET " + cv + " WHERE " + e.id.name + "=" + id);
                database.update(e.table, cv, e.id.name + "=?", new String[]{id});
            }
            success();
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            end();
        }
    }

    /** Deletes the row with the entity's id. */
    public void delete(Object entity) throws DbException {
        try {
            Entity e = entity(entity.getClass());
            String id = e.idArg(entity);
            log("DELETE FROM " + e.table + " WHERE " + e.id.name + "=" + id);
            database.delete(e.table, e.id.name + "=?", new String[]{id});
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        try {
            Entity e = entity(entityType);
            String where = whereBuilder == null ? null : whereBuilder.getSql();
            String[] args = where == null ? null : whereBuilder.getArgs();
            log("DELETE FROM " + e.table + (where == null ? "" : " WHERE " + where + " " + Arrays.toString(args)));
            database.delete(e.table, where, args);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    // ---- reads

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, 0);
    }

    /** The first row, or null when none matches. */
    public <T> T findFirst(Class<T> entityType) throws DbException {
        return findFirst(Selector.from(entityType));
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, int limit) throws DbException {
        List<T> list = new ArrayList<T>();
        Cursor c = null;
        try {
            Entity e = entity(selector.getEntityType());
            String sql = selector.toSql(e.table, limit);
            String[] args = selector.getArgs();
            log(sql + " " + Arrays.toString(args));
            c = database.rawQuery(sql, args);
            while (c.moveToNext()) {
                list.add((T) e.read(c));
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (c != null) c.close();
        }
        return list;
    }

    // ---- helpers

    private void log(String sql) {
        if (debug) LogUtils.d(sql);
    }

    private void begin() {
        if (allowTransaction) database.beginTransaction();
    }

    private void success() {
        if (allowTransaction) database.setTransactionSuccessful();
    }

    private void end() {
        if (allowTransaction) database.endTransaction();
    }

    /** Metadata of the class, with its table created in this database if not done yet. */
    private Entity entity(Class<?> type) {
        Entity e;
        synchronized (ENTITIES) {
            e = ENTITIES.get(type);
            if (e == null) {
                e = new Entity(type);
                ENTITIES.put(type, e);
            }
        }
        if (!tables.contains(e.table)) {
            String sql = e.createSql();
            log(sql);
            database.execSQL(sql);
            tables.add(e.table);
        }
        return e;
    }

    private static final class Col {
        final Field field;
        final String name;
        final Class<?> type;

        Col(Field field, String name) {
            this.field = field;
            this.name = name;
            this.type = field.getType();
            field.setAccessible(true);
        }

        String sqlType() {
            if (type == String.class) return "TEXT";
            if (type == float.class || type == double.class) return "REAL";
            return "INTEGER";
        }

        void put(ContentValues cv, Object entity) throws IllegalAccessException {
            Object v = field.get(entity);
            if (v == null) cv.putNull(name);
            else if (v instanceof String) cv.put(name, (String) v);
            else if (v instanceof Date) cv.put(name, ((Date) v).getTime());
            else if (v instanceof Boolean) cv.put(name, ((Boolean) v) ? 1 : 0);
            else if (v instanceof Integer) cv.put(name, (Integer) v);
            else cv.put(name, ((Number) v).doubleValue());
        }

        void set(Object entity, Cursor c, int i) throws IllegalAccessException {
            if (c.isNull(i)) {
                if (!type.isPrimitive()) field.set(entity, null);
                return;
            }
            if (type == String.class) field.set(entity, c.getString(i));
            else if (type == int.class) field.set(entity, c.getInt(i));
            else if (type == boolean.class) field.set(entity, c.getInt(i) != 0);
            else if (type == float.class) field.set(entity, c.getFloat(i));
            else if (type == double.class) field.set(entity, c.getDouble(i));
            else if (type == Date.class) field.set(entity, new Date(c.getLong(i)));
        }
    }

    private static final class Entity {
        final Class<?> type;
        final String table;
        final List<Col> cols = new ArrayList<Col>();
        final Map<String, Col> byName = new HashMap<String, Col>();
        Col id;

        Entity(Class<?> type) {
            this.type = type;
            Table t = type.getAnnotation(Table.class);
            table = t != null && t.name().length() > 0 ? t.name() : type.getName().replace('.', '_').replace('$', '_');
            for (Field f : type.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                Id idAnn = f.getAnnotation(Id.class);
                Column colAnn = f.getAnnotation(Column.class);
                String name = idAnn != null && idAnn.column().length() > 0 ? idAnn.column()
                        : colAnn != null && colAnn.column().length() > 0 ? colAnn.column() : f.getName();
                Col col = new Col(f, name);
                cols.add(col);
                byName.put(name.toLowerCase(), col);
                if (idAnn != null) id = col;
            }
        }

        String createSql() {
            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
            for (int i = 0; i < cols.size(); i++) {
                Col c = cols.get(i);
                if (i > 0) sb.append(", ");
                sb.append(c.name).append(' ');
                sb.append(c.sqlType());
                if (c == id) sb.append(" PRIMARY KEY");
            }
            return sb.append(')').toString();
        }

        String idArg(Object o) throws DbException, IllegalAccessException {
            if (id == null) throw new DbException(type.getName() + " has no id column");
            Object v = id.field.get(o);
            if (v == null) throw new DbException(type.getName() + ": id is null");
            return v.toString();
        }

        /** Values of the named columns (all but the id when none are named); the id too when withId. */
        ContentValues values(Object o, String[] names, boolean withId) throws IllegalAccessException, DbException {
            ContentValues cv = new ContentValues();
            if (names != null && names.length > 0) {
                for (String n : names) {
                    Col c = byName.get(n.toLowerCase());
                    if (c == null) throw new DbException(type.getName() + " has no column " + n);
                    c.put(cv, o);
                }
                return cv;
            }
            for (Col c : cols) {
                if (c != id || withId) c.put(cv, o);
            }
            return cv;
        }

        Object read(Cursor c) throws Exception {
            Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object o = ctor.newInstance();
            for (int i = 0; i < c.getColumnCount(); i++) {
                Col col = byName.get(c.getColumnName(i).toLowerCase());
                if (col != null) col.set(o, c, i);
            }
            return o;
        }
    }
}
