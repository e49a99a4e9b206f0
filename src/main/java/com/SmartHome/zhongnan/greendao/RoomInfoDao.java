/*
 * Stores RoomInfo objects in the ROOM_INFO table through greenDAO's AbstractDao, with a nullable
 * Long _id as the key. Nine TEXT columns follow the key, and the position of each one is fixed by
 * its Properties ordinal. bindValues writes fields in that order for inserts and updates;
 * readEntity reads them back from a cursor starting at a caller-given offset. updateKeyAfterInsert
 * copies the SQLite row id onto the object, so later updates and deletes can find the row. Adding
 * or reordering a column means changing the Properties list, the CREATE statement, bindValues and
 * readEntity together.
 */
package com.SmartHome.zhongnan.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.SmartHome.zhongnan.greendao.model.RoomInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ROOM_INFO".
 */
public class RoomInfoDao extends AbstractDao<RoomInfo, Long> {

    public static final String TABLENAME = "ROOM_INFO";

    /**
     * Ordinals run 0 through 9 and must match the column order in createTable. For example,
     * Camera_id has ordinal 9, is bound at index 10 and is read at offset + 9.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Family_id = new Property(1, String.class, "family_id", false, "FAMILY_ID");
        public final static Property Room_id = new Property(2, String.class, "room_id", false, "ROOM_ID");
        public final static Property Room_name = new Property(3, String.class, "room_name", false, "ROOM_NAME");
        /**
         * Is_main is declared as a String and stored as TEXT, so any string value is kept as
         * given; the DAO does not convert it to a boolean.
         */
        public final static Property Is_main = new Property(4, String.class, "is_main", false, "IS_MAIN");
        public final static Property Room_img = new Property(5, String.class, "room_img", false, "ROOM_IMG");
        public final static Property Mac = new Property(6, String.class, "mac", false, "MAC");
        public final static Property Wifi_id = new Property(7, String.class, "wifi_id", false, "WIFI_ID");
        public final static Property Ir_id = new Property(8, String.class, "ir_id", false, "IR_ID");
        public final static Property Camera_id = new Property(9, String.class, "camera_id", false, "CAMERA_ID");
    }

    public RoomInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS, so the call can run against a database that already has
        // the table without failing. _id is the only column with a constraint; every other column
        // accepts NULL.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"ROOM_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"FAMILY_ID\" TEXT," +
                "\"ROOM_ID\" TEXT," +
                "\"ROOM_NAME\" TEXT," +
                "\"IS_MAIN\" TEXT," +
                "\"ROOM_IMG\" TEXT," +
                "\"MAC\" TEXT," +
                "\"WIFI_ID\" TEXT," +
                "\"IR_ID\" TEXT," +
                "\"CAMERA_ID\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ROOM_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RoomInfo entity) {
        // Clearing is needed because the statement is reused and null fields are skipped below.
        // Without it, a skipped parameter could keep a value bound for an earlier row.
        stmt.clearBindings();
        // When the id is null, _id stays unbound and SQLite generates the key during an insert.
        if (entity.getId() != null) stmt.bindLong(1, entity.getId());
        if (entity.getFamily_id() != null) stmt.bindString(2, entity.getFamily_id());
        if (entity.getRoom_id() != null) stmt.bindString(3, entity.getRoom_id());
        if (entity.getRoom_name() != null) stmt.bindString(4, entity.getRoom_name());
        if (entity.getIs_main() != null) stmt.bindString(5, entity.getIs_main());
        if (entity.getRoom_img() != null) stmt.bindString(6, entity.getRoom_img());
        if (entity.getMac() != null) stmt.bindString(7, entity.getMac());
        if (entity.getWifi_id() != null) stmt.bindString(8, entity.getWifi_id());
        if (entity.getIr_id() != null) stmt.bindString(9, entity.getIr_id());
        // Index 10 is the last parameter, matching the tenth column in the CREATE statement.
        if (entity.getCamera_id() != null) stmt.bindString(10, entity.getCamera_id());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RoomInfo entity) {
        // Converts the platform statement into greenDAO's interface, so the binding rules live
        // only in the overload above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Null-checks before getLong so a missing key comes back as null.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public RoomInfo readEntity(Cursor cursor, int offset) {
        RoomInfo entity = new RoomInfo();
        // Fills a new, empty RoomInfo through the shared mapping method rather than copying it.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RoomInfo entity, int offset) {
        // Each column is read at offset plus its ordinal. A NULL cell becomes null through the
        // isNull check before getString or getLong is called.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setFamily_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRoom_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRoom_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIs_main(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRoom_img(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMac(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setWifi_id(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIr_id(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCamera_id(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(RoomInfo entity, long rowId) {
        // Sets the generated id on the caller's own object and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RoomInfo entity) {
        // Returns null for a null entity; otherwise returns the id as stored on the object, which
        // may also be null.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(RoomInfo entity) {
        // True only once an id exists on the object, either assigned by hand or written back after
        // an insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Reports that RoomInfo instances can be changed after loading.
        return true;
    }
}
