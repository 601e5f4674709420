package com.dranotia.mobile.print.mobileprintcore.barcode;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * QR scanner screen; its orientation follows the manifest entry instead of the library's fixed one.
 */
public class AnyOrientationCaptureActivity extends CaptureActivity {
}
