/*
 * A ROUTINE_END_CARD card built directly on CardInfoBean. Its thumbnail image and workout name
 * accessors read and write the fields banner_ref and name, so code that maps fields by name sees
 * those names.
 */
package com.lannorix.jillianmichaels.md_mj_bean;

public class RoutineEndCardInfoBean extends CardInfoBean {

    private String banner_ref;
    private String name;

    public RoutineEndCardInfoBean() {
        setCellType(CellType.ROUTINE_END_CARD);
    }

    public String getThumbnailImage() {
        return banner_ref;
    }

    public String getWorkoutName() {
        return name;
    }

    public void setThumbnailImage(String thumbnailImage) {
        this.banner_ref = thumbnailImage;
    }

    public void setWorkoutName(String workoutName) {
        this.name = workoutName;
    }
}
