package com.shockwave.pdfium.util;

/**
 * Stand-in for PdfiumAndroid's Size (com.shockwave.pdfium.util): a page size in pixels.
 */
public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
