/*
 * Runs both steps in a fixed order. The file is copied only when the two paths are different
 * strings, and its name and length are then read from destPath, so the record reflects the copied
 * file. The two flags are not told apart: either one alone causes both the record and the scan.
 */
package media;

import com.dravedex.imageking.utils.FileIoUtil;
import com.dravedex.imageking.utils.MediaStoreUtils;

import java.io.File;

/**
 * Saves a picture a tool made (Android 11 and later): copied to its final place when that differs,
 * then recorded in the output list and handed to the media store (the two flags ask for these;
 * MediaStoreUtils.insertMediaInfo does both).
 */
public class MediaSaver {

    public void saveToGallery(String mimeType, String srcPath, String destPath, String dirPath, String tag,
                              boolean record, boolean scan) {
        if (!srcPath.equals(destPath)) {
            new File(destPath).getParentFile().mkdirs();
            FileIoUtil.copyFile(srcPath, destPath);
        }
        if (record || scan) {
            File file = new File(destPath);
            MediaStoreUtils.insertMediaInfo(file.getName(), mimeType, destPath,
                    FileIoUtil.formatFileSize(file.length()), destPath);
        }
    }
}
