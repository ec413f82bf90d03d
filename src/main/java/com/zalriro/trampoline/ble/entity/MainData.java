/*
 * Plain holder of jump count, start/end times, index, valid time.
 */
package com.zalriro.trampoline.ble.entity;

public class MainData {

    public int stepCount; //跳数
    public long StartTime; //开始时间
    public long EndTime; //结束时间
    public int index;
    public long TrueTime; //有效时长
}
