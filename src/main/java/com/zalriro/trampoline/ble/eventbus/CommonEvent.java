/*
 * Event with a what code, a type, an optional where and change flag, and one payload: a String,
 * File or Long. Each constructor fills a subset, and the other fields keep Java defaults of null,
 * 0 or false. The constants supply the codes, and some share values: REQUESTFAILUE and
 * CONNECTSUCCESS are both 0, so what a 0 means depends on which field it is compared with.
 */
package com.zalriro.trampoline.ble.eventbus;

import android.os.Message;

import java.io.File;

public class CommonEvent {

    public String msg;
    public int type;
    public boolean change = false;
    public int what;
    public int where;
    /**
     * Boxed, so it stays null unless a Long constructor sets it.
     */
    public Long g ;
    public File file;
    Message message;

    public static final int LINKFAILUE = -1;    //连接失败
    public static final int CONNECTSUCCESS = 0;//连接成功
    public static final int DISCOVERED = 2;//服务可用
    public static final int DATA_AVAILABLE = 3;//有数据
    public static final int DETAILDATAFINISH = 4;
    public static final int REALTIME = 5;//实时数据
    public static final int THREEDMODE = 7;//三维数据
    public static final int GETBATTERY = 8;//电量
    public static final int GETVERSION = 9;//版本
    public static final int SETDEVICENAME = 10;//设置设备

    public static final int MAINDATAFINISH = 12;

    public static final int REQUESTFAILUE = 0;//请求失败
    public static final int REQUESTSUEECCD = 1;//请求成功

    public static final int DISCONNECT = 15;//断连

    public static final int SETHAND = 16;//设置左右手

    public static final int SETDEVICETIME  = 17;//设置设备时间

    public static final int DETAILPROGRESS  = 18;//读取数据进度

    public static final int CLEARCACHE = 19;

    public static final int CANWRITE = 20;//设备可交互

    public static final int HANDSHAKE_FAILURE = 21;//握手失败


    public CommonEvent(String msg, int what, int type) {
        this.msg = msg;
        this.type = type;
        this.what = what;
    }
    public CommonEvent(File file, int what, int type) {
        this.file = file;
        this.type = type;
        this.what = what;
    }
    /**
     * Leaves type at its default 0.
     */
    public CommonEvent(String msg, int what) {
        this.msg = msg;
        this.what = what;
    }

    public CommonEvent(Long g, int what, int type) {
        this.g = g;
        this.type = type;
        this.what = what;
    }

    public CommonEvent(String msg, int what, int where, int type) {
        this.msg = msg;
        this.type = type;
        this.what = what;
        this.where = where;
    }

    public CommonEvent(Long g, int what, int where, int type) {
        this.g = g;
        this.type = type;
        this.what = what;
        this.where = where;
    }

    /**
     * Leaves what at 0, the same value as CONNECTSUCCESS.
     */
    public CommonEvent(String msg, boolean change, int type) {
        this.msg = msg;
        this.change = change;
        this.type = type;
    }

    /**
     * No payload; only the two codes are set.
     */
    public CommonEvent(int what, int type) {
        this.type = type;
        this.what = what;
    }
}
