/*
 * Gives PointAdapter each difficult point's knowledge name, with the value shown as "难度 " followed
 * by its difficulty, e.g. "难度 3".
 */
package com.brirora.ldz.shanghai.adapter;

import android.content.Context;

import com.brirora.ldz.shanghai.model.ExampaperDetail;

import java.util.List;

/** 难点 of an exam paper report. */
public class DifficultyAdapter extends PointAdapter<ExampaperDetail.Maps.Difficulty> {

	public DifficultyAdapter(Context context, List<ExampaperDetail.Maps.Difficulty> list) {
		super(context, list);
	}

	@Override
	String name(ExampaperDetail.Maps.Difficulty point) {
		return point.knowledge_name;
	}

	@Override
	String value(ExampaperDetail.Maps.Difficulty point) {
		return "难度 " + point.difficulty;
	}
}
