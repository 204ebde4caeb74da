// Stand-in for CameraX (androidx.camera, not served here): the camera is a device. Members the app calls.
package androidx.camera.core;

/** Something a camera is bound for: preview or image analysis. */
public abstract class UseCase {
}
