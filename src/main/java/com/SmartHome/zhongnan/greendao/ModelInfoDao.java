/*
 * Stores ModelInfo objects in the MODEL_INFO SQLite table for greenDAO's AbstractDao, with
 * bindValues turning an entity into statement parameters and readEntity turning a cursor row back
 * into an entity. Unlike the Long-keyed tables in this package, the key is a primitive long, and
 * DEVICE_ID and M_KEY_SQUENCY are primitive ints. All three are therefore always bound and read
 * without null checks, and their columns are NOT NULL. The key has no AUTOINCREMENT and is bound
 * as given, so the entity's id decides the row's _id.
 */
package com.SmartHome.zhongnan.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.SmartHome.zhongnan.greendao.model.ModelInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MODEL_INFO".
 */
public class ModelInfoDao extends AbstractDao<ModelInfo, Long> {

    public static final String TABLENAME = "MODEL_INFO";

    public static class Properties {
        /**
         * The key type is primitive long.class, so every entity carries some key value and none
         * can be null.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Device_id = new Property(1, int.class, "device_id", false, "DEVICE_ID");
        public final static Property M_format_id = new Property(2, String.class, "m_format_id", false, "M_FORMAT_ID");
        public final static Property M_rank = new Property(3, String.class, "m_rank", false, "M_RANK");
        public final static Property M_keyfile = new Property(4, String.class, "m_keyfile", false, "M_KEYFILE");
        public final static Property M_key_squency = new Property(5, int.class, "m_key_squency", false, "M_KEY_SQUENCY");
        public final static Property M_label = new Property(6, String.class, "m_label", false, "M_LABEL");
        public final static Property M_search_string = new Property(7, String.class, "m_search_string", false, "M_SEARCH_STRING");
        public final static Property M_code = new Property(8, String.class, "m_code", false, "M_CODE");
    }

    public ModelInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // INTEGER PRIMARY KEY without AUTOINCREMENT makes _id the SQLite row id; NOT NULL on the
        // three numeric columns matches the primitive fields, which can never hold null.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"MODEL_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL," +
                "\"DEVICE_ID\" INTEGER NOT NULL," +
                "\"M_FORMAT_ID\" TEXT," +
                "\"M_RANK\" TEXT," +
                "\"M_KEYFILE\" TEXT," +
                "\"M_KEY_SQUENCY\" INTEGER NOT NULL," +
                "\"M_LABEL\" TEXT," +
                "\"M_SEARCH_STRING\" TEXT," +
                "\"M_CODE\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MODEL_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ModelInfo entity) {
        stmt.clearBindings();
        // The id is bound on every insert, so the row gets exactly the entity's id; if two objects
        // with the same id, say 5, are inserted, the second fails on the primary key.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getDevice_id());
        if (entity.getM_format_id() != null) stmt.bindString(3, entity.getM_format_id());
        if (entity.getM_rank() != null) stmt.bindString(4, entity.getM_rank());
        if (entity.getM_keyfile() != null) stmt.bindString(5, entity.getM_keyfile());
        // Primitive int fields are bound unconditionally; a zero value is stored as 0, not as
        // NULL.
        stmt.bindLong(6, entity.getM_key_squency());
        if (entity.getM_label() != null) stmt.bindString(7, entity.getM_label());
        if (entity.getM_search_string() != null) stmt.bindString(8, entity.getM_search_string());
        if (entity.getM_code() != null) stmt.bindString(9, entity.getM_code());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ModelInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No null check is needed because the NOT NULL key column always holds a number.
        return cursor.getLong(offset);
    }

    @Override
    public ModelInfo readEntity(Cursor cursor, int offset) {
        ModelInfo entity = new ModelInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ModelInfo entity, int offset) {
        entity.setId(cursor.getLong(offset));
        // getInt reads the NOT NULL integer columns directly; only the text columns go through
        // isNull.
        entity.setDevice_id(cursor.getInt(offset + 1));
        entity.setM_format_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setM_rank(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setM_keyfile(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setM_key_squency(cursor.getInt(offset + 5));
        entity.setM_label(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setM_search_string(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setM_code(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(ModelInfo entity, long rowId) {
        // Because _id is the row id column, the rowId SQLite returns equals the id that bindValues
        // bound.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ModelInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(ModelInfo entity) {
        // Any call throws, so AbstractDao paths that ask hasKey, such as save(), cannot be used
        // with this DAO; callers pick insert, update or insertOrReplace directly.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
