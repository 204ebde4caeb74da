// Stand-in for CameraX (androidx.camera, not served here): the camera is a device. Members the app calls.
package androidx.camera.core;

/** A camera bound to a lifecycle. */
public interface Camera {
    CameraControl getCameraControl();
}
