package com.lanlevio.tools.scanner.scanlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows a page with four corner handles (top left, top right, bottom right, bottom left) that the
 * user drags to the document's edges. The corners are kept in the bitmap's pixel coordinates and
 * reported to the listener whenever they change.
 */
public class CropOverlayView extends AppCompatImageView {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Bitmap bitmap;
    private Point[] points;
    private int dragging = -1;
    private ClipPointListener clipPointListener;

    public CropOverlayView(Context context) {
        this(context, null);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_CENTER);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(0xff3478f6);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        handlePaint.setColor(0xff3478f6);
    }

    public void setClipPointListener(ClipPointListener clipPointListener) {
        this.clipPointListener = clipPointListener;
    }

    /**
     * Shows the page with its corners on the whole image; there is no edge detection here.
     */
    public void setImageToCrop(Bitmap bitmap) {
        setImageBitmap(bitmap);
        setFullImgCrop();
    }

    public void setFullImgCrop() {
        if (bitmap == null) {
            return;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        points = new Point[]{new Point(0, 0), new Point(w, 0), new Point(w, h), new Point(0, h)};
        pointsChanged();
    }

    public void setCropPoints(Point[] cropPoints) {
        points = cropPoints;
        pointsChanged();
    }

    /** Shows another version of the page (rotated or filtered); the corners stay as they are. */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
    }

    public Bitmap crop() {
        return Cropper.crop(bitmap, points);
    }

    private void pointsChanged() {
        invalidate();
        if (clipPointListener != null) {
            clipPointListener.clipChange(points);
        }
    }

    private float[] toView(Point point) {
        float[] xy = {point.x, point.y};
        getImageMatrix().mapPoints(xy);
        xy[0] += getPaddingLeft();
        xy[1] += getPaddingTop();
        return xy;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (points == null || bitmap == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = nearest(event.getX(), event.getY());
                return dragging >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragging >= 0) {
                    Matrix inverse = new Matrix();
                    getImageMatrix().invert(inverse);
                    float[] xy = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
                    inverse.mapPoints(xy);
                    int x = Math.round(Math.max(0, Math.min(bitmap.getWidth(), xy[0])));
                    int y = Math.round(Math.max(0, Math.min(bitmap.getHeight(), xy[1])));
                    points[dragging] = new Point(x, y);
                    pointsChanged();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = -1;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** The handle within reach of the touch, or -1. */
    private int nearest(float x, float y) {
        float reach = 40 * getResources().getDisplayMetrics().density;
        int best = -1;
        double bestDistance = reach;
        for (int i = 0; i < points.length; i++) {
            float[] xy = toView(points[i]);
            double d = Math.hypot(xy[0] - x, xy[1] - y);
            if (d <= bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        return best;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points == null || bitmap == null) {
            return;
        }
        path.reset();
        float radius = 8 * getResources().getDisplayMetrics().density;
        for (int i = 0; i < points.length; i++) {
            float[] xy = toView(points[i]);
            if (i == 0) {
                path.moveTo(xy[0], xy[1]);
            } else {
                path.lineTo(xy[0], xy[1]);
            }
            canvas.drawCircle(xy[0], xy[1], radius, handlePaint);
        }
        path.close();
        canvas.drawPath(path, linePaint);
    }

    public interface ClipPointListener {
        void clipChange(Point[] clipPoints);
    }
}
