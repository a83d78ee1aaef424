// Stand-in for TileView's ZoomPanLayout (com.qozix.tileview.widgets): a layout holding a content of
// setSize(w, h) pixels shown at a scale within limits; drag pans, pinch zooms. Every
// child is laid out at the scaled content size, and the view scrolls over it.
package com.qozix.tileview.widgets;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

public class ZoomPanLayout extends ViewGroup {

    /** How low the scale may go: to fill the view, to fit in it, or down to the lower limit only. */
    public enum MinimumScaleMode { FILL, FIT, NONE }

    private int baseWidth;
    private int baseHeight;
    private float scale = 1f;
    private float minScale = 0f;
    private float maxScale = 1f;
    private MinimumScaleMode minimumScaleMode = MinimumScaleMode.FILL;

    private final GestureDetector gestures;
    private final ScaleGestureDetector scaler;
    private boolean dragging;
    private long lastEventTime = -1;
    private int lastAction = -1;

    public ZoomPanLayout(Context context) {
        super(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                dragging = true;
                scrollBy((int) dx, (int) dy);
                return true;
            }
        });
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScaleFromPosition((int) detector.getFocusX(), (int) detector.getFocusY(), scale * detector.getScaleFactor());
                return true;
            }
        });
    }

    /** Content size in pixels at scale 1. */
    public void setSize(int width, int height) {
        baseWidth = width;
        baseHeight = height;
        requestLayout();
        scrollTo(getScrollX(), getScrollY());
    }

    public int getBaseWidth() { return baseWidth; }
    public int getBaseHeight() { return baseHeight; }
    public int getScaledWidth() { return Math.round(baseWidth * scale); }
    public int getScaledHeight() { return Math.round(baseHeight * scale); }

    public void setScaleLimits(float min, float max) {
        minScale = min;
        maxScale = max;
        setScale(scale);
    }

    public MinimumScaleMode getMinimumScaleMode() { return minimumScaleMode; }

    public void setMinimumScaleMode(MinimumScaleMode mode) {
        minimumScaleMode = mode;
        setScale(scale);
    }

    public float getScale() { return scale; }

    public void setScale(float value) {
        float clamped = Math.max(lowestScale(), Math.min(maxScale, value));
        if (clamped != scale) {
            scale = clamped;
            onScaleChanged();
        }
    }

    /** Zooms keeping the content point under the view point (x, y) in place. */
    public void setScaleFromPosition(int x, int y, float value) {
        float old = scale;
        float contentX = (getScrollX() + x) / old;
        float contentY = (getScrollY() + y) / old;
        setScale(value);
        scrollTo(Math.round(contentX * scale) - x, Math.round(contentY * scale) - y);
    }

    protected void onScaleChanged() {
        requestLayout();
        scrollTo(getScrollX(), getScrollY());
        invalidate();
    }

    private float lowestScale() {
        if (minimumScaleMode == MinimumScaleMode.NONE || baseWidth == 0 || baseHeight == 0 || getWidth() == 0) {
            return minScale;
        }
        float sx = getWidth() / (float) baseWidth;
        float sy = getHeight() / (float) baseHeight;
        float fit = minimumScaleMode == MinimumScaleMode.FILL ? Math.max(sx, sy) : Math.min(sx, sy);
        return Math.max(minScale, fit);
    }

    /** Scroll positions stay within the scaled content. */
    @Override
    public void scrollTo(int x, int y) {
        int maxX = Math.max(0, getScaledWidth() - getWidth());
        int maxY = Math.max(0, getScaledHeight() - getHeight());
        super.scrollTo(Math.max(0, Math.min(maxX, x)), Math.max(0, Math.min(maxY, y)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.makeMeasureSpec(getScaledWidth(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getScaledHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(w, h);
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setScale(scale);
        scrollTo(getScrollX(), getScrollY());
    }

    /** Taps reach the children; a drag or pinch is taken over by the layout. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) dragging = false;
        handleTouch(event);
        return dragging || scaler.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouch(event);
        return true;
    }

    private void handleTouch(MotionEvent event) {
        // a down no child takes comes through both methods above: feed it once
        if (event.getEventTime() == lastEventTime && event.getActionMasked() == lastAction) return;
        lastEventTime = event.getEventTime();
        lastAction = event.getActionMasked();
        scaler.onTouchEvent(event);
        if (!scaler.isInProgress()) gestures.onTouchEvent(event);
    }
}
