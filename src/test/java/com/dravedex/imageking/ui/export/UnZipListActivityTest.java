/*
 * Builds real JPEGs and zip archives under the app's external files folder, opens
 * UnZipListActivity on a zip or a folder path passed under "data", and checks the names its list
 * adapter holds. In the zip case the test goes on: a row tap starts PicturePreviewActivity, and
 * its share button produces a send intent. The stream behind that intent is read back through a
 * content provider and compared with the unpacked file. OutputListActivityTest supplies the row
 * lookup, the stream reading and the reset of FileProvider roots that runs before every test.
 */
package com.dravedex.imageking.ui.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravedex.imageking.R;
import com.dravedex.imageking.TestApp;
import com.dravedex.imageking.dbBase.bean.DbMediaInfo;
import com.dravedex.imageking.ui.preview.PicturePreviewActivity;
import com.dravedex.imageking.utils.ImageUtils;
import com.dravedex.imageking.utils.ZipUtils;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** J15: a zip or folder listed, its pictures in the pager, shared through the FileProvider. */
@RunWith(RobolectricTestRunner.class)
public class UnZipListActivityTest {

    /**
     * Robolectric's application for this test. Its external files folder holds every fixture the
     * tests write.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws ReflectiveOperationException {
        // Runs before each test so that FileProvider roots remembered from an earlier test are
        // dropped. The call works through reflection, which is why setUp declares
        // ReflectiveOperationException.
        OutputListActivityTest.forgetFileProviderRoots();
    }

    /**
     * Saves a bitmap that is width wide and 20 tall as a JPEG at quality 90 and returns its path.
     * If saveJpeg returns false, the test fails here rather than later. The varied widths (10 and
     * 30 in the zip test) give the files different contents.
     */
    private String picture(File dir, String name, int width) {
        String path = new File(dir, name).getPath();
        assertTrue(ImageUtils.saveJpeg(Bitmap.createBitmap(width, 20, Bitmap.Config.ARGB_8888), 90, path));
        return path;
    }

    /**
     * Reads names from the adapter's data, not from the views, so every item counts whether or not
     * it is laid out.
     */
    private static List<String> names(UnZipListActivity activity) {
        List<String> names = new ArrayList<>();
        RecyclerView rv = activity.findViewById(R.id.rcy_list);
        for (DbMediaInfo info : ((com.dravedex.imageking.ui.export.adapter.UnZipListAdapter) rv.getAdapter()).getData()) {
            names.add(info.getName());
        }
        // A null comparator sorts in natural String order, so the assertions do not depend on the
        // order the activity lists entries in.
        names.sort(null);
        return names;
    }

    private static UnZipListActivity open(Intent intent, int count) {
        // setup() takes the activity through create, start and resume. The list is filled later,
        // so the helper polls until the adapter holds exactly count items.
        UnZipListActivity activity = Robolectric.buildActivity(UnZipListActivity.class, intent).setup().get();
        TestApp.waitFor(() -> ((RecyclerView) activity.findViewById(R.id.rcy_list)).getAdapter().getItemCount() == count);
        return activity;
    }

    @Test
    public void aZipIsUnpackedListedAndItsPicturesPagedAndShared() throws Exception {
        File dir = new File(app.getExternalFilesDir(null), "zipped");
        dir.mkdirs();
        String zip = new File(dir, "pack.zip").getPath();
        // The archive holds two pictures: x.jpg, 10 wide, and y.jpg, 30 wide.
        assertTrue(ZipUtils.zipFiles(Arrays.asList(picture(dir, "x.jpg", 10), picture(dir, "y.jpg", 30)), zip));

        // No "inType" extra is given, so the path is handled as a zip. The list must settle at its
        // two entries.
        UnZipListActivity list = open(new Intent(app, UnZipListActivity.class)
                .putExtra("title", "pack.zip").putExtra("data", zip), 2);
        assertEquals(Arrays.asList("x.jpg", "y.jpg"), names(list));
        assertEquals("pack.zip", ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());

        // Tapping the row at index 1 must send both pictures and position 1 to the preview. That
        // is why the pager's title reads "2/2".
        OutputListActivityTest.row(list, 1).performClick();
        Intent preview = shadowOf(list).getNextStartedActivity();
        assertEquals(PicturePreviewActivity.class.getName(), preview.getComponent().getClassName());
        ArrayList<LocalMedia> pictures = preview.getParcelableArrayListExtra("previewSelectList");
        assertEquals(2, pictures.size());
        assertEquals(1, preview.getIntExtra("position", -1));
        // The path handed to the pager must name a file that really exists on disk after
        // unpacking.
        String shown = pictures.get(1).getPath();
        assertTrue(new File(shown).exists());

        // The pager is built from the very intent the list started, so this also checks that it
        // reads "position".
        PicturePreviewActivity pager = Robolectric.buildActivity(PicturePreviewActivity.class, preview).setup().get();
        assertEquals("2/2", ((TextView) pager.findViewById(R.id.picture_title)).getText().toString());
        pager.findViewById(R.id.share_ly).performClick();
        // Sharing starts a chooser. The actual send intent travels inside it under EXTRA_INTENT.
        Intent send = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The uri must use the app's cache provider authority. Reading it back and getting the
        // file's own length shows that the provider serves that file's bytes.
        assertEquals("com.dravedex.imageking.CacheFileProvider", uri.getAuthority());
        assertEquals(new File(shown).length(), OutputListActivityTest.readAll(uri).length);
    }

    @Test
    public void aFolderIsListedAsItIs() {
        File dir = new File(app.getExternalFilesDir(null), "folder");
        dir.mkdirs();
        picture(dir, "p.jpg", 10);
        picture(dir, "q.jpg", 10);
        UnZipListActivity list = open(new Intent(app, UnZipListActivity.class)
                .putExtra("title", "folder").putExtra("data", dir.getPath()).putExtra("inType", "dir"), 2);
        assertEquals(Arrays.asList("p.jpg", "q.jpg"), names(list));
    }

    @Test
    public void aZipOpenedAfterOneWithAFolder_listsOnlyItsOwnEntries() throws Exception {
        // The first archive has a directory entry "sub/inner.jpg" and a top-level "top.jpg". The
        // second archive, opened afterwards, must show only its own entry and nothing left over
        // from the first.
        File dir = new File(app.getExternalFilesDir(null), "zipped");
        dir.mkdirs();
        String nested = new File(dir, "nested.zip").getPath();
        // The entries hold three raw bytes each, not real images. Only the entry names matter for
        // the listing.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(nested))) {
            out.putNextEntry(new ZipEntry("sub/inner.jpg"));
            out.write(new byte[]{1, 2, 3});
            out.putNextEntry(new ZipEntry("top.jpg"));
            out.write(new byte[]{4, 5, 6});
        }
        UnZipListActivity first = open(new Intent(app, UnZipListActivity.class).putExtra("data", nested), 2);
        // "sub" stands for the folder that holds inner.jpg. Only top-level names are listed, so
        // inner.jpg itself does not appear.
        assertEquals(Arrays.asList("sub", "top.jpg"), names(first));

        String zip = new File(dir, "pack.zip").getPath();
        assertTrue(ZipUtils.zipFiles(Arrays.asList(picture(dir, "x.jpg", 10)), zip));
        UnZipListActivity second = open(new Intent(app, UnZipListActivity.class).putExtra("data", zip), 1);
        assertEquals(Arrays.asList("x.jpg"), names(second));
    }
}
