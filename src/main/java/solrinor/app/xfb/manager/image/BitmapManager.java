/*
 * Shows images in ImageViews by checking three tiers in turn: a static in-memory map of soft
 * references keyed by URL, then JPEG files named by the URL's hash code, then background downloads
 * on a shared thread pool. Each download result is posted to a Handler on the calling thread. That
 * Handler shows the image only if the view still maps to the same URL, then writes it to the disk
 * cache. A second loadBitmap overload prefetches without a view and can register the saved file in
 * the MediaStore. The cache, pool and view map are static, so all instances share them.
 */
package solrinor.app.xfb.manager.image;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import solrinor.app.xfb.utils.ImageUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;

public class BitmapManager {

    /**
     * Shared by all instances and guarded by synchronizing on the map itself; entries hold soft
     * references, so the GC may clear a bitmap while its URL key stays.
     */
    private static HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
    /**
     * At most five downloads run at once; further jobs wait in the pool's queue.
     */
    private static ExecutorService pool = Executors.newFixedThreadPool(5);
    /**
     * Records the latest URL asked for each view; weak keys let discarded views be collected, and
     * the wrapper synchronizes access from callers and handlers.
     */
    private static Map<ImageView, String> imageViews = Collections
            .synchronizedMap(new WeakHashMap<ImageView, String>());
    private Bitmap defaultBmp;
    private float mRoundPx = 20;
    private Context mContext;

    /**
     * Decodes the loading placeholder from app resources; the context is also kept for the toast
     * in writeAlbum.
     */
    public BitmapManager(Context context) {
        mContext = context;
        defaultBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.xfb_icon_loading);
    }

    public BitmapManager(Bitmap def) {
        defaultBmp = def;
    }

    /**
     * 设置加载图片的过渡图片。
     */
    public void setDefaultBmp(Bitmap bmp) {
        defaultBmp = bmp;
    }

    /**
     * 加载图片
     */
    public void loadBitmap(String url, ImageView imageView) {
        loadBitmap(url, imageView, defaultBmp, 0, 0, false);
    }

    /**
     * 加载图片
     */
    public void loadBitmap(String url, ImageView imageView, Bitmap defaultBmp,
            boolean ISRounded) {
        loadBitmap(url, imageView, defaultBmp, 0, 0, ISRounded);
    }

    /**
     * 加载图片
     */
    public void loadBitmap(String url, ImageView imageView, Bitmap defaultBmp) {
        loadBitmap(url, imageView, defaultBmp, 0, 0, false);
    }

    /**
     * 加载图片
     *
     * @param url
     * @param imageView
     * @param width     指定生成的位图的宽(width==0&&height==0时为默认的宽和高)
     * @param height    指定生成的位图的高
     */
    public void loadBitmap(String url, ImageView imageView, Bitmap defaultBmp,
            int width, int height, boolean ISRounded) {
        Bitmap bitmap = null;
        if (defaultBmp == null)
            defaultBmp = this.defaultBmp;
        // Recorded before any lookup, so an older download still pending for this view sees a
        // different URL and does not overwrite the image.
        imageViews.put(imageView, url);
        bitmap = getBitmapFromCache(url);
        if (bitmap != null) {
            // Rounding makes a new bitmap for display only; the memory cache keeps the unrounded
            // original.
            if (ISRounded) {
                bitmap = ImageUtils.getRoundedCornerBitmap(bitmap, mRoundPx);
            }
            imageView.setImageBitmap(bitmap);
        } else {
            // The disk cache file name is the URL's hash code, e.g. "ab" gives "3105", inside the
            // non-store root directory.
            String filename = getUrlHashCodeName(url);
            String filepath = getRootPath(false) + File.separator + filename;
            File file = new File(filepath);
            if (file.exists()) {
                bitmap = BitmapCacheUtils.getBitmapByPath(file);
                if (bitmap != null) {
                    // A decoded file also goes into the memory cache before any rounding, so the
                    // next call for this URL hits memory.
                    synchronized (cache) {
                        cache.put(url, new SoftReference<Bitmap>(bitmap));
                    }
                    if (ISRounded) {
                        bitmap = ImageUtils.getRoundedCornerBitmap(bitmap, mRoundPx);
                    }
                    imageView.setImageBitmap(bitmap);
                } else {
                    // A file that exists but fails to decode shows the placeholder and is not
                    // downloaded again.
                    imageView.setImageBitmap(defaultBmp);
                }
            } else {
                imageView.setImageBitmap(defaultBmp);
                // width and height only affect this download path; memory and disk hits are shown
                // at their stored size.
                queueJob(url, imageView, width, height);
            }
        }
    }

    public void saveToFile(final String filepath, final String filename,
            final Bitmap bmp) {

    }

    /**
     * Decodes the disk-cache file for url and re-encodes it at quality 100 as a .jpg in the folder
     * one level above pic_cache, returning that path. The path is returned even when no cached
     * file existed; null is returned when external storage is not mounted.
     */
    public static String saveImg(String url) throws IOException {
        String filename = getUrlHashCodeName(url);
        String filepath = getRootPath(false) + File.separator + filename;
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            String root = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            String savePath = root + "/xfbang/res/cache";
            File file = new File(filepath);
            if (file.exists()) {
                Bitmap bmp = BitmapCacheUtils.getBitmapByPath(file);
                BitmapCacheUtils.saveImage(savePath, filename + ".jpg", bmp);
            }
            return savePath + "/" + filename + ".jpg";
        }
        return null;
    }

    /**
     * Returns null both for an unknown URL and for one whose soft reference the GC has cleared.
     */
    public static Bitmap getBitmapFromCache(String url) {
        Bitmap bitmap = null;
        synchronized (cache) {
            if (cache.containsKey(url)) {
                bitmap = (Bitmap) cache.get(url).get();
            }
        }
        return bitmap;
    }

    /**
     * 加入下载队列
     */
    public void queueJob(final String url, final ImageView imageView,
            final int width, final int height) {
        // 更新
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Runs on the Looper of the thread that called queueJob, since the Handler is
                // built with the no-argument constructor; a view since rebound to another URL is
                // left unchanged.
                String tag = imageViews.get(imageView);
                if (tag != null && tag.equals(url)) {
                    if (msg.obj != null) {
                        imageView.setImageBitmap((Bitmap) msg.obj);
                        try {
                            // Stores the result in the disk cache under the hashed name at quality
                            // 100, so later loadBitmap calls find the file instead of downloading.
                            BitmapCacheUtils.saveImage(getRootPath(false),
                                    getUrlHashCodeName(url), (Bitmap) msg.obj);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        // 线程下载
        pool.execute(new Runnable() {
            public void run() {
                Message message = Message.obtain();
                message.obj = downloadBitmap(url, width, height);
                handler.sendMessage(message);
            }
        });

    }

    /**
     * 下载图片
     *
     * @param url
     * @param width  位图的宽(width==0&&height==0时为默认的宽和高)
     * @param height 位图的高
     */
    private Bitmap downloadBitmap(String url, int width, int height) {
        Bitmap bitmap = null;
        bitmap = ApiClient.getNetBitmap(url);
        if (bitmap == null) {
            bitmap = null;
        } else {
            // Scales only when both dimensions are positive; zero or negative values keep the
            // fetched size.
            if (width > 0 && height > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            // The memory cache gets the scaled bitmap, so a later lookup for the same URL returns
            // that size whatever width and height it asks for.
            synchronized (cache) {
                cache.put(url, new SoftReference<Bitmap>(bitmap));
            }
        }
        return bitmap;
    }

    /**
     * 由URL地址得到最终文件名
     */
    public static String getUrlHashCodeName(String filePath) {
        // Null or empty input gives an empty name, which leaves the disk path as just the root
        // directory plus a separator.
        if (StringUtils.isNullOrEmpty(filePath)) {
            return "";
        }
        // Negative hash codes keep their minus sign in the name.
        return String.valueOf(filePath.hashCode());
    }

    /**
     * 取文件根目录
     */
    public static final String getRootPath(boolean isStorePic) {
        String filePath = "";
        // Uses external storage when it is mounted, otherwise the app's internal cache directory;
        // isStorePic picks store_pic_cache instead of pic_cache. No directory is created here;
        // saveImage creates it on write.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            if (!isStorePic) {
                filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                      + "/xfbang/res/cache/pic_cache";
            } else
                filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/xfbang/res/cache/store_pic_cache";
        } else {
            if (!isStorePic) {
                filePath = AgentApp.getSelf().getCacheDir().getAbsolutePath()
                        + "/xfbang/res/cache/pic_cache";
            } else {
                filePath = AgentApp.getSelf().getCacheDir().getAbsolutePath()
                        + "/xfbang/res/cache/store_pic_cache";
            }
        }
        return filePath;
    }

    /**
     * 加载图片
     * <p/>
     * type 非空时拼接在图片文件名上，下载后写入相册
     */
    public void loadBitmap(final String url, final int width, final int height,
            final String type, final ContentResolver cr) {
        Bitmap bitmap = null;
        bitmap = getBitmapFromCache(url);
        // A non-empty type skips the memory cache and works from a file whose name is the URL hash
        // followed by type.
        if (bitmap == null || !StringUtils.isNullOrEmpty(type)) {
            final String filename = getUrlHashCodeName(url) + type;
            final String filepath = getRootPath(false) + File.separator
                    + filename;
            File file = new File(filepath);
            // An existing file is only decoded into the memory cache; no view is updated and
            // nothing goes to the album.
            if (file.exists()) {
                bitmap = BitmapCacheUtils.getBitmapByPath(file);
                synchronized (cache) {
                    cache.put(url, new SoftReference<Bitmap>(bitmap));
                }
            } else {
                // 更新
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Saves under the same suffixed name as filepath, then registers that file
                        // in the MediaStore only when type is non-empty.
                        if (msg.obj != null) {
                            try {
                                BitmapCacheUtils.saveImage(getRootPath(false),
                                        getUrlHashCodeName(url) + type,
                                        (Bitmap) msg.obj);
                                if (!StringUtils.isNullOrEmpty(type))
                                    writeAlbum(url, filename, filepath, cr);

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                // 线程下载
                pool.execute(new Runnable() {
                    public void run() {
                        Message message = Message.obtain();
                        // Same download as queueJob, so the memory cache is also filled with the
                        // result under the plain URL.
                        message.obj = downloadBitmap(url, width, height);
                        handler.sendMessage(message);
                    }
                });
            }
        }
    }

    /**
     * 将图片写入相册
     */
    public void writeAlbum(String url, String filename, String filepath,
            ContentResolver cr) {
        // The row points at filepath through the DATA column rather than holding image bytes; the
        // bucket id is the URL's hash name.
        ContentValues values = new ContentValues(7);
        values.put(MediaStore.Images.Media.BUCKET_ID, getUrlHashCodeName(url));
        values.put(MediaStore.Images.Media.TITLE, filename);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
        values.put(MediaStore.Images.Media.DATE_TAKEN,
                Long.valueOf(System.currentTimeMillis()));
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATA, filepath);
        try {
            // The toast appears only when the insert does not throw; any exception is printed and
            // swallowed.
            cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Utils.toast(mContext, "图片已保存至" + getRootPath(false) + "文件夹");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存图片到系统图库
     *
     * @param context
     * @param bmp
     */
    public static void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(),
                "xfbang/res/xfbang");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        // Named by the current time in milliseconds, so each call writes a new file.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 其次把文件插入到系统图库
        try {
            // Adds the saved file's image to the MediaStore images table under fileName; a missing
            // file is printed and ignored.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The scanner broadcast asks the media scanner to index the saved file itself.
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

}
