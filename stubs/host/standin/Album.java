// Stand-in for the phone's photo album and its crop screen: answers a picture pick and a crop request.
package standin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The album holds one photo (a plain {@link #COLOR} picture) under a media Uri; ACTION_PICK returns
 * that Uri. "com.android.camera.action.CROP" reads the image at the request's data Uri, scales it
 * to outputX x outputY and writes it as JPEG to the Uri of the extra "output".
 */
public class Album {
    public static final int COLOR = Color.rgb(30, 144, 255);
    private static final Uri PHOTO = Uri.parse("content://media/external/images/media/1");

    public static boolean answer(Activity caller, Intent request) {
        Intent reply;
        try {
            if (Intent.ACTION_PICK.equals(request.getAction())) {
                // Every ACTION_PICK gets the same generated 400x300 photo under one fixed Uri at
                // once, with no choice shown, where a real album lets the user pick a picture.
                Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
                photo.eraseColor(COLOR);
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                Shadows.shadowOf(caller.getContentResolver()).registerInputStreamSupplier(PHOTO,
                        () -> new ByteArrayInputStream(jpeg.toByteArray()));
                reply = new Intent().setData(PHOTO);
            } else if ("com.android.camera.action.CROP".equals(request.getAction())) {
                Bitmap image;
                try (InputStream in = caller.getContentResolver().openInputStream(request.getData())) {
                    image = BitmapFactory.decodeStream(in);
                }
                Uri output = request.getParcelableExtra("output");
                Camera.writeJpeg(caller, output, Bitmap.createScaledBitmap(image, request.getIntExtra("outputX", image.getWidth()),
                        request.getIntExtra("outputY", image.getHeight()), true));
                reply = new Intent().setData(output);
            } else {
                return false;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Shadows.shadowOf(caller).receiveResult(request, Activity.RESULT_OK, reply);
        return true;
    }
}
