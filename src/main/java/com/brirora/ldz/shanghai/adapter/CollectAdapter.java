/*
 * Pages through the user's collected questions for one subject using MainHttp.collectList. The
 * constructor loads the page at pageIndex, and upData loads the page at the current pageIndex and
 * appends it, clearing loading when an empty page comes back. Each row shows the subject name and
 * time, and then either a picture or a BridgeWebView that is filled with the question's fetched
 * HTML. Touching either one opens MyCollection2 for result code 1. If the HTML fetch fails, the
 * server is asked once per question to build the page, and the fetch is then tried once more.
 */
package com.brirora.ldz.shanghai.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.activity.MyCollection2;
import com.brirora.ldz.shanghai.http.ContentHandler;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.jsbridge.BridgeWebView;
import com.brirora.ldz.shanghai.utils.ImageLoader;
import com.brirora.ldz.shanghai.utils.Utils;
import com.brirora.ldz.shanghai.widget.AppLoading;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectAdapter extends BaseAdapter {
    public JSONArray list = new JSONArray();
    /**
     * Holds one null per loaded row; only its size is used, as the row count, and it is grown to
     * list's length after each load.
     */
    private ArrayList<String> count = new ArrayList<>();
    /**
     * Neither the constructor nor upData changes it, so a caller has to advance it before calling
     * upData.
     */
    public int pageIndex = 1;
    private int subjectId;
    /**
     * Starts true and is set false only when upData gets an empty page.
     */
    public Boolean loading = true;
    /**
     * An Activity, because newIntent needs startActivityForResult.
     */
    private Activity context;
    /**
     * Questions whose page the server has been asked to build; it is asked once per question.
     */
    private HashSet<String> built = new HashSet<>();

    public CollectAdapter(final Activity mContext, final LinearLayout nodata, int subjectId) {
        context = mContext;
        this.subjectId = subjectId;
        MainHttp.collectList(pageIndex, subjectId, new ResponseHandler() {
            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject root = new JSONObject(responseBody);
                    list = root.getJSONArray("list");
                    if (list.length() > 0) {
                        for (int i = 0; i < list.length(); i++) {
                            // One placeholder per row makes getCount match the loaded list.
                            count.add(null);
                        }
                        notifyDataSetChanged();
                        nodata.setVisibility(View.GONE);
                    } else {
                        // On a JSON error neither branch runs, so the nodata view is left as it
                        // was.
                        nodata.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppLoading.close();
            }

            @Override
            public void onFailure(String error_msg) {
                AppLoading.close();
                Utils.showText(context, error_msg);
            }
        });
    }

    /**
     * Fetches the page at the current pageIndex and, if it has rows, appends them to list and adds
     * placeholders; an empty page sets loading to false instead.
     */
    public void upData() {
        MainHttp.collectList(pageIndex, subjectId, new ResponseHandler() {
            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject root2 = new JSONObject(responseBody);
                    JSONArray list2 = root2.getJSONArray("list");
                    if (list2.length() > 0) {
                        // Append the new page by joining the two JSON array strings
                        StringBuilder builder = new StringBuilder();
                        builder.append(list.toString().trim());
                        // Replacing the closing ']' and dropping the page's opening '[' joins the
                        // two arrays, so "[a,b]" and "[c]" become "[a,b,c]".
                        builder.setCharAt(builder.length() - 1, ',');
                        builder.append(list2.toString().substring(1));
                        // An empty list would give "[,c]", a leading null row, so the page is then
                        // taken as it is.
                        list = list.length() == 0 ? list2 : new JSONArray(builder.toString());

                        // Starting at the current size adds placeholders only for the newly
                        // appended rows.
                        for (int i = count.size(); i < list.length(); i++) {
                            count.add(null);
                        }
                        notifyDataSetChanged();
                    } else {
                        loading = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error_msg) {
            }
        });
    }

    /**
     * Opens MyCollection2 with the question id, subject and video code as extras, under request
     * code 1.
     */
    public void newIntent(String timuId, int subjectID, String videoCode) {
        Intent intent = new Intent(context, MyCollection2.class);
        intent.putExtra("timuId", timuId);
        intent.putExtra("subjectId", subjectID);
        intent.putExtra("videoCode", videoCode);
        context.startActivityForResult(intent, 1);
    }

    @Override
    public int getCount() {
        return count.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_collect, parent, false);
            holder.picture = (ImageView) convertView.findViewById(R.id.picture);
            holder.webview = (BridgeWebView) convertView.findViewById(R.id.webview);
            holder.subjectName = (TextView) convertView.findViewById(R.id.subjectName);
            holder.createTime = (TextView) convertView.findViewById(R.id.createTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            JSONObject object = list.getJSONObject(position);
            final String timuId = object.getString("timuId");
            // This local value is read from the row and shadows the subjectId field.
            final int subjectId = object.getInt("subjectId");
            final String videoCode = object.getString("aliyunVideoCode");

            // getString gives the text "null" for a JSON null, so both a null and the literal text
            // get the fixed fallback.
            holder.subjectName.setText(object.getString("subjectName").equals("null") ? "未知"
                    : object.getString("subjectName"));
            holder.createTime.setText(object.getString("createTime"));

            // The tag names the question this row shows now, so a page that arrives after the row
            // was reused for another question is not loaded into it.
            holder.webview.setTag(timuId);
            // Only rows whose picture is "null" fetch and show question HTML; other rows load the
            // image, with R.drawable.moren passed along.
            if (object.getString("picture").equals("null")) {
                holder.picture.setVisibility(View.GONE);
                holder.webview.setWebChromeClient(new WebChromeClient());
                getTimu(timuId, holder.webview);
            } else {
                holder.picture.setVisibility(View.VISIBLE);
                ImageLoader.with(context, object.getString("picture"), R.drawable.moren, holder.picture);
            }

            // Returning true takes every touch from the web view, so it does not react to touches
            // itself, and only ACTION_UP opens the detail screen.
            holder.webview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        newIntent(timuId, subjectId, videoCode);
                    }
                    return true;
                }
            });

            // The picture opens the same detail screen as the web view.
            holder.picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newIntent(timuId, subjectId, videoCode);
                }
            });
        } catch (JSONException e) {
            // A missing key leaves the reused row partly showing its previous item.
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Builds the page URL from the question id and, on success, loads the HTML into the web view
     * only if the view's tag still holds this id.
     */
    private void getTimu(final String timuid, final BridgeWebView webview) {
        String timuUrl = "https://timu-html.example/version5/tag/" + timuid + ".html";
        MainHttp.getTimu(timuUrl, new ContentHandler() {
            @Override
            public void onSuccess(String responseBody) {
                if (!timuid.equals(webview.getTag())) {
                    return;
                }
                // The asset base URL lets relative links in the HTML resolve to files under the
                // app's html assets.
                webview.loadDataWithBaseURL("file:///android_asset/html/", responseBody, "text/html", "utf-8", null);
            }

            @Override
            public void onFailure(String error_msg) {
                // If the HTML is unavailable, the server is asked once to build it, and the fetch
                // is then repeated; a fetch that still fails shows its message.
                if (built.add(timuid)) {
                    // add returns false for an id that is already stored, so a second failure ends
                    // the chain instead of asking again.
                    createTemplateAll(timuid, webview);
                } else {
                    Utils.showText(context, error_msg);
                }
            }
        });
    }

    /**
     * Asks the server to build the question's HTML and, if that succeeds, calls getTimu again;
     * because the id is already in built, a later failed fetch only shows its message.
     */
    private void createTemplateAll(final String timuid, final BridgeWebView webview) {
        MainHttp.createTemplateAll(timuid, new ResponseHandler() {
            @Override
            public void onSuccess(String responseBody) {
                // A successful build is followed by one more fetch.
                getTimu(timuid, webview);
            }

            @Override
            public void onFailure(String error_msg) {
                // A failed build ends the chain and shows the error, with no further fetch.
                Utils.showText(context, error_msg);
            }
        });
    }

    class ViewHolder {
        private BridgeWebView webview;
        private ImageView picture;
        private TextView subjectName;
        private TextView createTime;
    }
}
