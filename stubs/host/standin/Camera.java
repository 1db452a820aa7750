// Stand-in for the camera: returns the image a run shows it, as the camera app's answer to a photo request.
package standin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Shadows;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Holds the image the camera sees ({@link #show}); {@link #answer} takes the picture for a
 * MediaStore.ACTION_IMAGE_CAPTURE request an activity started: the image goes back as the extra
 * "data" (and as JPEG to the request's EXTRA_OUTPUT Uri, if any), or the request is cancelled while nothing is shown.
 */
public class Camera {
    private static Bitmap sImage;

    public static void show(Bitmap image) {
        sImage = image;
    }

    /** Shows the image file at path (PNG, JPEG, ...). */
    public static void show(String path) throws IOException {
        BufferedImage image = ImageIO.read(new File(path));
        int width = image.getWidth();
        int height = image.getHeight();
        sImage = Bitmap.createBitmap(image.getRGB(0, 0, width, height, null, 0, width), width, height,
                Bitmap.Config.ARGB_8888);
    }

    /** Answers request if it is a photo request that activity started; returns whether it did. */
    public static boolean answer(Activity activity, Intent request) {
        // Nothing is shown and no user acts: the answer comes at once with whatever image show()
        // last set, and a missing image gives RESULT_CANCELED as if the user had backed out.
        if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) return false;
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null && sImage != null) {
            writeJpeg(activity, output, sImage);
        }
        Shadows.shadowOf(activity).receiveResult(request,
                sImage == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, new Intent().putExtra("data", sImage));
        return true;
    }

    /** Writes image as JPEG to uri through the activity's content resolver. */
    static void writeJpeg(Activity activity, Uri uri, Bitmap image) {
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
