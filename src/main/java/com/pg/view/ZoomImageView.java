/*
 * Shows a drawable through one Matrix that fitCenter resets to the largest scale fitting the whole
 * image, centred, whenever the drawable or the view size changes. Pinches go through a
 * ScaleGestureDetector into scaleBy, which clamps the scale between that fitted value and
 * MAX_SCALE times it. Finger moves translate the matrix by the change in the pointers' mean
 * position. After each scale or drag, keepInBounds shifts the matrix so a smaller image is centred
 * and a larger one leaves no empty margin, and the matrix is then pushed to the view.
 */
package com.pg.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、放大后可拖动的ImageView，图片初始居中适应
 */
public class ZoomImageView extends ImageView {

    /** 相对于适应屏幕时的最大放大倍数 **/
    private static final float MAX_SCALE = 4f;

    /**
     * The single transform for the drawable: every change is applied here first and then passed to
     * setImageMatrix.
     */
    private final Matrix mMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private final ScaleGestureDetector mScaleDetector;
    /** 适应屏幕时的缩放值 **/
    private float mBaseScale = 1f;
    private float mLastX;
    private float mLastY;
    /**
     * The pointer count at the last touch event. When it changes, mLastX and mLastY are rebased so
     * that adding or lifting a finger does not make the image jump.
     */
    private int mLastPointerCount;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The image matrix only takes effect in the MATRIX scale type.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitCenter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitCenter();
    }

    /** 图片缩放到完整显示并居中 **/
    private void fitCenter() {
        Drawable d = getDrawable();
        int w = getWidth();
        int h = getHeight();
        // Until the view is laid out and the drawable has a real intrinsic size there is nothing
        // to fit, so the previous matrix and mBaseScale stay as they are.
        if (d == null || w == 0 || h == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // The smaller ratio makes both sides fit: a 2000x1000 image in a 1000x1000 view gives
        // min(0.5, 1) = 0.5, so it is drawn at 1000x500 and translated by (0, 250) to centre it.
        mBaseScale = Math.min((float) w / dw, (float) h / dh);
        mMatrix.reset();
        mMatrix.postScale(mBaseScale, mBaseScale);
        mMatrix.postTranslate((w - dw * mBaseScale) / 2f, (h - dh * mBaseScale) / 2f);
        setImageMatrix(mMatrix);
    }

    private float getCurrentScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // The scale is kept uniform, so the X scale entry stands for the whole zoom level.
        return values[Matrix.MSCALE_X];
    }

    private void scaleBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        float current = getCurrentScale();
        // The scale stays between the fitted size and MAX_SCALE times it.
        float target = Math.max(mBaseScale, Math.min(current * factor, mBaseScale * MAX_SCALE));
        // The factor is recomputed from the clamped target so the zoom lands exactly on the limit:
        // with base 0.5, current 1.9 and factor 1.2, the target is min(2.28, 2.0) = 2.0 and the
        // factor becomes about 1.053.
        factor = target / current;
        mMatrix.postScale(factor, factor, focusX, focusY);
        keepInBounds();
        setImageMatrix(mMatrix);
    }

    /** 图片小于控件时居中，大于控件时不留空白边 **/
    private void keepInBounds() {
        Drawable d = getDrawable();
        // Mapping the drawable's bounds through the matrix gives its rectangle on screen.
        mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(mRect);
        int w = getWidth();
        int h = getHeight();
        float dx = 0;
        float dy = 0;
        // If the image is narrower than the view it is shifted to the centre. If it is wider, any
        // gap at the left or right is closed by moving that edge to the view's border. The
        // vertical case below works the same way.
        if (mRect.width() <= w) {
            dx = (w - mRect.width()) / 2f - mRect.left;
        } else if (mRect.left > 0) {
            dx = -mRect.left;
        } else if (mRect.right < w) {
            dx = w - mRect.right;
        }
        if (mRect.height() <= h) {
            dy = (h - mRect.height()) / 2f - mRect.top;
        } else if (mRect.top > 0) {
            dy = -mRect.top;
        } else if (mRect.bottom < h) {
            dy = h - mRect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // The detector sees every event so that a pinch can begin at any point in the gesture.
        mScaleDetector.onTouchEvent(event);

        // Dragging follows the centre of all pointers, reset whenever the pointer count changes.
        int count = event.getPointerCount();
        float x = 0;
        float y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        if (count != mLastPointerCount) {
            mLastX = x;
            mLastY = y;
            mLastPointerCount = count;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // During a pinch, the focus-based scaling already moves the image, so dragging is
                // skipped. The last position still advances so the drag resumes without a jump.
                if (!mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                    keepInBounds();
                    setImageMatrix(mMatrix);
                }
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting to zero makes the first event of the next gesture rebase the last
                // position.
                mLastPointerCount = 0;
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
