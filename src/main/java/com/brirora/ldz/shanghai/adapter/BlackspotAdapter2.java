/*
 * Gives PointAdapter a practice blind spot's knowledge name and its loss rate, passed through the
 * inherited lossRate.
 */
package com.brirora.ldz.shanghai.adapter;

import android.content.Context;

import com.brirora.ldz.shanghai.model.PracticeReport;

import java.util.List;

/** 知识盲点 of a practice report. */
public class BlackspotAdapter2 extends PointAdapter<PracticeReport.Blackspot> {

	public BlackspotAdapter2(Context context, List<PracticeReport.Blackspot> list) {
		super(context, list);
	}

	@Override
	String name(PracticeReport.Blackspot point) {
		return point.knowledge_name;
	}

	@Override
	String value(PracticeReport.Blackspot point) {
		return lossRate(point.lossRate);
	}
}
