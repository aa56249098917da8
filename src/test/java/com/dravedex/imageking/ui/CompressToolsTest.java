/*
 * Runs the compress screens from the hand-over to the listed output. A test writes source
 * pictures, then signs in a VIP user or grants a free chance. It starts CompressActivity or
 * MultipleCompressActivity with the picture paths in the extras, taps controls by id, and follows
 * the activity the screen starts next. It then checks the files on disk and the output records.
 * The single screen hands over to ImgPreviewActivity, whose export yields the record. The batch
 * screen goes to OutputListActivity, and its records are read back. The batch mode is chosen by
 * which key is in the bundle: none, IsCompressZip, IsPutPackZip or dir_compress.
 */
package com.dravedex.imageking.ui;

import static com.dravedex.imageking.ui.ToolTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravedex.imageking.R;
import com.dravedex.imageking.TestApp;
import com.dravedex.imageking.dbBase.bean.DbMediaInfo;
import com.dravedex.imageking.ui.choosefile.ChooseFileActivity;
import com.dravedex.imageking.ui.compress.CompressActivity;
import com.dravedex.imageking.ui.compress.MultipleCompressActivity;
import com.dravedex.imageking.ui.export.OutputListActivity;
import com.dravedex.imageking.ui.preview.ImgPreviewActivity;
import com.dravedex.imageking.utils.DeviceInfoUtils;
import com.dravedex.imageking.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** J2 single compress and J3 batch compress in its four modes, from the hand-over to the listed file. */
@RunWith(RobolectricTestRunner.class)
public class CompressToolsTest {

    /**
     * The paths go under "data" as a string array list. The mode is a string extra set to "1"
     * under the mode's own name, and a null mode adds no key, giving the plain batch.
     */
    private Bundle batch(String mode, String... paths) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("data", new ArrayList<>(Arrays.asList(paths)));
        if (mode != null) {
            bundle.putString(mode, "1");
        }
        return bundle;
    }

    @Test
    public void singleCompress_halvesThePicture_exportsItUnderItsName_andListsIt() throws Exception {
        // A 400 by 300 source. With ratio_ly3 and quality_ly3 chosen, the result is asserted to be
        // 200 by 150, so that ratio option halves each side.
        String in = picture("photo.jpg", 400, 300);
        signedInVip();
        CompressActivity screen = start(CompressActivity.class, extras("data", in));
        // settle after each tap lets that selection's work finish before the next tap.
        settle();
        tap(screen, R.id.ratio_ly3);
        settle();
        tap(screen, R.id.quality_ly3);
        settle();
        tap(screen, R.id.start_ly);

        Intent preview = next(screen, ImgPreviewActivity.class);
        // The preview is started with inType "slim" for a compress result.
        assertEquals("slim", preview.getStringExtra("inType"));
        DbMediaInfo made = export(preview);
        // The export lands in the DCIM folder under the source's own name, is a JPEG smaller than
        // the source, and the compress screen finishes after handing over.
        assertEquals(DeviceInfoUtils.getDcimDirPath() + "photo.jpg", made.getPath());
        assertEquals("jpg", made.getMine_type());
        assertPicture(made.getPath(), "image/jpeg", 200, 150);
        assertTrue(new File(made.getPath()).length() < new File(in).length());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEmptyCustomSizeIsRefused() throws Exception {
        signedInVip();
        CompressActivity screen = start(CompressActivity.class, extras("data", picture("photo.jpg", 400, 300)));
        settle();
        // ratio_ly4 shows the custom-size inputs. Emptying the height and tapping start must give
        // the toast and start nothing; the settle before the check lets a late start be caught.
        tap(screen, R.id.ratio_ly4);
        settle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.diyratio_input_ly).getVisibility());
        ((EditText) screen.findViewById(R.id.crop_height_et)).setText("");
        tap(screen, R.id.start_ly);
        assertEquals("自定义尺寸高不能为空!", ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void batchCompress_savesEachPictureToTheCompressFolder_andListsEach() throws Exception {
        // Plain batch with no mode key. 400 by 300 becomes 320 by 240 and 200 by 100 becomes 160
        // by 80, so each side is scaled to 80 percent.
        String a = picture("a.jpg", 400, 300);
        String b = picture("b.jpg", 200, 100);
        signedInVip();
        MultipleCompressActivity screen = start(MultipleCompressActivity.class, batch(null, a, b));
        settle();
        tap(screen, R.id.start_ly);
        next(screen, OutputListActivity.class);
        // The toast asserted here is the batch success message.
        assertEquals("批量压缩图片成功!", ShadowToast.getTextOfLatestToast());

        String dir = DeviceInfoUtils.getDcimDirPath() + "compress/";
        Set<String> paths = new HashSet<>();
        // Record order is not fixed, so the paths are compared as a set.
        for (DbMediaInfo record : records(2)) paths.add(record.getPath());
        assertEquals(new HashSet<>(Arrays.asList(dir + "a.jpg", dir + "b.jpg")), paths);
        assertPicture(dir + "a.jpg", "image/jpeg", 320, 240);
        assertPicture(dir + "b.jpg", "image/jpeg", 160, 80);
    }

    @Test
    public void withoutVip_aFreeChanceCompressesTheFirstNineOnly() throws Exception {
        List<String> paths = new ArrayList<>();
        // Ten small pictures, no sign-in and one free chance. The dialog shown on start is
        // confirmed with ok_ly to use the chance.
        for (int i = 0; i < 10; i++) paths.add(picture("p" + i + ".jpg", 40, 30));
        SpUtils.put(app(), "free_chance_count", 1);
        MultipleCompressActivity screen = start(MultipleCompressActivity.class, batch(null, paths.toArray(new String[0])));
        settle();
        tap(screen, R.id.start_ly);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_ly).performClick();
        next(screen, OutputListActivity.class);

        // Only nine records: p0 to p8 are compressed and p9 is not written.
        records(9);
        String dir = DeviceInfoUtils.getDcimDirPath() + "compress/";
        assertTrue(new File(dir + "p8.jpg").exists());
        assertFalse(new File(dir + "p9.jpg").exists());
    }

    @Test
    public void compressToZip_listsOneZipOfTheCompressedPictures() throws Exception {
        String a = picture("a.jpg", 400, 300);
        String b = picture("b.jpg", 200, 100);
        signedInVip();
        // IsCompressZip yields one "zip" record whose name starts with "compress_". It holds both
        // pictures under their source names, compressed as in the plain batch.
        MultipleCompressActivity screen = start(MultipleCompressActivity.class, batch("IsCompressZip", a, b));
        settle();
        tap(screen, R.id.start_ly);
        next(screen, OutputListActivity.class);

        DbMediaInfo zip = records(1).get(0);
        assertEquals("zip", zip.getMine_type());
        assertTrue(zip.getName().startsWith("compress_"));
        try (ZipFile file = new ZipFile(zip.getPath())) {
            assertEquals(2, file.size());
            File out = new File(app().getCacheDir(), "a.jpg");
            // The entry is copied to a file because assertPicture takes a path.
            Files.copy(file.getInputStream(file.getEntry("a.jpg")), out.toPath());
            assertPicture(out.getPath(), "image/jpeg", 320, 240);
            assertTrue(file.getEntry("b.jpg") != null);
        }
    }

    @Test
    public void packToZip_listsOneZipHoldingThePicturesAsTheyAre() throws Exception {
        String a = picture("a.jpg", 400, 300);
        String b = picture("b.jpg", 200, 100);
        signedInVip();
        MultipleCompressActivity screen = start(MultipleCompressActivity.class, batch("IsPutPackZip", a, b));
        settle();
        // In pack mode bm_ly2 is hidden, and the zip holds the sources byte for byte.
        assertEquals(View.GONE, screen.findViewById(R.id.bm_ly2).getVisibility());
        tap(screen, R.id.start_ly);
        next(screen, OutputListActivity.class);

        DbMediaInfo zip = records(1).get(0);
        assertEquals("zip", zip.getMine_type());
        try (ZipFile file = new ZipFile(zip.getPath())) {
            List<String> names = new ArrayList<>();
            for (ZipEntry entry : java.util.Collections.list(file.entries())) names.add(entry.getName());
            assertEquals(new HashSet<>(Arrays.asList("a.jpg", "b.jpg")), new HashSet<>(names));
            assertTrue(Arrays.equals(Files.readAllBytes(new File(a).toPath()),
                    file.getInputStream(file.getEntry("a.jpg")).readAllBytes()));
        }
    }

    @Test
    public void folderCompress_writesIntoTheFolderPickedInTheFileBrowser_andListsTheFolder() throws Exception {
        String a = picture("a.jpg", 400, 300);
        String b = picture("b.jpg", 200, 100);
        File target = new File(Environment.getExternalStorageDirectory(), "made");
        // mkdirs returns true only when it creates the folder, so the browser lists a new, empty
        // "made" folder.
        assertTrue(target.mkdirs());
        signedInVip();
        MultipleCompressActivity screen = start(MultipleCompressActivity.class, batch("dir_compress", a, b));
        settle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.savePathLy).getVisibility());

        tap(screen, R.id.editPath);
        // Tapping editPath must start ChooseFileActivity for a result; that intent is then used to
        // start the browser itself.
        ShadowActivity.IntentForResult pick = forResult(screen, ChooseFileActivity.class);
        ChooseFileActivity browser = start(pick.intent, ChooseFileActivity.class);
        openFolder(browser, "made");
        tap(browser, R.id.next_btn_ly);
        // The browser answers with result code 200 after the folder is opened and next_btn_ly is
        // tapped.
        assertEquals(200, shadowOf(browser).getResultCode());
        // Robolectric does not pass results between activities on its own, so the browser's result
        // is handed to the waiting screen with the request intent.
        shadowOf(screen).receiveResult(pick.intent, 200, shadowOf(browser).getResultIntent());
        String dir = target.getPath() + "/";
        // The chosen folder is shown with a trailing slash, and the outputs are written into it at
        // 80 percent.
        assertEquals(dir, ((TextView) screen.findViewById(R.id.savePathTv)).getText().toString());

        tap(screen, R.id.start_ly);
        next(screen, OutputListActivity.class);
        assertPicture(dir + "a.jpg", "image/jpeg", 320, 240);
        assertPicture(dir + "b.jpg", "image/jpeg", 160, 80);
        DbMediaInfo folder = records(1).get(0);
        assertEquals("dir", folder.getMine_type());
        assertEquals(dir, folder.getPath());
        // One "dir" record for the folder, whose size field is the count of files written, "2".
        assertEquals("2", folder.getSize());
    }

    /** Taps the folder's row in the file browser's list. */
    private void openFolder(ChooseFileActivity browser, String name) {
        RecyclerView list = browser.findViewById(R.id.rcy_list);
        // The list fills after loading, so this waits for the row. It then waits until the current
        // path ends with "/" plus the name, showing the folder was entered.
        TestApp.waitFor(() -> row(list, name) != null);
        row(list, name).performClick();
        TestApp.waitFor(() -> ((TextView) browser.findViewById(R.id.curPathTv)).getText().toString().endsWith("/" + name));
    }

    private View row(RecyclerView list, String name) {
        // Only rows currently attached to the RecyclerView are searched, and each must have a
        // TextView with id R.id.name. null means no such row yet.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (name.equals(((TextView) child.findViewById(R.id.name)).getText().toString())) return child;
        }
        return null;
    }
}
