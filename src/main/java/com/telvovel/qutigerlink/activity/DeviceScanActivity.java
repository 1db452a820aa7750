/*
 * Takes one photo through the system camera app and tries to read a barcode or QR code from it
 * with ZXing. onCreate starts the capture only on a fresh launch. onActivityResult turns the
 * returned picture into an ARGB pixel array, decodes it, and finishes with a result intent for the
 * caller.
 */
package com.telvovel.qutigerlink.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.telvovel.qutigerlink.R;

/**
 * 扫描二维码: takes a picture with the camera app and reads the code in it. The result extras
 * hold result_type 1 and result_string (the text), or result_type 2 when no code is found.
 * Leaving without a picture gives no result.
 */
public class DeviceScanActivity extends Activity {
    /**
     * Request code for the single startActivityForResult call this activity makes.
     */
    private static final int REQUEST_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_scan);
        findViewById(R.id.rl_device_scan_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A recreated activity, for example after rotation while the camera is open, skips this so
        // it does not start a second capture; the pending result is still delivered to
        // onActivityResult.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or one with no intent, finishes without calling setResult, so the
        // caller sees RESULT_CANCELED and no extras.
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        // Without EXTRA_OUTPUT the camera app returns the picture as the extra "data".
        Bitmap picture = data.getParcelableExtra("data");
        int width = picture.getWidth();
        int height = picture.getHeight();
        // Holds one int per pixel, row after row, with a stride equal to the width; a 160x120
        // picture gives 19200 entries.
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        Intent result = new Intent();
        try {
            // HybridBinarizer reduces the luminance to black and white, and MultiFormatReader
            // tries every format it supports. Only NotFoundException is caught, so other decode
            // exceptions leave this method.
            result.putExtra("result_string", new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText());
            result.putExtra("result_type", 1);
        } catch (NotFoundException e) {
            result.putExtra("result_type", 2);
        }
        // RESULT_OK is set both when a code is found and when none is found; callers tell the two
        // apart by result_type.
        setResult(RESULT_OK, result);
        finish();
    }
}
