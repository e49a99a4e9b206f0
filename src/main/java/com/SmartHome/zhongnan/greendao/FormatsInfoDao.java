/*
 * Maps FormatsInfo entities to the FORMATS_INFO table: Properties lists the four columns, and
 * bindValues and readEntity move them between entity and row in that same order. The id is the
 * primary key and is taken from the row id after insert. createAllTables never calls createTable
 * here, so the table must already exist in whichever database the session was opened on.
 */
package com.SmartHome.zhongnan.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.SmartHome.zhongnan.greendao.model.FormatsInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FORMATS_INFO".
 */
public class FormatsInfoDao extends AbstractDao<FormatsInfo, Long> {

    public static final String TABLENAME = "FORMATS_INFO";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * DEVICE_ID and FID are primitive int properties, so the entity has no null state for
         * them.
         */
        public final static Property Device_id = new Property(1, int.class, "device_id", false, "DEVICE_ID");
        public final static Property Fid = new Property(2, int.class, "fid", false, "FID");
        public final static Property Matchs = new Property(3, String.class, "matchs", false, "MATCHS");
    }

    public FormatsInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // The two integer columns are NOT NULL, matching the primitive fields; only _id and MATCHS
        // may be NULL.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"FORMATS_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"DEVICE_ID\" INTEGER NOT NULL," +
                "\"FID\" INTEGER NOT NULL," +
                "\"MATCHS\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FORMATS_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FormatsInfo entity) {
        // Clearing first keeps a null id or matchs unbound, and so NULL, rather than left over
        // from the last entity.
        stmt.clearBindings();
        if (entity.getId() != null) stmt.bindLong(1, entity.getId());
        // Always bound, even when 0, as their columns refuse NULL.
        stmt.bindLong(2, entity.getDevice_id());
        stmt.bindLong(3, entity.getFid());
        if (entity.getMatchs() != null) stmt.bindString(4, entity.getMatchs());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FormatsInfo entity) {
        // Wraps the platform statement so both overloads share the binding code above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row; the key is the first of them.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public FormatsInfo readEntity(Cursor cursor, int offset) {
        FormatsInfo entity = new FormatsInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FormatsInfo entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        // Read with no null check, relying on the NOT NULL columns.
        entity.setDevice_id(cursor.getInt(offset + 1));
        entity.setFid(cursor.getInt(offset + 2));
        // MATCHS is nullable TEXT, so SQL NULL becomes Java null.
        entity.setMatchs(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(FormatsInfo entity, long rowId) {
        // The insert's row id becomes the id, since _id is the table's INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FormatsInfo entity) {
        // A null entity gives a null key rather than an exception.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(FormatsInfo entity) {
        // Needs a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows updating existing rows by their key.
        return true;
    }
}
