// Replacement for BluetoothKit's BluetoothClient (the library is not served): the members the app calls, over an in-process radio.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleMtuResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.inuker.bluetooth.library.Constants.REQUEST_FAILED;
import static com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS;

/**
 * Every instance is a view of the one radio: devices in reach, connections and listeners are
 * shared per address. A request is carried out when it is made, under the device's lock, so the
 * requests to one device run in the order they are made; every callback is posted to the main
 * thread in that order.
 */
public class BluetoothClient {

    /** The radio seam (not a BluetoothKit member): a device in reach, put there with plugIn. */
    public interface Peripheral {
        String getName();

        /** Advertising data plus scan response, as Android delivers it. */
        byte[] getScanRecord();

        /** Writes a characteristic; false when the device refuses it. */
        boolean write(UUID service, UUID character, byte[] value);

        /** Reads a characteristic; null when the device refuses it. */
        byte[] read(UUID service, UUID character);
    }

    private static final Map<String, Peripheral> AIR = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> CONNECTED = new ConcurrentHashMap<>();
    private static final Map<String, List<BleConnectStatusListener>> LISTENERS = new ConcurrentHashMap<>();
    private static SearchResponse searching;
    private static Handler searchHandler;
    private static Runnable searchEnd;

    public BluetoothClient(Context context) {
    }

    /** Puts a device in reach at address, or takes it out of reach (null): a link to it drops. */
    public static void plugIn(String address, Peripheral device) {
        if (device != null) {
            AIR.put(address, device);
        } else {
            AIR.remove(address);
            drop(address);
        }
    }

    /** BluetoothProfile.STATE_CONNECTED (2) or STATE_DISCONNECTED (0). */
    public int getConnectStatus(String mac) {
        return CONNECTED.containsKey(mac) ? 2 : 0;
    }

    public void connect(final String mac, BleConnectOptions options, final BleConnectResponse response) {
        final boolean ok = AIR.containsKey(mac);
        post(() -> response.onResponse(ok ? REQUEST_SUCCESS : REQUEST_FAILED, ok ? new BleGattProfile() : null));
        if (ok && CONNECTED.put(mac, true) == null) {
            tell(mac, Constants.STATUS_CONNECTED);
        }
    }

    public void disconnect(String mac) {
        drop(mac);
    }

    public void requestMtu(String mac, final int mtu, final BleMtuResponse response) {
        final boolean ok = linked(mac) != null;
        post(() -> response.onResponse(ok ? REQUEST_SUCCESS : REQUEST_FAILED, ok ? mtu : null));
    }

    /** Finds the devices in reach now; a search still running is cancelled first. */
    public void search(SearchRequest request, final SearchResponse response) {
        stopSearch();
        final List<SearchResult> found = new ArrayList<>();
        for (Map.Entry<String, Peripheral> e : AIR.entrySet()) {
            found.add(new SearchResult(e.getValue().getName(), e.getKey(), e.getValue().getScanRecord()));
        }
        post(() -> {
            response.onSearchStarted();
            for (SearchResult result : found) {
                response.onDeviceFounded(result);
            }
        });
        synchronized (AIR) {
            searching = response;
            searchHandler = new Handler(Looper.getMainLooper());
            searchEnd = () -> {
                synchronized (AIR) {
                    searching = null;
                }
                response.onSearchStopped();
            };
            searchHandler.postDelayed(searchEnd, request.duration);
        }
    }

    public void stopSearch() {
        final SearchResponse response;
        synchronized (AIR) {
            response = searching;
            if (response == null) {
                return;
            }
            searchHandler.removeCallbacks(searchEnd);
            searching = null;
        }
        post(response::onSearchCanceled);
    }

    /**
     * Always true in this stub, whereas BluetoothKit checks whether the phone supports BLE.
     */
    public boolean isBleSupported() {
        return true;
    }

    /**
     * Always true in this stub, whereas BluetoothKit reports whether the Bluetooth adapter is
     * switched on.
     */
    public boolean isBluetoothOpened() {
        return true;
    }

    public void read(String mac, UUID service, UUID character, final BleReadResponse response) {
        Peripheral device = linked(mac);
        if (device == null) {
            post(() -> response.onResponse(REQUEST_FAILED, null));
            return;
        }
        synchronized (device) {
            final byte[] value = device.read(service, character);
            post(() -> response.onResponse(value != null ? REQUEST_SUCCESS : REQUEST_FAILED, value));
        }
    }

    public void write(String mac, UUID service, UUID character, byte[] value, final BleWriteResponse response) {
        Peripheral device = linked(mac);
        if (device == null) {
            post(() -> response.onResponse(REQUEST_FAILED));
            return;
        }
        synchronized (device) {
            final boolean ok = device.write(service, character, value);
            post(() -> response.onResponse(ok ? REQUEST_SUCCESS : REQUEST_FAILED));
        }
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        LISTENERS.computeIfAbsent(mac, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = LISTENERS.get(mac);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** No pairing happens over the in-process radio. */
    public int getBondState(String mac) {
        return BluetoothDevice.BOND_NONE;
    }

    private static Peripheral linked(String mac) {
        return CONNECTED.containsKey(mac) ? AIR.get(mac) : null;
    }

    private static void drop(String mac) {
        if (CONNECTED.remove(mac) != null) {
            tell(mac, Constants.STATUS_DISCONNECTED);
        }
    }

    private static void tell(final String mac, final int status) {
        List<BleConnectStatusListener> list = LISTENERS.get(mac);
        if (list != null) {
            for (final BleConnectStatusListener listener : list) {
                post(() -> listener.onConnectStatusChanged(mac, status));
            }
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
