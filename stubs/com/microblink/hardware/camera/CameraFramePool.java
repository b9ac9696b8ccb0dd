// Stand-in for the barcode recognizer library.
package com.microblink.hardware.camera;

import java.util.ArrayDeque;

public final class CameraFramePool {
    private static final ArrayDeque<CameraFrame> FREE = new ArrayDeque<>();

    public static synchronized CameraFrame acquire() {
        CameraFrame frame = FREE.poll();
        return frame != null ? frame : new CameraFrame();
    }

    public static synchronized void release(CameraFrame frame) {
        frame.reset();
        FREE.push(frame);
    }
}
