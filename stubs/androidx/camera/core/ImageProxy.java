// Stand-in for CameraX (androidx.camera, not served here): the camera is a device. Members the app calls.
package androidx.camera.core;

import android.graphics.Rect;

import java.nio.ByteBuffer;

/** A camera frame in YUV: plane 0 holds the luminance, one byte a pixel, its rows getRowStride() bytes apart. */
public interface ImageProxy extends AutoCloseable {
    PlaneProxy[] getPlanes();

    int getWidth();

    int getHeight();

    Rect getCropRect();

    @Override
    void close();

    interface PlaneProxy {
        ByteBuffer getBuffer();

        int getRowStride();
    }
}
