// Stand-in for the barcode recognizer library.
package com.microblink.view.viewfinder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.microblink.geometry.Quadrilateral;
import com.microblink.geometry.quadDrawers.QuadrilateralDrawer;
import com.microblink.view.recognition.DetectionStatus;

public class QuadView extends View {
    private Quadrilateral target;
    private DetectionStatus status;

    public QuadView(Context context, AttributeSet attrs, QuadrilateralDrawer drawer,
                    double horizontalOverlap, double verticalOverlap, int orientation) {
        // Ignores drawer, overlaps and orientation and draws nothing; the library's view draws the
        // target.
        super(context, attrs);
    }

    public void setDefaultTarget() {
        target = null;
    }

    public void setNewTarget(Quadrilateral quad) {
        target = quad;
    }

    public void publishDetectionStatus(DetectionStatus status) {
        this.status = status;
    }
}
