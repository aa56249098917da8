/*
 * Keeps one process-wide SQLiteDatabase handle for a t_router table that maps bsid values to
 * names. A caller opens it in one of two ways: openTempDatabase on shared external storage, which
 * also creates the table, or copyAssetDbIfMissing followed by openDatabase, which both use the
 * getDataDirPath location. Query, insert, update and delete then act on whichever handle was
 * opened last, and close releases it.
 */
package com.dravedex.imageking.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 本地数据库帮助类
 */
public class RouterDbHelper {

    /**
     * Created lazily by getInstance and shared from then on.
     */
    private static RouterDbHelper mInstance;

    /**
     * Set by openTempDatabase or openDatabase and null until one of them runs, so the data methods
     * need an open first.
     */
    private SQLiteDatabase db;


    /**
     * The first call constructs the instance; later calls return that same one.
     */
    public static RouterDbHelper getInstance() {

        if (mInstance == null) {
            mInstance = new RouterDbHelper();
        }

        return mInstance;
    }

    //关闭数据库
    public void close() {

        try {
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openTempDatabase(Context context) {

        // SD卡上的数据库文件                             存储路径                   数据库名称
        String databaseFilename = Environment.getExternalStorageDirectory().getPath() + "/tmp/router.db";
        // The database sits at tmp/router.db under the external storage root; mkdirs makes sure
        // tmp exists before SQLite creates the file there.
        new File(databaseFilename).getParentFile().mkdirs();

        // 打开数据库，不存在则创建
        db = SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);


        // 新建一个数据表
        db.execSQL("create table if not exists t_router(id integer primary key autoincrement,bsid text(255) ,name text(255))");
    }


    //每次删除一条记录
    public int deleteById(int id) {
        // Returns the number of rows removed, 0 when no row has that id.
        int ret = db.delete("t_router", "id = ?", new String[]{String.valueOf(id)});
        Log.e("--Main--", "==============删除了======================" + ret);

        return ret;
    }

    /**
     * 根据bsid查找路由器名称
     *
     * @param bsid
     * @return
     */
    public String findRouterName(String bsid) {

        String name = "";

        try {

            // bsid is uppercased before the lookup, so a row matches only if its stored bsid is
            // uppercase; insertRouter stores bsid as given. With several matching rows the last
            // one read wins. No match, or any exception including a null bsid, gives the empty
            // string.
            bsid = bsid.toUpperCase();

            //rawQuery直接写sql语句
            Cursor cursor = db.rawQuery("select * from t_router where bsid=?", new String[]{bsid});

            while (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex("name"));
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return name;
    }

    public String getDataDirPath(Context context) {

        String cachePath;
        // Uses the external app-specific Pictures folder when external storage is mounted or built
        // in, otherwise internal files. copyAssetDbIfMissing and openDatabase both call this, so
        // they agree on where router.db lives.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {

            cachePath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();

        } else {
            cachePath = context.getFilesDir().getAbsolutePath();
        }
        return cachePath;
    }

    /**
     * 从资源文件复制数据库文件到数据目录（如果不存在）
     *
     * @param context
     */
    public void copyAssetDbIfMissing(Context context) {

        try {

            String path = getDataDirPath(context) + "/router.db";

            File file = new File(path);

            // The asset is copied only when no file exists, so an existing router.db is never
            // overwritten, even by a newer asset.
            if (!file.exists()) { //文件不存在

                //资源数据库的输入流
                try {
                    FileOutputStream fos = new FileOutputStream(path);
                    InputStream is = context.getAssets().open("router.db");

                    // 读取资源文件
                    byte[] buffer = new byte[1024];
                    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                    int len = is.read(buffer);
                    while (len > 0) {
                        fos.write(buffer, 0, len);
                        len = is.read(buffer);
                    }

                    //强制刷新到输出流
                    fos.flush();
                    is.close();
                    fos.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //每次插入一条到该表
    public long insertRouter(String bsid, String name) {

        ContentValues values = new ContentValues();

        values.put("name", name);
        values.put("bsid", bsid);

        // Returns the new row id, or -1 if the insert fails.
        long ret = db.insert("t_router", null, values);
        Log.e("--Main--", "==============insertData======================" + name + "================" + bsid);

        return ret;
    }

    //更新某一条到该表
    public int updateRouter(int id, int age, String name) {

        ContentValues values = new ContentValues();

        values.put("name", name);

        // Only name is written. Rows are matched by id, and the return value is the number of rows
        // updated.
        int ret = db.update("t_router", values, "id = ?", new String[]{String.valueOf(id)});
        Log.e("--Main--", "==============修改了======================" + ret);

        return ret;
    }

    /**
     * 打开数据库（当前目录存在）
     */
    public void openDatabase(Context context) {

        try {
            // Opens or creates router.db at getDataDirPath without creating t_router, so queries
            // rely on the file copied from assets. A failure leaves db as it was.
            String databaseFilename = getDataDirPath(context) + "/router.db";

            db = SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    //根据bsid查询路由器名称
    public String queryRouterName(String bsid) {

        //参数1  :表名
        //参数2  :要想显示的列
        //参数3  :where子句
        //参数4  :where子句对应的条件值
        //参数5  :分组方式
        //参数6  :having条件
        //参数7  :排序方式
        Cursor cursor = db.query("t_router", null, "bsid = ?", new String[]{bsid}, null, null, null);

        //遍历
        String ret = "";
        // Unlike findRouterName, bsid is matched exactly as given and exceptions are not caught.
        // The last matching row's name wins, and no match gives the empty string.
        while (cursor.moveToNext()) {
            ret = cursor.getString(cursor.getColumnIndex("name"));

        }

        cursor.close();

        return ret;
    }


}
