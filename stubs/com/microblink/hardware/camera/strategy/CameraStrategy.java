// Stand-in for the barcode recognizer library.
package com.microblink.hardware.camera.strategy;

public interface CameraStrategy {}
