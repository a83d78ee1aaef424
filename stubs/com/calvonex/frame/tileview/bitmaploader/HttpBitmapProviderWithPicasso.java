// Stand-in for the maker's tile loader (com.calvonex.frame.tileview.bitmaploader): fetches a TileView
// tile from its URL with Picasso (TileView keeps its own tile cache, so Picasso's memory cache is skipped).
package com.calvonex.frame.tileview.bitmaploader;

import android.content.Context;
import android.graphics.Bitmap;

import com.qozix.tileview.graphics.BitmapProvider;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class HttpBitmapProviderWithPicasso implements BitmapProvider {
    @Override
    public Bitmap getBitmap(String location, Context context) {
        try {
            return Picasso.with(context).load(location)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .get();
        } catch (IOException e) {
            return null;
        }
    }
}
