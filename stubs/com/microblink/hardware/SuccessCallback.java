// Stand-in for the barcode recognizer library.
package com.microblink.hardware;

public interface SuccessCallback {}
