/*
 * Passes the incoming WeChat SDK intent to the API so that onResp runs, shows a message for a
 * failed or cancelled response, then closes itself.
 */
package com.brirora.ldz.shanghai.wxapi;

import android.os.Bundle;

import com.brirora.ldz.shanghai.activity.BaseActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	private IWXAPI wxApi;
	private String wxID="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxApi = WXAPIFactory.createWXAPI(this, wxID);
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// In the WeChat SDK, -2 is a user cancel and -1 a general error; success and other codes
		// show nothing.
		switch (resp.errCode) {
		case -2:
			showText("");
			break;
		case -1:
			showText("");
			break;
		}
		// The activity finishes for every response, whatever its error code.
		finish();
	}
}
