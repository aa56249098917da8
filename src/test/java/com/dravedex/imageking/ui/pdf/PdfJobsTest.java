/*
 * Exercises the PDF features under Robolectric with PdfBox-Android. It covers ConvertPdfActivity
 * turning pictures into a PDF, PdfToImgActivity saving the page on screen as a JPEG, the preview,
 * browse and pager screens, and SelectPdfActivity with its MediaStore list and local file browser.
 * Fixtures are solid-colour JPEGs in a temporary folder and a three-page PDF written with PdfBox,
 * so results can be checked by sampling pixel colours. A made file is judged by two signs:
 * OutputListActivity being started, and a record at the head of MediaDatabase's first page. Every
 * wait polls with TestApp.waitFor, since these results are not there yet when a tap returns.
 */
package com.dravedex.imageking.ui.pdf;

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
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.R;
import com.dravedex.imageking.TestApp;
import com.dravedex.imageking.dbBase.bean.DbMediaInfo;
import com.dravedex.imageking.ui.choosefile.ChooseFileActivity;
import com.dravedex.imageking.ui.choosefile.SelectPdfActivity;
import com.dravedex.imageking.ui.export.OutputListActivity;
import com.dravedex.imageking.ui.preview.PdfBrowseActivity;
import com.dravedex.imageking.ui.preview.PdfListDisplayActivity;
import com.dravedex.imageking.ui.preview.PdfPreviewActivity;
import com.dravedex.imageking.utils.SpUtils;
import database.MediaDatabase;
import com.github.barteksc.pdfviewer.PDFView;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.widget.PreviewViewPager;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** J11-J13: pictures to PDF, a PDF page to a JPEG, the PDF screens. */
@RunWith(RobolectricTestRunner.class)
public class PdfJobsTest {

    /**
     * Indexed by picture or page number modulo 3: 0 is red, 1 green, 2 blue, and 3 would be red
     * again.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

    /**
     * Files created here are new for each test and removed after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = AppAplication.getInstance();

    /** A user signed in and found VIP less than 30 minutes ago. */
    private void vipWithinGrace() {
        // A minimal USER_INFO JSON holding a token counts as a signed-in user. The VIP flag,
        // stamped with the current time, puts the user inside the grace period.
        SpUtils.put(app, "USER_INFO", "{\"token\":\"pdf-test-user\"}");
        AppAplication.getInstance().setRunVip(true);
        AppAplication.getInstance().setLastRunVipTime(System.currentTimeMillis());
    }

    private String picture(int index, int width, int height) throws IOException {
        // RGB_565 has no alpha, so the whole picture is one opaque colour. JPEG quality 100 keeps
        // it close enough for assertColor.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bitmap.eraseColor(COLORS[index % COLORS.length]);
        // newFile fails if the name already exists, so each index may be used only once per test.
        File file = tmp.newFile("picture" + index + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getPath();
    }

    /** A PDF of three 200x300 pages, filled red, green and blue, in the app's storage. */
    private String threePagePdf() throws IOException {
        File file = new File(app.getExternalFilesDir(null), "three.pdf");
        try (PDDocument document = new PDDocument()) {
            for (int color : COLORS) {
                // Each page is 200 by 300 points and is filled edge to edge with the next colour,
                // giving red, green and blue pages in that order.
                PDPage page = new PDPage(new PDRectangle(200, 300));
                document.addPage(page);
                try (PDPageContentStream stream = new PDPageContentStream(document, page)) {
                    // PdfBox takes 0-255 components here, so each Color int is split into its
                    // channels.
                    stream.setNonStrokingColor(Color.red(color), Color.green(color), Color.blue(color));
                    stream.addRect(0, 0, 200, 300);
                    stream.fill();
                }
            }
            document.save(file);
        }
        return file.getPath();
    }

    /**
     * Each channel may differ by less than 40, which absorbs JPEG and rendering drift. For
     * example, ff0000 read back as f20a05 passes, because the channels differ by 13, 10 and 5.
     */
    private static void assertColor(int expected, int actual) {
        String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) < 40);
        assertTrue(message, Math.abs(Color.green(expected) - Color.green(actual)) < 40);
        assertTrue(message, Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    private static Intent waitForStart(Activity activity, Class<?> screen) {
        // The lambda cannot assign a local variable, so the matching intent is held in an
        // AtomicReference.
        AtomicReference<Intent> started = new AtomicReference<>();
        TestApp.waitFor(() -> {
            // Each poll pops one started intent. Intents for other screens are dropped until one
            // for the wanted screen appears.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(screen.getName())) {
                started.set(next);
            }
            return started.get() != null;
        });
        return started.get();
    }

    /** The records behind the output list, newest first. */
    private List<DbMediaInfo> madeFiles() {
        // Reads up to 20 records from offset 0.
        return MediaDatabase.getInstance(app).queryPage(0, 20);
    }

    /** The record of the file just made, once it is stored. */
    private DbMediaInfo madeFile() {
        TestApp.waitFor(() -> !madeFiles().isEmpty());
        // The head of the list is taken as the file just made. That holds only while the test has
        // made no other file.
        return madeFiles().get(0);
    }

    /** A PDF screen started as its callers start it, with the file's path under "data". */
    private <T extends Activity> T open(Class<T> screen, String path) {
        Intent intent = new Intent(app, screen).putExtra("data", path);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String pageCount(int page, int count) {
        // Uses the app's own format string, so the tests do not depend on its wording.
        return AppAplication.getInstance().getString(R.string.picture_preview_image_num, page, count);
    }

    private static void waitForTitle(Activity activity, int titleId, String text) {
        TextView title = activity.findViewById(titleId);
        TestApp.waitFor(() -> text.equals(title.getText().toString()));
    }

    /**
     * sizes is read as width and height pairs. For example, (200,100, 120,160, 90,90) makes
     * pictures of 200x100, 120x160 and 90x90. A trailing odd value is dropped by the integer
     * division.
     */
    private ConvertPdfActivity convertScreen(int... sizes) throws IOException {
        ArrayList<LocalMedia> pictures = new ArrayList<>();
        for (int i = 0; i < sizes.length / 2; i++) {
            LocalMedia media = new LocalMedia();
            // Only the real path is set on each LocalMedia.
            media.setRealPath(picture(i, sizes[2 * i], sizes[2 * i + 1]));
            pictures.add(media);
        }
        Intent intent = new Intent(app, ConvertPdfActivity.class).putParcelableArrayListExtra("data", pictures);
        return Robolectric.buildActivity(ConvertPdfActivity.class, intent).setup().get();
    }

    private PDDocument madePdf(Activity activity) throws IOException {
        // Waits for the output list to start, then for the record. It loads the record's file with
        // PdfBox, and the caller must close the document.
        waitForStart(activity, OutputListActivity.class);
        DbMediaInfo made = madeFile();
        assertEquals("pdf", made.getMine_type());
        return PDDocument.load(new File(made.getPath()));
    }

    @Test
    public void picturesBecomeAPdf_aPagePerPicture_insideTheMarginsGiven_listedAsMade() throws Exception {
        vipWithinGrace();
        int[] sizes = {200, 100, 120, 160, 90, 90};
        // The margins typed below are top 30, bottom 40, left 10 and right 20.
        ConvertPdfActivity activity = convertScreen(sizes);
        ((EditText) activity.findViewById(R.id.top_et)).setText("30");
        ((EditText) activity.findViewById(R.id.bottom_et)).setText("40");
        ((EditText) activity.findViewById(R.id.left_et)).setText("10");
        ((EditText) activity.findViewById(R.id.right_et)).setText("20");
        activity.findViewById(R.id.next_ly).performClick();

        try (PDDocument pdf = madePdf(activity)) {
            assertEquals(3, pdf.getNumberOfPages());
            for (int i = 0; i < 3; i++) {
                int w = sizes[2 * i];
                int h = sizes[2 * i + 1];
                PDRectangle box = pdf.getPage(i).getMediaBox();
                // A page is its picture plus the margins. The first picture, 200x100, gives a page
                // of 10+200+20 = 230 by 30+100+40 = 170 points.
                assertEquals(10 + w + 20, box.getWidth(), 0.01);
                assertEquals(30 + h + 40, box.getHeight(), 0.01);
                // one pixel a point: the picture from (10, 30), blank margins around it
                Bitmap page = new PDFRenderer(pdf).renderImage(i, 1f);
                // Samples two or three pixels inside the picture's corners and four pixels outside
                // the middle of each edge. For picture 0, (12,32) and (207,127) must be red, while
                // (6,80), (110,26), (214,80) and (110,134) must be white.
                assertColor(COLORS[i], page.getPixel(10 + 2, 30 + 2));
                assertColor(COLORS[i], page.getPixel(10 + w - 3, 30 + h - 3));
                assertColor(Color.WHITE, page.getPixel(10 - 4, 30 + h / 2));
                assertColor(Color.WHITE, page.getPixel(10 + w / 2, 30 - 4));
                assertColor(Color.WHITE, page.getPixel(10 + w + 4, 30 + h / 2));
                assertColor(Color.WHITE, page.getPixel(10 + w / 2, 30 + h + 4));
            }
        }
    }

    @Test
    public void withoutVip_aFreeChanceMakesAPdfOfTheFirstSixPictures_afterConfirming() throws Exception {
        // One free chance is stored and no VIP is set. Seven 50x50 pictures are offered, the
        // confirm dialog is accepted, and only the first six become pages.
        SpUtils.put(app, "free_chance_count", 1);
        ConvertPdfActivity activity = convertScreen(50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50);
        activity.findViewById(R.id.next_ly).performClick();
        // The newest dialog is the confirmation, and ok_ly accepts it.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_ly).performClick();

        try (PDDocument pdf = madePdf(activity)) {
            assertEquals(6, pdf.getNumberOfPages());
        }
    }

    @Test
    public void thePageOnScreenBecomesAJpeg_listedAsMade() throws Exception {
        vipWithinGrace();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PdfToImgActivity activity = open(PdfToImgActivity.class, threePagePdf());
        // The title reads page 1 of 3 once the PDF has loaded. jumpTo takes a zero-based index, so
        // 1 moves to page 2.
        waitForTitle(activity, R.id.tvTitle, pageCount(1, 3));
        ((PDFView) activity.findViewById(R.id.pdfView)).jumpTo(1);
        waitForTitle(activity, R.id.tvTitle, pageCount(2, 3));

        activity.findViewById(R.id.save_ly).performClick();
        waitForStart(activity, OutputListActivity.class);
        DbMediaInfo made = madeFile();
        // The expected name is the PDF's base name plus a two-digit page number: page 2 of
        // three.pdf gives three-02.jpg.
        assertEquals("three-02.jpg", new File(made.getPath()).getName());
        Bitmap jpeg = BitmapFactory.decodeFile(made.getPath());
        assertNotNull(jpeg);
        // Whatever scale the JPEG is rendered at, its aspect ratio must stay about 200/300 ≈
        // 0.667.
        assertEquals(200f / 300f, jpeg.getWidth() / (float) jpeg.getHeight(), 0.02);
        // The centre pixel must be green, the colour of the second page.
        assertColor(Color.GREEN, jpeg.getPixel(jpeg.getWidth() / 2, jpeg.getHeight() / 2));
    }

    @Test
    public void aFileThatIsNoPdf_makesNoPicture() throws Exception {
        // Clears the remembered last tap so that this test's first tap is not taken as a repeat.
        TestApp.forgetLastTap();
        vipWithinGrace();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // newFile creates an empty file. Only its name ends in .pdf.
        File notPdf = tmp.newFile("broken.pdf");
        PdfToImgActivity activity = open(PdfToImgActivity.class, notPdf.getPath());

        activity.findViewById(R.id.save_ly).performClick();
        // The newest dialog is taken as the loading dialog. Once it is hidden, the test requires
        // that no screen was started and no record was stored.
        Dialog loading = ShadowDialog.getLatestDialog();
        TestApp.waitFor(() -> !loading.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(madeFiles().isEmpty());
    }

    @Test
    public void thePreviewShowsThePageCount_andSavesThePdfToTheMadeFiles() throws Exception {
        PdfPreviewActivity activity = open(PdfPreviewActivity.class, threePagePdf());
        waitForTitle(activity, R.id.tvTitle, pageCount(1, 3));

        activity.findViewById(R.id.save_ly).performClick();
        waitForStart(activity, OutputListActivity.class);
        DbMediaInfo made = madeFile();
        // The saved file must still hold all three pages.
        try (PDDocument pdf = PDDocument.load(new File(made.getPath()))) {
            assertEquals(3, pdf.getNumberOfPages());
        }
    }

    @Test
    public void theBrowserShowsThePageCount_andSharesThePdf() throws Exception {
        PdfBrowseActivity activity = open(PdfBrowseActivity.class, threePagePdf());
        waitForTitle(activity, R.id.title, pageCount(1, 3));

        activity.findViewById(R.id.share_ly).performClick();
        // The chooser is read from the application's shadow, not from the activity's.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void thePagerShowsThePageCount_andAPagePerSwipe() throws Exception {
        PdfListDisplayActivity activity = open(PdfListDisplayActivity.class, threePagePdf());
        waitForTitle(activity, R.id.picture_title, pageCount(1, 3));
        PreviewViewPager pager = activity.findViewById(R.id.preview_pager);
        // The pager has one page per PDF page. Moving to item 2 must show 3 of 3.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        waitForTitle(activity, R.id.picture_title, pageCount(3, 3));
    }

    /** MediaStore's files, as SelectPdfActivity queries them. */
    public static class MediaFiles extends ContentProvider {
        /**
         * Set by the test before the provider is registered. It is static so that query sees the
         * value.
         */
        static String[] paths = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Each row is the index i, the path and 1L, in that order. This fits a projection of
            // exactly three columns in that order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < paths.length; i++) {
                cursor.addRow(new Object[]{i, paths[i], 1L});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theListShowsTheExistingPdfs_andATapOpensOneForExport() throws Exception {
        String pdf = threePagePdf();
        // The list is fed three paths: a JPEG, the real PDF, and a PDF that does not exist. It
        // must settle at a single item, the existing PDF.
        MediaFiles.paths = new String[]{picture(0, 10, 10), pdf, app.getExternalFilesDir(null) + "/gone.pdf"};
        Robolectric.setupContentProvider(MediaFiles.class, MediaStore.AUTHORITY);
        SelectPdfActivity activity = Robolectric.buildActivity(SelectPdfActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rcy_list);
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 1);

        // Measuring and laying out the list creates its view holders, so the first row can be
        // clicked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfToImgActivity.class.getName(), open.getComponent().getClassName());
        // The tap hands the PDF's path under "data" to PdfToImgActivity.
        assertEquals(pdf, open.getStringExtra("data"));
    }

    /**
     * The local-select row's file browser, on the folder "docs" of shared storage: a sub-folder
     * "old" (empty), scan.pdf and notes.txt, listed in that order.
     */
    private ChooseFileActivity browseDocs() throws IOException {
        ShadowEnvironment.addExternalDir("external");  // a device has one shared storage volume
        // Grants full storage access so the browser can list shared storage.
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        File docs = new File(Environment.getExternalStorageDirectory(), "docs");
        new File(docs, "old").mkdirs();
        // The files are empty. Only their names and extensions matter to the browser.
        new File(docs, "scan.pdf").createNewFile();
        new File(docs, "notes.txt").createNewFile();
        SelectPdfActivity select = Robolectric.buildActivity(SelectPdfActivity.class).setup().get();
        // Clears the remembered last tap so that the local-select tap is not taken as a repeat.
        TestApp.forgetLastTap();
        select.findViewById(R.id.localSelectLy).performClick();
        // SelectPdfActivity starts the browser for a result. The browser is built from that same
        // intent.
        Intent pick = shadowOf(select).getNextStartedActivityForResult().intent;
        ChooseFileActivity browser = Robolectric.buildActivity(ChooseFileActivity.class, pick).setup().get();
        // Opens docs. notes.txt appearing means the folder's listing is on screen.
        tapRow(browser, "docs");
        TestApp.waitFor(() -> row(browser, "notes.txt") != null);
        return browser;
    }

    /**
     * Looks only at attached child views. Returns null when no shown row has that name.
     */
    private static View row(ChooseFileActivity browser, String name) {
        RecyclerView list = browser.findViewById(R.id.rcy_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (name.equals(((TextView) child.findViewById(R.id.name)).getText().toString())) return child;
        }
        return null;
    }

    private static void tapRow(ChooseFileActivity browser, String name) {
        TestApp.waitFor(() -> row(browser, name) != null);
        row(browser, name).performClick();
        TestApp.waitFor(() -> true);
    }

    /** Types into the search box; the list shows notes.txt only when the search lets it. */
    private static void search(ChooseFileActivity browser, String text) {
        ((EditText) browser.findViewById(R.id.search_et)).setText(text);
        // With an empty search, this waits until notes.txt is shown. With any other text, it waits
        // until notes.txt is hidden: "scan", for example, hides it.
        TestApp.waitFor(() -> (row(browser, "notes.txt") != null) == text.isEmpty());
    }

    /** Confirms; the browser hands back the one file docs/scan.pdf. */
    private static void assertHandsOnScanPdf(ChooseFileActivity browser) {
        TestApp.forgetLastTap();
        browser.findViewById(R.id.next_btn_ly).performClick();
        // The result code must be 200. "data" must carry a serializable list holding only the File
        // for docs/scan.pdf.
        assertEquals(200, shadowOf(browser).getResultCode());
        List<?> files = (List<?>) shadowOf(browser).getResultIntent().getSerializableExtra("data");
        assertEquals(1, files.size());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "docs/scan.pdf"), files.get(0));
    }

    @Test
    public void theLocalSelectBrowser_handsOnThePdfChecked_whateverTheSearchShows() throws Exception {
        // checked in the whole folder, then a search that leaves it alone in the list
        ChooseFileActivity browser = browseDocs();
        // The file is checked with the whole folder shown, and then the search narrows the list.
        tapRow(browser, "scan.pdf");
        search(browser, "scan");
        assertHandsOnScanPdf(browser);

        // checked in the search's list, then the whole folder shown again
        ChooseFileActivity again = browseDocs();
        // Here the order is reversed: search first, check in the narrowed list, then clear the
        // search.
        search(again, "scan");
        tapRow(again, "scan.pdf");
        search(again, "");
        assertHandsOnScanPdf(again);
    }

    @Test
    public void theLocalSelectBrowser_asksForAFile_inAFolderOpenedAfterAPdfWasChecked() throws Exception {
        // scan.pdf is checked, then the folder "old" is opened. Confirming there must show the
        // toast asking for a file and leave the browser open, so the earlier check does not carry
        // into the new folder.
        ChooseFileActivity browser = browseDocs();
        tapRow(browser, "scan.pdf");
        tapRow(browser, "old");
        TestApp.forgetLastTap();
        browser.findViewById(R.id.next_btn_ly).performClick();
        assertEquals("请先选择文件", ShadowToast.getTextOfLatestToast());
        assertFalse(browser.isFinishing());
    }
}
