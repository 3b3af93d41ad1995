/*
 * Reads a code from the camera preview and hands it to the payment screen. The camera opens in
 * onResume once the camera permission is held, and it is released in onPause. Preview starts only
 * when both the camera and the surface holder exist, so whichever of openCamera and surfaceCreated
 * comes second calls startPreview. Each frame goes to onPreviewFrame for a zxing decode. The first
 * success sets decoded and starts PayResultActivity for a result, with the launching intent's
 * extras plus AUTH_CODE; onActivityResult then relays that outcome and finishes.
 */
package com.dalneren.silupaymr.zxing.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.dalneren.silupaymr.log.Logger;
import com.dalneren.silupaymr.module.activity.PayResultActivity;
import com.dalneren.silupaymr.util.Tips;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.spaytone.mr.R;

import java.io.IOException;

/**
 * 扫描顾客的付款码：相机预览帧交给 zxing 解码，读到后带着收款页给的参数（TYPE, AMOUNT, MERCHANTNO,
 * GOODSNAME）和 AUTH_CODE 打开 PayResultActivity，并把它的结果（成功为 254）原样交回调用方。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Request code matched in onActivityResult; REQUEST_CAMERA is only passed to
	 * requestPermissions, and onRequestPermissionsResult does not check it.
	 */
	private static final int REQUEST_PAY = 1;
	private static final int REQUEST_CAMERA = 2;

	/**
	 * Non-null only from a successful openCamera until onPause releases it, so openCamera's null
	 * check makes a second call in the same resume do nothing.
	 */
	Camera camera;
	/**
	 * Read once when the camera opens; onPreviewFrame takes it as the frame's width and height.
	 */
	private Camera.Size size;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; startPreview needs it non-null.
	 */
	private SurfaceHolder holder;
	/**
	 * Set on the first successful decode and never cleared. Later frames are ignored, and coming
	 * back from PayResultActivity does not reopen the camera.
	 */
	private boolean decoded = false;
	/**
	 * One reader serves every frame; onPreviewFrame resets it after each attempt.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so these two lines cannot swap.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a decode the activity only waits for PayResultActivity's result, so the camera
		// stays closed.
		if (decoded) {
			return;
		}
		// Runtime permission exists only from Android 6.0 on. The early return leaves opening to
		// onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
			return;
		}
		openCamera();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty grantResults, as when the request is cancelled, counts as denied and closes the
		// screen.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			Tips.tipLong(this, "无法使用相机，请允许相机权限");
			finish();
		}
	}

	private void openCamera() {
		if (camera != null) {
			return;
		}
		try {
			// Camera.open throws when the camera is busy or unavailable and may return null when
			// there is no back camera; both cases reach the null check below and finish.
			camera = Camera.open();
		} catch (RuntimeException e) {
			Logger.e("open camera failed: " + e);
		}
		if (camera == null) {
			Tips.tipLong(this, "无法打开相机");
			finish();
			return;
		}
		size = camera.getParameters().getPreviewSize();
		// Rotates only what is shown on screen; frames given to onPreviewFrame keep the sensor's
		// orientation.
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);
		// Before the surface exists, surfaceCreated starts the preview instead.
		if (holder != null) {
			startPreview();
		}
	}

	private void startPreview() {
		try {
			// The display must be attached before startPreview, or no preview is shown.
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			Logger.e("camera preview failed: " + e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared before release so no frame reaches a released camera;
			// nulling the field lets openCamera open it again on the next resume.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		holder = null;
	}

	/**
	 * 预览帧为 NV21：前 width*height 字节即亮度，直接交给 zxing 解码；读不出则等下一帧。
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (decoded || data == null) {
			return;
		}
		// The crop is the whole frame, from 0,0 at full width and height, unmirrored. Only the
		// first width*height bytes are read, and the frame is not rotated to match the 90-degree
		// display.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		Result result;
		try {
			// No hints are ever set, so the reader tries its default formats.
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// No code found, or one that failed its checks: keep decoded false and try the next
			// frame.
			return;
		} finally {
			// Runs on success and on failure, so no state from one frame carries into the next.
			reader.reset();
		}
		// Set before starting the next activity, so frames still arriving before onPause cannot
		// launch a second one.
		decoded = true;
		Logger.e("scanned: " + result.getText());
		Intent intent = new Intent(this, PayResultActivity.class);
		// Copies every extra of the launching intent, then adds the scanned text.
		intent.putExtras(getIntent());
		intent.putExtra("AUTH_CODE", result.getText());
		startActivityForResult(intent, REQUEST_PAY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code and data go back unchanged, including a cancel.
		if (requestCode == REQUEST_PAY) {
			setResult(resultCode, data);
			finish();
		}
	}

}
