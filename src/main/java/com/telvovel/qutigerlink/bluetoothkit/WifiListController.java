/*
 * Runs a Wi-Fi scan through the device's Wi-Fi service. It writes SCN, then polls the same
 * characteristic every 20 ms, collecting reply chunks until enough empty reads have arrived after
 * real data. It then parses the collected bytes into SSID strings for the caller's Handler. Scan
 * state sits in static fields that each getWifiList call resets, so concurrent scans would share
 * them. Results reach mHandler as READ_DATA_SUCCESS with the list, or as SEND_DATA_FAILED or
 * READ_DATA_FAILED tagged with the scan action; a successful write sends nothing.
 */
package com.telvovel.qutigerlink.bluetoothkit;

import android.os.Handler;
import android.os.Message;

import com.inuker.bluetooth.library.BluetoothClient;
import com.telvovel.qutigerlink.constant.Constants;
import com.telvovel.qutigerlink.utils.ArrayUtil;
import com.telvovel.qutigerlink.utils.HandlerUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WifiListController {
    private static final String TAG = "WifiListController";

    //for Data
    private static byte[] allWifiBytes;
    /**
     * Replaced by a new list on each scan and handed to mHandler as the message object itself.
     */
    private static List<String> ssidList;

    /**
     * Set when a non-empty chunk arrives and cleared when parsing starts.
     */
    private static boolean hasData;

    /**
     * Non-null only while polling runs. getSsidList and the read-failure branch null it to stop
     * polling, and getSsidList uses that check so parsing happens at most once.
     */
    private static Handler delayHandler;
    private static Runnable delayRunnable;
    /**
     * Polling interval in milliseconds between read requests.
     */
    private static int wifiDelayTime = 20;

    //获取wifi列表
    public static void getWifiList(final BluetoothClient mClient, final String address, final Handler mHandler) {
        // Cleared before the new handler and polling start, so leftovers from a previous scan are
        // not parsed again.
        allWifiBytes = null;
        ssidList = new ArrayList<>();
        hasData = false;
        //初始化mHandler
        Handler m_Handler = new Handler() {
            // Counts every empty read in this scan, including empty reads before any data arrived.
            int getNomalDataTime=0;

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                //取得消息的真实码
                int dataType = msg.what;
                //区分消息类型
                switch (dataType) {
                    //来自于发送数据
                    case Constants.SEND_DATA_FAILED:
                        // A write result tagged 63, the SCN command, is passed on to mHandler as
                        // 51/63.
                        //发送数据的请求码是63 SCN 扫描wifi指令
                        if (msg.arg1 == Constants.SEND_DATA_ACTION_WIFI_SCN) {
                            HandlerUtil.sendMessage(Constants.SEND_DATA_FAILED, Constants.SEND_DATA_ACTION_WIFI_SCN, null, mHandler);

                        }
                        break;
                    //来自于读取数据
                    case Constants.READ_DATA_SUCCESS:
                        // Read results with any other tag are ignored.
                        if (msg.arg1 != Constants.READ_DATA_ACTION_WIFI_SCN) break;
                        byte[] receiveBytes = (byte[]) msg.obj;
                        //如果长度大于0，代表有wifi数据
                        if (receiveBytes != null && receiveBytes.length > 0) {
                            hasData = true;
                        }
                        //如果长度为0，计数
                        if (receiveBytes != null && receiveBytes.length == 0) {
                            // Example: empty, data, empty, empty gives counts 1, 1, 2 and 3, so
                            // parsing starts on the fourth read. An empty read before the data
                            // thus lowers how many must follow it.
                            getNomalDataTime++;
                            //如果此刻已经取得过有效数据，那么当看到长度为0的数据时，就代表数据接收完毕
                            if (hasData&&getNomalDataTime>2) {
                                //开始解析并保存数据
                                hasData = false;
                                // Parsing runs before this empty chunk is merged below; the chunk
                                // adds no bytes in any case.
                                getSsidList(mHandler);
                            }
                        }
                        //将数据全部存入allWifiBytes对象中
                        allWifiBytes = ArrayUtil.byteMerger(allWifiBytes, receiveBytes);
                        break;
                    //来自于手动给的消息
                    case Constants.READ_DATA_FAILED:
                        // A failed scan read stops polling and forwards the failure; failures with
                        // other tags are ignored.
                        if (msg.arg1 == Constants.READ_DATA_ACTION_WIFI_SCN) {
                            if (delayHandler != null && delayRunnable != null) {
                                delayHandler.removeCallbacks(delayRunnable);
                                delayRunnable = null;
                                delayHandler = null;
                            }
                            HandlerUtil.sendMessage(Constants.READ_DATA_FAILED,Constants.READ_DATA_ACTION_WIFI_SCN,null,mHandler);
                        }
                        break;
                }
            }
        };
        String command = "SCN";
        byte[] commandBytes = command.getBytes();
        // The write result goes to m_Handler, not mHandler, and only a failure is passed on.
        WriteReadController.writeData(mClient, address, BleUuids.WIFI_SERVICE_UUID, BleUuids.WIFI_CHARACTERISTIC_WRITE_READ_UUID, commandBytes, Constants.SEND_DATA_ACTION_WIFI_SCN, m_Handler);

        delayHandler = new Handler();
        delayRunnable = new Runnable() {
            @Override
            public void run() {
                // The runnable reschedules itself before reading, so a read is requested every 20
                // ms until it is removed, whether or not the previous read has answered.
                delayHandler.postDelayed(delayRunnable, wifiDelayTime);
                WriteReadController.readData(mClient, address, BleUuids.WIFI_SERVICE_UUID, BleUuids.WIFI_CHARACTERISTIC_WRITE_READ_UUID, Constants.READ_DATA_ACTION_WIFI_SCN, m_Handler);
            }
        };

        // The first read is requested 20 ms after the write is issued.
        delayHandler.postDelayed(delayRunnable, wifiDelayTime);
    }


    //解析wifi数据
    private static void getSsidList(Handler mHandler) {
        // Works only while polling is still registered and stops it first; a second call in the
        // same scan finds the fields null and does nothing.
        if (delayHandler != null && delayRunnable != null) {
            delayHandler.removeCallbacks(delayRunnable);
            delayRunnable = null;
            delayHandler = null;
            //去掉头部的两个字节
            if (allWifiBytes != null && allWifiBytes.length > 2) {
                // Strips a 2-byte header, then reads 41-byte records while start+41 is within the
                // length; 82 bytes left give 2 SSIDs.
                allWifiBytes = Arrays.copyOfRange(allWifiBytes, 2, allWifiBytes.length);
                int startNumber = 0;
                int freeLength = 41;
                while (startNumber < allWifiBytes.length) {
                    // Example: 100 bytes after the header give records at offsets 0 and 41; 82 +
                    // 41 = 123 exceeds 100, so the loop ends and the last 18 bytes are dropped.
                    if ((startNumber + freeLength) <= allWifiBytes.length) {
                        byte[] subData = Arrays.copyOfRange(allWifiBytes, startNumber, startNumber + freeLength);
                        //每条记录中第6到32字节为ssid
                        byte[] ssidByte = Arrays.copyOfRange(subData, 6, 32);
                        //遇到第一个0即截断
                        for (int i = 0; i < ssidByte.length; i++) {
                            if (ssidByte[i] == 0) {
                                ssidByte = Arrays.copyOfRange(ssidByte, 0, i);
                                break;
                            }
                        }
                        String outData = null;
                        try {
                            // Decoded as GBK. If that charset were missing, the exception is
                            // printed and null is added to the list for this record.
                            outData = new String(ssidByte, "GBK");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        ssidList.add(outData);
                        startNumber = startNumber + freeLength;
                    } else {
                        startNumber = allWifiBytes.length;
                    }
                }
            }
            // Sent even when three or fewer bytes were collected, in which case the list is empty.
            HandlerUtil.sendMessage(Constants.READ_DATA_SUCCESS,Constants.READ_DATA_ACTION_WIFI_SCN,ssidList,mHandler);


        }
    }
}
