/*
 * Reads and writes NewIrDataInfo objects in the NEW_IR_DATA_INFO table as greenDAO's AbstractDao
 * directs. bindValues carries the five fields into an insert or update statement, and readEntity
 * carries cursor columns back into a new or existing object. The layout, an autoincrement _id
 * followed by the IID, MODEID, KEY and KEYVALUE text columns, matches NewIRLearnInfoDao's, yet the
 * two tables hold separate rows. No column is NOT NULL, so any field may be null on the way in and
 * out.
 */
package com.SmartHome.zhongnan.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.SmartHome.zhongnan.greendao.model.NewIrDataInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "NEW_IR_DATA_INFO".
 */
public class NewIrDataInfoDao extends AbstractDao<NewIrDataInfo, Long> {

    public static final String TABLENAME = "NEW_IR_DATA_INFO";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Iid = new Property(1, String.class, "iid", false, "IID");
        public final static Property Modeid = new Property(2, String.class, "modeid", false, "MODEID");
        public final static Property Key = new Property(3, String.class, "key", false, "KEY");
        public final static Property Keyvalue = new Property(4, String.class, "keyvalue", false, "KEYVALUE");
    }

    public NewIrDataInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // Passing false for ifNotExists makes SQLite raise an error when the table already exists.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"NEW_IR_DATA_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"IID\" TEXT," +
                "\"MODEID\" TEXT," +
                "\"KEY\" TEXT," +
                "\"KEYVALUE\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NEW_IR_DATA_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NewIrDataInfo entity) {
        // Clearing before binding stops a value from the last entity on this reused statement from
        // standing in for a null field.
        stmt.clearBindings();
        // With a null id nothing is bound to _id, so on insert SQLite assigns the next
        // AUTOINCREMENT value.
        if (entity.getId() != null) stmt.bindLong(1, entity.getId());
        if (entity.getIid() != null) stmt.bindString(2, entity.getIid());
        if (entity.getModeid() != null) stmt.bindString(3, entity.getModeid());
        if (entity.getKey() != null) stmt.bindString(4, entity.getKey());
        if (entity.getKeyvalue() != null) stmt.bindString(5, entity.getKeyvalue());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NewIrDataInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public NewIrDataInfo readEntity(Cursor cursor, int offset) {
        // Creates a fresh entity and fills it through the three-argument readEntity, so the field
        // mapping lives in one place.
        NewIrDataInfo entity = new NewIrDataInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NewIrDataInfo entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setIid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setModeid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setKey(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setKeyvalue(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(NewIrDataInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NewIrDataInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(NewIrDataInfo entity) {
        // True once the entity has an id, which it gets from updateKeyAfterInsert after its first
        // insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
