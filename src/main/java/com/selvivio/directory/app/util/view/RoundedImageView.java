/*
 * Shows the image its Volley parent loads, clipped to a circle. Each onDraw rebuilds one reused
 * Path as a circle centred in the view whose radius is half the shorter side, clips the canvas to
 * it, lets the parent draw and restores the canvas to its saved state.
 */
package com.selvivio.directory.app.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A Volley NetworkImageView whose image is clipped to the largest circle centred in the view.
 */
public class RoundedImageView extends NetworkImageView {

    private final Path clipPath = new Path();

    public RoundedImageView(Context context) {
        super(context);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Below API 18, clipPath on a hardware-accelerated canvas has no effect, so the view draws
        // in a software layer there instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        clipPath.reset();
        // For example, a 200×120 view clips to a circle of radius 60 centred at (100, 60).
        clipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
