/*
 * Clips an image view's drawing to a circle and strokes a border ring over it. The circle path is
 * built at construction and rebuilt by onSizeChanged; onDraw reads it on each draw for both the
 * clip and the border.
 */
package com.lorbebex.common.android.ui.images;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lorbebex.resources.R;

/** An ImageView that clips its content to a circle and draws a border around it. */
public class RoundImageView extends ImageView {
    private Path circlePath;
    private int borderWidth;
    private int borderColor;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh) {
            updatePath(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipPath(circlePath);
        super.onDraw(canvas);
        // Restoring before the stroke removes the clip, so the outer half of the centered border
        // stroke is not cut off.
        canvas.restore();
        
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        canvas.drawPath(circlePath, paint);
    }

    private void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Forces software rendering for this view on API 11 and later, where setLayerType
            // exists.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        updatePath(getWidth(), getHeight());

    }

    private void updatePath(int width, int height) {
        circlePath = new Path();
        // The radius uses width only and subtracts half the border, so the stroke's outer edge
        // meets the view edge: width 100 and border 10 give radius 45, with the stroke spanning 40
        // to 50.
        circlePath.addCircle(width/2, height / 2,  width / 2 - borderWidth / 2, Path.Direction.CW);
    }

    public RoundImageView(Context context, AttributeSet set) {
        super(context, set);
        TypedArray a = context.getTheme().obtainStyledAttributes(set, R.styleable.RoundImageView, 0, 0);
        try {
            borderWidth = a.getDimensionPixelSize(R.styleable.RoundImageView_borderWidth, 0);
            borderColor = a.getColor(R.styleable.RoundImageView_borderColor, Color.WHITE);
        } finally {
            a.recycle();
        }
        init();
    }


    public RoundImageView(Context context) {
        super(context);
        init();
    }
}
