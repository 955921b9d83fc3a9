/*
 * Takes a package passed in by MyVipActivity and pays for it. On open it creates a server order
 * and fills in the summary, then starts a 15-minute countdown. toPay asks the server for payment
 * data for the chosen channel. The WeChat path hands a PayReq to the SDK. The Alipay path runs
 * PayTask on a worker thread and posts the result to MyHandler on the main thread, and success
 * calls callBack. The screen finishes when payment is confirmed, when the timer runs out, when the
 * user confirms leaving in the back dialog, or when order creation fails.
 */
package com.brirora.ldz.shanghai.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.http.HttpBase;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.MyApplication;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.model.CreateOrder;
import com.brirora.ldz.shanghai.utils.PayResult;
import com.brirora.ldz.shanghai.widget.AppLoading;
import com.brirora.ldz.shanghai.widget.CustomDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyVipPay extends BaseActivity {

	/**
	 * Filled from extras in initData. orderId stays null until createOrder succeeds, and toPay
	 * sends nothing while it is null.
	 */
	private int packageId,packageActivityId;
	private String activityType,name,subjectName,orderId,payType;
	private Double money,payMoney,discount;
	private TextView timer;
	private TimeCount count;//倒计时
	/**
	 * The app id passed to WXAPIFactory each time toPay builds the API object.
	 */
	private static final String wxID="WX_APP_ID_PLACEHOLDER";//微信appid
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myvip_pay);
		MyApplication.addDestoryActivity( this,"MyVipPay");
		initData();
		createOrder();
	}

	private void initData(){
		timer = (TextView) findViewById(R.id.timer);
		packageId = getIntent().getIntExtra("packageId", 0);
		packageActivityId = getIntent().getIntExtra("packageActivityId", 0);
		activityType = getIntent().getStringExtra("activityType");
		name = getIntent().getStringExtra("name");
		subjectName = getIntent().getStringExtra("subjectName");
		discount = getIntent().getDoubleExtra("discount",0);
		money = getIntent().getDoubleExtra("money",0);
		payMoney = getIntent().getDoubleExtra("payMoney",0);
	}

	private void createOrder() {
		AppLoading.show(this);
		MainHttp.createOrder(packageId, packageActivityId, new ResponseHandler() {
			@Override
			public void onSuccess(String result) {
				AppLoading.close();
				CreateOrder model = new Gson().fromJson(result, new TypeToken<CreateOrder>() {}.getType());
				orderId = model.orderId;
				// Also kept in HttpBase.orderId; callBack and the leave button of the back dialog
				// set it back to null.
				HttpBase.orderId=orderId;
				String endTime = model.startTime+" - "+model.endTime;
				((TextView) findViewById(R.id.name)).setText(name+"("+endTime+")");
				((TextView) findViewById(R.id.subjectName)).setText("您已选择"+subjectName+"套餐，有效期内可不限次数拍照搜索"+subjectName+"题目");
				((TextView) findViewById(R.id.endTime)).setText("有效期："+endTime);
				// A discount of 0.8 shows as "8.0折". For the "money" type, money 30 and payMoney
				// 25 show "-5.00元". Any other type hides the line.
				if(activityType.equals("discount")){
					((TextView) findViewById(R.id.discount)).setText("优惠："+(discount*10)+"折");
				}else if(activityType.equals("money")){
					((TextView) findViewById(R.id.discount)).setText("优惠：-"+String.format("%.2f", money-payMoney)+"元");
				}else{
					findViewById(R.id.discount).setVisibility(View.GONE);
				}
				((TextView) findViewById(R.id.money)).setText("价格：￥"+String.format("%.2f", money));
				((TextView) findViewById(R.id.payMoney)).setText("￥"+String.format("%.2f", payMoney));
				
				// 900000 ms counted down in 1000 ms ticks. onTick updates the label each second,
				// and onFinish closes the screen.
				count = new TimeCount(15*60*1000, 1000);//15分钟倒计时
				count.start();
			}
			
			@Override
			public void onFailure(String errorMsg) {
				AppLoading.close();
				showText(errorMsg);
				if (count != null) {
					count.cancel();
					count = null;
				}
				finish();
			}
		});
	}

	private Handler mHandler = new MyHandler(this);

	/**
	 * Static class holding only a WeakReference, so a queued message does not keep a closed
	 * activity alive. If the activity is gone, the result is dropped.
	 */
	private static class MyHandler extends Handler{
		WeakReference<MyVipPay> mWeakReference;
		public MyHandler(MyVipPay activity){
			this.mWeakReference = new WeakReference<MyVipPay>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			MyVipPay activity=mWeakReference.get();
			if(activity !=null) {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultStatus = payResult.getResultStatus();// 判断resultStatus 为9000则代表支付成功
				String resultInfo = payResult.getResult(); //同步返回需要验证的信息
				Log.e("Tag",resultStatus);
				Log.e("Tag",resultInfo);
				switch (resultStatus) {
					case "9000": //成功
						activity.callBack();
						break;
					case "6001": //用户中途取消
						activity.showText("支付已取消，您可以点击【去支付】继续支付！");
						break;
					default: //失败
						activity.showText("支付失败，再试一次吧！");
						break;
				}
			}
		}
	}

	public void toPay(View v) {
		// Defaults to the Alipay channel and switches only when the weixin radio button is
		// checked. If WeChat is not installed, toPay returns before any request.
		payType = "alipay_app";
		final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, wxID);
		if ( (((RadioButton)findViewById(R.id.weixin)).isChecked()) ){
			payType = "wx_app";
			if(!wxApi.isWXAppInstalled()){
				showText("未安装微信");
				return;
			}
	    }
		// No request goes out until createOrder has set orderId.
		if(orderId != null){
			AppLoading.show(this);
			MainHttp.payMoney(payMoney, payType, orderId, new ResponseHandler() {
				@Override
				public void onSuccess(final String result) {
					AppLoading.close();
					try {
						JSONObject obj = new JSONObject(result);
						// The WeChat reply's keys are copied one by one into the PayReq. The other
						// channel expects a "body" string for PayTask; a missing key is caught and
						// only printed.
						if(payType.equals("wx_app")){
							PayReq request = new PayReq(); //调起微信APP的对象
							request.appId = obj.getString("appid");
							request.partnerId = obj.getString("partnerid");
							request.packageValue = obj.getString("package");
							request.prepayId= obj.getString("prepayid");
							request.nonceStr= obj.getString("noncestr");
							request.timeStamp= obj.getString("timestamp");
							request.sign= obj.getString("sign");
							wxApi.sendReq(request);//发送调起微信的请求
						}else{
							String orderInfo = obj.getString("body");
							AliPay(orderInfo);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(String errorMsg) {
					AppLoading.close();
					showText(errorMsg);
				}
			});
		}
	}
	
	private void AliPay(final String orderInfo){
		// payV2 blocks until the payment finishes, so it runs off the main thread and its result
		// goes back through mHandler.
		new Thread(){
			@Override
			public void run() {
				PayTask alipay = new PayTask(MyVipPay.this);//构造PayTask 对象
				Map<String,String> result = alipay.payV2(orderInfo,true);//调用支付接口，获取支付结果
				Message msg = new Message();
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	private void callBack(){
		// Reached only from the handler's success case, which is why the channel is always
		// "alipay_app".
		MainHttp.callBack(orderId, "alipay_app", new ResponseHandler() {
			@Override
			public void onSuccess(String result) {
				showText("支付成功，套餐已生效！");
				HttpBase.orderId=null;
				if (count != null) {
					count.cancel();
					count = null;
				}
				finish();
			}
			@Override
			public void onFailure(String errorMsg) {
				showText(errorMsg);
			}
		});
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {//计时完毕时触发
			// Finishes the screen without calling the server. Any unpaid order is left for
			// MyVipActivity.noPayOrder to cancel when that screen next resumes.
			showText("超时未支付，订单已取消，请重新下单！");
			if (count != null) {
				count.cancel();
				count = null;
			}
			finish();
		}
		@Override
		public void onTick(long millisUntilFinished){//计时过程显示
			// For example, 754000 ms left gives 12 minutes and 34 seconds, shown as "12:34"; 65000
			// ms gives "01:05".
			int minute = (int) (millisUntilFinished/1000/60);
			int second = (int) (millisUntilFinished/1000 % 60);
			String s_minute = null, s_second = null;
			if (minute < 10)
				s_minute = "0" + minute;
			else
				s_minute = "" + minute;
			if (second < 10)
				s_second = "0" + second;
			else
				s_second = "" + second;
			timer.setText("剩余支付时间: " + s_minute + ":" + s_second);
		}
	}
	
	/**
	 * The positive button is relabelled to continue paying and only closes the dialog. The
	 * negative button leaves the screen.
	 */
	private void onBack(){
		final CustomDialog dialog = new CustomDialog(this, R.style.DialogActivity);
		dialog.setContentView(R.layout.dialog_notice);
		dialog.show();
		Button confirm = (Button) dialog.findViewById(R.id.positiveButton);
        Button cancel = (Button) dialog.findViewById(R.id.negativeButton);
        TextView notice = (TextView) dialog.findViewById(R.id.notice);
		confirm.setText("继续支付");
        notice.setText("是否确认取消订单?");
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only clears the local order state. The server-side order is cancelled by
				// MyVipActivity's noPayOrder when it resumes.
				HttpBase.orderId=null;
				if(count != null){
					count.cancel();
					count=null;
				}
				finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		onBack();
	}
	
	public void onBack(View v) {
		onBack();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any payment result still queued, so handleMessage cannot run after destroy.
		mHandler.removeCallbacksAndMessages(null);
		// Stops the timer too, or it would later time out an order of a closed screen.
		if (count != null) {
			count.cancel();
		}
	}
}
