/*
 * Cuts an outgoing byte array into 20-byte packets chosen by a 1-based packet number; packets 1 to
 * 4 together cover bytes 0 to 63.
 */
package com.telvovel.qutigerlink.bluetoothkit;

import java.util.Arrays;

public class SubpackageManager {
    //发送数据分包，每包20字节
    public static byte[] sendSubData(byte[] sendData, int subNumber) {
        byte[] finalSendData = new byte[20];
        // A subNumber outside 1 to 4 matches no case and returns the initial 20 zero bytes.
        switch (subNumber) {
            //如果是第一包
            case 1:
                // Arrays.copyOfRange pads with zeros past the source end, e.g. a 30-byte input
                // gives packet 2 as bytes 20 to 29 followed by ten zeros.
                finalSendData = Arrays.copyOfRange(sendData, 0, 20);
                break;
            //如果是第二包
            case 2:
                finalSendData = Arrays.copyOfRange(sendData, 20, 40);
                break;
            //如果是第三包
            case 3:
                finalSendData = Arrays.copyOfRange(sendData, 40, 60);
                break;
            //如果是第四包：取第60到63字节，其余补0
            case 4:
                // Unlike the other cases, this indexes sendData directly, so the input must hold
                // at least 64 bytes.
                for (int i = 0; i < finalSendData.length; i++) {
                    if (i < 4) {
                        finalSendData[i] = sendData[i + 60];
                    } else {
                        finalSendData[i] = 0;
                    }
                }
                break;

        }
        //返回分包数据
        return finalSendData;
    }
}
