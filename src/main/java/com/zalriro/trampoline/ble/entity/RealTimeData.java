package com.zalriro.trampoline.ble.entity;

/**
 * Description: 实时数据
 **/
public class RealTimeData {

    /**
     * Live counters; validTime is an int while MainData.TrueTime is a long.
     */
    public int stepCount;
    public int start;
    public long StartTime; //开始时间
    public long EndTime; //结束时间
    public int validTime; //有效时长
}
