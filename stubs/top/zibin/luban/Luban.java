// Stand-in for Luban (top.zibin.luban.Luban), an image compressor: on a background thread each loaded
// file over ignoreBy KB is decoded with a power-of-two sample size (longer side at most 1280 px) and
// written as a JPEG into the target folder; smaller files are handed back as they are. The listener
// hears onStart / onSuccess / onError on the main thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class Luban {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    private final Context context;
    private final List<File> files = new ArrayList<>();
    private int ignoreSizeKb = 100;
    private String targetDir;
    private OnCompressListener listener;

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(File file) {
        files.add(file);
        return this;
    }

    public Luban ignoreBy(int sizeKb) {
        ignoreSizeKb = sizeKb;
        return this;
    }

    public Luban setTargetDir(String targetDir) {
        this.targetDir = targetDir;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        final Handler main = new Handler(Looper.getMainLooper());
        // Without setTargetDir, output goes straight into the app cache folder here; Luban itself
        // writes to a subfolder of that folder.
        final File dir = new File(targetDir != null ? targetDir : context.getCacheDir().getAbsolutePath());
        new Thread(() -> {
            for (File file : files) {
                main.post(() -> {
                    if (listener != null) listener.onStart();
                });
                try {
                    File result = compress(file, dir);
                    main.post(() -> {
                        if (listener != null) listener.onSuccess(result);
                    });
                } catch (Exception e) {
                    main.post(() -> {
                        if (listener != null) listener.onError(e);
                    });
                }
            }
        }, "luban").start();
    }

    private File compress(File file, File dir) throws IOException {
        if (!file.exists()) throw new IOException("no such file: " + file);
        if (file.length() <= ignoreSizeKb * 1024L) return file;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(file, options);
        int side = Math.max(options.outWidth, options.outHeight);
        // This stub only doubles the sample size until the longer side fits within 1280 px, and it
        // ignores EXIF orientation; Luban's own engine picks the sample size by its own size rules
        // and rotates JPEGs by their orientation tag.
        options.inSampleSize = 1;
        while (side / options.inSampleSize > MAX_SIDE) options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(file, options);
        if (bitmap == null) throw new IOException("not an image: " + file);
        if (!dir.exists() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        File out = new File(dir, "luban_" + System.nanoTime() + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
        } finally {
            bitmap.recycle();
        }
        return out;
    }

    private static Bitmap decode(File file, BitmapFactory.Options options) throws IOException {
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
