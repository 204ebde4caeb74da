// Stand-in for the EZVIZ RTC SDK's VideoCanvasView (com.ez.basertc.view), a device/cloud SDK that
// isn't served: the view a remote user's video is drawn in. The engine puts a TextureView into it
// whose picture is the remote user's frame, a plain picture of one colour.
package com.ez.basertc.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.TextureView;
import android.widget.FrameLayout;

public class VideoCanvasView extends FrameLayout {
    private int renderType;

    public VideoCanvasView(Context context) {
        super(context);
    }

    /** 0 fills the view, 1 fits the video in it. */
    public void setRenderType(int renderType) {
        this.renderType = renderType;
    }

    /** Shows a user's video (the engine calls this), or nothing for null. */
    public void render(String userId) {
        removeAllViews();
        if (userId != null) addView(new TextureView(getContext()) {
            @Override
            public Bitmap getBitmap() {
                Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
                frame.eraseColor(Color.rgb(200, 120, 40));
                return frame;
            }
        }, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
