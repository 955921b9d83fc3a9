/*
 * Feedback form for a chosen type, with text, a mobile number and up to three images. filelist
 * keeps a null placeholder at index 0 for the add tile. Picked images are decoded through
 * Utils.getPhoto and appended, and tapping an image asks whether to delete it. feedback()
 * Base64-joins the images, adds the app version and posts everything, with flag blocking repeat
 * submits while a request is pending.
 */
package com.brirora.ldz.shanghai.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.adapter.HelpAdapter4;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.utils.Utils;
import com.brirora.ldz.shanghai.widget.AppLoading;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity4 extends BaseActivity {
	private GridView gridview;
	private List<Bitmap> filelist;
	private HelpAdapter4 adapter;
	/**
	 * True means a submit is allowed; it is set false when a request starts and set back to true
	 * only on failure.
	 */
	private Boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help4);
		gridview = (GridView) findViewById(R.id.gridview);
		filelist = new ArrayList<Bitmap>();
		// Index 0 is the add tile's null placeholder, so real images start at index 1.
		filelist.add(null);
		getList();
	}

	public void feedback(View view) {
		String feedbackTypeId = getIntent().getStringExtra("id");
		String content = ((EditText) findViewById(R.id.content)).getText().toString();
		String mobile = ((EditText) findViewById(R.id.mobile)).getText().toString();
		if (content.isEmpty()) {
			showText("请描述具体问题");
		} else if (flag) {
			flag = false;
			AppLoading.show(this);

			StringBuffer picture = new StringBuffer();
			// Starts at 1 to skip the placeholder and puts commas only between images: two images
			// give "a,b", and none gives an empty string.
			for (int i = 1; i < filelist.size(); i++) {
				picture.append(Utils.getBase64(filelist.get(i)));
				if(i < filelist.size() - 1){
					picture.append(",");
				}
			}
			
			// Stays null if the package lookup fails, and is sent as null.
			String app_version = null;
			try {
				app_version = getPackageManager().getPackageInfo("com.brirora.ldz.shanghai", 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			MainHttp.studentFeedback(app_version, feedbackTypeId, content, mobile, picture.toString(), new ResponseHandler() {					
				@Override
				public void onSuccess(String response) {
					AppLoading.close();
					showText("您的反馈信息已提交");
					finish();	
				}
				
				@Override
				public void onFailure(String message) {
					AppLoading.close();
					flag = true;
					showText(message);
				}
			});
		}
	}

	private void getList() {
		// Called again after each pick, so the adapter and listener are rebuilt every time.
		adapter = new HelpAdapter4(this, filelist);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				if (position == 0) {
					// A size under 4 means fewer than three real images besides the placeholder.
					if (filelist.size() < 4) {
						startActivity();
					} else {
						showText("最多可添加3张图片");
					}
				} else {
					fileDelete(position);
				}
			}
		});
	}

	private AlertDialog clearDialog;

	private void fileDelete(final int position) {
		// Only one delete dialog is shown at a time; taps while it is open are ignored.
		if (clearDialog == null || !clearDialog.isShowing()) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("提示").setMessage("确定删除吗?").setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							filelist.remove(filelist.get(position));
							adapter.notifyDataSetChanged();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			clearDialog = dialog.create();
			clearDialog.show();
		}
	}

	private void startActivity() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			// Request code 2 is handed to Utils.getPhoto along with the returned data.
			startActivityForResult(intent, 2);
		} catch (ActivityNotFoundException e) {
			showText("未能找到照片");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick adds nothing, but the grid is still rebuilt.
		if(resultCode == RESULT_OK){
			Bitmap bitmap = Utils.getPhoto(requestCode, data, this);
			filelist.add(bitmap);
		}
		getList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles every loaded image; the null placeholder is skipped and stays in the list.
		adapter = null;
		
		for (int i = 0; i < filelist.size(); i++) {
			Bitmap bitmap = filelist.get(i);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				filelist.remove(i);
				// stay on this index, the next item has shifted into it
				i--;
			}
		}
		// Asks the runtime to collect garbage once the bitmaps are recycled.
		System.gc();
	}
}
