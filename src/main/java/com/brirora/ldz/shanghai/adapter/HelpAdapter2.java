package com.brirora.ldz.shanghai.adapter;

import android.content.Context;

import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;

/**
 * Feedback types ({id,name}), loaded on construction; a row shows the name.
 */
public class HelpAdapter2 extends HelpAdapter1 {

	public HelpAdapter2(Context context) {
		// Each row shows the "name" field of its feedback type.
		super(context, "name");
	}

	@Override
	protected void load(ResponseHandler handler) {
		// The request's reply goes to the given handler, which builds the rows from it.
		MainHttp.feedbackTypeList(handler);
	}
}
