package com.lannorix.jillianmichaels.beans;

/**
 * Goal Type Bean.
 */

public class GoalTypeBean extends PreferenceTypeParentBean {
}
