/*
 * Singleton that drives one BLE sensor at a time. It scans through SearchDevice, connects through
 * CubicBLEDevice, writes 20-byte command frames, and turns notification frames into EventBus
 * events. Connection progress arrives in onReceive as broadcast actions. Notification bytes are
 * handed to mHandler, whose handleMessage dispatches on the leading bytes and keeps session state
 * across frames. A ReentrantLock, taken in connect and released on the can-write action or after a
 * 10 s timeout, marks an attempt in progress. sensorType, taken from the device PID at connect
 * time, chooses between the stepper and rebounder frame layouts and command variants.
 */
package com.zalriro.trampoline.ble.bleserver;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zalriro.trampoline.ble.bleinterface.DeviceScannListener;
import com.zalriro.trampoline.ble.entity.Battery;
import com.zalriro.trampoline.ble.entity.DetailData;
import com.zalriro.trampoline.ble.entity.MainData;
import com.zalriro.trampoline.ble.entity.RealTimeData;
import com.zalriro.trampoline.ble.entity.StepperMainData;
import com.zalriro.trampoline.ble.entity.ThreeDData;
import com.zalriro.trampoline.ble.entity.TrampolineMainData;
import com.zalriro.trampoline.ble.eventbus.AccelerometerEvent;
import com.zalriro.trampoline.ble.eventbus.CommonEvent;
import com.zalriro.trampoline.ble.utils.DataUtils;
import com.zalriro.trampoline.ble.utils.TimeUtils;
import com.zalriro.trampoline.ble.utils.UUIDs;
import com.zalriro.trampoline.ble.utils.Utils;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

/**
 * Each CubicBLEDevice that connect creates gets this manager as its broadcast delegate, so
 * connection actions and notification data come back through onReceive.
 */
public class BleManager implements BLEDevice.RFStarBLEBroadcastReceiver{

    public String version = "";
    private static BleManager bleManager;
    private MainData mainData;
    /**
     * Cleared when a stored-data transfer begins; the parsed records themselves are collected in
     * the handler's own lists.
     */
    public List<MainData> mainList = new ArrayList<MainData>();
    public CubicBLEDevice cubicBLEDevice;
    public boolean isThreeD = false;
    private RealTimeData realTimeData;
    private ThreeDData threeDData;
    /**
     * Set from the device PID in connect and cleared in closeGatt. It chooses the frame layout in
     * handleMessage and the command variant in RealTime and DFUMode. It is null for a PID that
     * neither map contains.
     */
    private SensorType sensorType;
    private DetailData detailData;
    /**
     * Sensor types the app accepts, consulted by isSensorTypeActive; it starts empty, so no PID is
     * active until a type is enabled.
     */
    private List<SensorType> enabledSensorTypes = new ArrayList<>();

    /**
     * Set by the first 0x24 frame that arrives while it is false; after that, further 0x24 frames
     * are parsed as live data. It is cleared by the 0x60 0xB1 frame and by QuitRealTime, which
     * disconnect calls.
     */
    private boolean isRealTime = false;
    /**
     * True between the opening 0x23 frame of a stored-data transfer and the record frame whose
     * index byte is 50, so this flag decides which role a 0x23 frame plays.
     */
    private boolean isMain = false;
    private List<DetailData> detailList = new ArrayList<DetailData>();

    private List<String> textList = new ArrayList<String>();
    private Gson gson = new Gson();
    private String json = "";
    private MyBleDevice myBleDevice;

    // avoid double connection
    private ReentrantLock reentrantLock = new ReentrantLock();

    // Timeout of the current connection attempt, replaced by each new attempt.
    private Runnable connectTimeout;

    public enum SensorType {
        REBOUNDER,
        STEPPER,
        UNKNOWN
    }

    /**
     * Lookups are made on the lowercased PID, so keys here must stay lowercase; a PID of "F0"
     * still maps to REBOUNDER.
     */
    private Map<String, SensorType> pidToSensorType = new HashMap<String, SensorType>() {{
        put("j0", SensorType.STEPPER);
        put("f0", SensorType.REBOUNDER);
    }};

    /**
     * Inverse of pidToSensorType, used to test the connected device's PID against an expected
     * type; UNKNOWN has no entry, so looking it up yields null.
     */
    private Map<SensorType, String> sensorTypeToPid = new HashMap<SensorType, String>() {{
        put(SensorType.STEPPER, "j0");
        put(SensorType.REBOUNDER, "f0");
    }};

    /**
     * Keys are lowercase because workoutNameToSensorType lowercases the name before the lookup.
     */
    private Map<String, SensorType> workoutNameToSensorType = new HashMap<String, SensorType>() {{
        put("rebounder", SensorType.REBOUNDER);
        put("stepper", SensorType.STEPPER);
    }};

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that first calls getInstance. Every notification frame posted from onReceive is parsed
     * there, one at a time.
     */
    private Handler mHandler = new Handler() {

        // Index byte of the rebounder session whose first frame is still waiting for its second;
        // -1 means no session is pending.
        private int point = -1;
        private TrampolineMainData trampolineMainData;
        private StepperMainData stepperMainData;
        private List<TrampolineMainData> trampolineMainDataList;
        private List<StepperMainData> stepperMainDataList;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each message carries one raw notification frame; a message without bytes is ignored.
            byte bs[] = (byte[]) msg.obj;
            if (bs == null)
                return;
            // This hex dump is used only by the log line for unrecognised frames.
            StringBuffer sBuffer = new StringBuffer();
            for (byte b : bs) {
                //Converted bytes to hexadecimal
                sBuffer.append(" " + String.format("%02X", b));
            }

            // While the device is CONNECTED and reports the rebounder PID, each frame of at least
            // 15 bytes is read as one accelerometer sample, and none of the command branches below
            // are tried.
            if (myBleDevice != null && myBleDevice.getConnectionState().ordinal() == MyBleDevice.ConnectionState.CONNECTED.ordinal() &&
                    myBleDevice.getPID().toLowerCase().equals(sensorTypeToPid.get(SensorType.REBOUNDER))){
                if (bs.length < 15)
                    return;
                // The sample spans two distant bytes: bs[3] is the low byte and bs[14] the high
                // byte. bs[14] is sign-extended, and the short casts keep the result a signed
                // 16-bit value. With bs[3]=0x34 and bs[14]=0x12 the sample is 0x1234 = 4660; with
                // 0xFE and 0xFF it is -2.
                int highByte = bs[14];
                int shiftedHigh = (highByte << 8);
                int raw = (bs[3] & 0xFF) | shiftedHigh;
                int output = (short)raw & 0xFFFF;
                AccelerometerEvent a = new AccelerometerEvent((short)output);
                EventBus.getDefault().post(a);
            } else {
                // Every branch below reads bs[0] to bs[2], so shorter frames are dropped.
                if (bs.length < 3)
                    return;

                // Branches are tested in order. Each flag-dependent 0x23 and 0x24 branch is placed
                // before the branch that matches the same bytes without the flag.
                if (bs[0] == (byte) 0xA8 && bs[1] == 0x22) {
                    //电池电压
                    Battery b = new Battery();
                    // The signed byte is stored as is, so a reading of 0x80 or more becomes a
                    // negative number.
                    b.battery = bs[2];
                    json = gson.toJson(b);
                    EventBus.getDefault().post(new CommonEvent(json, CommonEvent.REQUESTSUEECCD, CommonEvent.GETBATTERY));
                } else if (bs[0] == (byte) 0xA8 && bs[1] == 0x21) {
                    //版本号
                    String version = DataUtils.bytetoString(bs);
                    // substring(3, 8) keeps five characters and needs the string built from the
                    // whole frame to be at least 8 characters long.
                    version = version.substring(3, 8);

                    EventBus.getDefault().post(new CommonEvent(version, CommonEvent.REQUESTSUEECCD, CommonEvent.GETVERSION));
                } else if (bs[0] == (byte) 0xA8 && bs[1] == 0x60 && bs[2] == (byte) 0xa2 && Utils.sumCheckORD(bs)) {
                    //命令成功
                    json = "Success";
                    // A frame is taken as the name-change acknowledgement only if it passes
                    // Utils.sumCheckORD; the 0x10 acknowledgement below has no such check.
                    EventBus.getDefault().post(new CommonEvent(json, CommonEvent.REQUESTSUEECCD, CommonEvent.SETDEVICENAME));
                } else if (bs[0] == (byte) 0xA8 && bs[1] == 0x60 && bs[2] == (byte) 0x10) {
                    json = "Success";
                    EventBus.getDefault().post(new CommonEvent(json, CommonEvent.REQUESTSUEECCD, CommonEvent.SETHAND));
                } else if (bs[0] == (byte) 0xA8 && bs[1] == 0x11) {
                    json = "Success";
                    EventBus.getDefault().post(new CommonEvent(json, CommonEvent.REQUESTSUEECCD, CommonEvent.SETDEVICETIME));
                } else if (bs[0] == (byte) 0xA8 && bs[1] == 0x23 && !isMain) {
                    // The first 0x23 frame only opens the transfer; its payload is not parsed.
                    mainList.clear();
                    isMain = true;
                } else if (bs[0] == (byte) 0xA8 && bs[1] == 0x23 && isMain) {
                    // Record frames are read up to bs[17].
                    if (bs.length < 18)
                        return;
                    Log.v("service","deviceType " + sensorType);
                    if (sensorType == SensorType.STEPPER) {
                        if (stepperMainDataList == null)
                            stepperMainDataList = new ArrayList<StepperMainData>();
                        // This gives the unsigned value of the index byte, 0 to 255. The %02X
                        // round trip turns 0x32 into 50, the value that closes the transfer.
                        int point1 = Integer.parseInt(String.format("%02X", bs[2]), 16);
                        long startTime2 = DataUtils.bytetoLong(bs[6],bs[7],bs[8],bs[9]);
                        long endTime2 = DataUtils.bytetoLong(bs[10],bs[11],bs[12],bs[13]);
                        int stepCount2 = DataUtils.extrackCount(bs[4], bs[5]);
                        // This day string groups the records: consecutive records that fall on the
                        // same day are summed into one entry.
                        String unitTime = TimeUtils.unixTimeToBeijingTimeTwo(startTime2);
                        Log.v("n_steps", "step==" + stepCount2);
                        Log.v("n_steps", "startTime==" + startTime2);
                        String macAddress2 = myBleDevice.getDevice().getAddress();
                        macAddress2 = macAddress2.replace(":", "");
                        // The duration is the difference between the two four-byte timestamps.
                        int duration2 = (int)(endTime2 - startTime2);

                        // update data of day
                        if (stepperMainData != null && stepperMainData.Date.equals(unitTime)){
                            stepperMainData.Steps += stepCount2;
                            stepperMainData.Duration += duration2;
                        } else {
                            stepperMainData = new StepperMainData();
                            stepperMainData.Steps = stepCount2;
                            stepperMainData.Duration = duration2;
                        }
                        stepperMainData.Date = unitTime;
                        stepperMainData.Mac = macAddress2;

                        // A day whose step total is still zero is not reported; a day already
                        // listed is only updated.
                        if (stepperMainData.Steps != 0 && !stepperMainDataList.contains(stepperMainData)) {
                            stepperMainDataList.add(stepperMainData);
                        }

                        // The record with index 50 is the last one. The list is serialised and
                        // posted as MAINDATAFINISH, then dropped, so the next transfer starts with
                        // a fresh list and a fresh day object.
                        if (point1 == 50) {
                            // end
                            this.stepperMainData = null;
                            isMain = false;
                            // The list is serialised before clear() empties it.
                            json = gson.toJson(stepperMainDataList);
                            stepperMainDataList.clear();
                            EventBus.getDefault().post(new CommonEvent(json, CommonEvent.REQUESTSUEECCD, CommonEvent.MAINDATAFINISH));
                            stepperMainDataList = null;
                        }
                    } else if (sensorType == SensorType.REBOUNDER) {
                        if (trampolineMainDataList == null)
                            trampolineMainDataList = new ArrayList<TrampolineMainData>();
                        int point1 = Integer.parseInt(String.format("%02X", bs[2]), 16);
                        String mainData_V1 = DataUtils.bytetoString(bs);
                        // A rebounder session takes two frames with the same index. The first
                        // (below) creates the record with the counts; the second completes it here
                        // with duration, timestamps and touch counts. With index 7 followed by 7,
                        // record 7 is finished. With 7 followed by 8, record 7 is replaced without
                        // being listed.
                        if (point1 == point) {
                            trampolineMainData.Duration = DataUtils.extrackCount(bs[4], bs[5]);
                            long startTime = DataUtils.bytetoLong(bs[6], bs[7], bs[8], bs[9]);
                            long endTime = DataUtils.bytetoLong(bs[10], bs[11], bs[12], bs[13]);
                            trampolineMainData.Date = TimeUtils.unixTimeToBeijingTimeTwo(startTime);
                            trampolineMainData.StartTime = TimeUtils.unixTimeToBeijingTime(startTime, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()));
                            trampolineMainData.EndTime = TimeUtils.unixTimeToBeijingTime(endTime, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()));
                            trampolineMainData.BackTouchs = DataUtils.extrackCount(bs[14], bs[15]);
                            trampolineMainData.ChestTouchs = DataUtils.extrackCount(bs[16], bs[17]);
                            // A session is listed only when both its count and its duration are
                            // non-zero.
                            if (trampolineMainData.Times != 0 && trampolineMainData.Duration != 0)
                                trampolineMainDataList.add(trampolineMainData);
                            // Only the completing frame of a pair can end the transfer; a first
                            // frame with index 50 starts a record instead.
                            if (point1 == 50) {
                                // end
                                point = -1;
                                trampolineMainData = null;
                                isMain = false;
                                json = gson.toJson(trampolineMainDataList);
                                trampolineMainDataList.clear();
                                EventBus.getDefault().post(new CommonEvent(json, CommonEvent.REQUESTSUEECCD, CommonEvent.MAINDATAFINISH));
                                trampolineMainDataList = null;
                            }
                            // This return skips the json reset at the end of the method.
                            return;
                        }
                        // This is the first frame of a pair: its index is kept so that the next
                        // frame with the same index completes this record.
                        point = point1;
                        trampolineMainData = new TrampolineMainData();
                        trampolineMainData.Times = DataUtils.extrackCount(bs[4], bs[5]);
                        Log.v("main_data", "frequency ==" + trampolineMainData.Times);
                        trampolineMainData.Session = point;
                        trampolineMainData.FrontFlip = DataUtils.extrackCount(bs[6], bs[7]);
                        trampolineMainData.BackFlip = DataUtils.extrackCount(bs[8], bs[9]);
                        trampolineMainData.Clockwise = DataUtils.extrackCount(bs[10], bs[11]);
                        trampolineMainData.Counterclockwise = DataUtils.extrackCount(bs[12], bs[13]);
                        trampolineMainData.AvgAcceleration = 0;
                        trampolineMainData.AvgForce = 0;
                        trampolineMainData.TotalAcceleration = DataUtils.extrackCount(bs[14], bs[15]);
                        String macAddress = myBleDevice.getDevice().getAddress();
                        macAddress = macAddress.replace(":", "");
                        trampolineMainData.Mac = macAddress;
                        trampolineMainData.Distance = DataUtils.extrackCount(bs[16],bs[17]) / 100;
                        // in case of unkown pid, we should set pid of db data as same as device pid
                        trampolineMainData.Pid = myBleDevice.getPID();
                    }


                } else if (bs[0] == (byte) 0xA8 && bs[1] == 0x24 && isRealTime) {
                    if (bs.length < 18)
                        return;
                    if (sensorType == SensorType.STEPPER) {
                        // Each live stepper frame produces a fresh snapshot; nothing is
                        // accumulated across frames.
                        realTimeData = new RealTimeData();
                        // Unsigned value of the index byte, computed as in the stored-data path.
                        realTimeData.start = Integer.parseInt(String.format("%02X", bs[2]), 16);
                        realTimeData.validTime = DataUtils.extrackCount(bs[14], bs[15]);
                        realTimeData.stepCount = DataUtils.extrackCount(bs[4], bs[5]);
                        realTimeData.StartTime = DataUtils.bytetoLong(bs[6], bs[7], bs[8], bs[9]);
                        realTimeData.EndTime = DataUtils.bytetoLong(bs[10], bs[11], bs[12], bs[13]);
                        json = gson.toJson(realTimeData);
                    } else if (sensorType == SensorType.REBOUNDER) {
                        // These reuse the same point and trampolineMainData fields that the main-data path
                        // uses to pair session frames.
                        point = Integer.parseInt(String.format("%02X", bs[2]), 16);
                        trampolineMainData = new TrampolineMainData();
                        trampolineMainData.Times = DataUtils.extrackCount(bs[4], bs[5]);
                        Log.v("main_data", "frequency == " + trampolineMainData.Times);
                        trampolineMainData.Session = point;
                        Log.v("main_data", "a0- " + DataUtils.extrackCount(bs[2],bs[3]));
                        Log.v("main_data","a1- " + DataUtils.extrackCount(bs[8],bs[9]));
                        Log.v("main_data","a2- " + DataUtils.extrackCount(bs[14],bs[15]));
                        trampolineMainData.FrontFlip = DataUtils.extrackCount(bs[6], bs[7]);
                        trampolineMainData.BackFlip = DataUtils.extrackCount(bs[8], bs[9]);
                        trampolineMainData.Clockwise = DataUtils.extrackCount(bs[10], bs[11]);
                        trampolineMainData.Counterclockwise = DataUtils.extrackCount(bs[12], bs[13]);
                        trampolineMainData.AvgAcceleration = 0;
                        trampolineMainData.AvgForce = 0;
                        trampolineMainData.TotalAcceleration = DataUtils.extrackCount(bs[14], bs[15]);
                        String macAddress = myBleDevice.getDevice().getAddress();
                        macAddress = macAddress.replace(":", "");
                        trampolineMainData.Mac = macAddress;
                        trampolineMainData.Distance = DataUtils.extrackCount(bs[16],bs[17]) / 100;
                        // in case of unkown pid, we should set pid of db data as same as device pid
                        trampolineMainData.Pid = myBleDevice.getPID();
                        json = gson.toJson(trampolineMainData);
                    }

                    // Posted for every live frame. When sensorType matches neither branch, json is
                    // not set in this message.
                    EventBus.getDefault().post(new CommonEvent(json, CommonEvent.REQUESTSUEECCD, CommonEvent.REALTIME));
                } else if (bs[0] == (byte) 0xA8 && bs[1] == 0x24) {
                    // Reached only while isRealTime is false, so the first 0x24 frame after
                    // RealTime switches on live mode and its payload is not parsed.
                    isRealTime = true;
                } else if (bs[0] == (byte) 0xA8 && bs[1] == 0x60 && bs[2] == (byte) 0xb1 && Utils.sumCheckORD(bs)) {
                    isRealTime = false;
                } else if (bs[0] == (byte) 0xA8 && bs[1] == 0x62) {
                    //Send the data obtained in 3D mode to the main thread
                    sendData(20, (byte) 0xD3);
                    json = gson.toJson(threeDData);
                    EventBus.getDefault().post(new CommonEvent(json, CommonEvent.REQUESTSUEECCD, CommonEvent.THREEDMODE));

                } else if (bs[0] == (byte) 0xA8 && bs[1] == 0x03) {
                    EventBus.getDefault().post(new CommonEvent(json, CommonEvent.REQUESTSUEECCD, CommonEvent.CLEARCACHE));
                } else {
                    // Unrecognised frames are posted as a bare Object, which EventBus delivers to
                    // any subscriber registered for Object, and are logged as hex.
                    EventBus.getDefault().post(new Object());
                    Log.e("RAWBLE", "Data: " + sBuffer);
                }
            }

            // Resets the shared json field after each handled frame, so a branch that posts json
            // without setting it does not resend data from an earlier frame; the early returns
            // above skip this step.
            json = "";
        }
    };

    private BleManager(){}
    /**
     * Creates the single shared instance on the first call; that caller's thread also fixes the
     * Looper of mHandler.
     */
    public static BleManager getInstance(){
        if(bleManager==null){
            bleManager = new BleManager();
        }
        return bleManager;
    }

    private SearchDevice searchDevice = SearchDevice.getinstance();

    /**
     * Passes both arguments to SearchDevice unchanged; results reach the listener installed with
     * setDeviceScanListener.
     */
    public void scanLeDevice(boolean scan, long time) {
        searchDevice.scanLeDevice(scan, time);
    }

    public void stopScan(){
        searchDevice.stopScan();
    }

    /**
     * Asks the device to start streaming live data. The stepper sends only the 0x24 command byte;
     * any other sensorType, null included, sends 0x24 followed by 0x11. It is called on the
     * can-write action unless live mode is already on.
     */
    private void RealTime(){
        if (sensorType == SensorType.STEPPER) {
            sendTwentyData((byte) 0x24);
        } else {
            sendTwentyData((byte) 0x24,(byte) 0x11);
        }
    }

    /**
     * Only clears the local flag; no command is written to the device.
     */
    private void QuitRealTime(){
        isRealTime = false;
    }
 public boolean isRealTime(){
        return isRealTime;
    }

    /**
     * hand is narrowed to its low byte, so values above 255 wrap.
     */
    public void SetHand(int hand){
        bleManager.sendData(20,(byte)0x10,(byte)hand);
    }

    /**
     * Needs myBleDevice to be non-null, which is why disconnect calls it before clearing that
     * field. Clearing sensorType means that commands branching on it, such as DFUMode, send
     * nothing until the next connect.
     */
    private void closeGatt(){
        if (cubicBLEDevice != null)
        cubicBLEDevice.closeDevice();
        cubicBLEDevice = null;
        sensorType = null;
        myBleDevice.setConnectionState(MyBleDevice.ConnectionState.NOT_CONNECTED);
    }

    /**
     * Starts a stored-data transfer; the device's answers are handled by the 0x23 branches of
     * handleMessage.
     */
    public void GetMianData() {
        sendTwentyData((byte) 0x23);
    }

    /**
     * Each int argument is narrowed to one byte.
     */
    public void GetDetailData(int point, int trampoline, int stepper) {
        sendData(20, (byte) 0x04, (byte) point, (byte) trampoline, (byte) stepper);
    }


    public void CloseDevice() {
        sendData(20, (byte) 0xA5, (byte) 0x01);
    }

    public void RestartDevice() {
        sendData(20, (byte) 0xA5, (byte) 0x03);
    }

    public void ThreeDMode() {
        sendData(20, (byte) 0xD0);
    }

    public void QuitThreeDMode() {
        sendData(20, (byte) 0xD4);
    }

    public void GetBattery() {
        sendData(20, (byte) 0x22);
    }

    public void GetDeviceVersion() {
        sendData(20, (byte) 0x21);
    }

    /**
     * Builds the frame by hand: three header bytes, the name padded with spaces (0x20) to 16
     * bytes, then Utils.sumCheck of the first 19 bytes. A name of 17 or more bytes is not sent at
     * all. With a 2-byte name, positions 3–4 hold the name and positions 5–18 hold spaces.
     */
    public void SetDeviceName(byte[] name) {
        byte[] data = new byte[20];
        byte[] name1 = new byte[19];
        name1[0] = (byte) 0xA8;
        name1[1] = 0x60;
        name1[2] = (byte) 0xa2;
        if (name.length <= 16) {
            for (int i = 0; i < 16; i++) {
                if (i < name.length) {
                    name1[3 + i] = name[i];
                } else {
                    name1[3 + i] = 0x20;
                }
            }
            for (int j = 0; j < 19; j++) {
                data[j] = name1[j];
            }
            data[19] = Utils.sumCheck(name1);
            // Requires a device created by connect.
            cubicBLEDevice.writeValue(UUIDs.SUUID_WRITE, UUIDs.CUUID_WRITE, data);
        }

    }

    public void SetDeviceDate(byte date) {
        // The first four bytes that Utils.longtobyte gives for the current Unix time are sent,
        // followed by the caller's date byte.
        byte[] dates = Utils.longtobyte(TimeUtils.getCurrentTimeUnix());
        sendData(20, (byte) 0x11, dates[0], dates[1], dates[2], dates[3], date);
    }

    public void FactorySettings() {
        sendTwentyData((byte) 0x04);
    }

    public void ClearCache() {
        sendTwentyData((byte) 0x03);
    }

    /**
     * Chooses the firmware-update command by sensorType. When sensorType is null (after closeGatt,
     * or for a PID missing from pidToSensorType), nothing is sent.
     */
    public void DFUMode() {
        if (sensorType == SensorType.STEPPER) {
            sendTwentyData((byte) 0x05, (byte) 0x10, (byte) 0x00);
        } else if (sensorType == SensorType.UNKNOWN){
            sendTwentyData((byte) 0x05, (byte) 0x0F, (byte) 0x01);
        } else if (sensorType == SensorType.REBOUNDER){
            sendTwentyData((byte) 0x05, (byte) 0x0F, (byte) 0x00);
        }
    }
    /**
     * The steps run in this order: if the same device is connected, CANWRITE is reported again; if
     * it is still connecting, nothing happens; otherwise the lock is taken, a new timeout is
     * armed, any previous device is torn down, and the new CubicBLEDevice is created. onReceive
     * drives the remaining handshake.
     */
    public void connect(Context context,MyBleDevice myBleDevice) {

        if(isGivenDeviceConnected(myBleDevice)) {
            EventBus.getDefault().post(new CommonEvent(CommonEvent.CANWRITE, CommonEvent.CANWRITE));
            return;
        }

        if (isGivenDeviceConnectionInProgress(myBleDevice))
            return;

        // The lock is reentrant, so taking it only when this thread does not already hold it keeps
        // the hold count at one across repeated calls. It is released by the can-write action or
        // by the timeout.
        if (!reentrantLock.isHeldByCurrentThread())
            reentrantLock.lock();
        // Only the newest attempt's timeout should fire; an older one left pending could tear down
        // the new connection.
        if (connectTimeout != null)
            mHandler.removeCallbacks(connectTimeout);
        // give up the connection attempt if it is still pending after 10 s
        connectTimeout = ()-> {
            // If the can-write action released the lock in time, the timeout does nothing.
            if (isReentrantLockActive()) {
                EventBus.getDefault().post(new CommonEvent(CommonEvent.HANDSHAKE_FAILURE, CommonEvent.HANDSHAKE_FAILURE));
                disconnect();
                releaseReentrantLock();
            }
        };
        // Posted on mHandler, so the timeout runs on the same thread as frame parsing.
        mHandler.postDelayed(connectTimeout, 10000);
        // The old device is disconnected before myBleDevice is replaced, so closeGatt marks the
        // previous device NOT_CONNECTED rather than the new one.
        if(cubicBLEDevice != null && cubicBLEDevice.bleService != null){
            disconnect();
        }
        cubicBLEDevice = new CubicBLEDevice(context, myBleDevice.getDevice());

        this.myBleDevice = myBleDevice;
        this.myBleDevice.setConnectionState(MyBleDevice.ConnectionState.CONNECTING);
        if (cubicBLEDevice != null) {
            // From here on, this device's broadcast actions reach this manager's onReceive.
            cubicBLEDevice.setBLEBroadcastDelegate(this);
        }

        // A PID that is not in the map leaves sensorType null.
        sensorType = pidToSensorType.get(myBleDevice.getPID().toLowerCase());
    }

    private void releaseReentrantLock() {
        // Checks that some thread holds the lock, so a call while the lock is free does nothing.
        if (isReentrantLockActive())
            reentrantLock.unlock();
    }

    /**
     * The delegate is removed first, then the link is closed, the state is reset and the live-mode
     * flag is cleared. myBleDevice is set to null even when no device existed.
     */
    public void disconnect(){
        if(cubicBLEDevice != null){
            cubicBLEDevice.setBLEBroadcastDelegate(null);
            cubicBLEDevice.disconnectedDevice();
            closeGatt();
            QuitRealTime();
        }
        this.myBleDevice = null;
    }

    public boolean isDeviceConnectionInProgress() {
        // Comparing ordinals gives the same result as comparing the enum constants.
        return this.myBleDevice != null && this.myBleDevice.getConnectionState().ordinal() == MyBleDevice.ConnectionState.CONNECTING.ordinal();
    }

    public boolean isDeviceConnected() {
        return this.myBleDevice != null && this.myBleDevice.getConnectionState().ordinal() == MyBleDevice.ConnectionState.CONNECTED.ordinal();
    }

    public boolean isGivenDeviceConnectionInProgress(MyBleDevice myBleDevice) {
        // Matches on getDevice().equals rather than on the MyBleDevice object, so a different
        // wrapper for the same Bluetooth device counts. On a match, the given wrapper's state is
        // set to CONNECTING so the caller's copy agrees.
        boolean isConnected = myBleDevice != null && isDeviceConnectionInProgress() && myBleDevice.getDevice().equals(this.myBleDevice.getDevice());
        if (isConnected) myBleDevice.setConnectionState(MyBleDevice.ConnectionState.CONNECTING);
        return isConnected;
    }

    public boolean isGivenDeviceConnected(MyBleDevice myBleDevice) {
        // Uses the same matching as above; a match copies CONNECTED onto the given wrapper.
        boolean isConnected = myBleDevice != null && isDeviceConnected() && myBleDevice.getDevice().equals(this.myBleDevice.getDevice());
        if (isConnected) myBleDevice.setConnectionState(MyBleDevice.ConnectionState.CONNECTED);
        return isConnected;
    }

    /**
     * True while any thread holds the lock, that is, while a connection attempt has neither
     * reached can-write nor timed out.
     */
    public boolean isReentrantLockActive() {
        return this.reentrantLock != null && this.reentrantLock.isLocked();
    }

    public void clearDeviceScanListener(DeviceScannListener deviceScannListener) {
        // Only the listener currently installed can clear itself, and clearing it also stops a
        // running scan; any other listener leaves the scan running.
        if (deviceScannListener.equals(searchDevice.getScannListener())) {
            searchDevice.stopScan();
            searchDevice.setScannListener(null);
        }
    }

    public void setDeviceScanListener(DeviceScannListener deviceScannListener) {
        searchDevice.setScannListener(deviceScannListener);
    }

    public MyBleDevice getMyBleDevice() {
        return myBleDevice;
    }

    public void setMyBleDevice(MyBleDevice myBleDevice) {
        this.myBleDevice = myBleDevice;
    }

    /**
     * After this, isSensorTypeActive returns false for every PID until a type is enabled again.
     */
    public void clearEnabledSensorTypes() {
        this.enabledSensorTypes = new ArrayList<>();
    }

    /**
     * Overwrites any previous selection with the two concrete types; UNKNOWN is not included.
     */
    public void enableAllSensorTypes() {
        this.enabledSensorTypes = new ArrayList<SensorType>() {{
            add(SensorType.STEPPER);
            add(SensorType.REBOUNDER);
        }};
    }

    public void enableAllSensorTypesIfEmpty() {
        if (this.enabledSensorTypes.isEmpty())
            this.enableAllSensorTypes();
    }

    /**
     * Duplicates are allowed and do not change isSensorTypeActive, which only tests contains.
     */
    public void enableSensorType(SensorType sensorType) {
        this.enabledSensorTypes.add(sensorType);
    }

    /**
     * A null or empty PID gives false; otherwise the lowercased PID must map to an enabled type.
     * With only STEPPER enabled, "J0" gives true and "f0" gives false.
     */
    public boolean isSensorTypeActive(String pid) {
        if (TextUtils.isEmpty(pid))
            return false;

        SensorType sensorType = this.pidToSensorType.get(pid.toLowerCase());
        return sensorType != null && this.enabledSensorTypes.contains(sensorType);
    }



    public SensorType workoutNameToSensorType(String workoutName) {
        // Case-insensitive: "Stepper" gives STEPPER, and an empty or unknown name gives null.
        return TextUtils.isEmpty(workoutName) ? null : this.workoutNameToSensorType.get(workoutName.toLowerCase());
    }

    /**
     * True only when a device is CONNECTED and its lowercased PID equals the PID mapped for the
     * requested type. For UNKNOWN or null there is no mapped PID, so the result is false.
     */
    public boolean isCorrectSensorConnected(SensorType sensorType) {
        if (this.myBleDevice == null || ! isDeviceConnected()) return false;

        return this.myBleDevice.getPID().toLowerCase().equals(this.sensorTypeToPid.get(sensorType));
    }

    /**
     * Maps broadcast actions onto connection state. The connected and services-discovered actions
     * keep the device CONNECTING; only can-write sets CONNECTED, releases the connect lock and
     * starts live mode.
     */
    @Override
    public void onReceive(Context context, Intent intent, String proFileName, String serviceUUID) {
        final String action = intent.getAction();

        if ("com.zalriro.service.ACTION_GATT_CONNECTED".equals(action)) {
            myBleDevice.setConnectionState(MyBleDevice.ConnectionState.CONNECTING);
            EventBus.getDefault().post(new CommonEvent(CommonEvent.REQUESTSUEECCD, CommonEvent.CONNECTSUCCESS));
        } else if ("com.zalriro.service.ACTION_GATT_DISCONNECTED".equals(action)) {
            myBleDevice.setConnectionState(MyBleDevice.ConnectionState.NOT_CONNECTED);
            EventBus.getDefault().post(new CommonEvent(CommonEvent.REQUESTSUEECCD, CommonEvent.DISCONNECT));
            // disconnect clears myBleDevice, so the state update above has to come first.
            disconnect();
        } else if ("com.zalriro.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            myBleDevice.setConnectionState(MyBleDevice.ConnectionState.CONNECTING);
            if (cubicBLEDevice != null) {
                // Enables notifications on the notify characteristic; the frames then arrive as
                // ACTION_DATA_AVAILABLE.
                cubicBLEDevice.setNotification(UUIDs.SUUID_NOTIFE, UUIDs.CUUID_NOTIFE, true);
            }
            EventBus.getDefault().post(new CommonEvent(CommonEvent.REQUESTSUEECCD, CommonEvent.DISCOVERED));

        } else if ("com.zalriro.service.ACTION_CAN_WRITE".equals(action)) {
            myBleDevice.setConnectionState(MyBleDevice.ConnectionState.CONNECTED);
            EventBus.getDefault().post(new CommonEvent(CommonEvent.CANWRITE, CommonEvent.CANWRITE));
            releaseReentrantLock();

            // isRealTime is false after disconnect, so live mode is requested again on every new
            // connection.
            if (!isRealTime)
                RealTime();
        } else if ("com.zalriro.service.ACTION_DATA_AVAILABLE".equals(action)) {
            String type = intent.getStringExtra("com.zalriro.service.characteristic");
            // Only frames from a characteristic whose UUID string contains CUUID_NOTIFE1 are
            // parsed; all others are ignored.
            if (type.contains(UUIDs.CUUID_NOTIFE1)) {
                byte[] data = intent.getByteArrayExtra("com.zalriro.service.EXTRA_DATA");
                // Handing the bytes over as a Message moves parsing onto mHandler's thread, in
                // arrival order.
                Message msg = Message.obtain();
                msg.obj = data;
                mHandler.sendMessage(msg);
            }

        }
    }

    public void sendData(int length, byte... values){
        // The frame layout comes from Utils.getDataToSend, which is called twice: once for the log
        // string and once for the bytes written. Requires cubicBLEDevice to exist.
        String string = Utils.byteArrayToHexStr(Utils.getDataToSend(values,length));
        Log.v("sendData","string=" + string);

        cubicBLEDevice.writeValue(UUIDs.SUUID_WRITE,UUIDs.CUUID_WRITE,Utils.getDataToSend(values,length));
    }

    /**
     * Builds a 20-byte frame: 0xA8, the given bytes, zero padding, and at index 19 the
     * Utils.sumCheck of the first 19 bytes. More than 18 bytes in direct overflow the arrays. For
     * example, sendTwentyData(0x24) gives A8 24, then 17 zeros, then the checksum.
     */
    public void sendTwentyData(byte ...direct){
        byte data2[] = new byte[19];
        byte data[] = new byte[20];
        data2[0]=(byte)0xa8;
        data[0]=(byte)0xa8;
        int n1 = 0;
        for (byte b:direct) {
            data2[n1+1] = b;
            data[n1+1]=b;
            n1++;
        }
        data[19] = Utils.sumCheck(data2);
        // With no device, the frame is built but not written.
        if(cubicBLEDevice != null){
            cubicBLEDevice.writeValue(UUIDs.SUUID_WRITE, UUIDs.CUUID_WRITE, data);
        }
    }

}
