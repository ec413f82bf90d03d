/*
 * Abstract base for one selectable goal or fitness choice. It holds an id, name, type id, sort
 * order, version and active and selected flags through plain accessors, and each subclass fixes
 * its kind in getPreferenceType.
 */
package com.lannorix.jillianmichaels.beans;

/**
 * User's GOAL/PREFERENCE information.
 */

public abstract class PreferenceParentBean {
  private int id;
  private boolean isActive;
  private boolean isSelected;
  private String name;
  private int preferenceTypeId;
  private int sortOrder;
  private int version;

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  /**
   * Subclasses return a constant: FitnessPreferencesBean gives FITNESS and GoalInfoBean gives
   * GOAL.
   */
  public abstract PreferenceType getPreferenceType();

  public int getPreferenceTypeId() {
    return preferenceTypeId;
  }

  public int getSortOrder() {
    return sortOrder;
  }

  public int getVersion() {
    return version;
  }

  public boolean isActive() {
    return isActive;
  }

  public boolean isSelected() {
    return isSelected;
  }

  public void setActive(boolean active) {
    isActive = active;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPreferenceTypeId(int preferenceTypeId) {
    this.preferenceTypeId = preferenceTypeId;
  }

  public void setSelected(boolean selected) {
    isSelected = selected;
  }

  public void setSortOrder(int sortOrder) {
    this.sortOrder = sortOrder;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  /**
   * The kinds an entry can report, used to tell goal entries from fitness entries.
   */
  public enum PreferenceType {
    GOAL, FITNESS
  }
}
