/*
 * Loads bitmaps from app-private files or drawable resources, scales them by screen density and
 * keeps them in one LruCache shared by every instance, keyed by name. The setImage methods first
 * show a loading bitmap and start an ImageLoadTask, which decodes off the main thread. The result
 * goes into a plain ImageView, or into a list-row holder whose position still matches. When the
 * private file is absent, the placeholder is shown and no task runs. Each constructor creates the
 * cache through getMemoryCache before its first load.
 */
package app.account.command;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import android.util.LruCache;

public class ImageLoader {

    private Activity activity;
    private Bitmap loadingBitmap;
    private Bitmap placeholderBitmap;

    private String imageName;
    /**
     * Static, so all loaders share one cache; it stays null until getMemoryCache first runs.
     */
    public static LruCache<String, Bitmap> memoryCache;

    public ImageLoader(Activity activity) {
        this(activity, "t_default_n.png");
    }

    public ImageLoader(Activity activity, String imageName) {
        this(activity, imageName, true);
    }

    /**
     * With imageForDark, loadingBitmap is a blank RGB_565 bitmap of the scaled size under a
     * "mDefault_" key, not the image itself. Either bitmap is null if the file cannot be decoded.
     */
    public ImageLoader(Activity activity, String imageName, boolean imageForDark) {
        this.activity = activity;
        this.imageName = imageName;
        ImageLoader.getMemoryCache();
        loadingBitmap = loadBitmap(imageName, imageForDark, false);
        placeholderBitmap = loadBitmap(imageName, false, false);
    }

    /**
     * Returns the cached bitmap for the key, or decodes by path (fileFlag) or through
     * openFileInput, then scales and caches it. Any decode failure returns null without caching,
     * so a later call tries again. The "mDefault_" prefix keeps the blank bitmap apart from the
     * real one of the same name.
     */
    private Bitmap loadBitmap(String immageName, boolean forDark, boolean fileFlag) {
        Bitmap iBmp;
        String bmpKey = (forDark) ? "mDefault_" + immageName : immageName;

        if ((iBmp = memoryCache.get(bmpKey)) == null) // cache not exist
        {
            Bitmap tBmp;
            try {
                if (fileFlag) {
                    tBmp = loadFromFile(activity, immageName);
                } else {
                    tBmp = decodeFromInternal(activity, immageName);
                }
            } catch (Exception ex) {
                return null;
            }

            if (tBmp == null) return null;

            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float dx = metrics.density;
            int oriWidth = tBmp.getWidth();
            int oriHeight = tBmp.getHeight();
            int dWidth;
            float dHeight;

            // Both branches work out to the original size times density: a 100x50 image gives
            // 200x100 at density 2.0 and 75x37 at 0.75, where 37.5 is truncated.
            if (dx < 1) {
                dWidth = (int) (oriWidth * dx);
                dHeight = oriHeight * dx;
            } else {
                dWidth = (int) (oriWidth + oriWidth * (dx - 1));
                dHeight = oriHeight + oriHeight * (dx - 1);
            }

            if (forDark) {
                iBmp = Bitmap.createBitmap(dWidth, (int) dHeight, Bitmap.Config.RGB_565);
            } else {
                iBmp = Bitmap.createScaledBitmap(tBmp, dWidth, (int) dHeight, true);
            }

            memoryCache.put(bmpKey, iBmp);
        } else {
            iBmp = memoryCache.get(bmpKey);
        }

        return iBmp;
    }

    /**
     * Decodes as RGB_565, two bytes per pixel, and returns null on any failure; the finally block
     * closes the stream on every path.
     */
    private Bitmap decodeFromInternal(Context context, String immageName) {
        Bitmap bmp = null;
        BitmapFactory.Options Options = new BitmapFactory.Options();
        Options.inPreferredConfig = Bitmap.Config.RGB_565;
        Options.inPurgeable = true;
        Options.inInputShareable = true;

        FileInputStream in = null;
        try {
            in = context.openFileInput(immageName);
            bmp = BitmapFactory.decodeStream(in, null, Options);
        } catch (Exception ex) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return bmp;
    }

    /**
     * Resolves the name in the app's private file directory; decodeFile returns null rather than
     * throwing when the file is missing or cannot be decoded.
     */
    private Bitmap loadFromFile(Context context, String fileName) {
        Bitmap bmp = null;

        try {
            File file = context.getFileStreamPath(fileName);
            // Decoded at its own size; this reads the file, so it must not run on the main thread.
            bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (RuntimeException ex) {
            return null;
        }
        return bmp;
    }

    /**
     * Uses the same cache-then-scale path as loadBitmap, but keyed by the bare name and never
     * blank. A name with no matching drawable (resId 0) yields null.
     */
    public Bitmap loadResource(String fileName) {
        Bitmap iBmp;

        if ((iBmp = memoryCache.get(fileName)) == null) // cache not exist
        {
            Bitmap tBmp;
            try {
                // The drawable of that name in this package, before the density scaling below.
                int resId = activity.getResources().getIdentifier(fileName, "drawable",
                        activity.getApplicationContext().getPackageName());
                tBmp = resId == 0 ? null : BitmapFactory.decodeResource(activity.getResources(), resId);
            } catch (Exception ex) {
                return null;
            }

            if (tBmp == null) return null;

            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float dx = metrics.density;
            int oriWidth = tBmp.getWidth();
            int oriHeight = tBmp.getHeight();
            int dWidth;
            float dHeight;

            if (dx < 1) {
                dWidth = (int) (oriWidth * dx);
                dHeight = oriHeight * dx;
            } else {
                dWidth = (int) (oriWidth + oriWidth * (dx - 1));
                dHeight = oriHeight + oriHeight * (dx - 1);
            }

            iBmp = Bitmap.createScaledBitmap(tBmp, dWidth, (int) dHeight, true);
            memoryCache.put(fileName, iBmp);
        } else {
            iBmp = memoryCache.get(fileName);
        }
        return iBmp;
    }

    /**
     * Unlike setImageFromCache, this starts the task without checking that the file exists. The 0
     * is stored as the task's position but is never compared for a plain ImageView.
     */
    public void setImageAsync(String fileName, ImageView imageView) {
        imageView.setImageBitmap(loadingBitmap);

        new ImageLoadTask(fileName, imageView).execute(0);
    }

    /**
     * The position is recorded in the task and compared with holder.position when the bitmap
     * arrives, so a recycled row now bound to another item is left alone.
     */
    public void setImageAsyncHolder(String fileName, ImageViewHolder holder, int position) {
        holder.imageView.setImageBitmap(loadingBitmap);

        new ImageLoadTask(fileName, holder).execute(position);
    }

    public void setImage(String fileName, ImageView imageView) {
        setImageFromCache(fileName, imageView, false);
    }

    public void setImageFromCache(String fileName, ImageView imageView, boolean fileFlag) {
        // The check is on the private file of that name even when fileFlag is false and the task
        // may go on to load a drawable instead.
        if (activity.getFileStreamPath(fileName).exists()) {
            imageView.setImageBitmap(loadingBitmap);

            new ImageLoadTask(fileName, imageView, fileFlag).execute(0);
        } else {
            imageView.setImageBitmap(placeholderBitmap);
            imageView.invalidate();
        }
    }

    public void setImageFromCacheHolder(String fileName, ImageViewHolder holder, int position) {
        if (activity.getFileStreamPath(fileName).exists()) {
            holder.imageView.setImageBitmap(loadingBitmap);

            new ImageLoadTask(fileName, holder).execute(position);
        } else {
            holder.imageView.setImageBitmap(placeholderBitmap);
            holder.imageView.invalidate();
        }
    }

    public static LruCache<String, Bitmap> getMemoryCache() {
        if (memoryCache == null) // an eighth of the maximum heap size, in kilobytes
        {
            // For example, a 256 MB maximum heap is 262144 KB, and an eighth of it is 32768 KB.
            // sizeOf reports kilobytes so the units match.
            final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
            memoryCache = new LruCache<String, Bitmap>(memClass) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Integer division, so a bitmap under 1 KB counts as 0 toward the capacity.
                    return value.getByteCount() / 1024;
                }
            };
        }

        return memoryCache;
    }

    /**
     * Holds either a holder or an imageView. bitmap and position are written in doInBackground and
     * read in onPostExecute, which AsyncTask runs on the main thread afterwards.
     */
    public class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {
        String imageName;
        ImageViewHolder holder;
        ImageView imageView;
        Bitmap bitmap;
        boolean useFile = false;
        int position;

        public ImageLoadTask(String imageName, ImageViewHolder holder) {
            this.imageName = imageName;
            this.holder = holder;
        }

        public ImageLoadTask(String imageName, ImageView imageView) {
            this(imageName, imageView, false);
        }

        public ImageLoadTask(String imageName, ImageView imageView, boolean fileFlag) {
            this.imageName = imageName;
            this.imageView = imageView;
            this.useFile = fileFlag;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            position = (Integer) params[0];
            // useFile forces a file load; otherwise the ACCInfo flag chooses between drawable
            // resources and the private file.
            if (useFile) {
                bitmap = loadBitmap(imageName, false, true);
            } else {
                if (ACCInfo.getInstance().accountListUseNewIcon) {
                    bitmap = loadResource(imageName);
                } else {
                    bitmap = loadBitmap(imageName, false, true);
                }
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            if (bitmap != null) {
                // A holder takes priority. If its position no longer matches, the else branch
                // checks imageView, which is null for holder tasks, so nothing is drawn. A null
                // bitmap leaves the loading bitmap showing.
                if (holder != null && holder.position == position) {
                    holder.imageView.setImageBitmap(bitmap);
                    holder.imageView.invalidate();
                } else if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                    imageView.invalidate();
                }
            }
        }
    }

    /**
     * View references for one list row; position must be set on each bind for the check in
     * onPostExecute to hold.
     */
    static public class ImageViewHolder {
        public TextView titleView, subtitleView;
        public ImageView imageView;
        public LinearLayout container;
        public View rootView;

        public int position;
        private HashMap<Integer, View> viewCache = new HashMap<>();
    }

    public interface ImageLoadCallback {
    }
}
