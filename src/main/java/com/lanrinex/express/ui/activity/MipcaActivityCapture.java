/*
 * The camera and the preview surface have separate lifecycles. onResume opens the camera and
 * onPause releases it, while the SurfaceHolder callbacks track hasSurface. Preview starts from
 * whichever of openCamera or surfaceCreated runs second. Frames come one at a time through a
 * one-shot callback: each frame is decoded as it is, then rotated, and a failure re-arms the
 * callback for the next frame.
 */
package com.lanrinex.express.ui.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.support.v7.widget.Toolbar;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lanrinex.express.R;
import com.sum.xlog.core.XLog;

import java.io.IOException;
import java.util.List;

/**
 * 扫码(条形码、二维码)
 * <p>
 * 打开后置相机，逐帧取预览数据(NV21)，用 zxing 识别其亮度部分。识别成功后
 * setResult(RESULT_OK, 结果放在 "result" 中) 并关闭页面；返回或打不开相机时为 RESULT_CANCELED。
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "MipcaActivityCapture";

    private Camera camera;

    private SurfaceHolder surfaceHolder;

    /**
     * 预览用的 Surface 是否已创建，创建后才能开始预览
     */
    private boolean hasSurface = false;

    /**
     * One reader reused for every frame; decode resets it after each attempt.
     */
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();

    @Override
    protected int getContentView() {
        return R.layout.activity_capture;
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        Toolbar toolbar = findView(R.id.toolbar);
        ((TextView) findView(R.id.toolbar_title_tv)).setText("扫一扫");
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initViewAndListener() {
        super.initViewAndListener();
        SurfaceView previewView = findView(R.id.preview_view);
        surfaceHolder = previewView.getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        // Releasing the camera sets the field to null, which also tells a late frame callback to
        // stop.
        closeCamera();
        super.onPause();
    }

    private void openCamera() {
        try {
            // Camera.open() with no argument opens the first back-facing camera and returns null
            // when there is none. That is why the null check below is needed besides the catch.
            camera = Camera.open();
        } catch (RuntimeException e) {
            // 相机被占用或没有相机权限
            XLog.e(TAG, "打开相机失败", e);
            camera = null;
        }
        if (camera == null) {
            showToastMsg("无法打开相机");
            // Finishing without setResult leaves the result as RESULT_CANCELED.
            finish();
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous picture focus is set only when the device lists it; otherwise the camera
        // keeps its default focus mode.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        camera.setDisplayOrientation(getDisplayOrientation());
        // 每次只取一帧，识别失败后再取下一帧，识别慢时帧不会堆积
        camera.setOneShotPreviewCallback(this);
        // If the surface is not ready yet, surfaceCreated starts the preview later.
        if (hasSurface) {
            startPreview();
        }
    }

    /**
     * 后置相机传感器装在横向(90 度)，按屏幕当前方向转正预览画面
     */
    private int getDisplayOrientation() {
        int degrees = 0;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // Portrait (ROTATION_0) gives (90-0+360)%360 = 90, ROTATION_90 gives 0, and ROTATION_270
        // gives (90-270+360)%360 = 180. Adding 360 keeps the value non-negative before the modulo.
        return (90 - degrees + 360) % 360;
    }

    private void startPreview() {
        try {
            // The preview surface is attached before startPreview, so the frames have somewhere to
            // draw.
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            XLog.e(TAG, "开始预览失败", e);
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Nulling the field makes a second closeCamera do nothing and lets onPreviewFrame see
            // that the camera is gone.
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // 预览尺寸由相机决定，Surface 尺寸变化无需处理
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag changes; the next openCamera waits for surfaceCreated before starting the
        // preview.
        hasSurface = false;
    }

    /**
     * 一帧预览数据(NV21)。先按相机原方向识别，识别不到再把画面转 90 度(竖屏看到的方向)识别，
     * 这样横放、竖放的条形码都能识别。
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // 页面已暂停，相机已释放
        if (this.camera == null) {
            return;
        }
        // The size is read from the camera for each frame. The luminance plane is the first
        // width*height bytes of the NV21 buffer.
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        Result result = decode(data, width, height);
        if (result == null) {
            // The rotated frame swaps its dimensions, so height is passed as the width and width
            // as the height.
            result = decode(rotateLuminance(data, width, height), height, width);
        }
        if (result != null) {
            XLog.d(TAG, "扫描结果:%s", result.getText());
            // Released before finishing, so no more frames are delivered and the null check above
            // stops any late one.
            closeCamera();
            setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
            finish();
        } else {
            // Re-arms the one-shot callback; without it no further frame would arrive and scanning
            // would stop.
            camera.setOneShotPreviewCallback(this);
        }
    }

    /**
     * 识别亮度数据(宽 width、高 height，每像素一个字节)
     *
     * @return 识别结果，识别不到为 null
     */
    private Result decode(byte[] luminance, int width, int height) {
        // The crop covers the whole frame (left 0, top 0, full width and height), and false means
        // the image is not mirrored horizontally.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height,
                0, 0, width, height, false);
        try {
            return multiFormatReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // NotFoundException, ChecksumException and FormatException all extend ReaderException,
            // so any failure to read a code yields null.
            return null;
        } finally {
            // finally runs after success and failure alike, clearing the reader's state before the
            // next call.
            multiFormatReader.reset();
        }
    }

    /**
     * 把 NV21 的亮度部分顺时针转 90 度，转后宽为 height、高为 width
     */
    private byte[] rotateLuminance(byte[] data, int width, int height) {
        // Only the Y plane is copied; the chroma bytes after it are dropped, as decode needs
        // luminance only.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixel (x, y) moves to row x, column height-1-y of an image height pixels wide.
                // For width 4 and height 2, source (0,0) goes to index 0*2+1 = 1, and source (3,1)
                // goes to 3*2+0 = 6.
                rotated[x * height + (height - 1 - y)] = data[y * width + x];
            }
        }
        return rotated;
    }
}
