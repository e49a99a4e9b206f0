/*
 * Maps CameraInfo entities to the CAMERA_INFO table with greenDAO. Properties gives each column's
 * ordinal, type and name; createTable and dropTable run the DDL; bindValues writes an entity into
 * an insert or update statement and readEntity fills one from a cursor row. All of them keep the
 * same column order, id first and subtype last, so adding a column means shifting every index
 * together. The id is the primary key and is filled from the row id after insert.
 */
package com.SmartHome.zhongnan.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.SmartHome.zhongnan.greendao.model.CameraInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CAMERA_INFO".
 */
public class CameraInfoDao extends AbstractDao<CameraInfo, Long> {

    public static final String TABLENAME = "CAMERA_INFO";

    public static class Properties {
        /**
         * Ordinal 0 is the key column _id; each ordinal equals the cursor offset step in
         * readEntity and the bind index minus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Family_id = new Property(1, String.class, "family_id", false, "FAMILY_ID");
        public final static Property Cid = new Property(2, String.class, "cid", false, "CID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Pass = new Property(4, String.class, "pass", false, "PASS");
        public final static Property MainType = new Property(5, String.class, "mainType", false, "MAIN_TYPE");
        public final static Property SubType = new Property(6, String.class, "subType", false, "SUB_TYPE");
    }

    public CameraInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, leaving an
        // existing table untouched; every column except _id is nullable TEXT.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"CAMERA_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"FAMILY_ID\" TEXT," +
                "\"CID\" TEXT," +
                "\"NAME\" TEXT," +
                "\"PASS\" TEXT," +
                "\"MAIN_TYPE\" TEXT," +
                "\"SUB_TYPE\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CAMERA_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CameraInfo entity) {
        // Clearing first leaves null fields unbound, which SQLite treats as NULL, instead of
        // keeping the previous entity's values on this reused statement.
        stmt.clearBindings();
        // A null id stays NULL, so SQLite assigns the next key on insert.
        if (entity.getId() != null) stmt.bindLong(1, entity.getId());
        if (entity.getFamily_id() != null) stmt.bindString(2, entity.getFamily_id());
        if (entity.getCid() != null) stmt.bindString(3, entity.getCid());
        if (entity.getName() != null) stmt.bindString(4, entity.getName());
        if (entity.getPass() != null) stmt.bindString(5, entity.getPass());
        if (entity.getMainType() != null) stmt.bindString(6, entity.getMainType());
        if (entity.getSubType() != null) stmt.bindString(7, entity.getSubType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CameraInfo entity) {
        // Wraps the platform statement so both overloads share the binding code above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row; the key is the first of them.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public CameraInfo readEntity(Cursor cursor, int offset) {
        CameraInfo entity = new CameraInfo();
        // Fills a fresh entity through the overload below.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CameraInfo entity, int offset) {
        // Each column is read at offset plus its Properties ordinal, with SQL NULL becoming Java
        // null.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setFamily_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPass(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMainType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSubType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(CameraInfo entity, long rowId) {
        // The row id of the insert becomes the id, because an INTEGER PRIMARY KEY column is the
        // row id in SQLite.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CameraInfo entity) {
        // A null entity gives a null key rather than an exception.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(CameraInfo entity) {
        // Unlike getKey, this dereferences the entity, so it needs a non-null argument.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows updating existing rows by their key.
        return true;
    }
}
