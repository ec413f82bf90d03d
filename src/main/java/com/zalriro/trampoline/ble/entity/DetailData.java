package com.zalriro.trampoline.ble.entity;

/**
 * Plain data holder; fields are read and written directly, with no checks.
 */
public class DetailData {

    public int Speed;//速度
    public int Angle;//角度
    public int Power;//力度
    public int SwingType ;//挥拍类型
    public int Attitude ;//姿势
    public int QuarterbackIndex;
    public long TimeStamp ;//当前时间戳
}
