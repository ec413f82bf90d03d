/*
 * Counting subclass that adds no fields or behaviour.
 */
package com.lannorix.jillianmichaels.model;

public class RegularCounting extends Counting
{

}
