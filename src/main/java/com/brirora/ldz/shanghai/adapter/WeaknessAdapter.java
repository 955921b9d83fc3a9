/*
 * Fills the shared point rows from an exam report's weak points: the knowledge name, and the loss
 * rate as a rounded percentage, e.g. 0.375 shows as 失分率 38%.
 */
package com.brirora.ldz.shanghai.adapter;

import android.content.Context;

import com.brirora.ldz.shanghai.model.ExampaperDetail;

import java.util.List;

/** 薄弱知识点 of an exam paper report. */
public class WeaknessAdapter extends PointAdapter<ExampaperDetail.Maps.Weakness> {

	public WeaknessAdapter(Context context, List<ExampaperDetail.Maps.Weakness> list) {
		super(context, list);
	}

	@Override
	String name(ExampaperDetail.Maps.Weakness point) {
		return point.knowledge_name;
	}

	@Override
	String value(ExampaperDetail.Maps.Weakness point) {
		return lossRate(point.lossRate);
	}
}
