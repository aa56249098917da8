/*
 * Makes a finished file visible in two ways. insertMediaInfo writes one DbMediaInfo row through
 * DbMediaService and asks MediaScannerConnection to scan a path. saveToMediaStore copies the file
 * into a public Documents subfolder with FileIoUtil.copyFile and scans the copy. Neither scan gets
 * a callback, so neither method waits for the scan or reports how it ended.
 */
package com.dravedex.imageking.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.dbBase.bean.DbMediaInfo;
import com.dravedex.imageking.service.DbMediaService;

import java.io.File;
import java.util.Collections;

/**
 * Hands the files the tools make to the system's media store and to the app's list of made files.
 */
public class MediaStoreUtils {

    /**
     * Records a made file in the output list and lets the media store see it.
     */
    public static void insertMediaInfo(String name, String extension, String path, String size, String scanPath) {
        DbMediaInfo info = new DbMediaInfo();
        info.setName(name);
        info.setMine_type(extension);
        info.setPath(path);
        info.setSize(size);
        // Wall-clock milliseconds at the moment of this call, not the file's own modification
        // time.
        info.setCreatTime(System.currentTimeMillis());
        DbMediaService.getInstance().insertMediaList(Collections.singletonList(info));
        // path and scanPath are separate arguments: the row stores path, while only scanPath goes
        // to the scanner; MediaSaver passes its destPath as both.
        MediaScannerConnection.scanFile(AppAplication.getInstance(), new String[]{scanPath}, null, null);
    }

    /**
     * Copies a made file into the shared Documents/imageking folder, under the name of dst, and
     * returns its path there ("" when the copy fails).
     */
    public static String saveToMediaStore(Context context, String src, String dst, String extension) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "imageking");
        // The result of mkdirs is not checked; if the folder can't be made, the copy below fails
        // and the method returns "".
        dir.mkdirs();
        // Only the last name segment of dst is kept, so a dst of "/cache/out/a.pdf" targets
        // Documents/imageking/a.pdf, and two calls with the same file name aim at the same target.
        String target = new File(dir, new File(dst).getName()).getAbsolutePath();
        if (!FileIoUtil.copyFile(src, target)) {
            return "";
        }
        MediaScannerConnection.scanFile(context, new String[]{target}, null, null);
        return target;
    }
}
