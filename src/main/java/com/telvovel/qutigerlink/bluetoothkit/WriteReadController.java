/*
 * Wraps a BluetoothClient's characteristic writes and reads, and reports each outcome to the
 * caller's Handler through HandlerUtil messages tagged with the caller's action code. Writes go
 * out either as one packet, or as 20-byte chunks where each chunk is sent only after the previous
 * chunk's callback returns code 0. Reads are done once, or repeated with a short sleep between
 * them, merging non-empty results in static state until an empty read ends the run. Because
 * allReadData and times are static, only one repeated-read run can be tracked at a time, and each
 * readTimerData call resets them.
 */
package com.telvovel.qutigerlink.bluetoothkit;

import android.os.Handler;
import android.util.Log;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.telvovel.qutigerlink.constant.Constants;
import com.telvovel.qutigerlink.utils.ArrayUtil;
import com.telvovel.qutigerlink.utils.HandlerUtil;

import java.util.Arrays;
import java.util.UUID;

/**
 * 读写数据控制
 */

public class WriteReadController {
    private static final String TAG = "WriteReadController";
    /**
     * Bytes merged across one readTimerData run; it is null until the first non-empty read of that
     * run.
     */
    private static byte[] allReadData;
    /**
     * Counts successful reads in the current run, including empty ones, so readRepeat can tell an
     * empty first read from an empty read that follows data.
     */
    private static int times;
    /**
     * Milliseconds that readRepeat sleeps before each read.
     */
    private static int delayTime = 20;
    private static int everyLength = 20;

    /**
     * 写入少于20个字节的数据
     */
    public static void writeAll(final BluetoothClient mClient, final String mAddress, final UUID uuid_service, final UUID uuid_write, final byte[] bs, final int action, final Handler mHandler){
        //0：未连接
        if (mClient.getConnectStatus(mAddress) == 0) {
            // Returns without posting any message, so the handler hears nothing when the status is
            // 0.
            return;
        }
        mClient.write(mAddress, uuid_service, uuid_write, bs, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                // Codes other than 0 and -1 post no message.
                if (code == 0) {
                    Log.i(TAG,"发送数据成功");

                    //发送数据的一些说明
                    sendDataSuccess(bs);

                    //50：写入成功
                    HandlerUtil.sendMessage(Constants.SEND_DATA_SUCCESS,action,null,mHandler);

                }else if (code == -1) {
                    Log.i(TAG,"发送数据失败");

                    //51：写入失败
                    HandlerUtil.sendMessage(Constants.SEND_DATA_FAILED,action,null,mHandler);
                }
            }
        });
    }

    /**
     * 发送数据（可以超出20个字节）
     * 每次最多发送20个字节，发送成功后继续发送剩下的
     */
    public static void writeData(final BluetoothClient mClient, final String mAddress, final UUID uuid_service, final UUID uuid_write, final byte[] bs, final int action, final Handler mHandler){
        // This ends the chunk chain: after the last chunk, writeData calls itself with nextBytes
        // as null.
        if (bs == null || bs.length <= 0){ return;}

        byte[] sendBytes;
        final byte[] nextBytes;
        // Example: 45 bytes sends bytes 0 to 19 and keeps 25; the next call sends 20 and keeps 5;
        // the last call sends 5 with nextBytes null.
        if (bs.length > 20){
            sendBytes = Arrays.copyOfRange(bs, 0, 20);
            nextBytes = Arrays.copyOfRange(bs, 20, bs.length);
        }else {
            //传入的数组不能超过20个
            sendBytes = Arrays.copyOfRange(bs, 0, bs.length);
            nextBytes = null;
        }

        // Held in a final variable so the anonymous callback can log the chunk it sent.
        final byte[] finalBytes = sendBytes;
        mClient.write(mAddress, uuid_service, uuid_write, sendBytes, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code == 0) {
                    //发送数据的一些说明
                    sendDataSuccess(finalBytes);

                    // Posted once per chunk, so a 45-byte write produces three success messages,
                    // not one.
                    HandlerUtil.sendMessage(Constants.SEND_DATA_SUCCESS,action,null,mHandler);
                    
                    //继续发送剩下的
                    writeData(mClient, mAddress, uuid_service,uuid_write, nextBytes, action, mHandler);

                }else if (code == -1) {
                    Log.i(TAG,"发送数据失败");

                    // After a failed chunk the remaining bytes are never sent.
                    HandlerUtil.sendMessage(Constants.SEND_DATA_FAILED,action,null,mHandler);
                }
            }
        });
    }

    /**
     *  读取一次数据
     */
    public static void readData(BluetoothClient mClient, final String mAddress, UUID uuid_service, UUID uuid_read, final int action, final Handler mHandler) {
        if (mClient.getConnectStatus(mAddress) == 0) {
            return;
        }
        mClient.read(mAddress, uuid_service, uuid_read, new BleReadResponse() {
            @Override
            public void onResponse(int code, byte[] data) {
                if (code == 0) {
                    //数据的一些说明
                    readDataSuccess(data);
                    //52：读取成功
                    HandlerUtil.sendMessage(Constants.READ_DATA_SUCCESS,action,mAddress,data,mHandler);

                }else if (code == -1) {
                    Log.i(TAG,"读取数据失败！");

                    //53：读取失败
                    HandlerUtil.sendMessage(Constants.READ_DATA_FAILED,action,mAddress,null,mHandler);
                }
            }
        });
    }


    /**
     * 在需要定时多次读取时使用
     * 重复读取并合并数据，直到读到空数据为止
     */
    public static void readTimerData(final BluetoothClient mClient, final String mAddress, final UUID uuid_service, final UUID uuid_read, final int action, final Handler mHandler){
        if (mClient.getConnectStatus(mAddress) == 0) { return;}
        // Resets the shared state so bytes from an earlier run are not merged into this one.
        times = 0;
        allReadData = null;
        readRepeat(mClient, mAddress,uuid_service,uuid_read,action,mHandler);

    }

    /**
     * 重复读，拿到数据
     */
    public static void readRepeat(final BluetoothClient mClient, final String mAddress, final UUID uuid_service, final UUID uuid_read, final int action, final Handler mHandler){
        try {
            // Blocks the current thread; on later rounds this is the thread running the previous
            // read's callback.
            Thread.sleep(delayTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mClient.read(mAddress, uuid_service, uuid_read, new BleReadResponse() {
            @Override
            public void onResponse(int code, byte[] data) {
                if (code == 0) {
                    readDataSuccess(data);
                    times++;
                    // A non-empty read is appended and another read follows at once.
                    if (data != null && data.length != 0){
                        //合并追加的数组
                        allReadData = ArrayUtil.byteMerger(allReadData, data);

                        readRepeat(mClient, mAddress,uuid_service,uuid_read,action,mHandler);
                    }else {
                        // Example: reads of 5 bytes then empty give times 2, so the 5 bytes are
                        // posted; an empty first read has times 1 and retries; two empty reads in
                        // a row post allReadData while it is still null.
                        if (times > 1){
                            //成功读到数据,以后不再读了
                            HandlerUtil.sendMessage(Constants.READ_DATA_SUCCESS,action,mAddress,allReadData,mHandler);
                        }else {
                            readRepeat(mClient, mAddress,uuid_service,uuid_read,action,mHandler);
                        }
                    }
                }else if (code == -1) {
                    // A failure stops the loop, and any bytes merged so far stay in allReadData
                    // until the next readTimerData.
                    Log.i(TAG,"读取数据失败！");

                    //53：读取失败
                    HandlerUtil.sendMessage(Constants.READ_DATA_FAILED,action,mAddress,null,mHandler);

                }
            }
        });
    }


    /**
     * 发送数据成功之后的数据说明
     */
    private static void sendDataSuccess(byte[] data) {
        String dataStr = "";
        for (int i=0;i<data.length;i++){
            // Masking with 0xFF logs each byte as an unsigned value from 0 to 255; a byte of 0xF0
            // logs as 240, not -16.
            int number = data[i] & 0xFF;
            dataStr = dataStr + number + " ";
        }
        Log.i(TAG,"发送的数据长度：" + data.length + " ,发送的数据为：" + dataStr);
    }


    /**
     * 读到数据成功之后的数据说明
     */
    private static void readDataSuccess(byte[] data) {
        // Uses the same unsigned formatting as sendDataSuccess, applied to received bytes.
        String dataStr = "";
        for (int i=0;i<data.length;i++){
            int number = data[i] & 0xFF;
            dataStr = dataStr + number + " ";
        }
        Log.i(TAG,"读取的数据长度：" + data.length + " ,读取的数据为：" + dataStr);
    }
}
