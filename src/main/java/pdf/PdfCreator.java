/*
 * Builds a PDF in memory. The constructor fixes the margins and opens an empty PDDocument, each
 * addImage appends a page, writePdf saves everything to a path, and close releases the document.
 * getPdfPath only picks a temporary file and writes nothing into it, so its path is meant to be
 * passed to writePdf.
 */
package pdf;

import android.graphics.Bitmap;

import com.dravedex.imageking.utils.ImageUtils;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.File;
import java.io.IOException;

/**
 * Makes a PDF of pictures (pdfbox-android): one page per picture, in the order they are added.
 * A page is the picture (upright, one PDF point per pixel) with the margins around it, so a
 * 600x400 picture with margins left 10, right 20, top 30, bottom 40 gets a 630x470 page.
 */
public class PdfCreator {

    private final int left;
    private final int right;
    private final int top;
    private final int bottom;
    /**
     * Every page and embedded image lives in this one document until it is saved and closed.
     */
    private final PDDocument document = new PDDocument();
    private String pdfPath;

    public PdfCreator(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public void addImage(String path) throws IOException {
        Bitmap bitmap = ImageUtils.loadRotated(path);
        if (bitmap == null) {
            throw new IOException("not a picture: " + path);
        }
        try {
            // pictures with transparency keep it; the others are stored as JPEG
            PDImageXObject image = bitmap.hasAlpha()
                    ? LosslessFactory.createFromImage(document, bitmap)
                    : JPEGFactory.createFromImage(document, bitmap, 0.92f);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            PDPage page = new PDPage(new PDRectangle(width + left + right, height + top + bottom));
            document.addPage(page);
            PDPageContentStream stream = new PDPageContentStream(document, page);
            try {
                // PDF's origin is the bottom left corner
                stream.drawImage(image, left, bottom, width, height);
            } finally {
                stream.close();
            }
        } finally {
            // Recycled in every case, after the image object has been built from the bitmap, so
            // its pixels are freed before the next picture loads.
            bitmap.recycle();
        }
    }

    /**
     * A new temporary file for the PDF (in java.io.tmpdir, which Android sets to the app's cache
     * folder), the same one on each call.
     */
    public String getPdfPath() throws IOException {
        if (pdfPath == null) {
            // createTempFile makes an empty file, so the path already exists before writePdf fills
            // it.
            pdfPath = File.createTempFile("pdf_", ".pdf").getAbsolutePath();
        }
        return pdfPath;
    }

    public void writePdf(String path) throws IOException {
        // Saves every page added so far and leaves the document open, so close is still needed.
        document.save(path);
    }

    public void close() throws IOException {
        document.close();
    }
}
