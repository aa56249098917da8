package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.interactive.action.PDAction;
import com.tom_roush.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import com.tom_roush.pdfbox.pdmodel.interactive.action.PDActionURI;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PdfiumAndroid's PdfiumCore (com.shockwave.pdfium), which is native code only: the
 * same calls, done in Java by PDFBox (com.tom-roush:pdfbox-android). It opens, measures and renders
 * the pages PDFView (android-pdf-viewer) and PdfListDisplayActivity show. Sizes in pixels are page
 * points at the screen's density (points * densityDpi / 72).
 */
public class PdfiumCore {

    /** PDFBox documents are not thread-safe; PDFView calls from its decoding and rendering threads. */
    private static final Object lock = new Object();

    private final int dpi;

    public PdfiumCore(Context context) {
        PDFBoxResourceLoader.init(context.getApplicationContext());
        dpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        return newDocument(fd, null);
    }

    /**
     * A wrong password fails with PDFBox's InvalidPasswordException rather than the library's
     * PdfPasswordException, so a catch of that class never sees it here.
     */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        FileInputStream in = new FileInputStream(fd.getFileDescriptor());
        in.getChannel().position(0);
        synchronized (lock) {
            return new PdfDocument(PDDocument.load(in, password == null ? "" : password), fd);
        }
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        synchronized (lock) {
            return new PdfDocument(PDDocument.load(data, password == null ? "" : password), null);
        }
    }

    public int getPageCount(PdfDocument doc) {
        synchronized (lock) {
            return doc.document.getNumberOfPages();
        }
    }

    /** Pages are read on demand; the page index serves as its handle. */
    public long openPage(PdfDocument doc, int pageIndex) {
        return pageIndex;
    }

    /**
     * Works for any page, opened or not, where the library gives 0 for a page not opened with
     * openPage.
     */
    public int getPageWidth(PdfDocument doc, int index) {
        return toPixels(pagePoints(doc, index)[0]);
    }

    public int getPageHeight(PdfDocument doc, int index) {
        return toPixels(pagePoints(doc, index)[1]);
    }

    public Size getPageSize(PdfDocument doc, int index) {
        float[] points = pagePoints(doc, index);
        return new Size(toPixels(points[0]), toPixels(points[1]));
    }

    private int toPixels(float points) {
        return (int) (points * dpi / 72f);
    }

    /** Width and height in points of the page as shown, turned by its /Rotate. */
    private float[] pagePoints(PdfDocument doc, int index) {
        synchronized (lock) {
            PDPage page = doc.document.getPage(index);
            PDRectangle box = page.getCropBox();
            boolean turned = page.getRotation() % 180 != 0;
            return turned ? new float[]{box.getHeight(), box.getWidth()} : new float[]{box.getWidth(), box.getHeight()};
        }
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY) {
        renderPageBitmap(doc, bitmap, pageIndex, startX, startY, drawSizeX, drawSizeY, false);
    }

    /**
     * Draws the page, scaled to drawSizeX x drawSizeY on a white ground, with its top left corner at
     * (startX, startY) of the bitmap; PDFView renders a part of a page by giving negative starts.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        float[] points = pagePoints(doc, pageIndex);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(startX, startY);
        // PDFBox first fills the page with this paint's colour
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        synchronized (lock) {
            try {
                doc.renderer.setAnnotationsFilter(annotation -> renderAnnot);
                doc.renderer.renderPageToGraphics(pageIndex, paint, canvas, drawSizeX / points[0], drawSizeY / points[1]);
            } catch (IOException e) {
                throw new IllegalStateException("page " + pageIndex + " can't be rendered", e);
            }
        }
    }

    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        List<PdfDocument.Link> links = new ArrayList<>();
        synchronized (lock) {
            try {
                for (PDAnnotation annotation : doc.document.getPage(pageIndex).getAnnotations()) {
                    if (!(annotation instanceof PDAnnotationLink)) {
                        continue;
                    }
                    PDAnnotationLink link = (PDAnnotationLink) annotation;
                    PDRectangle r = link.getRectangle();
                    PDAction action = link.getAction();
                    PDDestination dest = action instanceof PDActionGoTo ? ((PDActionGoTo) action).getDestination() : link.getDestination();
                    if (dest instanceof PDNamedDestination) {
                        dest = doc.document.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) dest);
                    }
                    int page = dest instanceof PDPageDestination ? ((PDPageDestination) dest).retrievePageNumber() : -1;
                    links.add(new PdfDocument.Link(
                            new RectF(r.getLowerLeftX(), r.getUpperRightY(), r.getUpperRightX(), r.getLowerLeftY()),
                            page >= 0 ? page : null,
                            action instanceof PDActionURI ? ((PDActionURI) action).getURI() : null));
                }
            } catch (IOException e) {
                // a page whose annotations can't be read has no links
            }
        }
        return links;
    }

    /**
     * Maps a rectangle in page coordinates (points, origin at the bottom left of the page) onto the
     * page drawn at (startX, startY) with size sizeX x sizeY. PDFView passes rotate 0, the only
     * value handled; pages turned by /Rotate are mapped as if upright.
     */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY,
                                 int rotate, RectF coords) {
        PDRectangle box;
        synchronized (lock) {
            box = doc.document.getPage(pageIndex).getCropBox();
        }
        float sx = sizeX / box.getWidth();
        float sy = sizeY / box.getHeight();
        return new RectF(startX + (coords.left - box.getLowerLeftX()) * sx,
                startY + (box.getUpperRightY() - coords.top) * sy,
                startX + (coords.right - box.getLowerLeftX()) * sx,
                startY + (box.getUpperRightY() - coords.bottom) * sy);
    }

    /** One Bookmark for each top-level entry of the outline. */
    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        List<PdfDocument.Bookmark> bookmarks = new ArrayList<>();
        synchronized (lock) {
            PDDocumentOutline outline = doc.document.getDocumentCatalog().getDocumentOutline();
            if (outline != null) {
                // Titles, target pages and nested entries are dropped; the library fills each
                // bookmark with them and its children.
                for (PDOutlineItem ignored : outline.children()) {
                    bookmarks.add(new PdfDocument.Bookmark());
                }
            }
        }
        return bookmarks;
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        // Always empty, where the library reads title, author, subject, keywords, creator,
        // producer and dates from the document.
        return new PdfDocument.Meta();
    }

    public void closeDocument(PdfDocument doc) {
        synchronized (lock) {
            try {
                doc.document.close();
                if (doc.fileDescriptor != null) {
                    doc.fileDescriptor.close();
                }
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
