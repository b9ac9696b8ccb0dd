// Stand-in for the barcode recognizer library.
package com.microblink.hardware.accelerometer;

public interface ShakeListener {}
