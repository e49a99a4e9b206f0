/*
 * Maps GatewayInfo objects to rows of the GATEWAY_INFO SQLite table through greenDAO's
 * AbstractDao, which calls the overrides below for every insert, update and load. Writes go from
 * entity getters into a prepared statement in bindValues, and reads go from cursor columns back
 * into setters in readEntity, both in the column order fixed by Properties and createTable. The
 * nullable Long id is the key: a null id on insert lets SQLite pick the row id, which
 * updateKeyAfterInsert then stores on the entity.
 */
package com.SmartHome.zhongnan.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.SmartHome.zhongnan.greendao.model.GatewayInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GATEWAY_INFO".
 */
public class GatewayInfoDao extends AbstractDao<GatewayInfo, Long> {

    public static final String TABLENAME = "GATEWAY_INFO";

    /**
     * The first argument of each Property is the column's position in the table, so it must agree
     * with the order in createTable, the bind indexes (position plus one) and the cursor offsets
     * in readEntity.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Family_id = new Property(1, String.class, "family_id", false, "FAMILY_ID");
        public final static Property Gid = new Property(2, String.class, "gid", false, "GID");
        public final static Property Uuid = new Property(3, String.class, "uuid", false, "UUID");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Equipment = new Property(5, String.class, "equipment", false, "EQUIPMENT");
    }

    public GatewayInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"GATEWAY_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"FAMILY_ID\" TEXT," +
                "\"GID\" TEXT," +
                "\"UUID\" TEXT," +
                "\"NAME\" TEXT," +
                "\"EQUIPMENT\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GATEWAY_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GatewayInfo entity) {
        // Statements are reused across entities, so bindings are cleared first; a null field that
        // is skipped below then goes in as SQL NULL rather than the previous entity's value.
        stmt.clearBindings();
        // An unbound id lets the AUTOINCREMENT key take a new row id on insert; a non-null id
        // writes that exact key.
        if (entity.getId() != null) stmt.bindLong(1, entity.getId());
        if (entity.getFamily_id() != null) stmt.bindString(2, entity.getFamily_id());
        if (entity.getGid() != null) stmt.bindString(3, entity.getGid());
        if (entity.getUuid() != null) stmt.bindString(4, entity.getUuid());
        if (entity.getName() != null) stmt.bindString(5, entity.getName());
        if (entity.getEquipment() != null) stmt.bindString(6, entity.getEquipment());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GatewayInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public GatewayInfo readEntity(Cursor cursor, int offset) {
        GatewayInfo entity = new GatewayInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GatewayInfo entity, int offset) {
        // Columns are read at offset plus their ordinal, so the same method works when this
        // table's columns start partway through a joined row; e.g. with offset 3, NAME is read
        // from column 7.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setFamily_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUuid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEquipment(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(GatewayInfo entity, long rowId) {
        // Stores the row id SQLite assigned so later update or delete calls on the same object
        // target its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GatewayInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(GatewayInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
