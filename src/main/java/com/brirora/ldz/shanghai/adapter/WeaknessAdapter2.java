/*
 * Same rows as the exam version but fed from a practice report's weak points; 0.5 prints as 失分率
 * 50%, and 0.004 rounds to 失分率 0%.
 */
package com.brirora.ldz.shanghai.adapter;

import android.content.Context;

import com.brirora.ldz.shanghai.model.PracticeReport;

import java.util.List;

/** 薄弱知识点 of a practice report. */
public class WeaknessAdapter2 extends PointAdapter<PracticeReport.Weakness> {

	public WeaknessAdapter2(Context context, List<PracticeReport.Weakness> list) {
		super(context, list);
	}

	@Override
	String name(PracticeReport.Weakness point) {
		return point.knowledge_name;
	}

	@Override
	String value(PracticeReport.Weakness point) {
		return lossRate(point.lossRate);
	}
}
