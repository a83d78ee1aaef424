// Stand-in for TileView's bitmap provider type (com.qozix.tileview.graphics): loads one tile's bitmap.
package com.qozix.tileview.graphics;

import android.content.Context;
import android.graphics.Bitmap;

public interface BitmapProvider {
    /** The tile at location (a detail level's pattern filled with column and row); null if none.
     *  Called off the main thread. */
    Bitmap getBitmap(String location, Context context);
}
