/*
 * Writes bitmaps to disk as JPEG and reads them back as bitmaps, serving as the on-disk image
 * cache for BitmapManager. The writers encode the whole image into a byte array first, then write
 * it to the file in one call.
 */
package solrinor.app.xfb.manager.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import solrinor.app.xfb.utils.StringUtils;

public class BitmapCacheUtils {

    /**
     * Uses full quality 100; an OutOfMemoryError raised while encoding is caught and dropped, so
     * the caller gets neither an error nor a file.
     */
    public static void saveImage(String fileDir, String fileName, Bitmap b) throws IOException {
        try {
            saveImage(fileDir, fileName, b, 100);
        } catch (OutOfMemoryError e) {
        }
    }

    public static void saveImage(String fileDir, String fileName, Bitmap b, int quality) throws IOException {
        // A null bitmap or a null or empty directory or name returns without writing anything.
        if (b == null || StringUtils.isNullOrEmpty(fileDir) || StringUtils.isNullOrEmpty(fileName)) {
            return;
        }
        File fileDirO = new File(fileDir);
        // Missing parent directories are created before the output file is opened, because
        // FileOutputStream does not create them.
        if (!fileDirO.exists()) {
            fileDirO.mkdirs();
        }
        File file = new File(fileDir, fileName);
        FileOutputStream os = new FileOutputStream(file);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        byte[] bitmapdata = baos.toByteArray();
        os.write(bitmapdata);
        os.close();
    }

    /**
     * fileName is used as a full path here and no directories are created; a null bitmap writes
     * nothing.
     */
    public static void saveImageToSD(String fileName, Bitmap b, int quality)
            throws IOException {
        if (b != null) {
            FileOutputStream out = new FileOutputStream(fileName);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            byte[] bitmapdata = baos.toByteArray();
            out.write(bitmapdata);
            out.close();
        }
    }

    /**
     * Returns null when the file is missing, cannot be decoded, or decoding runs out of memory; a
     * failure while closing, including when the stream never opened, is ignored.
     */
    public static Bitmap getBitmapByPath(File f) {
        Bitmap bm = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            bm = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (java.lang.OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return bm;
    }
}
