// Stand-in for TileView (com.qozix.tileview.TileView), a plain zoomable/pannable map layout, not the
// original renderer: it draws the 256 px tiles of the detail level that fits the scale (the level's
// pattern with its two %d filled by column and row, loaded off the main thread by the bitmap
// provider) and places markers at scaled map points, shifted by their anchors times their size.
// Children added with addView are drawn at the scaled map size, in child order, the markers on top.
package com.qozix.tileview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;

import com.qozix.tileview.graphics.BitmapProvider;
import com.qozix.tileview.widgets.ZoomPanLayout;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TileView extends ZoomPanLayout {
    private static final int TILE_SIZE = 256;
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "TileView-loader");
        thread.setDaemon(true);
        return thread;
    });

    private final TreeMap<Float, String> detailLevels = new TreeMap<>();
    private final LruCache<String, Bitmap> tiles = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** Tiles being loaded, or whose load failed (not asked again). */
    private final Set<String> requested = new HashSet<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final TileLayer tileLayer;
    private final MarkerLayout markerLayout;
    private BitmapProvider bitmapProvider;

    public TileView(Context context) {
        super(context);
        tileLayer = new TileLayer(context);
        markerLayout = new MarkerLayout(context);
        addView(tileLayer);
        addView(markerLayout);
    }

    /** Tiles drawn at this scale (a tile covers 256 / scale map pixels); location pattern with two %d. */
    public void addDetailLevel(float scale, String pattern) {
        detailLevels.put(scale, pattern);
        tileLayer.invalidate();
    }

    public void setBitmapProvider(BitmapProvider provider) {
        bitmapProvider = provider;
        tileLayer.invalidate();
    }

    /** Views added here stay under the marker layer: an index past it (or -1) puts them just below it. */
    @Override
    public void addView(View child, int index) {
        int markers = indexOfChild(markerLayout);
        super.addView(child, markers < 0 || (index >= 0 && index <= markers) ? index : markers);
    }

    /** Places view so that (x, y) of the map (scale 1) is at anchorX/anchorY of its size from its corner. */
    public void addMarker(View view, double x, double y, float anchorX, float anchorY) {
        markerLayout.addView(view, new MarkerParams(x, y, anchorX, anchorY));
    }

    public void addMarker(View view, int x, int y, float anchorX, float anchorY) {
        addMarker(view, (double) x, (double) y, anchorX, anchorY);
    }

    public void removeMarker(View view) {
        markerLayout.removeView(view);
    }

    /** Scrolls so that map point (x, y) (scale 1) is at the middle of the view, as far as the edges allow. */
    public void scrollToAndCenter(double x, double y) {
        scrollTo((int) Math.round(x * getScale()) - getWidth() / 2, (int) Math.round(y * getScale()) - getHeight() / 2);
    }

    public void scrollToAndCenter(int x, int y) {
        scrollToAndCenter((double) x, (double) y);
    }

    @Override
    protected void onScaleChanged() {
        super.onScaleChanged();
        tileLayer.invalidate();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        tileLayer.invalidate();
    }

    private void load(final String location) {
        final BitmapProvider provider = bitmapProvider;
        final Context context = getContext().getApplicationContext();
        LOADER.execute(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = provider.getBitmap(location, context);
            } catch (Exception ignored) {
                // a tile that cannot be had stays blank
            }
            final Bitmap loaded = bitmap;
            main.post(() -> {
                if (loaded == null) return;
                tiles.put(location, loaded);
                requested.remove(location);
                tileLayer.invalidate();
            });
        });
    }

    /** Draws the visible tiles of the detail level with the smallest scale not below the current one. */
    private class TileLayer extends View {
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final RectF rect = new RectF();

        TileLayer(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (detailLevels.isEmpty() || bitmapProvider == null) return;
            float scale = getScale();
            Map.Entry<Float, String> level = detailLevels.ceilingEntry(scale);
            if (level == null) level = detailLevels.lastEntry();
            float levelScale = level.getKey();
            float tileOnScreen = TILE_SIZE * scale / levelScale;
            int columns = (int) Math.ceil(getBaseWidth() * levelScale / TILE_SIZE);
            int rows = (int) Math.ceil(getBaseHeight() * levelScale / TILE_SIZE);
            int firstColumn = Math.max(0, (int) (TileView.this.getScrollX() / tileOnScreen));
            int firstRow = Math.max(0, (int) (TileView.this.getScrollY() / tileOnScreen));
            int lastColumn = Math.min(columns - 1, (int) ((TileView.this.getScrollX() + TileView.this.getWidth()) / tileOnScreen));
            int lastRow = Math.min(rows - 1, (int) ((TileView.this.getScrollY() + TileView.this.getHeight()) / tileOnScreen));
            for (int row = firstRow; row <= lastRow; row++) {
                for (int column = firstColumn; column <= lastColumn; column++) {
                    String location = String.format(Locale.US, level.getValue(), column, row);
                    Bitmap bitmap = tiles.get(location);
                    if (bitmap == null) {
                        if (requested.add(location)) load(location);
                        continue;
                    }
                    float left = column * tileOnScreen;
                    float top = row * tileOnScreen;
                    rect.set(left, top, left + bitmap.getWidth() * scale / levelScale, top + bitmap.getHeight() * scale / levelScale);
                    canvas.drawBitmap(bitmap, null, rect, paint);
                }
            }
        }
    }

    private static class MarkerParams extends ViewGroup.LayoutParams {
        final double x;
        final double y;
        final float anchorX;
        final float anchorY;

        MarkerParams(double x, double y, float anchorX, float anchorY) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.x = x;
            this.y = y;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }
    }

    /** Markers at their own size, placed at their scaled map points. */
    private class MarkerLayout extends ViewGroup {
        MarkerLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(unspecified, unspecified);
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            float scale = getScale();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                MarkerParams params = (MarkerParams) child.getLayoutParams();
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();
                int left = (int) Math.round(params.x * scale + params.anchorX * width);
                int top = (int) Math.round(params.y * scale + params.anchorY * height);
                child.layout(left, top, left + width, top + height);
            }
        }
    }
}
