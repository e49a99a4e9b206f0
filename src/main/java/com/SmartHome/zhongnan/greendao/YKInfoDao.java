/*
 * Maps YKInfo objects to the YKINFO table through greenDAO's AbstractDao, with the same six-column
 * layout as NEW_YKINFO: a nullable AUTOINCREMENT _id, then FAMILY_ID, YID, UUID, NAME and MAC as
 * nullable TEXT. Property ordinals fix the shared order: bind index is ordinal + 1, and the cursor
 * column is offset + ordinal. Inserting with a null id lets SQLite generate the key, and
 * updateKeyAfterInsert then stores it on the object.
 */
package com.SmartHome.zhongnan.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.SmartHome.zhongnan.greendao.model.YKInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "YKINFO".
 */
public class YKInfoDao extends AbstractDao<YKInfo, Long> {

    public static final String TABLENAME = "YKINFO";

    /**
     * Ordinals 0 through 5. Id is the only property flagged as primary key.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Family_id = new Property(1, String.class, "family_id", false, "FAMILY_ID");
        public final static Property Yid = new Property(2, String.class, "yid", false, "YID");
        public final static Property Uuid = new Property(3, String.class, "uuid", false, "UUID");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Mac = new Property(5, String.class, "mac", false, "MAC");
    }

    public YKInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // No UNIQUE constraint on any data column, so several rows may share the same YID or UUID.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"YKINFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"FAMILY_ID\" TEXT," +
                "\"YID\" TEXT," +
                "\"UUID\" TEXT," +
                "\"NAME\" TEXT," +
                "\"MAC\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"YKINFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, YKInfo entity) {
        // Without this clear, a null field would not be rebound and the reused statement would
        // keep the previous entity's value for that parameter.
        stmt.clearBindings();
        // A null id leaves _id unbound, so an insert receives a generated key.
        if (entity.getId() != null) stmt.bindLong(1, entity.getId());
        if (entity.getFamily_id() != null) stmt.bindString(2, entity.getFamily_id());
        if (entity.getYid() != null) stmt.bindString(3, entity.getYid());
        if (entity.getUuid() != null) stmt.bindString(4, entity.getUuid());
        if (entity.getName() != null) stmt.bindString(5, entity.getName());
        // MAC is parameter 6, the last of the six columns.
        if (entity.getMac() != null) stmt.bindString(6, entity.getMac());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, YKInfo entity) {
        // Wraps the platform statement and reuses the binding logic above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // NULL in the key column gives null, not 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public YKInfo readEntity(Cursor cursor, int offset) {
        YKInfo entity = new YKInfo();
        readEntity(cursor, entity, offset);
        // Creates the entity and fills it through the shared mapping method.
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, YKInfo entity, int offset) {
        // Reads each column at offset plus its ordinal. For example, with offset 0, Mac comes from
        // column 5.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setFamily_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setYid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUuid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMac(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(YKInfo entity, long rowId) {
        // Stores the generated row id on the inserted entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(YKInfo entity) {
        // null in, null out; otherwise the entity's own id, which may be null.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(YKInfo entity) {
        // Requires a non-null entity. Returns true only once an id is present.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true, marking YKInfo instances as modifiable for the base DAO.
        return true;
    }
}
