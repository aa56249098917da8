/*
 * Checks the output list screen against the records the tools write. Every record goes through
 * MediaStoreUtils.insertMediaInfo and is read back with MediaDatabase.queryPage. Each test opens
 * the screen only once its adapter holds all records. It then taps rows, row menus and dialogs,
 * and checks the screens started, the files on disk and the records left. setUp clears
 * FileProvider's cached roots and registers a stub media store provider, so renames, deletes and
 * shares work against this test's fresh storage. Dialog taps wait past the app's half-second
 * repeat guard.
 */
package com.dravedex.imageking.ui.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dravedex.imageking.R;
import com.dravedex.imageking.TestApp;
import com.dravedex.imageking.dbBase.bean.DbMediaInfo;
import com.dravedex.imageking.ui.choosefile.ChooseFileActivity;
import com.dravedex.imageking.ui.export.adapter.ExportListAdapter;
import com.dravedex.imageking.ui.compress.CompressActivity;
import com.dravedex.imageking.ui.convert.ConvertImageActivity;
import com.dravedex.imageking.ui.crop.CertificateCropImageActivity;
import com.dravedex.imageking.ui.crop.CropImageActivity;
import com.dravedex.imageking.ui.pdf.ConvertPdfActivity;
import com.dravedex.imageking.ui.preview.ImgPreviewActivity;
import com.dravedex.imageking.ui.preview.PdfBrowseActivity;
import com.dravedex.imageking.ui.preview.PicturePreviewActivity;
import com.dravedex.imageking.ui.vip.FtpActivity;
import com.dravedex.imageking.utils.ImageUtils;
import com.dravedex.imageking.utils.MediaStoreUtils;
import com.dravedex.imageking.utils.ZipUtils;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import database.MediaDatabase;

/** J14: the records of the made files, opened by type, their menus, multi-select and the PC-transfer entry. */
@RunWith(RobolectricTestRunner.class)
public class OutputListActivityTest {

    /**
     * The application's folders are new for each test, so files made here do not carry over.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder under external files where this test's pictures, PDF, ZIP and folder are made.
     */
    private File made;

    /** The device's media store, as far as the list uses it (rows of renamed or deleted pictures). */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Reports success, so Robolectric accepts the stub as the provider for
            // MediaStore.AUTHORITY.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // No rows: any media store lookup the list makes finds nothing and takes its no-match
            // path.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Echoes the URI back, so an insert is taken as done.
            return uri;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Zero rows affected: deleting or updating a media store row never fails, and the file
            // on disk is what counts.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * FileProvider keeps the roots it read in a static map; each test has new storage folders, so
     * the map of an earlier test in this JVM is dropped.
     */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // sCache is FileProvider's private static field, reached by reflection since it has no
        // public reset.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void setUp() throws ReflectiveOperationException {
        // Cleared before any share, because the cached roots would still point at an earlier
        // test's folders.
        forgetFileProviderRoots();
        made = new File(app.getExternalFilesDir(null), "made");
        made.mkdirs();
        // Registers the stub under the media store's authority, so the list's calls there reach
        // it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    private String picture(String name) {
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        String path = new File(made, name).getPath();
        // saveJpeg reports success as a boolean; a picture that failed to save would skew every
        // later check.
        assertTrue(ImageUtils.saveJpeg(bitmap, 90, path));
        return path;
    }

    /** Records a made file the way the tools do (MediaSaver / MediaStoreUtils.insertMediaInfo). */
    private String record(String path, String type) throws InterruptedException {
        int before = records().size();
        // The name is the file's name, and the same path is passed as both the file path and the
        // last argument.
        MediaStoreUtils.insertMediaInfo(new File(path).getName(), type, path, "1K", path);
        // The insert is asynchronous, so the wait is for the count to grow by exactly one.
        TestApp.waitFor(() -> records().size() == before + 1);
        Thread.sleep(2);  // distinct times: the list is newest first
        return path;
    }

    private static List<DbMediaInfo> records() {
        return MediaDatabase.getInstance(RuntimeEnvironment.getApplication()).queryPage(0, 1000);
    }

    private static OutputListActivity open() {
        OutputListActivity activity = Robolectric.buildActivity(OutputListActivity.class).setup().get();
        // The screen loads its records in the background, so it is ready only when the adapter has
        // caught up with the database.
        TestApp.waitFor(() -> list(activity).getAdapter().getItemCount() == records().size());
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.rcy_list);
    }

    private static List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        // The names come from the adapter's data, in the order the list shows them.
        for (DbMediaInfo info : ((ExportListAdapter) list(activity).getAdapter()).getData()) {
            names.add(info.getName());
        }
        return names;
    }

    public static View row(Activity activity, int position) {
        RecyclerView rv = list(activity);
        // RecyclerView has no view holders until laid out, so it scrolls, then measures and lays
        // out at a fixed 480 x 800.
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        // findViewHolderForAdapterPosition is null for a position not laid out, so scrolling first
        // keeps this from failing on far rows.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity also takes the intent off the list, so each call sees the next
        // screen started.
        assertNotNull("no screen started", intent);
        return intent;
    }

    /** The open NiceDialog-style sheet (MenuListDialog, MoreNotPhotoDialog, MediaInfoDialog). */
    private static View sheet(FragmentActivity activity) {
        // All the row sheets are shown under the tag "ConvertDialog", so one lookup finds
        // whichever is open.
        TestApp.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ConvertDialog") != null);
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("ConvertDialog");
        // The sheet's views live in the dialog's window, not in the activity's.
        return ((DialogFragment) f).getDialog().getWindow().getDecorView();
    }

    /** Taps the row's more button, then the item of its menu. */
    private static void menu(OutputListActivity activity, int position, int itemId) {
        // Each call lays the row out anew, so menus can be opened on rows again after the list
        // changes.
        row(activity, position).findViewById(R.id.more_ly).performClick();
        sheet(activity).findViewById(itemId).performClick();
        // A pass through waitFor with an always-true condition after the menu item is tapped.
        TestApp.waitFor(() -> true);
    }

    /** Taps a dialog button; the app drops a second tap on one id within half a second. */
    private static void tap(Dialog dialog, int id) throws InterruptedException {
        // 510 ms is just past the half-second window, so a second tap on one id is not dropped.
        Thread.sleep(510);
        dialog.findViewById(id).performClick();
    }

    @Test
    public void recordsAreListedNewestFirstAndEachOpensItsViewer() throws Exception {
        // Records are made oldest first: a.jpg, b.pdf, c.jpg, d.zip, then the folder e.
        String a = record(picture("a.jpg"), "jpg");
        String pdf = new File(made, "b.pdf").getPath();
        Files.write(new File(pdf).toPath(), "%PDF-1.4".getBytes());
        record(pdf, "pdf");
        String c = record(picture("c.jpg"), "jpg");
        String zip = new File(made, "d.zip").getPath();
        // The ZIP holds the two pictures; it only has to be a real archive for its row.
        assertTrue(ZipUtils.zipFiles(Arrays.asList(a, c), zip));
        record(zip, "zip");
        File folder = new File(made, "e");
        folder.mkdirs();
        record(folder.getPath(), "dir");

        // The newest first order puts the folder at row 0 and a.jpg at row 4.
        OutputListActivity activity = open();
        assertEquals(Arrays.asList("e", "d.zip", "c.jpg", "b.pdf", "a.jpg"), names(activity));

        row(activity, 0).performClick();
        Intent intent = next(activity);
        assertEquals(UnZipListActivity.class.getName(), intent.getComponent().getClassName());
        // A folder record opens the unzip list with inType "dir" and the folder's path.
        assertEquals("dir", intent.getStringExtra("inType"));
        assertEquals(folder.getPath(), intent.getStringExtra("data"));

        row(activity, 1).performClick();
        intent = next(activity);
        assertEquals(UnZipListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(zip, intent.getStringExtra("data"));
        // A ZIP record opens the same screen with no inType, so it opens the archive.
        assertNull(intent.getStringExtra("inType"));

        row(activity, 3).performClick();
        intent = next(activity);
        // A PDF record opens the PDF viewer on its path.
        assertEquals(PdfBrowseActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(pdf, intent.getStringExtra("data"));

        // the fifth row is the second picture of the list
        row(activity, 4).performClick();
        // Opening a picture gathers the list's pictures first, so its start is waited for.
        TestApp.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        intent = next(activity);
        assertEquals(PicturePreviewActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<LocalMedia> pictures = intent.getParcelableArrayListExtra("previewSelectList");
        // Only the two jpg records go to the preview: c.jpg at index 0 and a.jpg at index 1. That
        // is why the position is 1.
        assertEquals(2, pictures.size());
        assertEquals(1, intent.getIntExtra("position", -1));
        assertEquals(a, pictures.get(1).getPath());
    }

    @Test
    public void theRecordsComeInPagesOfTwenty() throws Exception {
        for (int i = 0; i < 23; i++) {
            // The last argument is empty and the files are never written, since only the paging is
            // under test.
            MediaStoreUtils.insertMediaInfo("p" + i + ".jpg", "jpg", new File(made, "p" + i + ".jpg").getPath(), "1K", "");
        }
        TestApp.waitFor(() -> records().size() == 23);
        OutputListActivity activity = Robolectric.buildActivity(OutputListActivity.class).setup().get();
        // The first page holds 20 of the 23 records.
        TestApp.waitFor(() -> list(activity).getAdapter().getItemCount() == 20);
        // Laying out row 19, the last of the first page, makes the list load the next page.
        row(activity, 19);
        // The remaining 3 records follow, for 23 in all.
        TestApp.waitFor(() -> list(activity).getAdapter().getItemCount() == 23);
    }

    @Test
    public void theToolItemsOfThePictureMenuOpenTheToolsWithThePicture() throws Exception {
        String path = record(picture("tool.jpg"), "jpg");
        OutputListActivity activity = open();

        // Compress, crop and ID-photo crop each get the path as a plain string under "data".
        int[] items = {R.id.menu_reduce_ly, R.id.menu_crop_ly, R.id.menu_idcard_crop_ly};
        Class<?>[] screens = {CompressActivity.class, CropImageActivity.class, CertificateCropImageActivity.class};
        for (int i = 0; i < items.length; i++) {
            menu(activity, 0, items[i]);
            Intent intent = next(activity);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(path, intent.getStringExtra("data"));
        }

        menu(activity, 0, R.id.menu_convert_ly);
        Intent intent = next(activity);
        assertEquals(ConvertImageActivity.class.getName(), intent.getComponent().getClassName());
        // Convert gets the path inside a string list, the form it takes from the home screen.
        assertEquals(Arrays.asList(path), intent.getStringArrayListExtra("data"));

        menu(activity, 0, R.id.menu_pdf_ly);
        intent = next(activity);
        assertEquals(ConvertPdfActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<LocalMedia> media = intent.getParcelableArrayListExtra("data");
        // The PDF tool gets LocalMedia objects whose real path is the picture.
        assertEquals(path, media.get(0).getRealPath());

        // black and white: a grey copy goes to the preview
        menu(activity, 0, R.id.changeback_ly);
        // The grey copy is made before the preview starts, so the test waits for that start.
        TestApp.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        intent = next(activity);
        assertEquals(ImgPreviewActivity.class.getName(), intent.getComponent().getClassName());
        int grey = ImageUtils.loadRotated(intent.getStringExtra("data")).getPixel(5, 5);
        // The picture was all blue; a grey copy has red close to blue, within 2 for rounding.
        assertEquals(Color.red(grey), Color.blue(grey), 2);
    }

    @Test
    public void renameChangesTheFileAndItsRecord() throws Exception {
        String path = record(picture("old.jpg"), "jpg");
        OutputListActivity activity = open();

        // The rename dialog is the latest dialog shown after the menu item.
        menu(activity, 0, R.id.rename_rl);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content_tv)).setText("new");
        tap(dialog, R.id.ok_ly);

        // Only the base name is typed; the extension stays, so "new" gives new.jpg in the same
        // folder.
        File renamed = new File(made, "new.jpg");
        assertTrue(renamed.exists());
        assertFalse(new File(path).exists());
        // The record is updated asynchronously, so the test waits until the newest record has the
        // new path.
        TestApp.waitFor(() -> renamed.getPath().equals(records().get(0).getPath()));
        // The record's name is stored without the extension.
        assertEquals("new", records().get(0).getName());
    }

    @Test
    public void deleteRemovesTheRecordAndTheFileOnlyWhenAsked() throws Exception {
        String kept = record(picture("kept.jpg"), "jpg");
        String gone = record(picture("gone.jpg"), "jpg");
        OutputListActivity activity = open();

        // newest first: gone.jpg, with its file
        menu(activity, 0, R.id.del_rl);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Ticking the box asks for the file to go along with the record.
        dialog.findViewById(R.id.check_box).performClick();
        tap(dialog, R.id.ok_ly);
        TestApp.waitFor(() -> records().size() == 1 && names(activity).size() == 1);
        // With the box ticked, the file is gone from disk as well.
        assertFalse(new File(gone).exists());

        // kept.jpg, record only
        menu(activity, 0, R.id.del_rl);
        // Without the box only the record goes, so kept.jpg stays on disk.
        tap(ShadowDialog.getLatestDialog(), R.id.ok_ly);
        TestApp.waitFor(() -> records().isEmpty() && names(activity).isEmpty());
        assertTrue(new File(kept).exists());
        // An empty list shows the tips text.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_tips_tv).getVisibility());
    }

    @Test
    public void exportCopiesTheFile_detailsShowIt_shareSendsItThroughTheFileProvider() throws Exception {
        // all-files access, as the settings page grants it
        ShadowEnvironment.addExternalDir("storage");
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        String path = record(picture("out.jpg"), "jpg");
        OutputListActivity activity = open();

        menu(activity, 0, R.id.export_rl);
        Intent chooser = next(activity);
        assertEquals(ChooseFileActivity.class.getName(), chooser.getComponent().getClassName());
        // The folder picker is started in the mode that returns a save folder.
        assertEquals("GetSaveDir", chooser.getStringExtra("inType"));
        File target = new File(app.getExternalFilesDir(null), "export");
        target.mkdirs();
        // Result code 200 carries the chosen folder under "data", ending in a slash, so the file
        // name is appended directly.
        shadowOf(activity).receiveResult(chooser, 200, new Intent().putExtra("data", target.getPath() + "/"));
        File copy = new File(target, "out.jpg");
        // The copy is written in the background, so the test waits for it.
        TestApp.waitFor(copy::exists);
        // Equal lengths show the whole file was copied.
        assertEquals(new File(path).length(), copy.length());

        menu(activity, 0, R.id.detail_ly);
        // The details sheet shows the record's full path after a fixed label prefix.
        assertEquals("路径：" + path, ((TextView) sheet(activity).findViewById(R.id.path)).getText().toString());

        menu(activity, 0, R.id.share_ly);
        Intent shared = next(activity);
        // Share wraps an ACTION_SEND for images in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shared.getAction());
        Intent send = shared.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI comes from the app's cache file provider, which works only because the
        // roots were cleared in setUp.
        assertEquals("com.dravedex.imageking.CacheFileProvider", uri.getAuthority());
        // Reading through the URI gives back as many bytes as the file holds.
        assertEquals(new File(path).length(), readAll(uri).length);
    }

    @Test
    public void multiSelectExportsAndDeletesTheCheckedRecords() throws Exception {
        String one = record(picture("one.jpg"), "jpg");
        String two = record(picture("two.jpg"), "jpg");
        record(picture("three.jpg"), "jpg");
        OutputListActivity activity = open();

        // A long press starts selection mode and shows the bottom bar.
        row(activity, 0).performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_del_ly).getVisibility());
        // Newest first, row 1 is two.jpg and row 2 is one.jpg; row 0, three.jpg, was only
        // long-pressed.
        row(activity, 1).performClick();
        row(activity, 2).performClick();
        activity.findViewById(R.id.exportAllLy).performClick();
        Intent chooser = next(activity);
        assertEquals(ChooseFileActivity.class.getName(), chooser.getComponent().getClassName());
        File target = new File(app.getExternalFilesDir(null), "all");
        target.mkdirs();
        shadowOf(activity).receiveResult(chooser, 200, new Intent().putExtra("data", target.getPath() + "/"));
        TestApp.waitFor(() -> new File(target, "one.jpg").exists() && new File(target, "two.jpg").exists());
        // three.jpg was not exported, so the long press itself did not check row 0.
        assertFalse(new File(target, "three.jpg").exists());

        // select all, delete the records (files stay)
        TestApp.waitFor(() -> activity.findViewById(R.id.bottom_del_ly).getVisibility() == View.GONE);
        row(activity, 0).performLongClick();
        // The top-right action selects every record.
        activity.findViewById(R.id.righttx_ly).performClick();
        activity.findViewById(R.id.del_ly).performClick();
        tap(ShadowDialog.getLatestDialog(), R.id.ok_ly);
        TestApp.waitFor(() -> records().isEmpty() && names(activity).isEmpty());
        // The box was left unticked, so only the records go and the files stay.
        assertTrue(new File(one).exists() && new File(two).exists());
    }

    @Test
    public void checkedRecordsAndTheirFilesAreDeleted_withoutHoldingUpTheScreen() throws Exception {
        String one = record(picture("one.jpg"), "jpg");
        String two = record(picture("two.jpg"), "jpg");
        OutputListActivity activity = open();

        row(activity, 0).performLongClick();
        activity.findViewById(R.id.righttx_ly).performClick();
        activity.findViewById(R.id.del_ly).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.check_box).performClick();
        // The box is ticked here, so the files are deleted too.
        tap(dialog, R.id.ok_ly);
        // the screen's thread is left alone meanwhile: the files go all the same
        long end = System.currentTimeMillis() + 5000;
        // The loop only sleeps and checks the files, so the deletes must finish on their own
        // within five seconds.
        while (new File(one).exists() || new File(two).exists()) {
            assertTrue("the files wait for the screen's thread", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        // The records and the list empty as well once the files are gone.
        TestApp.waitFor(() -> records().isEmpty() && names(activity).isEmpty());
    }

    @Test
    public void pcTransferOpensTheFtpScreenOnceStorageIsGranted() {
        // Storage read and write are granted up front, so the PC-transfer button goes straight to
        // its screen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OutputListActivity activity = open();
        activity.findViewById(R.id.pcfile_ly).performClick();
        assertEquals(FtpActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    /** What a receiving app reads through the shared URI. */
    public static byte[] readAll(Uri uri) throws java.io.IOException {
        // Opens the URI through the content resolver, the way a receiving app reads a shared file.
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }
}
