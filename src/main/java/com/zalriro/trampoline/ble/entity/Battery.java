package com.zalriro.trampoline.ble.entity;

/**
 * Description:  电量
 **/
public class Battery {
    /**电量*/
    public int battery;
}
