// Stand-in for CameraX (androidx.camera, not served here): the camera is a device. Members the app calls.
package androidx.camera.core;

/** The preview use case: the stand-in camera shows no picture on the preview surface. */
public class Preview extends UseCase {
    private SurfaceProvider surfaceProvider;

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    public SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }

    public interface SurfaceProvider {
    }

    public static class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
