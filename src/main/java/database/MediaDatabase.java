/*
 * Opens media_info.db through greenDAO on first use. getInstance builds the helper, opens a
 * writable database and keeps only the DbMediaInfoDao of one session. The public methods pass
 * straight to that DAO, except that insertAll first gives records without an id a random UUID
 * string.
 */
package database;

import android.content.Context;

import com.dravedex.imageking.dbBase.DbMediaInfoDao;
import com.dravedex.imageking.dbBase.bean.DbMediaInfo;

import java.util.List;
import java.util.UUID;

import dao.DaoMaster;

/**
 * The records of the files the tools made (table DB_MEDIA_INFO), through greenDAO.
 */
public class MediaDatabase {

    private static MediaDatabase instance;

    private final Context context;
    private final DbMediaInfoDao dao;

    private MediaDatabase(Context context) {
        this.context = context;
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, "media_info.db");
        // getWritableDb opens or creates the file on the calling thread; on a new file the
        // helper's onCreate makes the table here.
        dao = new DaoMaster(helper.getWritableDb()).newSession().getDbMediaInfoDao();
    }

    /**
     * One database per application instance.
     */
    public static synchronized MediaDatabase getInstance(Context context) {
        // The check compares by identity with the application context: any context of the same
        // application reuses the instance, and another application context opens a new one.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MediaDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A record without an id gets a new one.
     */
    public void insertAll(List<DbMediaInfo> list) {
        for (DbMediaInfo info : list) {
            if (info.getId() == null) {
                info.setId(UUID.randomUUID().toString());
            }
        }
        // A record whose id already exists replaces that row instead of failing, and the whole
        // list goes in one transaction.
        dao.insertOrReplaceInTx(list);
    }

    public DbMediaInfo queryById(String id) {
        return dao.load(id);
    }

    /**
     * limit records from offset on, newest first.
     */
    public List<DbMediaInfo> queryPage(int offset, int limit) {
        // Sorting happens before paging: offset 20 with limit 10 gives the 21st to 30th newest
        // records.
        return dao.queryBuilder().orderDesc(DbMediaInfoDao.Properties.CreatTime)
                .limit(limit).offset(offset).list();
    }

    public void update(DbMediaInfo info) {
        dao.update(info);
    }

    public void delete(DbMediaInfo info) {
        dao.delete(info);
    }

    public void deleteMediaList(List<DbMediaInfo> list) {
        dao.deleteInTx(list);
    }
}
