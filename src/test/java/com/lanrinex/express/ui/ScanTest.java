/*
 * Checks the scan flow end to end. The home screen's scan button starts the capture activity for a
 * result, and a synthetic camera frame with a Code 128 barcode is fed to the camera's preview
 * callback. The decoded text then travels back through the result intent into the home search
 * field.
 */
package com.lanrinex.express.ui;

import android.app.Activity;
import android.hardware.Camera;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.lanrinex.express.AppTestCase;
import com.lanrinex.express.R;
import com.lanrinex.express.ui.activity.MainActivity;
import com.lanrinex.express.ui.activity.MipcaActivityCapture;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanTest extends AppTestCase {

    @Test
    public void scannedWaybillLandsInHomeSearchField() throws Exception {
        registerAndLogin();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(home.findViewById(R.id.scan_view));
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan.intent).setup().get();
        // The capture activity's private camera field is read by reflection to get the preview
        // size the frame must match.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame("YT9876543210", size.width, size.height));
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals("YT9876543210", ((EditText) home.findViewById(R.id.order_input_et)).getText().toString());
    }

    /** An NV21 preview frame with a Code 128 of the text in its centre. */
    private static byte[] frame(String text, int width, int height) {
        // The barcode is requested at half the preview width and a quarter of its height, e.g. 320
        // by 120 for a 640 by 480 preview.
        BitMatrix code = new Code128Writer().encode(text, BarcodeFormat.CODE_128, width / 2, height / 4);
        // NV21 holds a full-size luma plane followed by interleaved chroma at a quarter size,
        // hence width*height*3/2 bytes. Luma is filled white and chroma set to 128, the neutral
        // value.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        int left = (width - code.getWidth()) / 2, top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Only the luma plane is written: each set module turns black at its offset
                    // inside the centred box.
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }
}
