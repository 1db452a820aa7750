// Stand-in for the smart plug (a device; not rebuilt): it advertises, takes the app's AT commands and timer JSON over BLE and the cloud's requests, and answers each from its own state.
package standin;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.inuker.bluetooth.library.BluetoothClient;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * One plug: outlets ('0'/'1' each), Wi-Fi, time zone, cloud credentials, bound remote, settings
 * and timers. Over BLE, ff01 takes AT commands in chunks up to "\n" and reads back the reply to
 * the last one ([type, 0, 0, length] + payload); ee01 takes "SCN" and then streams the Wi-Fi
 * list; ff02 takes one JSON request and streams its answer. Reads of a drained stream are empty.
 * The static members are the settings of a run.
 */
public class Plug implements BluetoothClient.Peripheral {
    /** The Wi-Fi networks the plugs see: SSID -> password. */
    public static final Map<String, String> NETWORKS = new LinkedHashMap<>();
    /** A newer firmware the plugs can install, or null. */
    public static volatile String newFirmware;
    private static final Map<String, Plug> PLUGS = new ConcurrentHashMap<>();
    private static final Set<String> FOBS = ConcurrentHashMap.newKeySet();
    private static final String NO_REMOTE = "00:00:00:00:00:00";
    private static final int CHUNK = 100;

    public final String address;
    public final String type;
    public final String name;
    public String productId = "0000";
    public String outlets;
    /** The network the plug is on, "" for none. */
    public String wifi = "";
    public String timeZone = "+00:00";
    public String host = "";
    public String secret = "";
    public String productKey = "";
    public String remote = NO_REMOTE;
    public String firmware = "1.0";
    /** "Auto Restart" and "Disconnect Setting", named as the requests name them. */
    public final Map<String, String> settings = new HashMap<>();
    private final Map<String, JSONObject> timers = new LinkedHashMap<>();
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();
    private byte[] reply = new byte[0];
    private final Deque<byte[]> wifiList = new ArrayDeque<>();
    private final Deque<byte[]> answerStream = new ArrayDeque<>();

    private Plug(String address, String type, String name) {
        this.address = address;
        this.type = type;
        this.name = name;
        // Type "x2xx" has three outlets, "x5xx" five (a strip with USB), others one.
        outlets = type.charAt(1) == '2' ? "000" : type.charAt(1) == '5' ? "00000" : "0";
        settings.put("Auto Restart", "Off");
        settings.put("Disconnect Setting", "0");
    }

    /** Makes the plug at address (or finds it) and puts it in the phone's reach. */
    public static Plug inReach(String address, String type, String name) {
        Plug plug = PLUGS.computeIfAbsent(address, a -> new Plug(a, type, name));
        BluetoothClient.plugIn(address, plug);
        return plug;
    }

    /** Takes the plug out of the phone's reach; it stays on its Wi-Fi. */
    public void outOfReach() {
        BluetoothClient.plugIn(address, null);
    }

    public static Plug get(String address) {
        return PLUGS.get(address);
    }

    /** Puts a key-fob remote in reach: it only advertises, named "QTKey". */
    public static void keyFobInReach(final String address) {
        FOBS.add(address);
        BluetoothClient.plugIn(address, new BluetoothClient.Peripheral() {
            public String getName() {
                return "QTKey";
            }

            public byte[] getScanRecord() {
                return advert(address, "QTKey", "00000000");
            }

            public boolean write(UUID service, UUID character, byte[] value) {
                return false;
            }

            public byte[] read(UUID service, UUID character) {
                return null;
            }
        });
    }

    /** Forgets every plug, key-fob, network and firmware, and starts a fresh cloud. */
    public static void reset() {
        for (String address : PLUGS.keySet()) {
            BluetoothClient.plugIn(address, null);
        }
        for (String address : FOBS) {
            BluetoothClient.plugIn(address, null);
        }
        PLUGS.clear();
        FOBS.clear();
        NETWORKS.clear();
        newFirmware = null;
        MqttCloud.start();
    }

    /**
     * Loads a run's settings from system properties: standin.plugs "address/type/name[/ssid];..."
     * (in reach; with an ssid, already on that Wi-Fi and the cloud), standin.networks
     * "ssid/password;...", standin.far "address;..." (plugs of standin.plugs out of Bluetooth
     * reach), standin.fobs "address;...", standin.phoneWifi "ssid" and standin.firmware "version"
     * (a newer firmware to offer).
     */
    public static void load(Context context) {
        reset();
        for (String s : setting("standin.networks")) {
            String[] f = s.split("/", 2);
            NETWORKS.put(f[0], f.length > 1 ? f[1] : "");
        }
        for (String s : setting("standin.plugs")) {
            String[] f = s.split("/");
            Plug plug = inReach(f[0], f[1], f[2]);
            if (f.length > 3) { // set up before the run: on that Wi-Fi, with cloud credentials
                plug.wifi = f[3];
                plug.host = plug.secret = plug.productKey = "set up before the run";
            }
        }
        for (String s : setting("standin.far")) {
            get(s).outOfReach();
        }
        for (String s : setting("standin.fobs")) {
            keyFobInReach(s);
        }
        newFirmware = System.getProperty("standin.firmware");
        String phone = System.getProperty("standin.phoneWifi");
        if (phone != null) {
            phoneWifi(context, phone);
        }
    }

    /** The phone's own Wi-Fi network, through Robolectric's WifiManager. */
    public static void phoneWifi(Context context, String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(info).setSSID(ssid);
        Shadows.shadowOf((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(info);
    }

    private static String[] setting(String key) {
        String value = System.getProperty(key, "");
        return value.isEmpty() ? new String[0] : value.split(";");
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public byte[] getScanRecord() {
        return advert(address, name, productId + type);
    }

    /**
     * Flags; manufacturer data: company 0x02E5, the address, two spare bytes, then the four
     * bytes of ids (product id, type) at 15-18; the name in the scan response from byte 31.
     */
    private static byte[] advert(String address, String name, String ids) {
        byte[] r = new byte[62];
        byte[] head = {2, 1, 6, 15, (byte) 0xFF, (byte) 0xE5, 0x02};
        System.arraycopy(head, 0, r, 0, head.length);
        String[] mac = address.split(":");
        for (int i = 0; i < 6; i++) {
            r[7 + i] = (byte) Integer.parseInt(mac[i], 16);
        }
        for (int i = 0; i < 4; i++) {
            r[15 + i] = (byte) Integer.parseInt(ids.substring(2 * i, 2 * i + 2), 16);
        }
        byte[] n = name.getBytes(UTF_8);
        int length = Math.min(n.length, 29);
        r[31] = (byte) (length + 1);
        r[32] = 9;
        System.arraycopy(n, 0, r, 33, length);
        return r;
    }

    @Override
    public synchronized boolean write(UUID service, UUID character, byte[] value) {
        switch (id(character)) {
            case "ff01":
                for (byte b : value) {
                    if (b == '\n') {
                        at(new String(line.toByteArray(), UTF_8));
                        line.reset();
                    } else {
                        line.write(b);
                    }
                }
                return true;
            case "ee01":
                if (!"SCN".equals(new String(value, UTF_8))) {
                    return false;
                }
                scan();
                return true;
            case "ff02":
                answerStream.clear();
                for (String answer : answer(new String(value, UTF_8))) {
                    stream(answerStream, answer.getBytes(UTF_8));
                }
                return true;
        }
        return false;
    }

    @Override
    public synchronized byte[] read(UUID service, UUID character) {
        switch (id(character)) {
            case "ff01":
                return reply;
            case "ee01":
                return next(wifiList);
            case "ff02":
                return next(answerStream);
        }
        return null;
    }

    private static String id(UUID character) {
        return character.toString().substring(4, 8);
    }

    private static byte[] next(Deque<byte[]> stream) {
        byte[] b = stream.poll();
        return b == null ? new byte[0] : b;
    }

    private static void stream(Deque<byte[]> stream, byte[] data) {
        for (int i = 0; i < data.length; i += CHUNK) {
            stream.add(Arrays.copyOfRange(data, i, Math.min(i + CHUNK, data.length)));
        }
    }

    /** One AT command, without its "\n". */
    private void at(String command) {
        int eq = command.indexOf('=');
        String key = eq < 0 ? command : command.substring(0, eq);
        String value = eq < 0 ? "" : command.substring(eq + 1);
        boolean set = !"?".equals(value);
        switch (key) {
            case "AT#iotserver":
                host = value;
                break;
            case "AT#alisecret":
                secret = value;
                break;
            case "AT#productkey":
                productKey = value;
                break;
            case "AT#WCAP":
                join(value);
                // fall through: the reply is the new Wi-Fi status
            case "AT#Conn":
                reply = wifi.isEmpty() ? frame(2, new byte[]{0}) : frame(2, wifi.getBytes(UTF_8));
                break;
            case "AT#Switch":
                if (set) {
                    switchTo(value);
                }
                byte[] status = new byte[outlets.length()];
                for (int i = 0; i < status.length; i++) {
                    status[i] = (byte) (outlets.charAt(i) - '0');
                }
                reply = frame(3, status);
                break;
            case "AT#timezone":
                if (set) {
                    timeZone = value;
                }
                reply = frame(6, timeZone.getBytes(UTF_8));
                break;
            case "AT#scanbtaddress":
                // Binds only a key-fob it can hear; all zeros unbinds.
                if (set && (NO_REMOTE.equals(value) || FOBS.contains(value))) {
                    remote = value;
                }
                reply = frame(0x0e, remote.getBytes(UTF_8));
                break;
        }
    }

    private static byte[] frame(int type, byte[] payload) {
        byte[] b = new byte[4 + payload.length];
        b[0] = (byte) type;
        b[3] = (byte) payload.length;
        System.arraycopy(payload, 0, b, 4, payload.length);
        return b;
    }

    /** "ssid,password,7": joins the network it sees with that password, else none. */
    private void join(String value) {
        String credentials = value.substring(0, Math.max(0, value.lastIndexOf(',')));
        wifi = "";
        for (Map.Entry<String, String> n : NETWORKS.entrySet()) {
            if (credentials.equals(n.getKey() + "," + n.getValue())) {
                wifi = n.getKey();
            }
        }
    }

    /** "On"/"Off" for all outlets, or one char per outlet: '1' on, '0' off, anything else unchanged. */
    private void switchTo(String value) {
        if ("On".equals(value) || "Off".equals(value)) {
            value = outlets.replaceAll(".", "On".equals(value) ? "1" : "0");
        }
        if (value.length() != outlets.length()) {
            return;
        }
        char[] s = outlets.toCharArray();
        for (int i = 0; i < s.length; i++) {
            char c = value.charAt(i);
            if (c == '0' || c == '1') {
                s[i] = c;
            }
        }
        outlets = new String(s);
    }

    /**
     * The Wi-Fi list: two empty reads while scanning, then a 2-byte header (1, count), one
     * 41-byte record per network (6 BSSID, 32 SSID in GBK, rssi, channel, auth) and an end byte.
     */
    private void scan() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(1);
        out.write(NETWORKS.size());
        int i = 0;
        for (Map.Entry<String, String> n : NETWORKS.entrySet()) {
            byte[] record = new byte[41];
            record[0] = 2;
            record[5] = (byte) ++i;
            byte[] ssid = n.getKey().getBytes(Charset.forName("GBK"));
            System.arraycopy(ssid, 0, record, 6, Math.min(ssid.length, 32));
            record[38] = (byte) (-40 - 5 * i);
            record[39] = (byte) i;
            record[40] = (byte) (n.getValue().isEmpty() ? 0 : 3);
            out.write(record, 0, 41);
        }
        out.write(0);
        wifiList.clear();
        wifiList.add(new byte[0]);
        wifiList.add(new byte[0]);
        stream(wifiList, out.toByteArray());
    }

    /** On Wi-Fi with the cloud credentials written to it. */
    synchronized boolean online() {
        return !wifi.isEmpty() && !host.isEmpty() && !secret.isEmpty() && !productKey.isEmpty();
    }

    /** Answers one JSON request {"Service","Source","Target","params":[{...}]}: the replies, in order. */
    synchronized List<String> answer(String json) {
        JSONObject request = JSON.parseObject(json);
        JSONObject p = request.getJSONArray("params").getJSONObject(0);
        boolean set = "set power".equals(request.getString("Service"));
        String app = request.getString("Source");
        JSONObject r = new JSONObject(true);
        if (p.get("Scheduled Task") instanceof JSONArray) {
            JSONObject task = p.getJSONArray("Scheduled Task").getJSONObject(0);
            return Collections.singletonList(envelope(app, "status report",
                    Collections.singletonMap("Success", setTimer(task)),
                    Collections.singletonMap("Scheduled Task", Collections.singletonList(task))));
        } else if (p.containsKey("Scheduled Task")) {
            r.put("Scheduled Task", new ArrayList<>(timers.values()));
        } else if (p.containsKey("Device Vendor")) {
            r.put("Device Name", name);
            r.put("Device Serial number", address.replace(":", ""));
            r.put("Device Vendor", "stand-in");
            r.put("Device address", address);
            r.put("Firmware Version", firmware);
            r.put("Hardware Version", type);
            r.put("Product Name", name);
        } else if (p.containsKey("Current Power")) {
            r.put("Power Status", outlets);
            r.put("Current Power", "0");
            r.put("Acc Power", "0");
        } else if (p.containsKey("Power Status")) {
            switchTo(p.getString("Power Status"));
            r.put("Power Status", outlets);
        } else if (p.containsKey("New Firmware")) {
            r.put("New Firmware", newer() ? "Yes" : "No");
        } else if (p.containsKey("Start OTA")) {
            List<String> progress = new ArrayList<>();
            for (int i = 25; i <= 100; i += 25) {
                progress.add(envelope(app, "event report", Collections.singletonMap("OTA Progress", "" + i)));
            }
            if (newer()) {
                firmware = newFirmware;
            }
            return progress;
        } else {
            for (String key : settings.keySet()) {
                if (p.containsKey(key)) {
                    if (set) {
                        settings.put(key, p.getString(key));
                    }
                    r.put(key, settings.get(key));
                }
            }
        }
        return r.isEmpty() ? Collections.<String>emptyList() : Collections.singletonList(envelope(app, "status report", r));
    }

    private boolean newer() {
        return newFirmware != null && !newFirmware.equals(firmware);
    }

    /** Timers by Index: 'A' adds or replaces (kept enabled, '1'), '1'/'0' sets it so, 'D' deletes. */
    private boolean setTimer(JSONObject task) {
        String weekday = task.getString("Weekday");
        String index = task.getString("Index");
        if (weekday == null || weekday.length() != 8 || index == null) {
            return false;
        }
        char flag = weekday.charAt(0);
        if (flag == 'D') {
            timers.remove(index);
            return true;
        }
        if (flag != 'A' && flag != '1' && flag != '0') {
            return false;
        }
        JSONObject kept = new JSONObject(true);
        kept.putAll(task);
        kept.put("Weekday", (flag == 'A' ? '1' : flag) + weekday.substring(1));
        timers.put(index, kept);
        return true;
    }

    /** Presses the plug's own button for an outlet (0 = first): it toggles, and an online plug reports it. */
    public void press(int outlet) {
        String report;
        synchronized (this) {
            char[] s = outlets.toCharArray();
            s[outlet] = s[outlet] == '1' ? '0' : '1';
            outlets = new String(s);
            if (!online()) {
                return;
            }
            report = envelope(null, "event report", Collections.singletonMap("Power Status", outlets));
        }
        MqttCloud.broadcast(report);
    }

    private String envelope(String app, String service, Object... params) {
        JSONObject e = new JSONObject(true);
        e.put("Service", service);
        e.put("Source", address);
        e.put("Target", app);
        e.put("params", Arrays.asList(params));
        return e.toJSONString();
    }
}
