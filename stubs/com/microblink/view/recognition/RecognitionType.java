// Stand-in for the barcode recognizer library.
package com.microblink.view.recognition;

public enum RecognitionType {}
