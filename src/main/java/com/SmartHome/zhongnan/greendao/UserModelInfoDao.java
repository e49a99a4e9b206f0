/*
 * Reads and writes UserModelInfo objects in the USER_MODEL_INFO table through greenDAO's
 * AbstractDao, using a nullable auto-incremented _id as the key. The table holds fourteen columns:
 * the key, one required integer UID, and twelve nullable TEXT columns. The Properties ordinals set
 * the one order that createTable, bindValues and readEntity all follow; parameter indexes are
 * ordinal + 1, and cursor positions are offset + ordinal. UID is a primitive int, so unlike the
 * string fields it is always written and always read as a number. After an insert,
 * updateKeyAfterInsert copies the new row id into the entity, so later update or delete calls can
 * address the row by key.
 */
package com.SmartHome.zhongnan.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.SmartHome.zhongnan.greendao.model.UserModelInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER_MODEL_INFO".
 */
public class UserModelInfoDao extends AbstractDao<UserModelInfo, Long> {

    public static final String TABLENAME = "USER_MODEL_INFO";

    public static class Properties {
        /**
         * Nullable Long key. A null value asks SQLite to generate the id on insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Primitive int, so it cannot be null. A UserModelInfo whose uid was never set carries 0,
         * which is what gets written.
         */
        public final static Property Uid = new Property(1, int.class, "uid", false, "UID");
        public final static Property Username = new Property(2, String.class, "username", false, "USERNAME");
        public final static Property QrId = new Property(3, String.class, "qrId", false, "QR_ID");
        public final static Property Email = new Property(4, String.class, "email", false, "EMAIL");
        public final static Property Sex = new Property(5, String.class, "sex", false, "SEX");
        public final static Property Head = new Property(6, String.class, "head", false, "HEAD");
        public final static Property Name = new Property(7, String.class, "name", false, "NAME");
        public final static Property Camera_userid = new Property(8, String.class, "camera_userid", false, "CAMERA_USERID");
        public final static Property Camera_verify1 = new Property(9, String.class, "camera_verify1", false, "CAMERA_VERIFY1");
        public final static Property Camera_verify2 = new Property(10, String.class, "camera_verify2", false, "CAMERA_VERIFY2");
        public final static Property Session1 = new Property(11, String.class, "session1", false, "SESSION1");
        public final static Property Session2 = new Property(12, String.class, "session2", false, "SESSION2");
        /**
         * Highest ordinal, 13. Ip is therefore bound at parameter 14 and read at offset + 13.
         */
        public final static Property Ip = new Property(13, String.class, "ip", false, "IP");
    }

    public UserModelInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // UID is the only non-key column declared NOT NULL; this matches the unconditional bind
        // and the plain getInt in readEntity.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"USER_MODEL_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"UID\" INTEGER NOT NULL," +
                "\"USERNAME\" TEXT," +
                "\"QR_ID\" TEXT," +
                "\"EMAIL\" TEXT," +
                "\"SEX\" TEXT," +
                "\"HEAD\" TEXT," +
                "\"NAME\" TEXT," +
                "\"CAMERA_USERID\" TEXT," +
                "\"CAMERA_VERIFY1\" TEXT," +
                "\"CAMERA_VERIFY2\" TEXT," +
                "\"SESSION1\" TEXT," +
                "\"SESSION2\" TEXT," +
                "\"IP\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_MODEL_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserModelInfo entity) {
        // The statement is shared across entities. Clearing resets every parameter to NULL before
        // only the non-null fields are bound again.
        stmt.clearBindings();
        // Skipping a null id lets the AUTOINCREMENT key be generated during an insert.
        if (entity.getId() != null) stmt.bindLong(1, entity.getId());
        // Always bound: the primitive uid has no null case, and the column rejects NULL.
        stmt.bindLong(2, entity.getUid());
        if (entity.getUsername() != null) stmt.bindString(3, entity.getUsername());
        if (entity.getQrId() != null) stmt.bindString(4, entity.getQrId());
        if (entity.getEmail() != null) stmt.bindString(5, entity.getEmail());
        if (entity.getSex() != null) stmt.bindString(6, entity.getSex());
        if (entity.getHead() != null) stmt.bindString(7, entity.getHead());
        if (entity.getName() != null) stmt.bindString(8, entity.getName());
        if (entity.getCamera_userid() != null) stmt.bindString(9, entity.getCamera_userid());
        if (entity.getCamera_verify1() != null) stmt.bindString(10, entity.getCamera_verify1());
        if (entity.getCamera_verify2() != null) stmt.bindString(11, entity.getCamera_verify2());
        if (entity.getSession1() != null) stmt.bindString(12, entity.getSession1());
        if (entity.getSession2() != null) stmt.bindString(13, entity.getSession2());
        // Fourteen parameters in total, one per column in the CREATE statement.
        if (entity.getIp() != null) stmt.bindString(14, entity.getIp());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserModelInfo entity) {
        // Adapter overload: wraps the SQLiteStatement and reuses the DatabaseStatement version, so
        // both paths bind identically.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the key column is read. A NULL _id is returned as null.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public UserModelInfo readEntity(Cursor cursor, int offset) {
        UserModelInfo entity = new UserModelInfo();
        // Builds a fresh instance and fills it through the shared per-column routine.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserModelInfo entity, int offset) {
        // Each field sits at offset + ordinal. For example, with offset 5, Username is read from
        // column 7 and Ip from column 18.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        // No isNull check is needed here because the UID column is declared NOT NULL.
        entity.setUid(cursor.getInt(offset + 1));
        entity.setUsername(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setQrId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEmail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSex(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHead(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCamera_userid(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCamera_verify1(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCamera_verify2(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSession1(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSession2(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setIp(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
    }

    @Override
    protected final Long updateKeyAfterInsert(UserModelInfo entity, long rowId) {
        // Stores the SQLite-assigned row id on the entity and returns it for the base DAO.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserModelInfo entity) {
        // Null-safe: a null entity gives a null key.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(UserModelInfo entity) {
        // Throws a NullPointerException for a null entity. Otherwise it is true once the id is
        // set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Marks UserModelInfo rows as modifiable for the base DAO.
        return true;
    }
}
