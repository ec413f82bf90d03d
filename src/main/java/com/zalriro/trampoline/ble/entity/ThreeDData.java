package com.zalriro.trampoline.ble.entity;

import java.util.List;

/**
 * Per-axis value lists stay null until assigned; no field is initialised here.
 */
public class ThreeDData {
    public int StartID;//起跳id
    public int EndID; //落跳id
    public int Speed;//速度
    public int Angle;//角度
    public int Power;//力度
    public int SwingType ;//挥拍类型
    public int ActionType ;//动作类型
    public List<Float> VX ;//X轴value
    public List<Float> VY;//Y轴value
    public List<Float> VZ ;//Z轴value
    public long TimeStamp ;//当前时间戳
}
