/*
 * Marks a preference entry as the FITNESS kind, so callers can tell entries apart.
 */
package com.lannorix.jillianmichaels.beans;

/**
 * Fitness Preference Bean.
 */

public class FitnessPreferencesBean extends PreferenceParentBean {

  @Override
  public PreferenceType getPreferenceType() {
    return PreferenceType.FITNESS;
  }
}
