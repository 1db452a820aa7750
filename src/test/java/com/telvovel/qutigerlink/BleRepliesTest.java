/*
 * Exercises the Bluetooth command layer without screens: a BluetoothClient connects to a Plug, and
 * the controllers send commands and post results to a handler. The tests then filter the posted
 * messages by what and arg1. From the asserts, what 52 carries a reply, 51 a failed write and 53 a
 * failed read; 50 is posted once per chunk written. arg1 names the command: 80 server host, 70
 * status, 71 Wi-Fi list, 72 Wi-Fi status, 74 and 75 timers. Results arrive on the main looper, so
 * settle() must run after each call before anything is asserted.
 */
package com.telvovel.qutigerlink;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.telvovel.qutigerlink.bean.DeviceTaskInfo;
import com.telvovel.qutigerlink.bean.DeviceTaskInfoResult;
import com.telvovel.qutigerlink.bean.DeviceTaskSet;
import com.telvovel.qutigerlink.bean.DeviceTaskSetResult;
import com.telvovel.qutigerlink.bluetoothkit.BleActionController;
import com.telvovel.qutigerlink.bluetoothkit.WifiListController;
import com.telvovel.qutigerlink.utils.ByteUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import standin.Plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** BleActionController, WriteReadController and WifiListController against the plug stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BleRepliesTest {
    private static final String MAC = "30:AE:A4:05:30:FE";
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A copy is kept because the looper recycles the original Message once handleMessage
            // returns.
            messages.add(Message.obtain(msg));
        }
    };
    private BluetoothClient client;
    private Plug plug;

    @Before
    public void setUp() {
        Plug.reset();
        Plug.NETWORKS.put("Home", "pass1234");
        // Cafe has an empty password. The scan tests expect Home and Cafe in this order.
        Plug.NETWORKS.put("Cafe", "");
        plug = Plug.inReach(MAC, "0213", "QutigerLink");
        client = new BluetoothClient(RuntimeEnvironment.getApplication());
        // The result is ignored. settle() lets the connection complete before any test sends a
        // command.
        client.connect(MAC, new BleConnectOptions.Builder().build(), (code, data) -> {
        });
        settle();
    }

    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private List<Message> sent(int what, int arg1) {
        List<Message> found = new ArrayList<>();
        for (Message m : messages) {
            if (m.what == what && m.arg1 == arg1) {
                found.add(m);
            }
        }
        return found;
    }

    private String text(int what, int arg1) {
        // Decodes the first matching message's bytes with the platform charset. It throws an index
        // error if nothing was posted.
        return new String((byte[]) sent(what, arg1).get(0).obj);
    }

    @Test
    public void chunkedCommandsReachThePlugAndRepliesParse() {
        BleActionController.setDeviceIotServer(client, MAC, "iot-as-mqtt.us-west-1.aliyuncs.com", handler);
        settle();
        // The 34-character host is written in three chunks, one what-50 message each, and reaches
        // the plug whole.
        assertEquals(3, sent(50, 80).size());
        assertEquals("iot-as-mqtt.us-west-1.aliyuncs.com", plug.host);

        // These three are issued back to back before a single settle, so they are in flight
        // together.
        BleActionController.setDeviceStatus(client, MAC, "1x1", handler);
        BleActionController.getDeviceStatus(client, MAC, handler);
        BleActionController.connectWifi(client, MAC, "Home", "pass1234", handler);
        settle();
        BleActionController.getWifiStatus(client, MAC, handler);
        settle();
        // A status reply starts with kind 3. Byte 3 is the outlet count and the bytes from 4 on
        // are the outlets, hex-joined here into 101.
        byte[] status = (byte[]) sent(52, 70).get(0).obj;
        assertEquals(3, status[0]);
        assertEquals("101", ByteUtils.toHexStringValue(Arrays.copyOfRange(status, 4, status.length)));
        Message wifi = sent(52, 72).get(0);
        assertEquals(MAC, wifi.getData().getString("mac"));
        // wifiStatusSsid returns four leading characters before the network name, which
        // substring(4) strips.
        assertEquals("Home", BleActionController.wifiStatusSsid((byte[]) wifi.obj).substring(4));
    }

    @Test
    public void aLostLinkFailsTheWriteAndSkipsTheRead() {
        // With the link gone, the status write fails, giving one what-51 message, and the read
        // never runs, so neither a reply nor a read failure is posted.
        plug.outOfReach();
        BleActionController.getDeviceStatus(client, MAC, handler);
        settle();
        assertEquals(1, sent(51, 62).size());
        assertTrue(sent(52, 70).isEmpty() && sent(53, 70).isEmpty());
    }

    @Test
    public void wifiListIsParsedFromTheScanStream() {
        WifiListController.getWifiList(client, MAC, handler);
        settle();
        // The list keeps the networks in the plug's order.
        assertEquals(Arrays.asList("Home", "Cafe"), sent(52, 71).get(0).obj);
    }

    @Test
    public void aScanAfterAFailedOneListsEveryNetwork() {
        // The plug's scan answers, one a poll: null is a failed read, none left an empty one.
        final LinkedList<byte[]> reads = new LinkedList<>(Arrays.asList(new byte[]{1, 2}, null));
        // Replaces the plug at this address with a scripted one. Every write succeeds, reads come
        // from the queue, and an empty queue answers with an empty array.
        BluetoothClient.plugIn(MAC, new BluetoothClient.Peripheral() {
            public String getName() {
                return "QutigerLink";
            }

            public byte[] getScanRecord() {
                return new byte[0];
            }

            public boolean write(UUID service, UUID character, byte[] value) {
                return true;
            }

            public byte[] read(UUID service, UUID character) {
                return reads.isEmpty() ? new byte[0] : reads.removeFirst();
            }
        });
        WifiListController.getWifiList(client, MAC, handler);
        settle();
        // The short read followed by a null fails the scan once, as one what-53 message, and posts
        // no list.
        assertEquals(1, sent(53, 71).size());

        // This scan takes three polls; its two records fill the payload after the header exactly.
        byte[] scan = new byte[2 + 2 * 41];
        scan[1] = 2;
        System.arraycopy("Home".getBytes(), 0, scan, 2 + 6, 4);
        System.arraycopy("Cafe".getBytes(), 0, scan, 2 + 41 + 6, 4);
        // The first scan used up both earlier reads, so these four are the second scan's only
        // answers.
        reads.addAll(Arrays.asList(new byte[0], new byte[0], new byte[0], scan));
        WifiListController.getWifiList(client, MAC, handler);
        settle();
        // The second list must hold both records and nothing left over from the failed scan.
        assertEquals(Arrays.asList("Home", "Cafe"), sent(52, 71).get(0).obj);
    }

    @Test
    public void aTimerReadCutShortFailsTheRead() {
        BleActionController.getTimer(client, MAC, JSON.toJSONString(new DeviceTaskInfo(MAC, "phone1")), handler);
        // The link drops after the timer read was sent but before settle lets it run, so the read
        // is cut short.
        plug.outOfReach();
        settle();
        assertEquals(1, sent(53, 75).size());
        assertTrue(sent(52, 75).isEmpty());
    }

    @Test
    public void timerRepliesStreamBack() {
        // One task, weekday A0000011 at hour 7, wrapped in a ScheduledTask list as setParams
        // expects.
        DeviceTaskSet.TaskSetkBean task = new DeviceTaskSet.TaskSetkBean();
        task.setWeekday("A0000011");
        task.setHour("7");
        task.setIndex("t1");
        DeviceTaskSet set = new DeviceTaskSet(MAC, "phone1");
        set.setParams(Collections.singletonList(new DeviceTaskSet.ScheduledTask(Collections.singletonList(task))));
        BleActionController.setTimer(client, MAC, JSON.toJSONString(set), handler, 1);
        settle();
        BleActionController.getTimer(client, MAC, JSON.toJSONString(new DeviceTaskInfo(MAC, "phone1")), handler);
        settle();

        // Reply 74 holds a success flag in params[0] and echoes the stored tasks in params[1].
        DeviceTaskSetResult done = new Gson().fromJson(text(52, 74), DeviceTaskSetResult.class);
        assertTrue(done.getParams().get(0).isSuccess());
        assertEquals("A0000011", done.getParams().get(1).getScheduledTask().get(0).getWeekday());
        DeviceTaskInfoResult.TaskBean kept = new Gson().fromJson(text(52, 75), DeviceTaskInfoResult.class)
                .getParams().get(0).getScheduledTask().get(0);
        // The plug keeps the weekday with a 1 where the A was sent.
        assertEquals("10000011", kept.getWeekday());
        assertEquals("7", kept.getHour());
    }
}
