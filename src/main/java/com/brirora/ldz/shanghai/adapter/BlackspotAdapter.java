/*
 * Feeds PointAdapter each blind spot's knowledge name and its loss rate, formatted by the
 * inherited lossRate.
 */
package com.brirora.ldz.shanghai.adapter;

import android.content.Context;

import com.brirora.ldz.shanghai.model.ExampaperDetail;

import java.util.List;

/** 知识盲点 of an exam paper report. */
public class BlackspotAdapter extends PointAdapter<ExampaperDetail.Maps.Blackspot> {

	public BlackspotAdapter(Context context, List<ExampaperDetail.Maps.Blackspot> list) {
		super(context, list);
	}

	@Override
	String name(ExampaperDetail.Maps.Blackspot point) {
		return point.knowledge_name;
	}

	@Override
	String value(ExampaperDetail.Maps.Blackspot point) {
		return lossRate(point.lossRate);
	}
}
