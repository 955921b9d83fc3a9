/*
 * Message inbox backed by a swipeable list and a paged MessageAdapter. getList builds the adapter
 * and wires four handlers: scrolling to the end asks for the next page, the left swipe action
 * marks a message read, the right swipe action asks to delete it, and a tap marks it read and
 * opens the screen for its type. Read and delete requests go to the server first. A successful
 * read updates the local row, while a successful delete rebuilds the whole list through getList.
 * onDestroy drops the adapter so that callbacks arriving later skip their updates.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.adapter.MessageAdapter;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.widget.AppLoading;
import com.brirora.ldz.shanghai.widget.CustomDialog;
import com.brirora.ldz.shanghai.widget.SwipeListView;

import org.json.JSONException;
import org.json.JSONObject;

public class ListMessage extends BaseActivity {

	private LinearLayout nodata;
	private MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		nodata = (LinearLayout) findViewById(R.id.nodata);
		getList();
	}

	/**
	 * Also called after each delete, so each call replaces the adapter and every listener and
	 * shows the loading dialog again.
	 */
	private void getList() {
		AppLoading.show(this);
		SwipeListView listview = (SwipeListView) findViewById(R.id.listview);
		adapter = new MessageAdapter(this, nodata, listview.getRightViewWidth());
		listview.setAdapter(adapter);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when scrolling stops with the last row visible. pageIndex advances on each
				// such stop, and upData runs only while adapter.loading is true.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					adapter.pageIndex++;
					if (adapter.loading) {
						adapter.upData();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		adapter.setOnLeftItemClickListener(new MessageAdapter.onLeftItemClickListener() {

			@Override
			public void onLeftItemClick(View v, int position) {
				try {
					if (adapter != null) {
						int messageId = adapter.list.getJSONObject(position).getInt("id");
						updateMessageStatus(messageId, position);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		adapter.setOnRightItemClickListener(new MessageAdapter.onRightItemClickListener() {

			@Override
			public void onRightItemClick(View v, int position) {
				try {
					if (adapter != null) {
						int messageId = adapter.list.getJSONObject(position).getInt("id");
						delMessage(messageId);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// A tap marks the message read, then branches on its "type". Types 0 and 1 go through
			// newIntent, and types 2, 3 and 4 open ReportActivity with a type one lower (type 3
			// gives type 2). Any other type only marks the message read.
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				try {
					if (adapter != null) {
						int type = adapter.list.getJSONObject(position).getInt("type");
						int typeId = adapter.list.getJSONObject(position).getInt("typeId");
						int messageId = adapter.list.getJSONObject(position).getInt("id");
						updateMessageStatus(messageId, position);

						Intent intent = new Intent();
						intent.putExtra("typeId", typeId);
						switch (type) {
						case 0:
						case 1:
							newIntent(type, typeId);
							break;
						case 2:
							intent.setClass(getApplicationContext(), ReportActivity.class);
							intent.putExtra("type", 1);
							startActivity(intent);
							break;
						case 3:
							intent.setClass(getApplicationContext(), ReportActivity.class);
							intent.putExtra("type", 2);
							startActivity(intent);
							break;
						case 4:
							intent.setClass(getApplicationContext(), ReportActivity.class);
							intent.putExtra("type", 3);
							startActivity(intent);
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Asks the server whether paper typeId is finished, sending isPractice 1 for type 0 and 0 for
	 * type 1. It then opens the report if the paper is finished and the test otherwise, with
	 * practice set true only for type 0.
	 */
	private void newIntent(final int type, final int typeId) {
		final int isPractice = (type == 0) ? 1 : 0;
		MainHttp.exampaperStatus(isPractice, typeId, new ResponseHandler() {

			@Override
			public void onSuccess(String response) {
				try {
					Boolean is_finish = new JSONObject(response).getBoolean("is_finish");

					Intent intent = new Intent();
					intent.putExtra("name", "");
					intent.putExtra("id", typeId);
					intent.putExtra("practice", type == 0);
					// 查看报告
					if (is_finish) {
						intent.setClass(getApplicationContext(), PaperReport.class);
					} else {
						// 继续考试
						intent.setClass(getApplicationContext(), PaperTest.class);
					}
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(String message) {
				showText(message);
			}
		});
	}

	/**
	 * The position is captured when the request is made; on success that row's "status" is set
	 * true locally and the list is redrawn without fetching it again.
	 */
	private void updateMessageStatus(int messageId, final int position) {
		MainHttp.updateMessageStatus(messageId, new ResponseHandler() {

			@Override
			public void onSuccess(String response) {
				try {
					if (adapter != null) {
						adapter.list.getJSONObject(position).put("status", true);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String message) {
				showText(message);
			}
		});
	}

	/**
	 * Deletion waits for the dialog's confirm button. On success the dialog closes and getList
	 * rebuilds the list; on failure the dialog stays open and the error is shown.
	 */
	private void delMessage(final int messageId) {
		final CustomDialog dialog = new CustomDialog(this, R.style.DialogActivity);
		dialog.setContentView(R.layout.dialog_notice);
		dialog.show();
		Button confirm = (Button) dialog.findViewById(R.id.positiveButton);
		Button cancel = (Button) dialog.findViewById(R.id.negativeButton);

		TextView notice = (TextView) dialog.findViewById(R.id.notice);
		notice.setText("确定删除吗?");

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainHttp.delMessage(messageId, new ResponseHandler() {

					@Override
					public void onSuccess(String response) {
						dialog.dismiss();
						getList();
					}

					@Override
					public void onFailure(String message) {
						showText(message);
					}
				});
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With the adapter set to null, the null checks in the click and status callbacks skip
		// their work once the screen is destroyed.
		adapter = null;
	}

}
