package com.lannorix.jillianmichaels.beans;

/**
 * Fitness Preferences Type Bean.
 */

public class FitnessPreferenceTypeBean extends PreferenceTypeParentBean {

}
