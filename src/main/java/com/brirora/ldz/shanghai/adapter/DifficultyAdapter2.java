/*
 * For each practice difficult point, PointAdapter gets the knowledge name and the text "难度 " plus
 * the difficulty value.
 */
package com.brirora.ldz.shanghai.adapter;

import android.content.Context;

import com.brirora.ldz.shanghai.model.PracticeReport;

import java.util.List;

/** 难点 of a practice report. */
public class DifficultyAdapter2 extends PointAdapter<PracticeReport.Difficulty> {

	public DifficultyAdapter2(Context context, List<PracticeReport.Difficulty> list) {
		super(context, list);
	}

	@Override
	String name(PracticeReport.Difficulty point) {
		return point.knowledge_name;
	}

	@Override
	String value(PracticeReport.Difficulty point) {
		return "难度 " + point.difficulty;
	}
}
