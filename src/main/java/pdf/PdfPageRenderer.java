/*
 * Loads the whole PDF, measures the chosen page's crop box, renders the page as an RGB bitmap at a
 * scale fitted to the screen width, and compresses it to outPath. Every exception, including an
 * out-of-range pageIndex, ends in a printed stack trace and a false result. The document is closed
 * on every path.
 */
package pdf;

import android.content.Context;
import android.graphics.Bitmap;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.ImageType;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Draws one page of a PDF into a JPEG file (pdfbox-android). Runs off the main thread.
 */
public class PdfPageRenderer {

    /**
     * Page pageIndex (from 0) of pdfPath as a JPEG at outPath, as wide as the screen (never below
     * the page's own size in points). False when the PDF can't be read or the file not written.
     */
    public static boolean renderPageToImage(Context context, String pdfPath, int pageIndex, String outPath) {
        // pdfbox-android needs its resources loaded before a document is opened.
        PDFBoxResourceLoader.init(context.getApplicationContext());
        PDDocument document = null;
        try {
            document = PDDocument.load(new File(pdfPath));
            float pageWidth = document.getPage(pageIndex).getCropBox().getWidth();
            // The scale is screen pixels per point, floored at 1: a page 612 points wide renders
            // at about 1.76 on a 1080 px screen and at 1 on a 480 px screen.
            float scale = Math.max(1f, context.getResources().getDisplayMetrics().widthPixels / pageWidth);
            Bitmap bitmap = new PDFRenderer(document).renderImage(pageIndex, scale, ImageType.RGB);
            File parent = new File(outPath).getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            FileOutputStream stream = new FileOutputStream(outPath);
            try {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            } finally {
                stream.close();
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (document != null) {
                try {
                    document.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
