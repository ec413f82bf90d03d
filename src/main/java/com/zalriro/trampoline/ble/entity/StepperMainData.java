/*
 * Plain holder of a date, MAC string, duration and step count.
 */
package com.zalriro.trampoline.ble.entity;

public class StepperMainData {
    public String Date ;//创建日期
    public String Mac;
    public int Duration;//时长
    public int Steps ;
}
