package com.zalriro.trampoline.ble.entity;

/**
 * Per-session summary. StartTime, EndTime and Date are strings while Duration is a float; nothing
 * is converted in this class.
 */
public class TrampolineMainData {
    public String Date ;//创建日期
    public String Mac;
    public String Pid;//设备别称
    public String StartTime;
    public String EndTime;
    public int Session; //训练次数
    //Common Action Times
    public int FrontFlip;//正面翻转
    public int BackFlip;//背面翻转
    public int Clockwise; //顺时针
    public int Counterclockwise; //逆时针
    public int BackTouchs;//背部触碰
    public int ChestTouchs;//胸部触碰
    public int Times; //次数
    //CalculatedMetrics
    public float Distance; //距离
    public float Duration; //锻炼时长
    public float AvgAcceleration;
    public float TotalAcceleration;
    public float AvgForce ;//均力度

}
