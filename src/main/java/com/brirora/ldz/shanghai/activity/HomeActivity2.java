/*
 * Shows two tabs selected by radio buttons: a paged list of question records, and a knowledge list
 * filtered by a subject and a school degree chosen from a popup. Both lists share the nodata view,
 * which is shown when the visible tab's adapter is missing or empty. The lists are rebuilt in
 * onResume when HttpBase.refresh is set. Each popup choice replaces the knowledge adapter using
 * the current subjectId and school_degree_id. Back clears the shared HttpBase session state, at
 * once when a token is held and otherwise on a second press within two seconds.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.adapter.KnowledgeAdapter;
import com.brirora.ldz.shanghai.adapter.QuestionRecordAdapter;
import com.brirora.ldz.shanghai.http.HttpBase;
import com.brirora.ldz.shanghai.widget.AppLoading;
import com.brirora.ldz.shanghai.widget.SupportPopupWindow;

import org.json.JSONException;

public class HomeActivity2 extends BaseActivity {

	private RadioButton title1, title2;
	private TextView subject;
	private LinearLayout nodata;
	private QuestionRecordAdapter adapter1;
	private KnowledgeAdapter adapter2;
	/**
	 * Popup content inflated once in initLayout and reused by every showPopupWindow call, so its
	 * radio buttons keep their checked state between openings.
	 */
	private View view;
	private SupportPopupWindow popupWindow = null;
	/**
	 * The defaults 25 and 10 match the popup's subject1 and degree2 options.
	 */
	private int subjectId = 25;
	private int school_degree_id = 10;
	private ListView listview1, listview2;
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home2);

		initLayout();
	}

	private void initLayout() {
		// Inflating against a throwaway LinearLayout with attachToRoot false keeps the root's
		// layout params without attaching the view anywhere.
		view = LayoutInflater.from(this).inflate(R.layout.popwindow_subject,
				new LinearLayout(this), false);
		nodata = (LinearLayout) findViewById(R.id.nodata);
		subject = (TextView) findViewById(R.id.subject);
		title1 = (RadioButton) findViewById(R.id.title1);
		title2 = (RadioButton) findViewById(R.id.title2);
		listview1 = (ListView) findViewById(R.id.listview1);
		listview2 = (ListView) findViewById(R.id.listview2);
		// Only title2 has a listener. Checking it shows the subject label and the knowledge tab,
		// and unchecking it shows the record tab. setChecked sets title2 again, but CompoundButton
		// reports only real changes, so the nested call ends after one round.
		title2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					subject.setVisibility(View.VISIBLE);
					setChecked(false);
				} else {
					subject.setVisibility(View.GONE);
					setChecked(true);
				}
			}
		});
	}


	/**
	 * true selects the record tab and false selects the knowledge tab. Both radio buttons are set
	 * explicitly, and nodata follows whichever adapter is now visible.
	 */
	public void setChecked(Boolean visible) {
		if (visible) {
			title1.setChecked(true);
			title2.setChecked(false);
			listview1.setVisibility(View.VISIBLE);
			listview2.setVisibility(View.GONE);
			if (adapter1 != null && adapter1.getCount() > 0) {
				nodata.setVisibility(View.GONE);
			} else {
				nodata.setVisibility(View.VISIBLE);
			}
		} else {
			title2.setChecked(true);
			title1.setChecked(false);
			listview1.setVisibility(View.GONE);
			listview2.setVisibility(View.VISIBLE);
			if (adapter2 != null && adapter2.getCount() > 0) {
				nodata.setVisibility(View.GONE);
			} else {
				nodata.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The loading indicator appears only when the network is available. getListview runs either
	 * way and creates fresh adapters that replace any earlier ones.
	 */
	private void initData() {
		if (isNetworkAvailable()) {
			AppLoading.show(this);
		}
		getListview();
	}

	private void getListview() {
		adapter1 = new QuestionRecordAdapter(getApplicationContext(), nodata);
		listview1.setAdapter(adapter1);
		listview1.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// Reaching the last row while idle advances the page. The index also moves once
					// loading is off, but that is only after an empty page: no later page is left.
					adapter1.pageIndex++;
					if (adapter1.loading == true) {
						adapter1.upData();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			}
		});
		listview1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				try {
					if (adapter1 != null) {
						// Only a record whose timuIds string is non-empty opens
						// QuestionRecordActivity, with its id and picture as extras and request
						// code 1. A missing key or an index past the list's end raises
						// JSONException, which is only logged.
						String timuIds = adapter1.list.getJSONObject(position)
								.getString("timuIds");
						if (!TextUtils.isEmpty(timuIds)) {
							Intent intent = new Intent(getApplicationContext(),
									QuestionRecordActivity.class);
							intent.putExtra("id", adapter1.list.getJSONObject(
									position).getInt("id"));
							intent.putExtra("picture", adapter1.list
									.getJSONObject(position).getString("picture"));
							startActivityForResult(intent, 1);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// Built with the current subjectId and school_degree_id, which start as 25 and 10 until
		// the popup changes them.
		adapter2 = new KnowledgeAdapter(getApplicationContext(), subjectId,
				school_degree_id, nodata, title2);
		listview2.setAdapter(adapter2);
	}

	public void onReport(View v) {
		Intent intent = new Intent(this, ReportActivity.class);
		startActivity(intent);
	}

	/**
	 * Builds and shows the popup only when none exists yet or the previous one is no longer
	 * showing, so repeated taps cannot stack windows.
	 */
	public void popWindow(View v) {
		if (popupWindow == null) {
			showPopupWindow();
		} else if (!popupWindow.isShowing()) {
			showPopupWindow();
		}
	}

	/**
	 * Each call rewires listeners on the shared content view and creates a new window anchored
	 * below the subject label. A degree option sets school_degree_id to 9, 10 or 11. A subject
	 * option sets subjectId to 25, 27 or 28 and updates the label. Either kind then shows loading,
	 * rebuilds the knowledge adapter with both ids and closes the popup.
	 */
	private void showPopupWindow() {
		RadioButton degree1 = (RadioButton) view.findViewById(R.id.degree1);
		degree1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					// Listeners fire only when a button becomes checked, so choosing the option
					// already selected reloads nothing.
					school_degree_id = 9;
					AppLoading.show(HomeActivity2.this);
					adapter2 = new KnowledgeAdapter(getApplicationContext(),
							subjectId, school_degree_id, nodata, title2);
					listview2.setAdapter(adapter2);
					popupWindow.dismiss();
				}
			}
		});
		RadioButton degree2 = (RadioButton) view.findViewById(R.id.degree2);
		degree2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					school_degree_id = 10;
					AppLoading.show(HomeActivity2.this);
					adapter2 = new KnowledgeAdapter(getApplicationContext(),
							subjectId, school_degree_id, nodata, title2);
					listview2.setAdapter(adapter2);
					popupWindow.dismiss();
				}
			}
		});
		RadioButton degree3 = (RadioButton) view.findViewById(R.id.degree3);
		degree3.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					school_degree_id = 11;
					AppLoading.show(HomeActivity2.this);
					adapter2 = new KnowledgeAdapter(getApplicationContext(),
							subjectId, school_degree_id, nodata, title2);
					listview2.setAdapter(adapter2);
					popupWindow.dismiss();
				}
			}
		});
		RadioButton subject1 = (RadioButton) view.findViewById(R.id.subject1);
		subject1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					subjectId = 25;
					subject.setText("数学");
					AppLoading.show(HomeActivity2.this);
					adapter2 = new KnowledgeAdapter(getApplicationContext(),
							subjectId, school_degree_id, nodata, title2);
					listview2.setAdapter(adapter2);
					popupWindow.dismiss();
				}
			}
		});
		RadioButton subject2 = (RadioButton) view.findViewById(R.id.subject2);
		subject2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					subjectId = 27;
					subject.setText("物理");
					AppLoading.show(HomeActivity2.this);
					adapter2 = new KnowledgeAdapter(getApplicationContext(),
							subjectId, school_degree_id, nodata, title2);
					listview2.setAdapter(adapter2);
					popupWindow.dismiss();
				}
			}
		});
		RadioButton subject3 = (RadioButton) view.findViewById(R.id.subject3);
		subject3.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					subjectId = 28;
					subject.setText("化学");
					AppLoading.show(HomeActivity2.this);
					adapter2 = new KnowledgeAdapter(getApplicationContext(),
							subjectId, school_degree_id, nodata, title2);
					listview2.setAdapter(adapter2);
					popupWindow.dismiss();
				}
			}
		});
		popupWindow = new SupportPopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		Drawable drawable = getResources().getDrawable(
				R.drawable.mobile_grey30_bg);
		popupWindow.setBackgroundDrawable(drawable);
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(subject);
	}

	@Override
	protected void onResume() {
		// Marks this as tab 2. Without network, the record tab is forced. When HttpBase.refresh is
		// set, as after an account switch on the first tab, the record tab is selected and both
		// lists are rebuilt.
		HomeActivity.TABTAG = 2;
		if (!isNetworkAvailable()) {
			setChecked(true);
		}
		if (HttpBase.refresh) {
			setChecked(true);
			initData();
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With a token, back resets HttpBase.refresh, feedbackList and token and finishes at once.
		// Otherwise the first press only stores its time, and a second press within 2000 ms
		// finishes with the same reset. Because exitTime starts at 0, the first press always shows
		// the hint.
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
