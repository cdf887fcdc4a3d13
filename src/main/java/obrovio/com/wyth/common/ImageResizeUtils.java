package obrovio.com.wyth.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales a picture down to a given width, keeping its ratio, and writes it as JPEG. Turning a
 * camera picture is left to the caller, which does it after this call.
 */
public class ImageResizeUtils {
    private static final String TAG = ImageResizeUtils.class.getSimpleName();

    public static void resizeFile(File file, File newFile, int newWidth, Boolean isCamera) {
        Bitmap original = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (original == null) {
            Log.d(TAG, "not an image: " + file);
            return;
        }
        Bitmap resized = original;
        if (original.getWidth() > newWidth) {
            int newHeight = Math.round(original.getHeight() * (newWidth / (float) original.getWidth()));
            resized = Bitmap.createScaledBitmap(original, newWidth, newHeight, true);
        }
        try (FileOutputStream out = new FileOutputStream(newFile)) {
            resized.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.d(TAG, "resize failed: " + e);
        }
    }
}
