// Stand-in for CameraX (androidx.camera, not served here): the camera is a device. Members the app calls.
// Its one back camera films the image file that the setting `camera.frame` (a system property) names:
// each bound ImageAnalysis gets that picture as a luminance frame (rows padded to a multiple of 64 bytes),
// again and again, until the lifecycle it is bound to is destroyed. With no file set, the camera delivers no frames.
package androidx.camera.lifecycle;

import android.content.Context;
import android.graphics.Rect;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

public class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();
    private static final long FRAME_INTERVAL_MS = 100;

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return new ListenableFuture<ProcessCameraProvider>() {
            @Override
            public void addListener(Runnable listener, Executor executor) {
                executor.execute(listener);
            }

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public boolean isDone() {
                return true;
            }

            @Override
            public ProcessCameraProvider get() {
                return INSTANCE;
            }

            @Override
            public ProcessCameraProvider get(long timeout, TimeUnit unit) {
                return INSTANCE;
            }
        };
    }

    /**
     * The selector is ignored, so any lens gives this one camera, and analysis runs from binding
     * until ON_DESTROY; CameraX binds the lens the selector asks for, throws when no camera
     * matches, and runs use cases only while the lifecycle is started.
     */
    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        CameraControl control = new CameraControl();
        AtomicBoolean bound = new AtomicBoolean(true);
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                bound.set(false);
            }
        });
        for (UseCase useCase : useCases) {
            if (useCase instanceof ImageAnalysis) {
                Thread feeder = new Thread(() -> feed((ImageAnalysis) useCase, bound), "camera-frames");
                feeder.setDaemon(true);
                feeder.start();
            }
        }
        return () -> control;
    }

    /** Hands frames to the analyzer, the next one only once the last is closed (keep only latest). */
    private static void feed(ImageAnalysis analysis, AtomicBoolean bound) {
        // The backpressure strategy is never read: a new frame waits for the last one's close
        // either way, whereas CameraX with STRATEGY_BLOCK_PRODUCER queues several frames.
        AtomicBoolean open = new AtomicBoolean(false);
        while (bound.get()) {
            String path = System.getProperty("camera.frame");
            if (path != null && analysis.getAnalyzer() != null && open.compareAndSet(false, true)) {
                try {
                    ImageProxy frame = frame(ImageIO.read(new File(path)), open);
                    analysis.getExecutor().execute(() -> analysis.getAnalyzer().analyze(frame));
                } catch (Exception e) {
                    open.set(false);
                }
            }
            try {
                Thread.sleep(FRAME_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static ImageProxy frame(BufferedImage image, AtomicBoolean open) {
        int width = image.getWidth();
        int height = image.getHeight();
        // rows padded to a multiple of 64 bytes, as camera buffers commonly are
        int stride = (width + 63) / 64 * 64;
        byte[] luminance = new byte[stride * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = image.getRGB(x, y);
                int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
                luminance[y * stride + x] = (byte) ((299 * r + 587 * g + 114 * b) / 1000);
            }
        }
        ImageProxy.PlaneProxy plane = new ImageProxy.PlaneProxy() {
            @Override
            public ByteBuffer getBuffer() {
                return ByteBuffer.wrap(luminance);
            }

            @Override
            public int getRowStride() {
                return stride;
            }
        };
        return new ImageProxy() {
            @Override
            public PlaneProxy[] getPlanes() {
                return new PlaneProxy[]{plane};
            }

            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }

            @Override
            public Rect getCropRect() {
                return new Rect(0, 0, width, height);
            }

            @Override
            public void close() {
                open.set(false);
            }
        };
    }
}
