/*
 * Maps DbMediaInfo objects to rows of the DB_MEDIA_INFO SQLite table for greenDAO, with sixteen
 * columns keyed by the string ID column. createTable and dropTable issue the schema SQL. The two
 * bindValues methods write an entity's fields into a prepared statement for the base class, and
 * the two readEntity methods build or refill an entity from a cursor row. The key is the entity's
 * own id, never the SQLite row id.
 */
package com.dravedex.imageking.dbBase;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dravedex.imageking.dbBase.bean.DbMediaInfo;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import dao.DaoSession;

/**
 * GreenDao数据库操作类
 */
public class DbMediaInfoDao extends AbstractDao<DbMediaInfo, String> {

    /**
     * Must stay equal to the quoted table name in createTable and dropTable, which spell it out
     * rather than using this constant.
     */
    public static final String TABLENAME = "DB_MEDIA_INFO";

    /**
     * Properties of entity DbMediaInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column position. The bind index is ordinal + 1 and the cursor column
         * is offset + ordinal. Reordering here needs the same reorder in createTable, both bindValues and
         * both readEntity.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        /**
         * Arguments are ordinal, Java type, property name, primary-key flag and column name; only
         * Id passes true for the key flag.
         */
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
        public final static Property Duration = new Property(3, String.class, "duration", false, "DURATION");
        public final static Property Size = new Property(4, String.class, "size", false, "SIZE");
        public final static Property Mine_type = new Property(5, String.class, "mine_type", false, "MINE_TYPE");
        /**
         * The one primitive field: as a long it can't be null, so its column is INTEGER NOT NULL
         * and both bind and read skip the null checks every other column gets.
         */
        public final static Property CreatTime = new Property(6, long.class, "creatTime", false, "CREAT_TIME");
        public final static Property Extend_key1 = new Property(7, String.class, "extend_key1", false, "EXTEND_KEY1");
        public final static Property Extend_key2 = new Property(8, String.class, "extend_key2", false, "EXTEND_KEY2");
        public final static Property Extend_key3 = new Property(9, String.class, "extend_key3", false, "EXTEND_KEY3");
        public final static Property Extend_key4 = new Property(10, String.class, "extend_key4", false, "EXTEND_KEY4");
        public final static Property Extend_key5 = new Property(11, String.class, "extend_key5", false, "EXTEND_KEY5");
        public final static Property Extend_key6 = new Property(12, String.class, "extend_key6", false, "EXTEND_KEY6");
        public final static Property Extend_key7 = new Property(13, String.class, "extend_key7", false, "EXTEND_KEY7");
        public final static Property Extend_key8 = new Property(14, String.class, "extend_key8", false, "EXTEND_KEY8");
        public final static Property Extend_key9 = new Property(15, String.class, "extend_key9", false, "EXTEND_KEY9");
    }

    /**
     * Used without a session; the second constructor also passes a DaoSession to the base class.
     */
    public DbMediaInfoDao(DaoConfig config) {
        super(config);
    }

    public DbMediaInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL starts CREATE TABLE IF NOT EXISTS "DB_MEDIA_INFO" and does
        // nothing on an existing table; with false it is CREATE TABLE "DB_MEDIA_INFO", which
        // SQLite rejects with an error if the table exists. The trailing space keeps the words
        // apart.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DB_MEDIA_INFO\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PATH\" TEXT," + // 2: path
                "\"DURATION\" TEXT," + // 3: duration
                "\"SIZE\" TEXT," + // 4: size
                "\"MINE_TYPE\" TEXT," + // 5: mine_type
                "\"CREAT_TIME\" INTEGER NOT NULL ," + // 6: creatTime
                "\"EXTEND_KEY1\" TEXT," + // 7: extend_key1
                "\"EXTEND_KEY2\" TEXT," + // 8: extend_key2
                "\"EXTEND_KEY3\" TEXT," + // 9: extend_key3
                "\"EXTEND_KEY4\" TEXT," + // 10: extend_key4
                "\"EXTEND_KEY5\" TEXT," + // 11: extend_key5
                "\"EXTEND_KEY6\" TEXT," + // 12: extend_key6
                "\"EXTEND_KEY7\" TEXT," + // 13: extend_key7
                "\"EXTEND_KEY8\" TEXT," + // 14: extend_key8
                "\"EXTEND_KEY9\" TEXT);"); // 15: extend_key9
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true gives DROP TABLE IF EXISTS "DB_MEDIA_INFO"; false gives DROP TABLE
        // "DB_MEDIA_INFO", which errors when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_MEDIA_INFO\"";
        db.execSQL(sql);
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, DbMediaInfo entity) {
        // Clearing first matters because each null field below is skipped rather than bound:
        // cleared slots read as NULL, while without the clear a reused statement would keep the
        // previous entity's value in that slot.
        stmt.clearBindings();

        // A null id leaves ID as NULL, which the NOT NULL primary key makes SQLite reject on
        // insert, so callers must set the id first.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }

        String duration = entity.getDuration();
        if (duration != null) {
            stmt.bindString(4, duration);
        }

        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(5, size);
        }

        String mine_type = entity.getMine_type();
        if (mine_type != null) {
            stmt.bindString(6, mine_type);
        }
        // Bound unconditionally at index 7, since creatTime is a long and has no null case.
        stmt.bindLong(7, entity.getCreatTime());

        // Each bind index is the property ordinal plus one: extend_key1 is ordinal 7, so it binds
        // at 8, and extend_key9, ordinal 15, binds at 16.
        String extend_key1 = entity.getExtend_key1();
        if (extend_key1 != null) {
            stmt.bindString(8, extend_key1);
        }

        String extend_key2 = entity.getExtend_key2();
        if (extend_key2 != null) {
            stmt.bindString(9, extend_key2);
        }

        String extend_key3 = entity.getExtend_key3();
        if (extend_key3 != null) {
            stmt.bindString(10, extend_key3);
        }

        String extend_key4 = entity.getExtend_key4();
        if (extend_key4 != null) {
            stmt.bindString(11, extend_key4);
        }

        String extend_key5 = entity.getExtend_key5();
        if (extend_key5 != null) {
            stmt.bindString(12, extend_key5);
        }

        String extend_key6 = entity.getExtend_key6();
        if (extend_key6 != null) {
            stmt.bindString(13, extend_key6);
        }

        String extend_key7 = entity.getExtend_key7();
        if (extend_key7 != null) {
            stmt.bindString(14, extend_key7);
        }

        String extend_key8 = entity.getExtend_key8();
        if (extend_key8 != null) {
            stmt.bindString(15, extend_key8);
        }

        String extend_key9 = entity.getExtend_key9();
        if (extend_key9 != null) {
            stmt.bindString(16, extend_key9);
        }
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, DbMediaInfo entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }

        String duration = entity.getDuration();
        if (duration != null) {
            stmt.bindString(4, duration);
        }

        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(5, size);
        }

        String mine_type = entity.getMine_type();
        if (mine_type != null) {
            stmt.bindString(6, mine_type);
        }
        stmt.bindLong(7, entity.getCreatTime());

        String extend_key1 = entity.getExtend_key1();
        if (extend_key1 != null) {
            stmt.bindString(8, extend_key1);
        }

        String extend_key2 = entity.getExtend_key2();
        if (extend_key2 != null) {
            stmt.bindString(9, extend_key2);
        }

        String extend_key3 = entity.getExtend_key3();
        if (extend_key3 != null) {
            stmt.bindString(10, extend_key3);
        }

        String extend_key4 = entity.getExtend_key4();
        if (extend_key4 != null) {
            stmt.bindString(11, extend_key4);
        }

        String extend_key5 = entity.getExtend_key5();
        if (extend_key5 != null) {
            stmt.bindString(12, extend_key5);
        }

        String extend_key6 = entity.getExtend_key6();
        if (extend_key6 != null) {
            stmt.bindString(13, extend_key6);
        }

        String extend_key7 = entity.getExtend_key7();
        if (extend_key7 != null) {
            stmt.bindString(14, extend_key7);
        }

        String extend_key8 = entity.getExtend_key8();
        if (extend_key8 != null) {
            stmt.bindString(15, extend_key8);
        }

        String extend_key9 = entity.getExtend_key9();
        if (extend_key9 != null) {
            stmt.bindString(16, extend_key9);
        }
    }

    @Override
    public String getKey(DbMediaInfo entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public DbMediaInfo readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus ordinal, so the entity's sixteen columns can start
        // anywhere in the row: with offset 3, id comes from column 3, creatTime from 9 and
        // extend_key9 from 18. Each text column is checked with isNull and gives null, while
        // creatTime is read directly.
        DbMediaInfo entity = new DbMediaInfo(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // path
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // duration
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // size
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // mine_type
                cursor.getLong(offset + 6), // creatTime
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // extend_key1
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // extend_key2
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // extend_key3
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // extend_key4
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // extend_key5
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // extend_key6
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // extend_key7
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // extend_key8
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // extend_key9
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DbMediaInfo entity, int offset) {
        // Overwrites every field of an existing entity in place, using the same offsets as the other readEntity.
        // NULLs in the row replace any earlier values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDuration(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSize(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMine_type(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Read without an isNull check, matching the NOT NULL column.
        entity.setCreatTime(cursor.getLong(offset + 6));
        entity.setExtend_key1(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setExtend_key2(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setExtend_key3(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setExtend_key4(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setExtend_key5(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setExtend_key6(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setExtend_key7(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setExtend_key8(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setExtend_key9(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
    }

    @Override
    public final String updateKeyAfterInsert(DbMediaInfo entity, long rowId) {
        // The rowId SQLite assigns is ignored: the key stays the id the caller set, so an insert
        // never changes the entity.
        return entity.getId();
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the ID column, so a key can be had without building the whole entity.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public boolean hasKey(DbMediaInfo entity) {
        // An entity whose id is null counts as having no key.
        return entity.getId() != null;
    }

}
