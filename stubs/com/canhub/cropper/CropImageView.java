// Stand-in for the Android-Image-Cropper library's CropImageView: shows an image with a crop window
// over it. The window starts as the whole image; a drag draws a new one. Guidelines split the
// window in thirds: never, while touching, or always.
package com.canhub.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    /** When the guidelines show. */
    public enum Guidelines {
        OFF,
        ON_TOUCH,
        ON
    }

    private final Paint paint = new Paint();
    private final RectF window = new RectF();
    private Bitmap bitmap;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private boolean touching;
    private float startX;
    private float startY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /**
     * An empty window stands for the whole image, both in getCroppedImage and in onDraw; the
     * library instead starts with a window inset from the image edges.
     */
    void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
        window.setEmpty();
    }

    /** The part of the image inside the crop window. */
    Bitmap getCroppedImage() {
        if (window.isEmpty()) return bitmap;
        Matrix toBitmap = new Matrix();
        getImageMatrix().invert(toBitmap);
        RectF area = new RectF(window);
        area.offset(-getPaddingLeft(), -getPaddingTop());
        toBitmap.mapRect(area);
        if (!area.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || area.width() < 1 || area.height() < 1) return bitmap;
        return Bitmap.createBitmap(bitmap, (int) area.left, (int) area.top, (int) area.width(), (int) area.height());
    }

    /** Where the image shows in this view. */
    private RectF imageBounds() {
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageMatrix().mapRect(bounds);
        bounds.offset(getPaddingLeft(), getPaddingTop());
        return bounds;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                touching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Each drag replaces the window with the rectangle from the touch-down point to
                // the finger, clipped to the image; the library instead moves or resizes the
                // existing window by its edges, corners or centre.
                window.set(Math.min(startX, event.getX()), Math.min(startY, event.getY()), Math.max(startX, event.getX()), Math.max(startY, event.getY()));
                if (!window.intersect(imageBounds())) window.setEmpty();
                break;
            default:
                touching = false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        RectF shown = window.isEmpty() ? imageBounds() : window;
        canvas.drawRect(shown, paint);
        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && touching)) {
            for (int i = 1; i < 3; i++) {
                float x = shown.left + shown.width() * i / 3;
                float y = shown.top + shown.height() * i / 3;
                canvas.drawLine(x, shown.top, x, shown.bottom, paint);
                canvas.drawLine(shown.left, y, shown.right, y, paint);
            }
        }
    }
}
