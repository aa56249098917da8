/*
 * Changes only the status text of the zxing-android-embedded scanner; scanning and the result are
 * left to CaptureActivity.
 */
package com.dravedex.imageking.ui.qrcode;

import android.text.TextUtils;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * The QR scanner (zxing-android-embedded): shows extra "key_title" over the camera view and answers
 * RESULT_OK with the scanned text in extra "SCAN_RESULT", or RESULT_CANCELED.
 */
public class SimpleCaptureActivity extends CaptureActivity {

    @Override
    protected DecoratedBarcodeView initializeContent() {
        DecoratedBarcodeView barcodeView = super.initializeContent();
        String title = getIntent().getStringExtra("key_title");
        // A missing or empty "key_title" keeps the library's default prompt.
        if (!TextUtils.isEmpty(title)) {
            barcodeView.setStatusText(title);
        }
        return barcodeView;
    }
}
