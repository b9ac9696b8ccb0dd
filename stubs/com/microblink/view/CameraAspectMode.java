// Stand-in for the barcode recognizer library.
package com.microblink.view;

public enum CameraAspectMode { ASPECT_FILL }
