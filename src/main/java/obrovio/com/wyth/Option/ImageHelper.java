package obrovio.com.wyth.Option;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a picture as JPEG.
 */
public class ImageHelper {
    /** Writes folder/name.jpg, making the folder when needed; returns its path, or null on failure. */
    public static String saveBitmaptoJpeg(Bitmap bitmap, String folder, String name) {
        File dir = new File(folder);
        if (!dir.isDirectory() && !dir.mkdirs()) return null;
        File file = new File(dir, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logs.e("ImageHelper", e.toString());
            return null;
        }
    }
}
