/*
 * Plain holder for one workout record, set and read through its accessors with no logic of its
 * own. Its timestamps and dates are kept as strings exactly as set, and nothing here parses or
 * checks them. The calendar and notification identifiers are also stored as opaque strings.
 */
package com.lannorix.jillianmichaels.md_mj_bean;

public class WorkoutRecordBean {
	/**
	 * Read back through isDVD() and written through setDVD(), so the field and the accessors
	 * differ in naming.
	 */
	private boolean isDVD;
	private String calendarUUID;
	private double calories;
	private String createdAt;
	private int day;
	private int duration;
	/**
	 * A long, while routineId is an int and workoutTemplateId is also a long.
	 */
	private long id;
	private String notificationUUID;
	private String recordType;
	private int routineId;
	private String routineName;
	private String routineThumbnailImage;
	private String scheduleDate;
	private String updatedAt;
	private String workoutDate;
	private long workoutTemplateId;
	private String workoutTemplateTitle;
	private boolean completed;
	private boolean shouldSkipPreview;

	public String getCalendarUUID() {
		return calendarUUID;
	}

	public double getCalories() {
		return calories;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public int getDay() {
		return day;
	}

	public int getDuration() {
		return duration;
	}

	public long getId() {
		return id;
	}

	public String getNotificationUUID() {
		return notificationUUID;
	}

	public String getRecordType() {
		return recordType;
	}

	public int getRoutineId() {
		return routineId;
	}

	public String getRoutineName() {
		return routineName;
	}

	public String getRoutineThumbnailImage() {
		return routineThumbnailImage;
	}

	public String getScheduleDate() {
		return scheduleDate;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public String getWorkoutDate() {
		return workoutDate;
	}

	public long getWorkoutTemplateId() {
		return workoutTemplateId;
	}

	public String getWorkoutTemplateTitle() {
		return workoutTemplateTitle;
	}

	public boolean isCompleted() {
		return completed;
	}

	public boolean isDVD() {
		return isDVD;
	}

	public void setCalendarUUID(String calendarUUID) {
		this.calendarUUID = calendarUUID;
	}

	public void setCalories(double calories) {
		this.calories = calories;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setDVD(boolean isDVD) {
		this.isDVD = isDVD;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * The parameter names here and in the later setters differ from the field names, but each
	 * setter still only assigns its argument to the matching field.
	 */
	public void setNotificationUUID(String notification_uuid) {
		this.notificationUUID = notification_uuid;
	}

	public void setRecordType(String type) {
		this.recordType = type;
	}

	public void setRoutineId(int routine_id) {
		this.routineId = routine_id;
	}

	public void setRoutineName(String routine_name) {
		this.routineName = routine_name;
	}

	public void setRoutineThumbnailImage(String routine_thumbnail_photo) {
		this.routineThumbnailImage = routine_thumbnail_photo;
	}

	public void setScheduleDate(String scheduled_on) {
		this.scheduleDate = scheduled_on;
	}

	public void setShouldSkipPreview(boolean shouldSkipPreview) {
		this.shouldSkipPreview = shouldSkipPreview;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setWorkoutDate(String workoutDate) {
		this.workoutDate = workoutDate;
	}

	public void setWorkoutTemplateId(long workoutTemplateId) {
		this.workoutTemplateId = workoutTemplateId;
	}

	public void setWorkoutTemplateTitle(String workout_template_title) {
		this.workoutTemplateTitle = workout_template_title;
	}

	/**
	 * Has no get or is prefix, so callers and any reflection-based mapper have to use this exact
	 * method name.
	 */
	public boolean shouldSkipPreview() {
		return shouldSkipPreview;
	}
}
