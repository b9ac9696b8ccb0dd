// Stand-in for the barcode recognizer library.
package com.microblink.recognizers;

public abstract class BaseRecognitionResult {}
