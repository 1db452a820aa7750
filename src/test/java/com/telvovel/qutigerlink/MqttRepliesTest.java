/*
 * Checks MQTTCommunication against MqttCloud and Plug: requests sent through the app's MQTT
 * wrapper come back as pushes, and registered notice listeners receive them sorted into numbered
 * reply types. connect stores a cloud login under both region keys, builds MQTTCommunication and
 * idles the main looper, so the connection is settled before the first request. setUp resets
 * Plug's static state before each test. The lists types, results and failures collect what the
 * listener and the shared response see, and are fresh for each test instance.
 */
package com.telvovel.qutigerlink;

import android.content.Context;
import android.os.Looper;

import com.aliyun.alink.linksdk.channel.core.persistent.PersistentNet;
import com.aliyun.alink.linksdk.channel.core.persistent.event.PersistentEventDispatcher;
import com.aliyun.alink.linksdk.channel.core.persistent.mqtt.MqttConfigure;
import com.telvovel.qutigerlink.bean.DeviceDisconnectSetting;
import com.telvovel.qutigerlink.bean.DeviceFirmware;
import com.telvovel.qutigerlink.bean.DeviceInfoBean;
import com.telvovel.qutigerlink.bean.DeviceNotice;
import com.telvovel.qutigerlink.bean.DevicePowerBean;
import com.telvovel.qutigerlink.bean.DeviceStatusBean;
import com.telvovel.qutigerlink.bean.DeviceStatusResult;
import com.telvovel.qutigerlink.bean.DeviceTaskInfo;
import com.telvovel.qutigerlink.bean.DeviceTaskInfoResult;
import com.telvovel.qutigerlink.bean.DeviceTaskSet;
import com.telvovel.qutigerlink.bean.DeviceUpdate;
import com.telvovel.qutigerlink.bean.MQTTCommunication;
import com.telvovel.qutigerlink.bean.MqttDeviceResponse;
import com.telvovel.qutigerlink.db.MySharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.MqttCloud;
import standin.Plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MQTTCommunication over the SDK replacement and the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MqttRepliesTest {
    private static final String PLUG = "30:AE:A4:05:30:FE";
    private final List<Integer> types = new ArrayList<>();
    private final List<Object> results = new ArrayList<>();
    private final List<Integer> failures = new ArrayList<>();
    /**
     * Shared by every request. Successes are ignored and failure codes are kept, so a test can
     * assert that none failed or that a request failed with code 1.
     */
    private final MqttDeviceResponse response = new MqttDeviceResponse() {
        @Override
        public void onSuccess(int code, String content) {
        }

        @Override
        public void onFailed(int code, String msg) {
            failures.add(code);
        }
    };

    @Before
    public void setUp() {
        // Plug keeps its plugs and Plug.newFirmware in statics, so they must be reset or they
        // carry over from an earlier test.
        Plug.reset();
    }

    private MQTTCommunication connect() {
        Context app = RuntimeEnvironment.getApplication();
        MySharedPreferences prefs = MySharedPreferences.getInstance(app);
        // The time zone picks one of the two logins.
        for (String region : new String[]{"", "US"}) {
            // Both the plain key and the "US" key get the same name and secret, so whichever
            // region is picked finds a login.
            prefs.setStringValue("loginDeviceName" + region, "phone1");
            prefs.setStringValue("loginDeviceSecret" + region, "phone1secret");
        }
        MQTTCommunication mqtt = new MQTTCommunication(app);
        // Runs the work posted to the main looper during construction, so getMqttStatus already
        // reflects the connect when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return mqtt;
    }

    /** A plug in reach that is on Wi-Fi with its cloud credentials, so it answers over MQTT. */
    private static Plug onlinePlug() {
        // A three-outlet 0213 strip.
        Plug plug = Plug.inReach(PLUG, "0213", "QutigerLink");
        plug.wifi = "Home";
        plug.host = "iot";
        plug.secret = "plugsecret";
        plug.productKey = "pk";
        return plug;
    }

    @Test
    public void pushesAreSortedIntoReplyTypes() {
        Plug plug = onlinePlug();
        // Set before connecting, so the plug has a newer firmware to report to the firmware and
        // update queries.
        Plug.newFirmware = "2.0";
        MQTTCommunication mqtt = connect();
        assertTrue(mqtt.getMqttStatus());
        // The listener is registered under the key "test", and deleteDeviceNotice removes it by
        // that key.
        mqtt.getDeviceNotice((type, data) -> {
            types.add(type);
            results.add(data);
        }, "test");
        String me = MqttConfigure.deviceName;

        DevicePowerBean power = new DevicePowerBean(PLUG, me);
        DevicePowerBean.ParamsBean on = new DevicePowerBean.ParamsBean();
        on.setPowerStatus("1x1");
        power.setParams(Collections.singletonList(on));
        mqtt.setDevicePower(power, response);
        mqtt.getDeviceStatus(new DeviceStatusBean(PLUG, me), response);
        DeviceTaskSet.TaskSetkBean task = new DeviceTaskSet.TaskSetkBean();
        task.setWeekday("A1111100");
        task.setIndex("t1");
        DeviceTaskSet taskSet = new DeviceTaskSet(PLUG, me);
        taskSet.setParams(Collections.singletonList(new DeviceTaskSet.ScheduledTask(Collections.singletonList(task))));
        mqtt.setDeviceTask(taskSet, response);
        mqtt.getDeviceTaskInfo(new DeviceTaskInfo(PLUG, me), response);
        mqtt.getDeviceInfo(new DeviceInfoBean(PLUG, me), response);
        mqtt.queryDeviceFirmware(new DeviceFirmware(PLUG, me), response);
        mqtt.getDeviceUpdateProgress(new DeviceUpdate(PLUG, me), response);
        mqtt.getDeviceDisconnectSetting(new DeviceDisconnectSetting(PLUG, me), response);
        plug.press(1);
        shadowOf(Looper.getMainLooper()).idle();

        // The requests in order give power 30, status 20, task set 41, task info 40, info 10 and
        // firmware 70. The update query brings four progress replies (71), then come the
        // disconnect setting 80 and the notice 60 from pressing outlet 1. That puts the status at
        // results index 1, the task info at 3 and the notice at 11.
        assertEquals(Arrays.asList(30, 20, 41, 40, 10, 70, 71, 71, 71, 71, 80, 60), types);
        DeviceStatusResult status = (DeviceStatusResult) results.get(1);
        assertEquals(PLUG, status.getSource());
        // After the "1x1" power request the status reads "101"; after outlet 1 is pressed, the
        // notice reads "111".
        assertEquals("101", status.getParams().get(0).getPowerStatus());
        // The stored weekday comes back as "11111100", with its first character different from the
        // "A1111100" that was sent.
        assertEquals("11111100", ((DeviceTaskInfoResult) results.get(3)).getParams().get(0).getScheduledTask().get(0).getWeekday());
        assertEquals("111", ((DeviceNotice) results.get(11)).getParams().get(0).getPowerStatus());
        assertTrue(failures.isEmpty());

        // Once the listener is deleted, a further press must leave the count at 12.
        mqtt.deleteDeviceNotice("test");
        plug.press(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, types.size());
    }

    @Test
    public void pushesThatAreNoDeviceReplyAreDropped() {
        MQTTCommunication mqtt = connect();
        mqtt.getDeviceNotice((type, data) -> types.add(type), "dropped");
        PersistentEventDispatcher pushes = PersistentEventDispatcher.getInstance();
        // Three pushes, each missing part of a device reply: a Service with no params, params with
        // no Service, and plain text that is not JSON. None of them may reach the listener.
        pushes.dispatchPush("/get", "{\"Service\":\"status report\",\"Source\":\"" + PLUG + "\"}");
        pushes.dispatchPush("/get", "{\"Source\":\"" + PLUG + "\",\"params\":[{\"Power Status\":\"1\"}]}");
        pushes.dispatchPush("/get", "online");
        mqtt.deleteDeviceNotice("dropped");
        assertTrue(types.isEmpty());
    }

    @Test
    public void aNoticeAddedBeforeADropIsRemovedAfterTheReconnect() {
        Plug plug = onlinePlug();
        // The listener is added on the first instance. Then the cloud is removed and MqttCloud is
        // started again, and the instance from getInstance has to deliver the next press (60).
        // Deleting "kept" on that instance must then stop later presses from arriving.
        connect().getDeviceNotice((type, data) -> types.add(type), "kept");
        PersistentNet.setCloud(null);
        MqttCloud.start();
        MQTTCommunication again = MQTTCommunication.getInstance(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.getMqttStatus());
        plug.press(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(60), types);

        again.deleteDeviceNotice("kept");
        plug.press(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, types.size());
    }

    @Test
    public void withoutCloudRequestsFailAsNotConnected() {
        // With no cloud set, the connection never comes up, and a request fails straight away with
        // code 1, before any looper idle.
        PersistentNet.setCloud(null);
        MQTTCommunication mqtt = connect();
        assertFalse(mqtt.getMqttStatus());
        mqtt.getDeviceStatus(new DeviceStatusBean(PLUG, MqttConfigure.deviceName), response);
        assertEquals(Collections.singletonList(1), failures);
    }
}
