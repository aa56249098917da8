package com.shockwave.pdfium;

import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

/**
 * Stand-in for PdfiumAndroid's PdfDocument (com.shockwave.pdfium): an open PDF, here a PDFBox
 * document with its renderer, and the file it was read from (closed with it).
 */
public class PdfDocument {

    /**
     * PDFBox objects, where the library keeps native pointers to the document and its opened
     * pages.
     */
    final PDDocument document;
    final PDFRenderer renderer;
    final ParcelFileDescriptor fileDescriptor;

    PdfDocument(PDDocument document, ParcelFileDescriptor fileDescriptor) {
        this.document = document;
        this.renderer = new PDFRenderer(document);
        this.fileDescriptor = fileDescriptor;
    }

    /** The document's information; PDFView only passes it on, and nothing here reads it. */
    public static class Meta {
    }

    /** An entry of the document's outline; PDFView only passes these on, and nothing here reads them. */
    public static class Bookmark {
    }

    /** A link on a page: its area in page coordinates, and the page or the URI it leads to. */
    public static class Link {
        private final RectF bounds;
        private final Integer destPageIdx;
        private final String uri;

        public Link(RectF bounds, Integer destPageIdx, String uri) {
            this.bounds = bounds;
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        public RectF getBounds() {
            return bounds;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }
    }
}
