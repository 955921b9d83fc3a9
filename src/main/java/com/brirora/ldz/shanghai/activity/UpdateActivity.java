/*
 * Sets no layout and fires an asynchronous version request as soon as it is created. On success it
 * compares the server's version string with the installed versionName. Any difference, not only a
 * higher number, shows the dialog. Request failures are ignored.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.model.VersionInfo;
import com.brirora.ldz.shanghai.widget.CustomDialog;

/**
 * 版本更新: asks for the latest version when the screen opens and, when it differs from the
 * installed one, offers the download. A forced update can't be put off.
 */
public class UpdateActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainHttp.versionInfo(new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				VersionInfo model = new Gson().fromJson(response, new TypeToken<VersionInfo>() {}.getType());
				// A missing version object, an empty string or an exact match does nothing. The
				// comparison is plain string equality, so "1.2" and "1.2.0" count as different.
				// isFinishing keeps the dialog off a screen that is already closing.
				if (model.version != null && !TextUtils.isEmpty(model.version.version)
						&& !model.version.version.equals(versionName()) && !isFinishing()) {
					showUpdate(model.version);
				}
			}

			@Override
			public void onFailure(String message) {
			}
		});
	}

	private String versionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the empty name makes any server version count as new.
			return "";
		}
	}

	private void showUpdate(final VersionInfo.Version version) {
		// A null flag is read as not forced.
		final boolean force = version.is_force_update != null && version.is_force_update;
		final CustomDialog dialog = new CustomDialog(this, R.style.DialogActivity);
		dialog.setContentView(R.layout.dialog_notice);
		Button confirm = (Button) dialog.findViewById(R.id.positiveButton);
		Button cancel = (Button) dialog.findViewById(R.id.negativeButton);
		((TextView) dialog.findViewById(R.id.notice)).setText("发现新版本" + version.version + "，是否更新？");
		confirm.setText("立即更新");
		cancel.setText("以后再说");
		// A forced update hides the put-off button and ignores Back, so the dialog can't be
		// dismissed.
		if (force) {
			cancel.setVisibility(View.GONE);
			dialog.setCancelable(false);
		}
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A forced dialog stays up after the download opens, so it is still there when the
				// user returns.
				if (!force) {
					dialog.dismiss();
				}
				// down_url is opened with ACTION_VIEW, which leaves the download to whatever app
				// handles the link.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.down_url)));
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
