/*
 * Persisted run/walk interval pairs. Static caches hold the user's current ratio and the sorted
 * distinct run and walk intervals, all built lazily under the class lock. Pickers show the
 * formatted interval lists, and the get-at methods turn a picker index back into seconds. Looking
 * up by an exact pair falls back to the default ratio.
 */
package com.lannorix.jillianmichaels.model;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

@DatabaseTable(tableName = "cardio_ratio")
public class CardioRatio extends MemeObject {
	/**
	 * Shared by every instance, filled by currentRatio and cleared by resetCurrentCardioRatio.
	 */
	private static CardioRatio cardioRatio;
	/**
	 * Distinct values in ascending order, so a list index identifies one interval.
	 */
	private static List<Integer> exerciseIntervalList;
	private static List<Integer> restIntervalList;
	@DatabaseField
	public Integer exercise_interval;
	@DatabaseField
	public Integer level;
	@DatabaseField
	public Integer rest_interval;

	static class ExerciseIntervalComparator implements Comparator<CardioRatio> {
		ExerciseIntervalComparator() {
		}

		public int compare(CardioRatio ratio1, CardioRatio ratio2) {
			// Subtraction of the unboxed intervals gives ascending order.
			return ratio1.exercise_interval - ratio2.exercise_interval;
		}
	}

	static class RestIntervalComparator implements Comparator<CardioRatio> {
		RestIntervalComparator() {
		}

		public int compare(CardioRatio ratio1, CardioRatio ratio2) {
			return ratio1.rest_interval - ratio2.rest_interval;
		}
	}

	public enum CardioRatioKeys {
		IS_REST_INTERVAL,
		CARDIO_RATIO_CURRENT_EXERCISE_CATEGORY_NAME,
		TRAINING_PACE_ON_CARDIO_RATIO_SWITCH
	}

	/**
	 * Order of lookup: the cached value, then the id saved in preferences when it is above zero,
	 * then the default row. For example, a saved key of 0 skips the preference lookup and caches
	 * the default.
	 */
	public static CardioRatio currentRatio() {
		CardioRatio currentRatio;
		synchronized (CardioRatio.class) {
			if (cardioRatio == null) {
				int keyId = UserPreferences.getCardioRatioKey();
				if (keyId > 0) {
					cardioRatio = DBSearchUtils.GetObjectWithID(CardioRatio.class, keyId);
				}
				if (cardioRatio == null) {
					cardioRatio = defaultRatio();
				}
			}
			currentRatio = cardioRatio;
		}
		return currentRatio;
	}

	public static CardioRatio defaultRatio() {
		// The default ratio is the row with id 159.
		return DBSearchUtils.GetObjectWithID(CardioRatio.class, 159);
	}

	private static List<Integer> getAvailableExerciseIntervals() {
		List<Integer> internalExerciseIntervalList;
		synchronized (CardioRatio.class) {
			// An empty list is rebuilt on the next call, so an empty table doesn't get cached for
			// good.
			if (exerciseIntervalList == null || exerciseIntervalList.size() <= 0) {
				List allRatios;
				if (exerciseIntervalList == null) {
					exerciseIntervalList = new ArrayList();
				}
				allRatios = DBSearchUtils.GetAllObjects(CardioRatio.class);
				if (allRatios != null && allRatios.size() > 0) {
					// Sorting first and then adding only values not yet seen gives a unique
					// ascending list. For example, rows with 60, 30, 60 and 90 give 30, 60, 90.
					Collections.sort(allRatios, new ExerciseIntervalComparator());
					Iterator it = allRatios.iterator();
					while (it.hasNext()) {
						CardioRatio cardioRatio = (CardioRatio) it.next();
						if (!exerciseIntervalList.contains(cardioRatio.exercise_interval)) {
							exerciseIntervalList.add(cardioRatio.exercise_interval);
						}
					}
				}
			}
			internalExerciseIntervalList = exerciseIntervalList;
		}
		return internalExerciseIntervalList;
	}

	private static List<Integer> getAvailableRestIntervals() {
		List<Integer> internalRestIntervalList;
		synchronized (CardioRatio.class) {
			if (restIntervalList == null || restIntervalList.size() <= 0) {
				List allRatios;
				if (restIntervalList == null) {
					restIntervalList = new ArrayList();
				}
				allRatios = DBSearchUtils.GetAllObjects(CardioRatio.class);
				if (allRatios != null && allRatios.size() > 0) {
					Collections.sort(allRatios, new RestIntervalComparator());
					Iterator it = allRatios.iterator();
					while (it.hasNext()) {
						CardioRatio cardioRatio = (CardioRatio) it.next();
						if (!restIntervalList.contains(cardioRatio.rest_interval)) {
							restIntervalList.add(cardioRatio.rest_interval);
						}
					}
				}
			}
			internalRestIntervalList = restIntervalList;
		}
		return internalRestIntervalList;
	}

	/**
	 * Doesn't read this instance. It needs both intervals to match exactly and returns the default
	 * ratio when no row does.
	 */
	public CardioRatio cardioRatioForExerciseInterval(int newExerciseInterval, int newRestInterval) {
		List arrayList = new ArrayList();
		arrayList.add(new DBSearchUtils.DBSearchItem("exercise_interval", Integer.valueOf(newExerciseInterval)));
		arrayList.add(new DBSearchUtils.DBSearchItem("rest_interval", Integer.valueOf(newRestInterval)));
		CardioRatio ratio = DBSearchUtils.GetFirstObjectForTerms(CardioRatio.class, arrayList);
		return ratio == null ? defaultRatio() : ratio;
	}

	public String cardioRatioString() {
		int runTime = exercise_interval;
		int walkTime = rest_interval;
		// A rest interval of zero or less means continuous running. Otherwise both times are
		// formatted and joined with a slash.
		return walkTime <= 0 ? "Just run!" : String.format("%s/%s", new Object[] {UtilityMethods.timeDisplayForSeconds(runTime, false), UtilityMethods.timeDisplayForSeconds(walkTime, false)});
	}

	/**
	 * Index follows the order from runDataForPicker, and an index out of range throws
	 * IndexOutOfBoundsException.
	 */
	public Integer getRunDataAt(int index) {
		if (exerciseIntervalList == null) {
			exerciseIntervalList = getAvailableExerciseIntervals();
		}
		return exerciseIntervalList.get(index);
	}

	public Integer getWalkDataAt(int index) {
		if (restIntervalList == null) {
			restIntervalList = getAvailableRestIntervals();
		}
		return restIntervalList.get(index);
	}

	/**
	 * Clears the cache shared by all instances, so the next currentRatio reads preferences again.
	 */
	public void resetCurrentCardioRatio() {
		cardioRatio = null;
	}

	/**
	 * Returns null instead of an empty list when there are no ratios, and entry i matches
	 * getRunDataAt(i).
	 */
	public List<String> runDataForPicker() {
		List<Integer> exerciseIntervals = getAvailableExerciseIntervals();
		List<String> timeDisplayExerciseIntervals;
		if (exerciseIntervals == null || exerciseIntervals.size() <= 0) {
			timeDisplayExerciseIntervals = null;
		} else {
			timeDisplayExerciseIntervals = new ArrayList();
			for (Integer num : exerciseIntervals) {
				timeDisplayExerciseIntervals.add(UtilityMethods.timeDisplayForSeconds(num.intValue(), false, true));
			}
		}
		return timeDisplayExerciseIntervals;
	}

	/**
	 * Same as runDataForPicker for rest intervals, so entry i matches getWalkDataAt(i).
	 */
	public List<String> walkDataForPicker() {
		List<Integer> restIntervals = getAvailableRestIntervals();
		List<String> timeDisplayRestIntervals;
		if (restIntervals == null || restIntervals.size() <= 0) {
			timeDisplayRestIntervals = null;
		} else {
			timeDisplayRestIntervals = new ArrayList();
			for (Integer num : restIntervals) {
				timeDisplayRestIntervals.add(UtilityMethods.timeDisplayForSeconds(num.intValue(), false, true));
			}
		}
		return timeDisplayRestIntervals;
	}
}
