/*
 * Shows a home screen with an animated wave and, when no session token is held, a grid of saved
 * accounts for switching accounts with one tap. The accounts are read from default shared
 * preferences. Each saved account is one comma-separated entry in the "accounts" preference.
 * Tapping an entry in the expanded grid logs in through MainHttp, rewrites that entry and the
 * current-user keys, sets HttpBase.refresh and rebuilds the grid. When HttpBase.token holds a
 * 36-character value, the screen instead fetches a package notice and offers a subject picker
 * before the camera. Back clears the shared HttpBase session state before finishing.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.adapter.AccountAdapter2;
import com.brirora.ldz.shanghai.adapter.TypeAdapter;
import com.brirora.ldz.shanghai.http.HttpBase;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.model.Login;
import com.brirora.ldz.shanghai.utils.Utils;
import com.brirora.ldz.shanghai.widget.AppLoading;
import com.brirora.ldz.shanghai.widget.CustomDialog;
import com.brirora.ldz.shanghai.widget.NoScrollGridView;
import com.brirora.ldz.shanghai.widget.NoScrollGridView.OnTouchInvalidPositionListener;
import com.brirora.ldz.shanghai.widget.WaveView;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity1 extends UpdateActivity {

	private NoScrollGridView gridview;
	/**
	 * Recreated on every column switch. onAccount indexes this adapter's accounts array, so
	 * positions must come from the adapter currently set on the grid.
	 */
	private AccountAdapter2 adapter;
	private SharedPreferences mPerferences;
	private String studentId;
	/**
	 * Raw "accounts" preference, such as "s1-alice-Alice%pw%headPic,s2-bob-Bob%p***w%pic,".
	 * onSuccess keeps it to test whether the returned token is already stored.
	 */
	private String accounts;
	/**
	 * accounts split on commas. An empty preference gives one empty element, and that keeps the
	 * grid hidden.
	 */
	private String[] account;
	/**
	 * Time of the last back press that showed the exit hint. Because it starts at 0, the first
	 * press always falls outside the 2000 ms window.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home1);

		WaveView mWaveView = (WaveView) findViewById(R.id.mWaveView);
		mWaveView.setColor(ContextCompat.getColor(HomeActivity1.this,
				R.color.white));
		mWaveView.start();
		initData();
		// Both conditions must hold. Any other non-empty token skips the first-login notice and
		// the package request.
		if (!HttpBase.token.isEmpty() && HttpBase.token.length() == 36) {
			if (HttpBase.isFirstLogin) {
				showText("您获得了30天的全学科试用体验套餐");
			}
			expirePackage();
		}
	}

	private void initData() {
		mPerferences = PreferenceManager.getDefaultSharedPreferences(this);
		gridview = (NoScrollGridView) findViewById(R.id.gridview);
	}

	/**
	 * Reloads the stored accounts and decides whether to show the switcher. It needs at least two
	 * entries, an empty HttpBase token and a stored username shorter than 20 characters. The grid
	 * starts collapsed at 8 columns with item size 50.
	 */
	private void setAdapter() {
		String username = mPerferences.getString("username", "");
		studentId = mPerferences.getString("studentId", "");
		accounts = mPerferences.getString("accounts", "");
		account = accounts.split(",");
		if (account.length > 1 && HttpBase.token.isEmpty()
				&& username.length() < 20) {
			gridview.setVisibility(View.VISIBLE);
			gridview.setNumColumns(8);
			adapter = new AccountAdapter2(this, studentId, account, 50);
			gridview.setAdapter(adapter);
			gridview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long arg3) {
					// A tap on the collapsed grid only expands it to 4 columns at size 100. Only a
					// tap on the expanded grid logs in as that entry.
					if (gridview.getNumColumns() == 8) {
						gridview.setNumColumns(4);
						adapter = new AccountAdapter2(HomeActivity1.this,
								studentId, account, 100);
						gridview.setAdapter(adapter);
					} else {
						onAccount(position);
					}
				}
			});
			gridview.setOnTouchInvalidPositionListener(new OnTouchInvalidPositionListener() {
				@Override
				public boolean onTouchInvalidPosition(int arg0) {
					return false;
				}
			});
		} else {
			gridview.setVisibility(View.GONE);
		}
	}

	/**
	 * Toggles between the collapsed layout (8 columns, size 50) and the expanded layout (4
	 * columns, size 100). The adapter is recreated because the item size is a constructor
	 * argument.
	 */
	public void onOpen(View v) {
		if (gridview.getNumColumns() == 8) {
			gridview.setNumColumns(4);
			adapter = new AccountAdapter2(HomeActivity1.this, studentId,
					account, 100);
		} else {
			gridview.setNumColumns(8);
			adapter = new AccountAdapter2(HomeActivity1.this, studentId,
					account, 50);
		}
		gridview.setAdapter(adapter);
	}

	/**
	 * Requires a network connection. Each entry is parsed as
	 * studentId-username-realname%password%head_pic. For "s1-alice-Alice%a###b***c%pic", the
	 * username is "alice" and the password is "a%b,c" after undoing the ### and *** escapes.
	 */
	private void onAccount(int position) {
		if (Utils.isNetworkConnected(HomeActivity1.this)) {
			AppLoading.show(this);
			final String username = adapter.accounts[position].split("%")[0]
					.split("-")[1];
			final String password = adapter.accounts[position].split("%")[1]
					.replace("###", "%").replace("***", ",");
			MainHttp.passwordLogin(username, password, new ResponseHandler() {

				@Override
				public void onSuccess(String response) {
					AppLoading.close();
					SharedPreferences.Editor editor = mPerferences.edit();
					Login model = new Gson().fromJson(response,
							new TypeToken<Login>() {
							}.getType());
					// The returned token is stored as the account's studentId and is the key used
					// to find its entry in the list.
					String studentId = model.token;
					String realname;
					// The display name falls back from real_name to mobile to the typed username.
					// A missing head_pic becomes the literal "headPic".
					if (TextUtils.isEmpty(model.real_name)) {
						if (TextUtils.isEmpty(model.mobile)) {
							realname = username;
						} else {
							realname = model.mobile;
						}
					} else {
						realname = model.real_name;
					}
					String head_pic;
					if (TextUtils.isEmpty(model.head_pic)) {
						head_pic = "headPic";
					} else {
						head_pic = model.head_pic;
					}
					// Only an entry already containing this token is rewritten. Its password is
					// escaped again so that commas and percent signs cannot split the list. If no
					// entry matches, the "accounts" key is left as it was.
					if (accounts.contains(studentId)) {
						StringBuilder builder = new StringBuilder();
						for (int i = 0; i < account.length; i++) {
							if (!account[i].contains(studentId)) {
								builder.append(account[i] + ",");
							} else {
								builder.append(studentId + "-" + username + "-"
										+ realname + "%"
										+ password.replace(",", "***").replace("%", "###")
										+ "%" + head_pic + ",");
							}
						}
						editor.putString("accounts", builder.toString());
					}
					// Tells other screens to reload for the new account, such as the second tab,
					// whose onResume checks HttpBase.refresh.
					HttpBase.refresh = true;
					editor.putString("studentId", studentId);
					editor.putString("realname", realname);
					editor.putString("username", username);
					editor.putString("password", password);
					// The "token" key is cleared. setAdapter then redraws the grid from the
					// updated preferences.
					editor.putString("token", "");
					editor.apply();
					setAdapter();
				}

				@Override
				public void onFailure(String error) {
					AppLoading.close();
					// An error message containing "错误" leads to a re-add dialog, unless the
					// activity is closing. Any other message is shown as text.
					if (error.contains("错误")) {
						if (!isFinishing()) {
							showTip();
						}
					} else {
						showText(error);
					}
				}
			});
		} else {
			showText("您已进入没有网络的异次元");
		}
	}

	/**
	 * Offers to open AccountAddActivity with request code 1. A result code of 1 from that screen
	 * makes onActivityResult rebuild the grid.
	 */
	private void showTip() {
		final CustomDialog dialog = new CustomDialog(this, R.style.DialogActivity);
		dialog.setContentView(R.layout.dialog_notice);
		dialog.show();
		Button positiveButton = (Button) dialog.findViewById(R.id.positiveButton);
		Button negativeButton = (Button) dialog.findViewById(R.id.negativeButton);
		TextView notice = (TextView) dialog.findViewById(R.id.notice);
		positiveButton.setText("去添加");
		negativeButton.setText("返回");
		notice.setText("该账号的登录信息已被修改，请重新添加!");
		notice.setGravity(Gravity.NO_GRAVITY);
		positiveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(HomeActivity1.this,
						AccountAddActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		negativeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 comes from ARscan. On return, the saved username and password are sent to
		// passwordLogin again, and both callbacks ignore the outcome. The else branch tests the
		// result code, not the request code, so any other request returning 1 rebuilds the grid.
		if (requestCode == 0) {
			String username = mPerferences.getString("username", "");
			String password = mPerferences.getString("password", "");
			MainHttp.passwordLogin(username, password, new ResponseHandler() {
				@Override
				public void onSuccess(String response) {

				}

				@Override
				public void onFailure(String error) {

				}
			});
		} else if (resultCode == 1) {
			setAdapter();
		}
	}

	/**
	 * Shows the "content" string of the response through showText. A response without that field
	 * is only logged, and failures show nothing.
	 */
	private void expirePackage() {
		MainHttp.expirePackage(new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String content = jsonObject.getString("content");
					showText(content);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onFailure(String error) {

			}
		});
	}

	/**
	 * Lists three subjects. The picked row maps position 0 to subjectId 25, position 1 to 27 and
	 * any other position to 28, and CameraActivity receives it as the "subjectId" extra.
	 */
	private void newIntent() {
		final CustomDialog dialog = new CustomDialog(HomeActivity1.this,
				R.style.DialogActivity);
		dialog.setContentView(R.layout.dialog_subject);
		dialog.show();
		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText("选择学科");
		ListView listview = (ListView) dialog.findViewById(R.id.listview);
		String[] name = new String[] { "数学", "物理", "化学" };
		TypeAdapter adapter = new TypeAdapter(HomeActivity1.this, name);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				dialog.dismiss();
				Intent intent = new Intent(HomeActivity1.this,
						CameraActivity.class);
				int subjectId;
				if (position == 0) {
					subjectId = 25;
				} else if (position == 1) {
					subjectId = 27;
				} else {
					subjectId = 28;
				}
				intent.putExtra("subjectId", subjectId);
				startActivity(intent);
			}
		});
	}
	public void ARscan(View v) {
		Intent intent = new Intent(HomeActivity1.this, UnityActivity2.class);
		startActivityForResult(intent, 0);
	}
	/**
	 * An empty token, or a token that is not 36 characters long, opens the camera directly. A
	 * 36-character token shows the subject picker first. It also reports the click with this
	 * class's simple name and the current time, formatted as yyyy-MM-dd HH:mm:ss.
	 */
	public void camera(View v) {
		if (HttpBase.token.isEmpty()) {
			Intent intent = new Intent(HomeActivity1.this, CameraActivity.class);
			startActivity(intent);
		} else {
			if (HttpBase.token.length() == 36) {
				newIntent();
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String time = dateFormat.format(System.currentTimeMillis());
				userClick(time, getClass().getSimpleName());
			} else {
				Intent intent = new Intent(HomeActivity1.this,
						CameraActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Collapses the grid by rebuilding it, but only while it is expanded at 4 columns.
	 */
	public void onPanel(View v) {
		if (gridview.getNumColumns() == 4) {
			setAdapter();
		}
	}

	@Override
	protected void onResume() {
		// Records this as tab 1 and rebuilds the grid on every resume, so accounts added or
		// changed elsewhere appear on return.
		HomeActivity.TABTAG = 1;
		setAdapter();
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With a token set, one back press sets refresh, clears feedbackList and the token, and
		// finishes. Without a token, two presses are needed. A press at time t shows the hint and
		// stores t, and a second press at t+1500 ms (under 2000) finishes with the same reset.
		// Back-down events are always consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if (!HttpBase.token.isEmpty()) {
				HttpBase.refresh = true;
				HttpBase.feedbackList = null;
				HttpBase.token = "";
				finish();
			} else if (System.currentTimeMillis() - exitTime >= 2000) {
				showText("再按一次退出");
				exitTime = System.currentTimeMillis();
			} else {
				HttpBase.refresh = true;
				HttpBase.feedbackList = null;
				HttpBase.token = "";
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
