/*
 * Manages a Bluetooth Low Energy link to a sensor by one of two paths. If a last device address is
 * stored, it scans for that address and connects; if not, it shows a dialog of scanned devices for
 * the user to pick from. After the GATT connection comes up, services are discovered and each
 * supported characteristic (device name, heart rate, cycling speed and cadence, battery) gets a
 * notification-enable action, a read action or both in a GattCallbackQueue, which runs them one at
 * a time and is advanced by GATT completion callbacks. Received values are parsed into a ValueMap,
 * serialized to JSON and handed to sendBytes. The gatt and gattCallback fields are the shared
 * connection state: connect sets them and closeGatt clears them.
 */
package com.dradenia.locus.hardware.external;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.android.library.core.gui.DialogFragmentEx;
import com.dradenia.locus.core.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import common.CustomDialog;
import o.AppContext;
import o.AppState;
import o.FragmentUtils;
import internal.BtManagerBase;
import o.ValueMap;
import internal.ErrorHandler;
import internal.ListBuilder;
import o.SpinnerItem;
import internal.ListItemClickListener;
import internal.ManagerContext;
import internal.ManagerListener;
import o.ClassResolver;
import o.ResourceUtils;
import o.StringHelper;
import o.TaskRunner;
import internal.ViewExtensions;
import kotlin.Unit;
import app.Logger4;

/**
 * Bluetooth Low Energy connection handler.
 */
public class BtConnManagerLe extends BtManagerBase {

    private static final String TAG = "BtConnManagerLe";

    /**
     * Standard Bluetooth SIG 16-bit characteristic 0x2A00 (Device Name) expanded into the
     * Bluetooth base UUID; the constants below follow the same pattern for heart rate measurement,
     * CSC measurement, battery level and manufacturer name.
     */
    private static final UUID DEVICE_NAME_UUID =
            UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");

    private static final UUID HEART_RATE_UUID =
            UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");

    private static final UUID CSC_MEASUREMENT_UUID =
            UUID.fromString("00002a5b-0000-1000-8000-00805f9b34fb");

    private static final UUID BATTERY_LEVEL_UUID =
            UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    private static final UUID MANUFACTURER_NAME_UUID =
            UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");

    /**
     * Client Characteristic Configuration descriptor: writing it is what makes the peripheral
     * start sending notifications, while setCharacteristicNotification alone only enables delivery
     * on the phone side.
     */
    private static final UUID CLIENT_CONFIG_UUID =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Set by connect and set back to null by closeGatt; discoverServices returns early when it is
     * null.
     */
    private BluetoothGatt gatt;
    /**
     * A fresh instance is created for every connect, so actions queued for an earlier link are not
     * carried into a new one.
     */
    private GattCallbackQueue gattCallback;
    /**
     * Millisecond time stamp of the last auto-connect attempt or dialog display, passed to
     * readLastDeviceAddress; closeGatt resets it to 0.
     */
    private long lastConnectTime = 0;

    /**
     * Construct new connection manager.
     *
     * @param ctx   context handler
     * @param h     main worker
     * @param l     listener with changes
     */
    public BtConnManagerLe(ManagerContext ctx, Handler h, ManagerListener l) {
        super(ctx, h, l);
    }

    // ***************************************
    // CONNECTION
    // ***************************************

    /**
     * Connect to the last used device or let user select one of the available
     * devices.
     */
    @Override
    public void selectDevice(final Context context) {
        log("selectDevice()", "enabled: " + isEnabled());

        // check if BT is enabled
        if (!isEnabled()) {
            Logger4.w(TAG, "selectBluetoothDevice() - Bluetooth disabled");
            return;
        }

        // check if exists last device and try to connect to it
        String lastAddress = readLastDeviceAddress(lastConnectTime);
        // A non-empty stored address skips the dialog entirely, and connectToLastUsedDevice then
        // scans for up to 10 seconds for that exact address.
        if (StringHelper.isNotEmpty(lastAddress)) {
            // store current time to avoid multiple reconnect retries
            lastConnectTime = System.currentTimeMillis();
            connectToLastUsedDevice(lastAddress);
            return;
        }

        // show dialog where user can select available device
        TaskRunner.post(() -> showChooseDeviceDialog());
    }

    /**
     * Show dialog where user may select one of the available devices.
     */
    private Unit showChooseDeviceDialog() {
        // Stamped here as well, so the next selectDevice call passes a recent time to
        // readLastDeviceAddress even when the user picked a device from the dialog.
        lastConnectTime = System.currentTimeMillis();
        ChooseDevice chooseDevice = new ChooseDevice();
        // The dialog calls back into this manager on item click (connectToDevice) and on cancel
        // (cancelSelection), so it needs this reference.
        chooseDevice.connectManager = this;
        // When there is no current activity, nothing is shown and the method returns without any
        // error.
        if (AppState.getActivity() != null) {
            FragmentUtils.show(chooseDevice, AppState.getActivity(), "DIALOG_TAG_CHOOSE_DEVICE");
        }
        // Returning Unit.INSTANCE lets the method serve as the body of the lambda passed to
        // TaskRunner.post.
        return Unit.INSTANCE;
    }

    /**
     * Shared by the auto-connect scan callback and the dialog item click; the GATT connection
     * itself is created later in a posted task.
     */
    private void connectToDevice(BluetoothDevice device) {
        log("connectToDevice(" + device + ")", "");
        TaskRunner.post(() -> connect(device));
    }

    /**
     * Create GATT connection to the device.
     */
    private Unit connect(BluetoothDevice device) {
        gattCallback = new GattCallbackQueue();
        // autoConnect is false, so a direct connection attempt is made; the outcome arrives in
        // gattCallback.onConnectionStateChange.
        gatt = device.connectGatt(AppContext.get(), false, gattCallback);
        return Unit.INSTANCE;
    }

    private void onConnected() {
        // invoke search for services
        TaskRunner.post(() -> discoverServices());
    }

    /**
     * Invoked on connection success. Look for all supported services.
     */
    private Unit discoverServices() {
        log("discoverServices()", "btGatt:" + gatt);
        if (gatt == null) {
            Logger4.w(TAG, "discoverServices(), gatt do not exists");
            return Unit.INSTANCE;
        }
        // Discovery is asynchronous; its result arrives in onServicesDiscovered, which builds and
        // starts the action queue.
        gatt.discoverServices();
        return Unit.INSTANCE;
    }

    @Override
    public void disconnect() {
        TaskRunner.post(() -> closeGatt());
    }

    /**
     * Close and release current GATT connection.
     */
    private Unit closeGatt() {
        log("disablePrivate()", "btGatt:" + gatt);
        if (gatt != null) {
            // disconnect ends the link and close releases the client, after which no further
            // callbacks are delivered for this gatt object.
            gatt.disconnect();
            gatt.close();
        }
        // Both fields and the time stamp are cleared even when gatt was already null, so a later
        // selectDevice starts from a clean state.
        gatt = null;
        gattCallback = null;
        lastConnectTime = 0;
        return Unit.INSTANCE;
    }

    // ***************************************
    // SERVICES
    // ***************************************

    private void connectToServices(GattCallbackQueue queue) {
        // Reached only from onServicesDiscovered with GATT_SUCCESS, so the list reflects the
        // device's discovered service table.
        List<BluetoothGattService> services = gatt.getServices();
        if (services == null || services.size() == 0) {
            Logger4.w(TAG, "connectToServices(), no available services");
            return;
        }

        // go through services and check if there are available device we support
        for (BluetoothGattService oneService : services) {
            List<BluetoothGattCharacteristic> list = oneService.getCharacteristics();
            log("  ", "service:" + oneService.getUuid() + ", chars:" + list.size());
            // check all characteristics for one service
            for (BluetoothGattCharacteristic oneCh : list) {
                log("    ", "characteristic:" + oneCh.getUuid() + ", required:" + isRequiredCharacteristic(oneCh));
                // if this characteristic is not required, continue
                if (!isRequiredCharacteristic(oneCh)) {
                    continue;
                }
                // if any of characteristics support notifications, ensure them
                int charProp = oneCh.getProperties();
                // A notifiable characteristic gets an enable action plus an initial read, and the
                // continue skips the plain-read branch so the read is not queued twice.
                if ((charProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    // enable notifications
                    requestNotification(queue, oneCh, true);
                    continue;
                }

                // read required
                if ((charProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                    // read data from characteristics
                    queueRead(queue, oneCh);
                }
            }
        }
        // execute all possible connections
        log(" ", "services iteration done, now execute connections");
        // Starts draining the queue; later steps are driven by GATT callbacks. Example: with heart
        // rate (notify) and battery level (read only), the queue is setNotification(HR), read(HR),
        // read(battery), and each waits for its own completion callback.
        queue.execute(gatt);
    }

    /**
     * Only these four UUIDs are accepted; every other characteristic, including the manufacturer
     * name, is skipped during service iteration.
     */
    private boolean isRequiredCharacteristic(BluetoothGattCharacteristic characteristic) {
        UUID uuid = characteristic.getUuid();
        if (uuid.equals(DEVICE_NAME_UUID)) {
            return true;
        }
        if (uuid.equals(HEART_RATE_UUID)) {
            return true;
        }
        if (uuid.equals(CSC_MEASUREMENT_UUID)) {
            return true;
        }
        if (uuid.equals(BATTERY_LEVEL_UUID)) {
            return true;
        }

        // not supported ...
        return false;
    }

    // ***************************************
    // GATT CHARACTERISTICS
    // ***************************************

    private void requestNotification(GattCallbackQueue queue, BluetoothGattCharacteristic characteristic, boolean enable) {
        // The enable action is queued ahead of the read, so the descriptor write finishes before
        // the first value is requested.
        queue.addAction(btGatt -> setNotification(characteristic, enable, btGatt));
        queueRead(queue, characteristic);
    }

    /**
     * Returns true when the action is complete at once and false when the queue must wait for
     * onDescriptorWrite.
     */
    private boolean setNotification(BluetoothGattCharacteristic characteristic, boolean enable, BluetoothGatt btGatt) {
        // ensure characteristic notification
        log("execute(), set characteristics notification set for " + characteristic.getUuid() + ", " + enable, "");
        gatt.setCharacteristicNotification(characteristic, enable);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
        log("execute()", "descriptor:" + descriptor);
        if (descriptor != null) {
            // Picks the standard enable or disable bytes for the CCC descriptor; the write
            // completes asynchronously in onDescriptorWrite.
            descriptor.setValue((enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE));
            gatt.writeDescriptor(descriptor);
        } else {
            // With no CCC descriptor there is no write to wait for, so true lets execute() move
            // straight to the next action.
            return true;
        }
        return false;
    }

    private void queueRead(GattCallbackQueue queue, BluetoothGattCharacteristic characteristic) {
        queue.addAction(btGatt -> readCharacteristic(characteristic, btGatt));
    }

    private boolean readCharacteristic(BluetoothGattCharacteristic characteristic, BluetoothGatt btGatt) {
        log("execute()", "read request send");
        gatt.readCharacteristic(characteristic);
        // Always false: the action stays current until onCharacteristicRead clears it and calls
        // execute again.
        return false;
    }

    // ***************************************
    // DATA HANDLING
    // ***************************************

    private void handleData(BluetoothGattCharacteristic characteristic) {
        try {
            // The value dump is built only when a boolean static field, read by reflection from
            // the class ClassResolver returns, is true; any failure of that lookup is rethrown
            // unchecked.
            if (((Class<?>) ClassResolver.resolve(4, '\0', 4)).getField("\u0142").getBoolean(null)) {
                log("handleData(" + characteristic + ")", "handle ch:" + characteristic.getUuid() + ", value:" + Arrays.toString(characteristic.getValue()));
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }

        // prepare message for read data
        ValueMap sendMsgRead = new ValueMap();

        // decide what to do with data
        UUID uuidCh = characteristic.getUuid();
        // The device name goes to setDeviceName and returns early, so it is never part of the JSON
        // message.
        if (DEVICE_NAME_UUID.equals(uuidCh)) {
            setDeviceName(characteristic.getStringValue(0));
            return;
        }
        if (HEART_RATE_UUID.equals(uuidCh)) {
            // Bit 0 of the first byte selects the width of the heart rate value. Example: bytes 00
            // 48 read UINT8 72 at offset 1, and bytes 01 48 00 read little-endian UINT16 72.
            int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            int format = -1;
            if ((flag & 0x01) != 0) {
                format = BluetoothGattCharacteristic.FORMAT_UINT16;
            } else {
                format = BluetoothGattCharacteristic.FORMAT_UINT8;
            }
            final int heartRate = characteristic.getIntValue(format, 1);
            sendMsgRead.put("hrm", heartRate);
        } else if (CSC_MEASUREMENT_UUID.equals(uuidCh)) {
            long cumWheelRevo = 0;
            long lastWheelEventTime = 0;
            int cumCrankRevo = 0;
            long lastCrankEventTime = 0;

            // Bit 0 marks wheel data and bit 1 marks crank data; fields follow the flag byte in
            // that order, with no gaps.
            int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            int offset = 1;

            final boolean isWheelRevPresent = (flag & 0x01) != 0;
            final boolean isCrankRevPresent = (flag & 0x02) != 0;

            if (isWheelRevPresent) {
                // Wheel data takes 6 bytes (UINT32 revolutions, then UINT16 event time), so crank
                // data starts at offset 7 when both flags are set and at offset 1 when only bit 1
                // is set. Example: flag 0x03 puts crank revolutions at offset 7 and crank time at
                // 9.
                cumWheelRevo = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, offset);
                offset += 4;
                lastWheelEventTime = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
                offset += 2;

                sendMsgRead.put("cumWheelRevo", cumWheelRevo);
                sendMsgRead.put("lastWheelEventTime", lastWheelEventTime);
            }
            if (isCrankRevPresent) {
                cumCrankRevo = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
                offset += 2;
                lastCrankEventTime = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);

                sendMsgRead.put("cumCrankRevo", cumCrankRevo);
                sendMsgRead.put("lastCrankEventTime", lastCrankEventTime);
            }
        } else if (BATTERY_LEVEL_UUID.equals(uuidCh)) {
            // The first byte is the battery level as an unsigned 8-bit value.
            int batValue = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            sendMsgRead.put("batValue", batValue);
        } else {
            // toHexString returns null for an empty value, so the log then shows 'null'.
            Logger4.w(TAG, "unhandled ch '" + toHexString(characteristic) + "'");
        }

        // Only a non-empty map is sent: the device name returned earlier, and an unhandled UUID
        // leaves the map empty. Example: heart rate 72 yields a map holding hrm=72, whose JSON
        // text is sent as bytes in the platform default charset.
        if (sendMsgRead.size() > 0) {
            byte[] buf = sendMsgRead.toJson().getBytes();
            log("handleData()", "sendMsgRead:" + sendMsgRead.toJson());
            sendBytes(0, buf.length, buf);
        } else {
            Logger4.w(TAG, "handleData(), no read data");
        }
    }

    /* byte to HexString decoder */

    private String toHexString(BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        if ((data != null) && (data.length > 0)) {
            // The capacity is only a starting hint: each byte adds three characters, and the
            // builder grows as needed.
            final StringBuilder stringBuilder = new StringBuilder(data.length);

            for (byte byteChar : data) {
                // Formatter renders a negative byte as its unsigned value, so -1 appears as "FF ".
                stringBuilder.append(String.format("%02X ", byteChar));
            }

            return stringBuilder.toString();
        } else {
            return null;
        }
    }

    // ***************************************
    // CONNECTION LOGIC OVER BT 4.0
    // ***************************************

    private void connectToLastUsedDevice(final String address) {
        log("connectToLastUsedDevice(" + address + ")", "start auto-connect");

        // create callback to handle finished scan
        BluetoothAdapter.LeScanCallback scanCb = new BluetoothAdapter.LeScanCallback() {
            // One scan can report the same device many times; the flag makes sure connectToDevice
            // is called only once per scan.
            private boolean found = false;

            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                log("onLeScan(" + device + ")", "");

                // if device was already found, return
                if (found) {
                    return;
                }

                // check if found device is device we are looking for
                if (device.getAddress().equals(address)) {
                    // mark as found and connect
                    found = true;
                    log("connectToLastUsedDevice, selected:" + address, "");
                    // The scan keeps running after a match until the delayed stopLeScan fires.
                    connectToDevice(device);
                }
            }
        };

        // scan time is limited, stop scan after a while
        TaskRunner.postDelayed(10000L, () -> stopLeScan(scanCb));
        // A null service filter reports every advertising device; the callback itself compares
        // addresses.
        adapter.startLeScan(null, scanCb);
    }

    /**
     * Static because it touches only the static adapter and the callback it is given, which must
     * be the same instance passed to startLeScan.
     */
    private static Unit stopLeScan(BluetoothAdapter.LeScanCallback callback) {
        log("connectToLastUsedDevice()", "stop scan");
        adapter.stopLeScan(callback);
        return Unit.INSTANCE;
    }

    /**
     * The first argument holds a method label and the second is appended after a comma only when
     * it is non-empty. Example: ("connectToDevice(x)", "") logs just "connectToDevice(x)". Logging
     * is gated by the same reflected flag as handleData.
     */
    private static void log(String gatt, String msg) {
        try {
            if (((Class<?>) ClassResolver.resolve(4, '\0', 4)).getField("\u0142").getBoolean(null)) {
                Logger4.d(TAG, gatt + (StringHelper.isNotEmpty(msg) ? ", " + msg : ""));
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrow any failure unchanged, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at runtime, so the original throwable propagates
        // unwrapped. The declared RuntimeException return type lets callers write "throw
        // sneakyThrow(...)", which satisfies flow analysis although nothing is ever returned.
        throw (T) thrown;
    }

    /**
     * Returning true means the step finished at once and the queue may continue; false means the
     * queue waits for a GATT callback that clears currentAction.
     */
    public interface GattAction {
        boolean execute(BluetoothGatt btGatt);
    }

    /**
     * Serializes GATT operations: Android's BluetoothGatt allows only one outstanding request at a
     * time, so each action runs only after the previous one's completion callback.
     */
    class GattCallbackQueue extends BluetoothGattCallback {

        /**
         * FIFO of pending actions; filled by connectToServices and cleared when the link drops to
         * STATE_DISCONNECTED.
         */
        private final LinkedList<GattAction> actions = new LinkedList<>();
        /**
         * Non-null while an action is waiting for its callback; volatile because the GATT
         * callbacks that reset it can run on a different thread from the one that started the
         * queue.
         */
        private volatile GattAction currentAction;

        private GattCallbackQueue() {
            super();
        }

        void addAction(final GattAction action) {
            log("addAction", "action:" + action);
            actions.add(action);
        }

        /**
         * Returns at once while an action is still pending, so a callback and a new execute call
         * cannot run two requests together.
         */
        public void execute(BluetoothGatt btGatt) {
            if (currentAction != null) {
                log("execute()", "current action '" + currentAction + "' exists");
                return;
            }
            // Pops and runs actions until one returns false or the queue is empty. Example:
            // setNotification without a descriptor returns true, so currentAction is cleared and
            // the following read starts in the same call; the read returns false, so currentAction
            // stays set and the loop ends.
            while (!actions.isEmpty() && (currentAction = actions.pop()).execute(btGatt)) {
                currentAction = null;
            }
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            log("onConnectionStateChange(" + gatt + ", " + status + ", " + newState + ")", "");
            // A status of 133 is handled as a disconnect whatever newState says.
            if (status == 133) {
                onDisconnected();
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                onConnected();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                onDisconnected();
                // Pending actions are dropped so they are never run against the closed link.
                actions.clear();
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int st) {
            log("onServicesDiscovered(" + gatt + ", " + st + ")", "");
            if (st == BluetoothGatt.GATT_SUCCESS) {
                // Services discovered successfully as required. Connect to them!
                connectToServices(this);
                // onDeviceConnected is reported after the queue has been built and its first
                // action started.
                onDeviceConnected(gatt.getDevice());
            } else {
                // Unable to receive the GATT service!!!
                Logger4.w(TAG, "onServicesDiscovered received: " + st);
            }
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            log("onCharacteristicRead(" + gatt + ", " + characteristic + ", " + status + ")", "");

            // A failed read is not parsed, but the code after this check still clears the action
            // so the queue does not stall.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                handleData(characteristic);
            }
            currentAction = null;
            execute(gatt);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            log("onCharacteristicWrite(" + gatt + ", " + characteristic + ", " + status + ")", "");
            super.onCharacteristicWrite(gatt, characteristic, status);
            // A write completion frees the queue for the next action, just as a read completion
            // does.
            currentAction = null;
            execute(gatt);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            log("onCharacteristicChanged(" + gatt + ", " + characteristic + ")", "");
            // Notifications are not replies to a queued action, so they leave currentAction and
            // the queue untouched.
            handleData(characteristic);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Nothing queues descriptor reads, so this callback only logs.
            log("onDescriptorRead(" + gatt + ", " + descriptor + ", " + status + ")", "");
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            log("onDescriptorWrite(" + gatt + ", " + descriptor + ", " + status + ")", "");
            super.onDescriptorWrite(gatt, descriptor, status);
            // Completion of the CCC write queued by setNotification; clearing the action here lets
            // the read queued after it start.
            currentAction = null;
            execute(gatt);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            log("onReliableWriteCompleted(" + gatt + ", " + status + ")", "");
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            log("onReadRemoteRssi(" + gatt + ", " + rssi + ", " + status + ")", "");
        }

    }

    // ******************************
    // Control the Dialog window
    // ******************************

    public static final class ChooseDevice extends DialogFragmentEx {

        /**
         * Backing list for the RecyclerView, kept free of duplicate addresses by addDevice.
         */
        private final ArrayList<SpinnerItem> devices = new ArrayList<>();
        /**
         * Set by showChooseDeviceDialog before the dialog is shown; onItemClick and onCancelClick
         * depend on it.
         */
        private BtConnManagerLe connectManager;

        /**
         * Show dialog with select of available devices.
         *
         * @return created dialog
         */
        @Override
        public Dialog createDialog2(Bundle savedInstanceState) {
            // create root view
            View rootView = View.inflate(getContext(), R.layout.view_bluetooth_le_search_device, null);

            // prepare views
            final TextView tvTitle = rootView.findViewById(R.id.text_view_title);
            final RecyclerView rvContainer = rootView.findViewById(R.id.recycler_view_container);

            // setup container -------------------------------------------------------------------------

            // setup container
            new ListBuilder(getContext(), this::setupAdapter).build(rvContainer);


            // perform scan -------------------------------------------------------------------------

            // construct callback
            final BluetoothAdapter.LeScanCallback leCb = (device, rssi, scanRecord) ->
                    onLeScan(tvTitle, rvContainer, device, rssi, scanRecord);

            // stop LE scan after a while, in main thread
            new Handler(Looper.getMainLooper()).postDelayed(() -> onScanFinished(leCb, tvTitle),
                    10000L);
            // An unfiltered scan; the callback fires for every advertisement, often repeatedly for
            // the same device.
            BtManagerBase.adapter.startLeScan(leCb);
            log("ChooseDevice.showDialog()", "start scan");

            // show dialog -----------------------------------------------------------------------------

            // construct dialog
            CustomDialog.Builder builder = new CustomDialog.Builder(getContext(), false);
            builder.setTitle(R.string.available_devices, R.drawable.ic_bluetooth_manager);
            builder.setView(rootView, true);
            // Cancel hands control back to the manager through onCancelClick.
            builder.setNegativeButton(R.string.cancel, this::onCancelClick);

            // show dialog
            CustomDialog dialog = builder.build();
            ViewExtensions.setupWindow(dialog.getWindow());

            return dialog;
        }

        private Unit setupAdapter(@NonNull ListBuilder builder) {

            // set data provider and listener
            builder.setItems(devices);
            // Clicks arrive in onItemClick with the SpinnerItem whose subtitle holds the device
            // address.
            builder.setOnItemClickListener(this::onItemClick);

            return Unit.INSTANCE;
        }

        private void onItemClick(
                @NonNull ListItemClickListener listener,
                @NonNull SpinnerItem item,
                int index) {
            try {
                // try to retrieve selected device
                String deviceAddress = item.getSubtitle().toString();
                log("ChooseDevice, selected:" + deviceAddress, "");
                // try to connect device
                connectManager.connectToDevice(BtManagerBase.adapter.getRemoteDevice(deviceAddress));
                // close dialog
                dismiss();
            } catch (Exception e) {
                Logger4.e(e, TAG, "onClick()");
                // On failure the dialog stays open, so the user can pick another entry.
                ErrorHandler.INSTANCE.handle();

            }
        }

        private void onLeScan(
                TextView tvTitle,
                RecyclerView rvContainer,
                BluetoothDevice device,
                int rssi,
                byte[] scanRecord) {

            // No view work happens in the scan callback itself; addDevice runs later through
            // TaskRunner.post and updates the list there.
            TaskRunner.post(() -> addDevice(tvTitle, device, rvContainer));
        }

        private Unit addDevice(TextView tvTitle, BluetoothDevice device, RecyclerView rvContainer) {
            // Scan results can arrive after the dialog has been dismissed, for up to the 10 second
            // scan window; those are ignored.
            if (!isAdded()) {
                return Unit.INSTANCE;
            }

            // hide title
            tvTitle.setVisibility(View.GONE);

            // get device info
            String text = device.getAddress();

            // check if device is already present in the devices
            String deviceInfo;
            boolean found = false;
            SpinnerItem iItem;
            // A linear search by address; an address seen before is skipped, so repeated
            // advertisements do not add duplicate rows.
            for (int i = 0, size = devices.size(); i < size; i++) {
                deviceInfo = devices.get(i).getSubtitle().toString();
                if (text.equals(deviceInfo)) {
                    found = true;
                    break;
                }
            }

            // if device wasn't found, add it to the list
            if (!found) {
                log("ChooseDevice.onLeScan()", "new device: " + device.getName());

                // add device to the list
                iItem = new SpinnerItem(0L, listItem -> bindDevice(device, text, listItem));
                // A new device is appended to the end of the list; notifyDataSetChanged below
                // refreshes the whole list.
                devices.add(iItem);
                // notify adapter about changed data
                rvContainer.getAdapter().notifyDataSetChanged();
            }

            return Unit.INSTANCE;
        }

        private static Unit bindDevice(
                BluetoothDevice device,
                String deviceInfo,
                SpinnerItem iItem) {
            // set main title
            String name = device.getName();
            // Devices without an advertised name show the unknown_device string, while the
            // subtitle still carries the address used to connect.
            iItem.setTitle(name == null ? ResourceUtils.getString(R.string.unknown_device)
                    : name);

            // set subtitle
            iItem.setSubtitle(deviceInfo);

            return Unit.INSTANCE;
        }

        private void onScanFinished(BluetoothAdapter.LeScanCallback leCb, TextView tvTitle) {
            log("ChooseDevice.showDialog()", "stop scan");
            // The scan is stopped before the isAdded check, so it ends even when the dialog is
            // already gone.
            BtManagerBase.adapter.stopLeScan(leCb);

            // check if dialog is even visible
            if (!isAdded()) {
                return;
            }

            // check if device list is empty, indicate to user
            if (devices.isEmpty()) {
                // An empty list after the full scan turns the title view into a "no available
                // devices" message.
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(R.string.no_available_devices);
            } else {
                tvTitle.setVisibility(View.GONE);
            }
        }

        private boolean onCancelClick(CustomDialog dialog, View v, int index) {
            // cancelSelection is called before dismiss, so the manager learns of the cancel while
            // the dialog is still attached.
            connectManager.cancelSelection();
            dismiss();
            // Returning true is handed back to CustomDialog after the dialog was already dismissed
            // in the line above.
            return true;
        }
    }
}
