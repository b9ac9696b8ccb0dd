// Stand-in for the barcode recognizer library.
package com.microblink.view.recognition;

import com.microblink.recognizers.BaseRecognitionResult;

public interface ScanResultListener {
    void onScanningDone(BaseRecognitionResult[] results, RecognitionType type);
}
