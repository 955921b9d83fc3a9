/*
 * Carries the per-question lists and settings that WebviewCycle.setWebResources takes; list
 * indexes and map keys are page positions.
 */
package com.brirora.ldz.shanghai.widget;

import java.util.ArrayList;
import java.util.HashMap;

public class WebviewCycleData {

	public ArrayList<String> timuId;
	public ArrayList<String> videoCode, answer, isCollect, isRight;
	public ArrayList<Integer> subjectId;
	public HashMap<Integer, Boolean> isCollected;
	public int searchId, Type;
}
