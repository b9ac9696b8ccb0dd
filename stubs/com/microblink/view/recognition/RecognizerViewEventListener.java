// Stand-in for the barcode recognizer library.
package com.microblink.view.recognition;

import com.microblink.geometry.Point;
import com.microblink.geometry.Quadrilateral;

import java.util.List;

public interface RecognizerViewEventListener {
    void onNothingDetected();
    void onDisplayPointsOfInterest(List<Point> points, DetectionStatus status);
    void onDisplayQuadrilateralObject(Quadrilateral quad, DetectionStatus status);
}
