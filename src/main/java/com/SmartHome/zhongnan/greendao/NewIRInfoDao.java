/*
 * Keeps NewIRInfo objects in the NEW_IRINFO SQLite table for greenDAO's AbstractDao: bindValues
 * moves entity getters into statement parameters, and readEntity moves cursor columns back into
 * setters, both in Properties order. The Long key and the seven text fields are nullable and are
 * bound or read only when set. hascode is a primitive boolean stored as an integer 1 or 0. IID is
 * unique, so each non-null iid value can appear in at most one row.
 */
package com.SmartHome.zhongnan.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.SmartHome.zhongnan.greendao.model.NewIRInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "NEW_IRINFO".
 */
public class NewIRInfoDao extends AbstractDao<NewIRInfo, Long> {

    public static final String TABLENAME = "NEW_IRINFO";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Yid = new Property(1, String.class, "yid", false, "YID");
        public final static Property Iid = new Property(2, String.class, "iid", false, "IID");
        public final static Property Mid = new Property(3, String.class, "mid", false, "MID");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Type = new Property(5, String.class, "type", false, "TYPE");
        public final static Property Version = new Property(6, String.class, "version", false, "VERSION");
        public final static Property Key_squency = new Property(7, String.class, "key_squency", false, "KEY_SQUENCY");
        /**
         * boolean.class is primitive, so its column is NOT NULL and it is bound and read without a
         * null check.
         */
        public final static Property Hascode = new Property(8, boolean.class, "hascode", false, "HASCODE");
    }

    public NewIRInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // IID is declared UNIQUE: an insert whose non-null iid matches an existing row fails with
        // a constraint error, while insertOrReplace deletes the old row and stores the new one.
        // SQLite lets several rows hold a NULL iid.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"NEW_IRINFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"YID\" TEXT," +
                "\"IID\" TEXT UNIQUE," +
                "\"MID\" TEXT," +
                "\"NAME\" TEXT," +
                "\"TYPE\" TEXT," +
                "\"VERSION\" TEXT," +
                "\"KEY_SQUENCY\" TEXT," +
                "\"HASCODE\" INTEGER NOT NULL);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NEW_IRINFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NewIRInfo entity) {
        // Clearing first stops a null field from inheriting a value bound for an earlier entity on
        // the same reused statement.
        stmt.clearBindings();
        if (entity.getId() != null) stmt.bindLong(1, entity.getId());
        if (entity.getYid() != null) stmt.bindString(2, entity.getYid());
        if (entity.getIid() != null) stmt.bindString(3, entity.getIid());
        if (entity.getMid() != null) stmt.bindString(4, entity.getMid());
        if (entity.getName() != null) stmt.bindString(5, entity.getName());
        if (entity.getType() != null) stmt.bindString(6, entity.getType());
        if (entity.getVersion() != null) stmt.bindString(7, entity.getVersion());
        if (entity.getKey_squency() != null) stmt.bindString(8, entity.getKey_squency());
        // Booleans go in as 1 for true and 0 for false.
        stmt.bindLong(9, entity.getHascode() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NewIRInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public NewIRInfo readEntity(Cursor cursor, int offset) {
        NewIRInfo entity = new NewIRInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NewIRInfo entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setYid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setVersion(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setKey_squency(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // Any non-zero stored value reads as true, so a row holding 2 would still give hascode
        // true.
        entity.setHascode(cursor.getShort(offset + 8) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(NewIRInfo entity, long rowId) {
        // Writes the row id SQLite chose back into the entity, so the object can be updated or
        // deleted by key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NewIRInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(NewIRInfo entity) {
        // Decides between insert and update in greenDAO's save(): an entity with no id is
        // inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
