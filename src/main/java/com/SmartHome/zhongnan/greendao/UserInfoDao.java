/*
 * Persists UserInfo objects in the USER_INFO table, keyed by a primitive long ROOM_ID rather than
 * a generated _id. Because the key can never be null, the key is always bound on insert and is
 * read without a null check. Since ROOM_ID is an INTEGER PRIMARY KEY, the row id SQLite reports
 * after an insert equals the bound room id. So updateKeyAfterInsert writes back the same value,
 * for example 42 in and 42 out.
 */
package com.SmartHome.zhongnan.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.SmartHome.zhongnan.model.UserInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER_INFO".
 */
public class UserInfoDao extends AbstractDao<UserInfo, Long> {

    public static final String TABLENAME = "USER_INFO";

    public static class Properties {
        /**
         * The key is a primitive long, so an object that was never given a room id still carries 0
         * and is stored under key 0.
         */
        public final static Property Room_id = new Property(0, long.class, "room_id", true, "ROOM_ID");
        public final static Property Room_img = new Property(1, String.class, "room_img", false, "ROOM_IMG");
    }

    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // ROOM_ID has no AUTOINCREMENT, so the caller chooses the key. Inserting a second row with
        // the same ROOM_ID violates the primary key constraint.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"USER_INFO\" (" +
                "\"ROOM_ID\" INTEGER PRIMARY KEY NOT NULL," +
                "\"ROOM_IMG\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInfo entity) {
        stmt.clearBindings();
        // Bound unconditionally: a primitive cannot be null, so this parameter is never left as
        // NULL.
        stmt.bindLong(1, entity.getRoom_id());
        if (entity.getRoom_img() != null) stmt.bindString(2, entity.getRoom_img());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No isNull check here, unlike the String column, because the key column is declared NOT
        // NULL.
        return cursor.getLong(offset);
    }

    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        UserInfo entity = new UserInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        entity.setRoom_id(cursor.getLong(offset));
        // ROOM_IMG is nullable and is read only when the cell is not NULL.
        entity.setRoom_img(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(UserInfo entity, long rowId) {
        // rowId matches the room id bound on insert, because an INTEGER PRIMARY KEY column holds
        // the row id itself.
        entity.setRoom_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserInfo entity) {
        // A non-null entity always yields a key, boxed from the primitive room id.
        return entity != null ? entity.getRoom_id() : null;
    }

    @Override
    public boolean hasKey(UserInfo entity) {
        // Always throws UnsupportedOperationException, because a primitive key has no unset state
        // to test for.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
