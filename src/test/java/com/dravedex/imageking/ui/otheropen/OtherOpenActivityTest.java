/*
 * Checks that an image sent with ACTION_SEND and a PDF opened with ACTION_VIEW resolve, through
 * the manifest, to OtherOpenActivity and OtherPdfOpenActivity. It also checks that tapping a
 * titled feature in their grid starts the tool screen with a local file path under "data". The PDF
 * comes from a test content provider that offers a display name and a stream but no file path, so
 * the tool must receive a copy named after that display name. An image in the app's own private
 * files folder starts no tool at all.
 */
package com.dravedex.imageking.ui.otheropen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import androidx.recyclerview.widget.RecyclerView;

import com.dravedex.imageking.R;
import com.dravedex.imageking.bean.HomeMenuBean;
import com.dravedex.imageking.ui.compress.CompressActivity;
import com.dravedex.imageking.ui.export.OutputListActivityTest;
import com.dravedex.imageking.ui.pdf.PdfToImgActivity;
import com.dravedex.imageking.ui.specific.SpecificMenuAdapter;
import com.dravedex.imageking.utils.ImageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.List;

/** J16: an image and a PDF sent or viewed from another app reach the tool screens. */
@RunWith(RobolectricTestRunner.class)
public class OtherOpenActivityTest {

    /**
     * The bytes only begin like a PDF header. The test compares the copy byte for byte, so real
     * PDF content is not needed.
     */
    private static final byte[] PDF = "%PDF-1.4 test".getBytes();

    /** Another app's provider: a PDF with a display name and no file path. */
    public static class SenderProvider extends OutputListActivityTest.MediaStoreProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider. openFile serves
         * whichever file is set at that moment.
         */
        static File file;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor has only the DISPLAY_NAME column, whatever projection is asked for. A
            // receiver can learn the name from it but no path.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"sent.pdf"});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the file read-only. If the file is not there, this throws
            // FileNotFoundException.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Grants storage read and write before each test, as on a device where the user allowed
        // them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The screen the manifest routes the intent to, started with it. */
    private <T extends Activity> T receive(Intent intent, Class<T> expected) {
        // Exactly one match means the manifest's filters send the intent to a single screen, with
        // no chooser, and that screen must be the expected one.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(1, found.size());
        assertEquals(expected.getName(), found.get(0).activityInfo.name);
        // setClassName makes the intent explicit for buildActivity while keeping its action, type,
        // data and extras.
        return Robolectric.buildActivity(expected, intent.setClassName(app, expected.getName())).setup().get();
    }

    /** Taps the feature titled so (taps on the grid share one id: wait out the repeat guard). */
    private static Intent tap(Activity activity, String title) throws InterruptedException {
        RecyclerView rv = activity.findViewById(R.id.rcy_list);
        List<HomeMenuBean> items = ((SpecificMenuAdapter) rv.getAdapter()).getData();
        // Linear search for the title. A title missing from the grid ends in
        // IndexOutOfBoundsException, which fails the test.
        int position = 0;
        while (!title.equals(items.get(position).getTitle())) position++;
        // Sleeps just over half a second, the wait the doc comment gives for the repeat-tap guard.
        Thread.sleep(510);
        OutputListActivityTest.row(activity, position).performClick();
        // Returns null when the tap started nothing. The last test relies on that.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void anImageSentFromAnotherAppGoesToTheChosenTool() throws Exception {
        File picture = new File(app.getExternalFilesDir(null), "sent.jpg");
        assertTrue(ImageUtils.saveJpeg(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), 90, picture.getPath()));
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));

        Intent started = tap(receive(send, OtherOpenActivity.class), "单张压缩");
        assertEquals(CompressActivity.class.getName(), started.getComponent().getClassName());
        // The tool receives the file's path, not the uri it was sent as.
        assertEquals(picture.getPath(), started.getStringExtra("data"));
    }

    @Test
    public void aPdfViewedFromAnotherAppIsCopiedOutOfItsProviderAndGoesToPdfToImage() throws Exception {
        SenderProvider.file = new File(app.getCacheDir(), "provider.pdf");
        Files.write(SenderProvider.file.toPath(), PDF);
        // Registers the provider under the authority the view intent's uri names, so resolving
        // that uri reaches SenderProvider.
        Robolectric.setupContentProvider(SenderProvider.class, "com.example.sender");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://com.example.sender/doc/1"), "application/pdf");

        Intent started = tap(receive(view, OtherPdfOpenActivity.class), "PDF转图片");
        assertEquals(PdfToImgActivity.class.getName(), started.getComponent().getClassName());
        File copy = new File(started.getStringExtra("data"));
        // The copy is named after the provider's display name, not after anything in the uri.
        assertEquals("sent.pdf", copy.getName());
        assertArrayEquals(PDF, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void aFileInsideThisAppsOwnDataIsRefused() throws Exception {
        // getFilesDir is the app's private folder. Sharing a file from there must start no tool,
        // so tap returns null.
        File own = new File(app.getFilesDir(), "own.jpg");
        assertTrue(ImageUtils.saveJpeg(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), 90, own.getPath()));
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(own));

        assertNull(tap(receive(send, OtherOpenActivity.class), "单张压缩"));
    }
}
