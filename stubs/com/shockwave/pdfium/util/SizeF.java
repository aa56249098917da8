package com.shockwave.pdfium.util;

/**
 * Stand-in for PdfiumAndroid's SizeF (com.shockwave.pdfium.util): a scaled page size.
 */
public class SizeF {
    private final float width;
    private final float height;

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
