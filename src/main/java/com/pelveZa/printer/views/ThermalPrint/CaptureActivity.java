/*
 * Runs the scan through the activity lifecycle. Every onResume asks for the camera permission and,
 * once it is granted, opens and configures the camera; onPause releases it. The preview starts
 * only when both the camera and the SurfaceView's surface exist, and whichever arrives second
 * calls startPreview. Each preview frame is decoded as it arrives, and frames without a code are
 * ignored.
 */
package com.pelveZa.printer.views.ThermalPrint;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelveZa.printer.R;
import com.pelveZa.printer.views.CustomView.BaseAndPermission;

import java.io.IOException;

/**
 * QR code scanner: shows the camera preview, decodes its frames and returns the first code's
 * text in the result extra "result".
 */
public class CaptureActivity extends BaseAndPermission implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private Camera camera;
    private SurfaceHolder holder;
    /**
     * True from surfaceCreated to surfaceDestroyed, while the preview surface exists.
     */
    private boolean surfaceReady;
    /**
     * Frame size read when the camera opens; onPreviewFrame needs it to read the raw frame bytes.
     */
    private int previewWidth, previewHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestPermission(this, new String[]{Manifest.permission.CAMERA}, getString(R.string.capture_camera_rationale), new PermissionCallback() {
            @Override
            public void onGranted() {
                openCamera();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The callback is cleared before release so no frame arrives for a released camera. camera
        // is set to null so openCamera runs again on the next resume.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void openCamera() {
        // A later resume may grant the permission again while the camera is still open; the camera
        // is opened only once.
        if (camera != null) {
            return;
        }
        camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // Continuous focus is set only if the camera lists it; otherwise the camera keeps its
        // default focus mode.
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        previewWidth = parameters.getPreviewSize().width;
        previewHeight = parameters.getPreviewSize().height;
        // Rotation 0 gives (450 - 0) % 360 = 90, and rotation 3 (270 degrees) gives (450 - 270) %
        // 360 = 180, turning the preview to match the screen.
        camera.setDisplayOrientation((450 - getWindowManager().getDefaultDisplay().getRotation() * 90) % 360);
        camera.setPreviewCallback(this);
        if (surfaceReady) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            // A failed setPreviewDisplay is only logged; startPreview still runs.
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    /**
     * Decodes one preview frame (NV21, the preview size); the first QR code found ends the scan.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Only the luminance of the full frame is read, unmirrored; in an NV21 frame that is the
        // first width x height bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight, 0, 0, previewWidth, previewHeight, false);
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // The decoded text goes back under the extra "result". finish ends the scan, and
            // onPause then releases the camera.
            setResult(RESULT_OK, new Intent().putExtra("result", text));
            finish();
        } catch (ReaderException e) {
            // No code in this frame; the next one is tried.
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        surfaceReady = false;
    }
}
