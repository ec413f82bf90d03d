package com.zalriro.trampoline.ble.entity;

/**
 * Description:  版本号
 **/
public class Version {
    /**版本号*/
    public String version;
}
