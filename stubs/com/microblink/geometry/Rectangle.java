// Stand-in for the barcode recognizer library.
package com.microblink.geometry;

public class Rectangle {
    private float x, y, width, height;

    public Rectangle(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** Clamps the rectangle to the unit square. */
    public void normalizeToUnitRectangle() {
        float right = Math.min(1f, Math.max(0f, x + width));
        float bottom = Math.min(1f, Math.max(0f, y + height));
        x = Math.min(1f, Math.max(0f, x));
        y = Math.min(1f, Math.max(0f, y));
        width = Math.max(0f, right - x);
        height = Math.max(0f, bottom - y);
    }

    @Override
    public String toString() {
        return "Rectangle{" + x + ", " + y + ", " + width + ", " + height + "}";
    }
}
