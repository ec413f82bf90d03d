/*
 * Groups preference entries under one named type with an id, sort order, version and active flag.
 * The entry list is kept as the reference passed to setPreferenceList, and it is null until that
 * setter is called.
 */
package com.lannorix.jillianmichaels.beans;

import java.util.List;

/**
 * User's GOAL/PREFERENCES TYPE information.
 */

public class PreferenceTypeParentBean {

  private int id;
  private boolean isActive;
  private String name;
  private List<PreferenceParentBean> preferenceList;
  private int sortOrder;
  private int version;

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public List<PreferenceParentBean> getPreferenceList() {
    return preferenceList;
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

  public void setId(int id) {
    this.id = id;
  }

  /**
   * Unlike the other setters this takes an int: 1 or any positive value gives true, and 0 or a
   * negative value gives false.
   */
  public void setIsActive(int isActive) {
    this.isActive = isActive > 0;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPreferenceList(List<PreferenceParentBean> preferenceList) {
    this.preferenceList = preferenceList;
  }

  public void setSortOrder(int sortOrder) {
    this.sortOrder = sortOrder;
  }

  public void setVersion(int version) {
    this.version = version;
  }
}
