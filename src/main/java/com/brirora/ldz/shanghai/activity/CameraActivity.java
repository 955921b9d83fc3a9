/*
 * Runs a photo capture for question search. The camera is opened in onResume and released in
 * onPause, so it is held only while the screen is in front. The preview starts in openCamera or
 * surfaceCreated, whichever runs second, because it needs both an open camera and a valid surface.
 * The shutter button's takePicture stores the JPEG in the shared static HttpBase.picture, opens
 * ShowActivity with the subject and closes this screen.
 */
package com.brirora.ldz.shanghai.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.http.HttpBase;

/**
 * 搜题: camera preview under a 3x3 guide grid (camera.ReferenceLine, which measures this
 * layout's bottom bar). The photo goes to HttpBase.picture as Base64 and ShowActivity searches it,
 * for the subject chosen on the home tab (subjectId, 0 when none).
 */
@SuppressWarnings("deprecation")
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback {

	/**
	 * Non-null only between a successful Camera.open and onPause; openCamera, surfaceCreated and
	 * takePicture all check it.
	 */
	private Camera camera;
	private SurfaceHolder holder;
	private int subjectId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		subjectId = getIntent().getIntExtra("subjectId", 0);
		holder = ((SurfaceView) findViewById(R.id.surfaceView)).getHolder();
		holder.addCallback(this);
		// On first launch without the permission, openCamera in onResume returns early, and
		// onRequestPermissionsResult opens the camera once the user grants it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	private void openCamera() {
		// Skips a second open while the camera is held, and any open before the runtime permission
		// is granted.
		if (camera != null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
			return;
		}
		try {
			camera = Camera.open();
			// Rotates the preview by 90 degrees for portrait display.
			camera.setDisplayOrientation(90);
			// The surface may not exist yet on first resume; surfaceCreated then starts the
			// preview.
			if (holder.getSurface() != null && holder.getSurface().isValid()) {
				startPreview();
			}
		} catch (Exception e) {
			// Any failure while opening lands here, including Camera.open throwing when the camera
			// is busy.
			showText("相机打开失败");
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result, which is what an interrupted request gives, counts as a denial and
		// closes the screen.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			showText("相机打开失败");
			finish();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// If the surface arrives before the camera is open, openCamera starts the preview later.
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void takePicture(View v) {
		if (camera == null) {
			return;
		}
		// Only the JPEG callback is given, so data is the compressed image.
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera c) {
				HttpBase.picture = Base64.encodeToString(data, Base64.DEFAULT);
				Intent intent = new Intent(CameraActivity.this, ShowActivity.class);
				intent.putExtra("subjectId", subjectId);
				startActivity(intent);
				// Finishing here means Back from ShowActivity skips the camera, and onPause
				// releases the camera.
				finish();
			}
		});
	}

	public void onCancel(View v) {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releasing frees the camera for other apps, and clearing the field lets the next onResume
		// reopen it.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
