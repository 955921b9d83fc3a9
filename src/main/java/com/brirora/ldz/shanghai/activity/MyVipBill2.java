/*
 * Shows one purchase record built only from the extras MyVipBill puts in the intent, with no
 * network call.
 */
package com.brirora.ldz.shanghai.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.brirora.ldz.shanghai.R;

public class MyVipBill2 extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myvip_bill2);
		
		String name = getIntent().getStringExtra("name");
		String subjectName = getIntent().getStringExtra("subjectName");
		String startTime = getIntent().getStringExtra("startTime");
		String endTime = getIntent().getStringExtra("endTime");
		String createTime = getIntent().getStringExtra("createTime");
		// payType "alipay" and "wx" each get their own label, and any other value gets the
		// fallback label.
		String payType = getIntent().getStringExtra("payType");
		// A missing extra defaults to 0 and shows as "-0.00"; a value of 19.9 shows as "-19.90".
		Double payMoney = getIntent().getDoubleExtra("payMoney",0);
		((TextView) findViewById(R.id.name)).setText(name);
		((TextView) findViewById(R.id.payMoney)).setText("-"+String.format("%.2f", payMoney));
		((TextView) findViewById(R.id.subjectName)).setText(subjectName);
		((TextView) findViewById(R.id.endTime)).setText(startTime+" - "+endTime);
		((TextView) findViewById(R.id.payType)).setText(payType.equals("alipay")?"支付宝":payType.equals("wx")?"微信":"系统");
		((TextView) findViewById(R.id.createTime)).setText(createTime);
	}
}
