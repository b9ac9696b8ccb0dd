// Stand-in for the barcode recognizer library.
package com.microblink.geometry.quadDrawers;

import android.content.Context;

public class QuadrilateralDrawer {
    public QuadrilateralDrawer(Context context) {}
}
