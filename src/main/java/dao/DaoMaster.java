/*
 * The greenDAO entry point for a one-table schema. The constructor registers the config of
 * DbMediaInfoDao under SCHEMA_VERSION, and newSession builds a DaoSession from those configs.
 * OpenHelper opens the database its caller names and creates the table only when the file is first
 * made.
 */
package dao;

import android.content.Context;

import com.dravedex.imageking.dbBase.DbMediaInfoDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the app's greenDAO schema (one table: DB_MEDIA_INFO).
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * The open helper records this number in the database file, and the master and the helper are
     * both built with it.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        DbMediaInfoDao.createTable(db, ifNotExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DbMediaInfoDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope: the same row loaded twice within one session comes back as the same
        // object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the schema in a new database.
     */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // ifNotExists is false because this runs only on a new database, where the table can't
            // exist yet.
            createAllTables(db, false);
        }
    }
}
