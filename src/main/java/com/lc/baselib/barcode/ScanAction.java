package com.lc.baselib.barcode;

/**
 * What action to take with the scan result.
 */
enum ScanAction {
    /**
     * CaptureActivity resets its action to NONE on every resume.
     */
    NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE
}
