/*
 * Holds the single DAO for DbMediaInfo. The constructor clones the master's config, gives the
 * clone its own identity scope, and registers the new DAO under the entity class so the session's
 * generic calls find it.
 */
package dao;

import com.dravedex.imageking.dbBase.DbMediaInfoDao;
import com.dravedex.imageking.dbBase.bean.DbMediaInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The DAOs of one greenDAO session.
 */
public class DaoSession extends AbstractDaoSession {

    private final DbMediaInfoDao dbMediaInfoDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The clone gives each session its own identity scope and cache instead of sharing the
        // master's config; the entry exists because DaoMaster registers DbMediaInfoDao.
        DaoConfig dbMediaInfoDaoConfig = daoConfigMap.get(DbMediaInfoDao.class).clone();
        dbMediaInfoDaoConfig.initIdentityScope(type);
        dbMediaInfoDao = new DbMediaInfoDao(dbMediaInfoDaoConfig, this);
        registerDao(DbMediaInfo.class, dbMediaInfoDao);
    }

    public DbMediaInfoDao getDbMediaInfoDao() {
        return dbMediaInfoDao;
    }
}
