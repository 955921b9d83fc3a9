/*
 * Handles the WeChat payment result intent. A successful pay response triggers a server
 * confirmation for the order held in HttpBase.orderId; a failed or cancelled one shows a message.
 * Each pay response then closes the activity.
 */
package com.brirora.ldz.shanghai.wxapi;

import android.os.Bundle;

import com.brirora.ldz.shanghai.activity.BaseActivity;
import com.brirora.ldz.shanghai.http.HttpBase;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.MyApplication;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	private IWXAPI wxApi;
	private String wxID="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxApi = WXAPIFactory.createWXAPI(this, wxID);
		wxApi.handleIntent(getIntent(), this);
	}
	
	private void callBack(){
		// The server confirmation uses channel "wx_app"; the success text appears only once the
		// server has confirmed, not on the SDK's success code alone.
		MainHttp.callBack(HttpBase.orderId, "wx_app", new ResponseHandler() {
			@Override
			public void onSuccess(String result) {
				showText("支付成功，套餐已生效！");
				// Clears the shared order id and closes the activity registered as "MyVipPay" once
				// the order is confirmed.
				HttpBase.orderId=null;
				MyApplication.destoryActivity("MyVipPay");
			}
			@Override
			public void onFailure(String msg) {
				showText(msg);
			}
		});
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Responses of other types are ignored, and the activity does not finish for them.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			switch (resp.errCode) {
			// An error code of 0 is the SDK's success code and starts the server confirmation.
			case 0:
				callBack();
				break;
			case -1:
				showText("支付失败，再试一次吧！");
				break;
			case -2:
				showText("支付已取消，您可以点击【去支付】继续支付！");
				break;
			}
			// Runs after all three known codes and after any other pay error code.
			finish();
		}
	}
}
