package com.microblink.hardware.camera;

import com.microblink.geometry.Rectangle;
import com.microblink.util.pool.Poolable;

import java.nio.ByteBuffer;

public class CameraFrame implements Poolable {

    private Rectangle visiblePart;
    private ByteBuffer[] planes;
    private int[] rowStrides;
    private int[] planeOffsets;
    private int imgWidth;
    private int imgHeight;
    private CameraDataFormat imageFormat;
    private boolean imageSharp;
    private boolean deviceMoving;

    /**
     * Constructor.
     */
    protected CameraFrame() {}

    @Override
    public String toString() {
        return "CameraFrame{" +
                "mImgWidth=" + imgWidth +
                ", mImgHeight=" + imgHeight +
                ", mImageFormat=" + imageFormat +
                ", mImageSharp=" + imageSharp +
                ", mDeviceMoving=" + deviceMoving +
                ", mVisiblePart=" + visiblePart +
                '}';
    }

    /**
     * Sets the grabbed or prepared frame data to this CameraFrame instance.
     *
     * @param planes      an array of ByteBuffers of input image data
     * @param rowStrides  an array of actual row strides in given image
     * @param planeOffsets an array of offsets which signal where is the beginning of every plane in the data input buffer.
     * @param imgWidth    width of image
     * @param imgHeight   height of image
     * @param imageFormat format of the image data
     * @param imageSharp  is the input image sharp (not blurred)
     * @param deviceMoving is the device moving during grabbing of this video frame
     */
    public final void setData(ByteBuffer[] planes, int[] rowStrides,
                              int[] planeOffsets, CameraDataFormat imageFormat,
                              int imgWidth, int imgHeight,
                              boolean imageSharp, boolean deviceMoving) {
        // The arrays are stored by reference, not copied, so the caller must not change them while
        // this frame is in use.
        this.planes = planes;
        this.planeOffsets = planeOffsets;
        this.rowStrides = rowStrides;
        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;
        this.imageFormat = imageFormat;
        this.imageSharp = imageSharp;
        this.deviceMoving = deviceMoving;
    }

    /**
     * Set the visible part of camera frame.
     * @param visiblePart : visible part of camera frame, which is normalized to the unit rectangle.
     */
    public final void setVisiblePart(Rectangle visiblePart) {
        this.visiblePart = visiblePart;
        // The rectangle is normalized in place, so the caller's object changes too, and passing
        // null throws a NullPointerException.
        this.visiblePart.normalizeToUnitRectangle();
    }

    /**
     * @return array of ByteBuffers of input image
     */
    public final ByteBuffer[] getPlanes() {
        // This is the internal array itself, so changes made through it also change the frame.
        return planes;
    }

    /**
     * @return an array of actual row strides in given image
     */
    public final int[] getRowStrides() {
        return rowStrides;
    }

    /**
     * @return offsets between beginnings of different planes in data input buffer.
     */
    public final int[] getPlaneOffsets() {
        return planeOffsets;
    }

    /**
     * @return Returns the width of image
     */
    public final int getWidth() {
        return imgWidth;
    }

    /**
     * @return Returns the height of image
     */
    public final int getHeight() {
        return imgHeight;
    }

    /**
     * @return format of the frame
     */
    public final CameraDataFormat getImageFormat() {
        return imageFormat;
    }

    /**
     * @return is the image sharp (not blurred)
     */
    public final boolean isImageSharp() {
        return imageSharp;
    }

    /**
     *
     * @return true if device was moving while this frame was grabbed.
     */
    public final boolean isDeviceMoving() {
        return deviceMoving;
    }

    /**
     * @return visible part of camera frame expressed as unit rectangle
     */
    public final Rectangle getVisiblePart() {
        return visiblePart;
    }

    @Override
    public void reset() {
        // Returns every field to its empty state, so data from the previous frame does not carry
        // over to the next use.
        this.setData(null, null, null, CameraDataFormat.UNKNOWN, 0, 0, false, false);
        // Cleared directly, because setVisiblePart would call a method on null.
        this.visiblePart = null;
    }

    /**
     * The frame owns nothing to free, since it only holds references.
     */
    @Override
    public void destroy() {
        // do nothing here
    }

    /**
     * Hands this frame back to CameraFramePool, so it should not be used after this call.
     */
    public void recycle() {
        CameraFramePool.release(this);
    }
}
