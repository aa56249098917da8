package com.dravedex.imageking.ui.crop;

import com.yalantis.ucrop.UCropActivity;

/**
 * 批量裁剪的选区页面: uCrop's screen on the first image; its result carries the chosen rect
 * (UCrop.EXTRA_OUTPUT_OFFSET_X/Y, EXTRA_OUTPUT_IMAGE_WIDTH/HEIGHT) that MultiCropImageActivity
 * applies to every image.
 */
public class CropRectActivity extends UCropActivity {
}
