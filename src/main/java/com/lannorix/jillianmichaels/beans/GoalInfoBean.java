/*
 * Holds one goal entry. It has the shared preference fields plus a metric name and created and
 * updated timestamps, and it always reports GOAL as its kind.
 */
package com.lannorix.jillianmichaels.beans;

/**
 * User's GOAL by metric information.
 */

public class GoalInfoBean extends PreferenceParentBean {

  /**
   * Timestamps are kept as the strings given, with no parsing or checking.
   */
  private String createdAt, metricName, updatedAt;

  public String getCreatedAt() {
    return createdAt;
  }

  public String getMetricName() {
    return metricName;
  }

  @Override public PreferenceType getPreferenceType() {
    return PreferenceType.GOAL;
  }

  public String getUpdatedAt() {
    return updatedAt;
  }

  public void setCreatedAt(String createdAt) {
    this.createdAt = createdAt;
  }

  public void setMetricName(String metricName) {
    this.metricName = metricName;
  }

  public void setUpdatedAt(String updatedAt) {
    this.updatedAt = updatedAt;
  }
}
