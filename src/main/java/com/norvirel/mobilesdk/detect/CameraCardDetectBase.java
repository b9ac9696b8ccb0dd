/*
 * Marker interface with no members; the shared capture activity base implements it.
 */
package com.norvirel.mobilesdk.detect;

public interface CameraCardDetectBase {
}
