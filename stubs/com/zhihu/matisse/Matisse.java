// Stand-in for Matisse (com.zhihu.matisse.Matisse): starts an image pick through the system gallery
// and turns the returned Uris into file paths (file Uri path, the media store's _data column, or else
// a copy of the stream in the cache folder).
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    private static Context appContext;
    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(activity, mimeTypes);
    }

    public static List<String> obtainPathResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            String path = toPath(uri);
            if (path != null) paths.add(path);
        }
        return paths;
    }

    private static String toPath(Uri uri) {
        if (uri == null) return null;
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (appContext == null) return null;
        ContentResolver resolver = appContext.getContentResolver();
        try (Cursor cursor = resolver.query(uri,
                new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                String path = column < 0 ? null : cursor.getString(column);
                if (path != null && new File(path).exists()) return path;
            }
        } catch (Exception ignored) {
            // No _data column: the stream is copied below.
        }
        File copy = new File(appContext.getCacheDir(), "matisse_" + System.nanoTime() + ".jpg");
        try (InputStream in = resolver.openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return copy.getAbsolutePath();
        } catch (Exception e) {
            copy.delete();
            return null;
        }
    }
}
