/*
 * Drives a Bluetooth LE session that finds a device by advertised name, connects over GATT, agrees
 * on a shared key through an elliptic-curve exchange, then sends Wi-Fi credentials encrypted with
 * that key. startScan begins the session and later steps are started from GATT callbacks:
 * connection leads to service discovery, enabling notifications, sending the local public key,
 * then, as each notification reply arrives, a device-info request and finally the Wi-Fi request.
 * Connection flags, key material and the outgoing packet queue are shared fields that disconnect
 * resets. The caller's Handler receives what 0 on success and what -1 on timeout.
 */
package com.lorreno.opensdk.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lorreno.common.log.Logger;
import com.lorreno.opensdk.utils.AesUtils;
import com.lorreno.opensdk.utils.BleProtocol;
import com.lorreno.opensdk.utils.ConvertUtils;
import com.lorreno.opensdk.utils.EccUtils;
import com.lorreno.opensdk.utils.PacketAssembler;
import com.lorreno.opensdk.utils.PacketWriter;
import com.lorreno.opensdk.utils.RequestBuilder;
import com.lorreno.opensdk.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * One instance runs one session at a time: startScan returns early while isConnecting or isScaning
 * is set, and only disconnect clears them.
 */
@SuppressLint({"LongLogTag", "NewApi"}) public class BluetoothHelper {
    private static final String TAG = "LCOpenSDK-BluetoothHelper";
    // 蓝牙发送
    private BluetoothGatt bluetoothGatt;
    // 扫描获取的蓝牙
    private BluetoothDevice bluetoothDevice;
    private Context mContext;
    // Null is allowed; both the timeout and the success path check it before sending a message.
    private Handler mHandler;
    // 连接-扫描的 状态标志位
    private volatile boolean isConnecting;
    // 连接-扫描的 状态标志位
    private volatile boolean isScaning;

    // Local key pair made anew by initEccPublicKey for each exchange; the private half is combined
    // with the device key in onCharacteristicChanged.
    private ECPrivateKey privateKey4A;
    private ECPublicKey publicKey4A;
    // Device public key rebuilt from the 128-hex-digit reply.
    private ECPublicKey publicKey4B;
    // Once this and publicKey4B are non-null, incoming notifications are decrypted before parsing;
    // disconnect sets both back to null.
    private byte[] sharedSecret;

    // Chunk count from the last split write in writeData; an unsplit write leaves it unchanged.
    private int totalNum;
    private String service_uuid = "0000fdd0-0000-1000-8000-00805f9b34fb";
    private String characteristic_write_uuid = "0000fd01-0000-1000-8000-00805f9b34fb";
    private String characteristic_notify_uuid = "0000fd02-0000-1000-8000-00805f9b34fb";
    // Standard Client Characteristic Configuration descriptor, written to turn on notifications
    // from the notify characteristic.
    private String uuid_client_characteristic_config_descriptor = "00002902-0000-1000-8000-00805f9b34fb";
    // Payload bytes per chunk before PacketWriter framing; content longer than this is split.
    private int DEFAULT_WRITE_DATA_SPLIT_COUNT = 17;
    // One timer covers the whole session from startScan onward; disconnect cancels it.
    private static final int TIME_OUT = 60 * 1000;
    // Type codes for writeHandle; they start the key exchange, the device-info request and the
    // Wi-Fi request, in that order.
    public static final int WRITE_TYPE_GET_EC_ENCRYPTION = 0;
    public static final int WRITE_TYPE_GET_DEVICE_INFO = 16;
    public static final int WRITE_TYPE_SET_WIFI_CONFIG = 17;
    // Its bytes from ConvertUtils.toBytes are the third argument of every encrypt and decrypt
    // call.
    private String productId = "";
    private String wifiName = "";
    private String wifiPwd = "";
    // 蓝牙设备在的名字
    private String deviceBleName = "";
    private BluetoothAdapter mBluetoothAdapter;
    // Framed chunks waiting to go out, head first; write() sends and removes index 0 and
    // onCharacteristicWrite sends the next, so only one chunk write is pending at a time.
    private List<ByteArrayOutputStream> queue = new ArrayList<>();

    // Ticks are ignored; onFinish ends the session and reports -1, so any step that fails and only
    // logs still ends here.
    private CountDownTimer cdt = new CountDownTimer(TIME_OUT, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            Logger.i(TAG, "CountDownTimer onFinish");
            disconnect();
            if (mHandler != null) {
                Message message = mHandler.obtainMessage();
                message.what = -1;
                message.sendToTarget();
            }
        }
    };

    // Scans with no filters; a device is chosen only by exact name equality with deviceBleName.
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            Logger.i(TAG, "onScanResult:" + "," + "device:" + device.getName() + "," + "address:" + device.getAddress() + ",deviceBleName:" + deviceBleName);
            // Skips unnamed devices and the literal name "null"; so an empty deviceBleName never
            // matches and the scan runs until the timer fires.
            if (!TextUtils.isEmpty(device.getName())) {
                if (!device.getName().equals("null")) {
                    Logger.i(TAG, "device:" + device.getAddress() + "  " + device.getName() + "  ,deviceBleName:" + deviceBleName);
                    if (device.getName().equals(deviceBleName)) {
                        // Scanning stops before connecting so later results for the same name are
                        // not acted on; the isConnecting check in connectDeviceBle also drops a
                        // second call.
                        mBluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
                        bluetoothDevice = device;
                        connectDeviceBle(device.getAddress());
                    }
                }
            }
        }
    };

    // Asks the system to pair with the given address by invoking BluetoothDevice.createBond
    // through reflection; any exception is printed and ignored.
    public void bond(String address) {
        try {
            BluetoothDevice remoteDevice = mBluetoothAdapter.getRemoteDevice(address);
            Logger.i(TAG, "开始配对");
            Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
            createBondMethod.invoke(remoteDevice);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns the first bonded device whose name equals deviceName, or null when the name is
    // empty, nothing is bonded or no name matches.
    public BluetoothDevice checkBondedDevice(String deviceName) {
        Logger.i(TAG, "checkBondedDevice deviceBleName:" + deviceName);
        if (TextUtils.isEmpty(deviceName)) {
            return null;
        }

        Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
        if (null != bondedDevices && bondedDevices.size() > 0) {
            for (BluetoothDevice bondedDevice : bondedDevices) {
                System.out.println(bondedDevice);
                if (deviceName.equals(bondedDevice.getName())) {
                    return bondedDevice;
                }
            }
        }
        return null;
    }

    // Synchronized together with the isConnecting check so two callers cannot both open a
    // connection; the flag stays set until disconnect, so later calls are ignored. autoConnect is
    // false, so a direct connection is attempted, and on API 23 and up the LE transport is
    // requested. The BluetoothGatt object reaches the class through gattCallback, not through the
    // discarded return value.
    public synchronized void connectDeviceBle(String address) {
        Logger.i(TAG, "connectDeviceBle:" + address + "  ," + isConnecting);
        if (!isConnecting) {
            isConnecting = true;
            try {
                BluetoothDevice remoteDevice = mBluetoothAdapter.getRemoteDevice(address);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    //API versions < 23
                    remoteDevice.connectGatt(mContext, false, gattCallback);
                } else {
                    //API versions >= 23
                    remoteDevice.connectGatt(mContext, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // Each callback stores or uses bluetoothGatt and starts the next step of the session.
    BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // The gatt reference is kept here because the connectGatt return value is discarded;
            // write() and writeData depend on it.
            bluetoothGatt = gatt;
            new StringBuilder().append("BluetoothGattCallback：onConnectionStateChange-->status：").append(status).append("操作成功； newState：").append(newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {//连接上设备
                Logger.i(TAG, "设备连接上 开始扫描服务");
                // Characteristics can only be looked up after discovery; its result arrives in
                // onServicesDiscovered.
                gatt.discoverServices();
            }
            // A link loss only logs; isConnecting stays set until disconnect() runs from stop or
            // the timer.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Logger.i(TAG, "连接断开");
            }
        }

        @Override public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            bluetoothGatt = gatt;
            new StringBuilder().append("onServicesDiscovered：->status：").append(status);
            // Only GATT_SUCCESS acts; GATT_FAILURE and any other status leave the session waiting
            // for the timer.
            switch (status) {
                case BluetoothGatt.GATT_FAILURE:
                    break;
                case BluetoothGatt.GATT_SUCCESS:
                    //蓝牙连接后
                    BluetoothGattService service = gatt.getService(UUID.fromString(service_uuid));
                    if (null != service) {
                        try {
                            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                                new StringBuilder().append("onServicesDiscovered：characteristic->").append(characteristic.getUuid()).append(",").append(characteristic.getWriteType()).append(",").append(characteristic.getProperties());

                            }
                            //CHARACTERISTC 客户端读取、设置特征值
                            BluetoothGattCharacteristic ble_notification = service.getCharacteristic(UUID.fromString(characteristic_notify_uuid));
                            BluetoothGattCharacteristic ble_write = service.getCharacteristic(UUID.fromString(characteristic_write_uuid));
                            // Both are needed: replies arrive on the notify characteristic and
                            // requests go to the write characteristic.
                            if (null != ble_notification && null != ble_write) {
                                // This only enables local delivery; the device also needs the
                                // descriptor write below before it sends notifications.
                                boolean characteristicNotification = gatt.setCharacteristicNotification(ble_notification, true);
                                new StringBuilder().append("onServicesDiscovered：->characteristicNotification：").append(characteristicNotification);
                                if (characteristicNotification) {
                                    BluetoothGattDescriptor descriptor = ble_notification.getDescriptor(UUID.fromString(uuid_client_characteristic_config_descriptor));
                                    if (null != descriptor) {
                                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                        // Completion of this write arrives in onDescriptorWrite,
                                        // which starts the key exchange, so the return skips only
                                        // the failure logging.
                                        boolean b = gatt.writeDescriptor(descriptor);
                                        new StringBuilder().append("onServicesDiscovered：->writeDescriptor：").append(b);
                                        return;
                                    } else {
                                        // Each failure branch here only logs through onFailed,
                                        // leaving the session to the timer.
                                        onFailed("descriptor is null");
                                    }
                                } else {
                                    onFailed("notification is false");
                                }
                            } else {
                                onFailed("notify or write is null !" + ble_notification + "   write" + ble_write);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        onFailed("service is null");
                    }
                    break;
            }
        }

        @Override public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            new StringBuilder().append("BluetoothGattCallback：onCharacteristicRead-->status：").append(status);
        }

        @Override public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            new StringBuilder().append("BluetoothGattCallback：onCharacteristicWrite-->status：").append(status).append(",").append(totalNum).append(",").append(queue.size());
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The condition holds exactly when queue.size() > 0, whatever totalNum is. With 3
                // chunks: after the first write 2 remain and 3 - 2 = 1 < 3, so the next goes;
                // after the last, 3 - 0 < 3 is false and writing stops. An unsplit write leaves
                // the queue empty and triggers nothing.
                if (totalNum - queue.size() < totalNum) {
                    write();
                }
            }
        }

        @Override public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            byte[] data = characteristic.getValue();
            Logger.i(TAG, "onCharacteristicChanged:" + Arrays.toString(data));
            try {
                // Same productId bytes as the encrypt calls in writeHandle.
                byte[] productIdByte = ConvertUtils.toBytes(productId);
                // Notification fragments are combined by PacketAssembler; a null or empty result
                // is treated as nothing to handle yet.
                data = PacketAssembler.getInstance().assemble(data);
                if (null == data || data.length <= 0) {
                    return;
                }
                HashMap dataMap;
                // 协商出共享密钥后才解密
                if (publicKey4B != null && sharedSecret != null) {
                    byte[] resultData = AesUtils.decode(new String(data, "UTF-8"));
                    byte[] result = AesUtils.decrypt(resultData, sharedSecret, productIdByte);
                    dataMap = BleProtocol.parse(result);
                } else {
                    dataMap = BleProtocol.parse(data);
                }
                Logger.i(TAG, "onCharacteristicChanged KEY_METHOD_TYPE:" + dataMap.containsKey("cmdH_cmdL") + "   ," + "dataMap" + dataMap.containsKey("cmdH_cmdL"));
                // Replies are dispatched by the cmdH_cmdL value; any other command is ignored.
                if (BleProtocol.CMD_GET_EC_ENCRYPTION_PUBLICKEY.equals(dataMap.get("cmdH_cmdL"))) {
                    // A result of "01" is reported only through onFailed, which logs, so the
                    // session ends at the timeout.
                    if (dataMap.containsKey(BleProtocol.KEY_RESULT) && "01".equals(dataMap.get(BleProtocol.KEY_RESULT))) {
                        onFailed("01");
                        return;
                    }
                    Logger.i(TAG, "onCharacteristicChanged KEY_METHOD_TYPE:" + dataMap.containsKey(BleProtocol.KEY_PUBLIC_KEY));
                    if (dataMap.containsKey(BleProtocol.KEY_PUBLIC_KEY)) {
                        Logger.i(TAG, "resp GET_EC_ENCRYPTION_PUBLICKEY success");
                        String publicKey = (String) dataMap.get(BleProtocol.KEY_PUBLIC_KEY);
                        // The key must be exactly 128 hex digits: the first 64 give X and the last
                        // 64 give Y; any other length is dropped without a further request.
                        if (!TextUtils.isEmpty(publicKey) && publicKey.length() == 128) {
                            String publicKeyX = publicKey.substring(0, 64);
                            String publicKeyY = publicKey.substring(64);
                            BigInteger bigIntegerX = new BigInteger(publicKeyX, 16);
                            BigInteger bigIntegerY = new BigInteger(publicKeyY, 16);
                            publicKey4B = EccUtils.createPublicKey(bigIntegerX, bigIntegerY);
                            // Combines the local private key with the device key; a null result
                            // stops the flow here.
                            sharedSecret = EccUtils.computeSharedSecret(privateKey4A, publicKey4B);
                            if (sharedSecret != null) {
                                writeHandle(BluetoothHelper.WRITE_TYPE_GET_DEVICE_INFO);
                            }
                        }
                    }
                } else if (BleProtocol.CMD_GET_DEVICE_INFO.equals(dataMap.get("cmdH_cmdL"))) {
                    Logger.i(TAG, "resp GET_DEVICE_INFO success");
                    // Pid, serial and token are only logged; the Wi-Fi request is sent whether or
                    // not they are present.
                    if (dataMap.containsKey(BleProtocol.KEY_PID)) {
                        String pid = (String) dataMap.get(BleProtocol.KEY_PID);
                        Logger.i(TAG, "pid" + ConvertUtils.decodeToString(pid));
                    }
                    if (dataMap.containsKey(BleProtocol.KEY_DEVICE_SN)) {
                        String deviceSn = (String) dataMap.get(BleProtocol.KEY_DEVICE_SN);
                        Logger.i(TAG, " DeviceSn:" + ConvertUtils.decodeToString(deviceSn));
                    }
                    if (dataMap.containsKey(BleProtocol.KEY_TOKEN)) {
                        String token = (String) dataMap.get(BleProtocol.KEY_TOKEN);
                        Logger.i(TAG, " Token:" + ConvertUtils.decodeToString(token));
                    }
                    writeHandle(BluetoothHelper.WRITE_TYPE_SET_WIFI_CONFIG);
                } else if (BleProtocol.CMD_SET_WIFI_CONFIG.equals(dataMap.get("cmdH_cmdL"))) {
                    Logger.i(TAG, "resp SET_WIFI_CONFIG success" + (String) dataMap.get("cmdH_cmdL") + "SET_WIFI_CONFIG:" + BleProtocol.CMD_SET_WIFI_CONFIG);
                    // On "01" it returns without notifying the handler or stopping, so the timer
                    // later ends the session with -1.
                    if (dataMap.containsKey(BleProtocol.KEY_RESULT) && "01".equals(dataMap.get(BleProtocol.KEY_RESULT))) {
                        return;
                    }
                    if (mHandler != null) {
                        Message message = mHandler.obtainMessage();
                        message.what = 0;
                        message.sendToTarget();
                    }
                    // Runs after the success message; it cancels the timer, so -1 is not sent as
                    // well.
                    stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            new StringBuilder().append("BluetoothGattCallback：onDescriptorWrite-->status：").append(status);
            // Notifications are live only after this descriptor write succeeds, so the key
            // exchange starts here; a failed write leaves the session to the timer.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                writeHandle(BluetoothHelper.WRITE_TYPE_GET_EC_ENCRYPTION);
            }
        }

        @Override public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            new StringBuilder().append("BluetoothGattCallback：onDescriptorRead-->status：").append(status);
        }
    };

    // A null default adapter is only logged.
    public BluetoothHelper() {
        this.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Logger.i(TAG, "bluetooth is unaliable");
        }
    }

    // Resets the session state so the next startScan begins fresh: flags, GATT connection, scan,
    // timer, queued packets, chunk count, key material and the remembered device, which makes the
    // next session scan again.
    private void disconnect() {
        isConnecting = false;
        isScaning = false;
        Logger.i(TAG, "disconnect");
        if (bluetoothGatt != null) {
            // The link is dropped before the client handle is released.
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }

        if (mBluetoothAdapter != null && mBluetoothAdapter.getBluetoothLeScanner() != null) {
            mBluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
        if (cdt != null) {
            cdt.cancel();
        }
        if (queue != null) {
            queue.clear();
        }
        totalNum = 0;
        sharedSecret = null;
        privateKey4A = null;
        publicKey4A = null;
        publicKey4B = null;
        bluetoothDevice = null;
    }

    private void gotoBindDevice() {
    }

    // Only logs; it neither disconnects nor notifies mHandler.
    private void onFailed(String mess) {
        Logger.i(TAG, "onFailed content:" + mess);
    }

    // isScaning is set first so a repeated startScan returns early; results arrive in
    // scanCallback.
    private void scanBluetooth() {
        Logger.i(TAG, "scanBluetooth");
        isScaning = true;
        mBluetoothAdapter.getBluetoothLeScanner().startScan(scanCallback);
    }

    // Sends the queue head through the write characteristic and removes it right after issuing the
    // write, without waiting for the result; it needs a non-empty queue and a connected
    // bluetoothGatt with discovered services. The next head goes out from onCharacteristicWrite.
    private void write() {
        BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(service_uuid));
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(characteristic_write_uuid));
        new StringBuilder().append("onServicesDiscovered：characteristic->position:").append(0).append("  ,").append(characteristic.getUuid()).append(",").append(characteristic.getWriteType()).append(",").append(characteristic.getProperties());
        characteristic.setValue(queue.get(0).toByteArray());
        Logger.i(TAG, "writeCharacteristic data :" + Arrays.toString(characteristic.getValue()));
        boolean isWrite = bluetoothGatt.writeCharacteristic(characteristic);
        queue.remove(0);
        Logger.i(TAG, "writeCharacteristic isWrite:" + isWrite + "," + bluetoothGatt.getDevice() + "," + bluetoothGatt.getServices());
    }

    // Generates key pairs until the hex forms of X and Y together are 128 characters.
    // BigInteger.toString(16) drops leading zeros, so a coordinate starting with a zero nibble
    // gives 63 digits, a total of 127, and the pair is discarded; this keeps the local key in the
    // same fixed 64 + 64 layout the device reply is checked against.
    private void initEccPublicKey() throws InvalidAlgorithmParameterException, NoSuchAlgorithmException {
        Logger.i(TAG, "initEccPublicKey  start");
        Map keyPair;
        ECPublicKey publicKey;
        ECPrivateKey privateKey;
        do {
            keyPair = EccUtils.generateKeyPair();
            publicKey = EccUtils.getPublicKey(keyPair);
            privateKey = EccUtils.getPrivateKey(keyPair);
        } while (publicKey.getW().getAffineX().toString(16).concat(publicKey.getW().getAffineY().toString(16)).length() != 128);

        publicKey4A = publicKey;
        privateKey4A = privateKey;
        Logger.i(TAG, "initEccPublicKey  end  x:" + this.publicKey4A.getW().getAffineX().toString(16));
        Logger.i(TAG, "initEccPublicKey  end  y:" + publicKey4A.getW().getAffineY().toString(16));
    }

    // Stores the session parameters, then returns early in two cases: if Bluetooth is off it only
    // asks the adapter to enable it and the caller must call again; if a scan or connection is
    // running it does nothing. Otherwise it starts the timeout and connects to a remembered device
    // or scans.
    public void startScan(Context context, String bleName, String tmpProductId, String ssid, String password, Handler main) {
        mContext = context;
        // An empty bleName gives an empty target that no scan result can match; otherwise the
        // target is "DAP" followed by the result of StringUtils.getLastFourStr(bleName).
        deviceBleName = TextUtils.isEmpty(bleName) ? "" : "DAP" + StringUtils.getLastFourStr(bleName);
        productId = tmpProductId;
        wifiName = ssid;
        wifiPwd = password;
        mHandler = main;
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
            Logger.i(TAG, "bluetooth is not enable");
            return;
        }
        if (isConnecting || isScaning) {
            Logger.i(TAG, "bluetooth is connecting");
            return;
        }
        // The timer starts only after both early returns, so a call that returns early leaves no
        // timeout running.
        cdt.start();
        Logger.i(TAG, "startScan  bluetoothDevice:" + bluetoothDevice);
        if (bluetoothDevice != null) {
            connectDeviceBle(bluetoothDevice.getAddress());
        } else {
            scanBluetooth();
        }
    }

    // Ends a session from outside; also called after a successful Wi-Fi reply.
    public void stop() {
        disconnect();
    }

    // Frames content with PacketWriter. Content longer than 17 bytes is cut into chunks queued
    // with flag 0x01 first, 0x02 in the middle and 0x04 last, and only the first is written here.
    // For 40 bytes, 40 % 17 = 6, so totalNum = 2 + 1 = 3 chunks of 17, 17 and 6 bytes flagged 1,
    // 2, 4; 34 bytes gives 2 chunks flagged 1 and 4. Content of 17 bytes or fewer goes out at once
    // as one packet flagged 0x05 and never enters the queue.
    private void writeData(byte[] writeContent) throws IOException {
        Logger.i(TAG, "writeCharacter:" + writeContent.length);
        Logger.i(TAG, "writeCharacter data:" + Arrays.toString(writeContent));
        byte[] singleData;
        if (writeContent.length > DEFAULT_WRITE_DATA_SPLIT_COUNT) {
            // Ceiling division: one extra chunk when a remainder is left.
            totalNum = (writeContent.length % DEFAULT_WRITE_DATA_SPLIT_COUNT) != 0 ? writeContent.length / DEFAULT_WRITE_DATA_SPLIT_COUNT + 1 : writeContent.length / DEFAULT_WRITE_DATA_SPLIT_COUNT;
            Logger.i(TAG, "writeData total num:" + totalNum);
            for (int i = 0; i < totalNum; i++) {
                if (i == totalNum - 1) {
                    // The last chunk takes whatever is left, from 1 up to 17 bytes.
                    singleData = new byte[writeContent.length - i * DEFAULT_WRITE_DATA_SPLIT_COUNT];
                    System.arraycopy(writeContent, i * DEFAULT_WRITE_DATA_SPLIT_COUNT, singleData, 0, writeContent.length - i * DEFAULT_WRITE_DATA_SPLIT_COUNT);
                } else {
                    singleData = new byte[DEFAULT_WRITE_DATA_SPLIT_COUNT];
                    System.arraycopy(writeContent, i * DEFAULT_WRITE_DATA_SPLIT_COUNT, singleData, 0, DEFAULT_WRITE_DATA_SPLIT_COUNT);
                }
                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(byteBuffer);
                // 分包标识：1 首包，2 中间包，4 末包
                PacketWriter.writePacket(byteBuffer, dataOutputStream, i == 0 ? 0x01 : i == totalNum - 1 ? 0x04 : 0x02, singleData);
                queue.add(byteBuffer);
            }
            write();
            return;
        }
        // Needs bluetoothGatt with discovered services; this path neither queues nor changes
        // totalNum.
        BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(service_uuid));
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(characteristic_write_uuid));
        new StringBuilder().append("onServicesDiscovered：characteristic->").append(characteristic.getUuid()).append(",").append(characteristic.getWriteType()).append(",").append(characteristic.getProperties());
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteBuffer);
        // 5：不分包
        PacketWriter.writePacket(byteBuffer, dataOutputStream, 0x05, writeContent);
        characteristic.setValue(byteBuffer.toByteArray());
        Logger.i(TAG, "writeCharacteristic:" + bluetoothGatt.writeCharacteristic(characteristic));
    }

    // Builds and sends one request by type; any exception is printed and swallowed, so a failed
    // step leaves the session to the timer.
    public void writeHandle(int type) {
        try {
            new StringBuilder().append("writeHandle：->type：").append(type);
            switch (type) {
                case WRITE_TYPE_GET_EC_ENCRYPTION:
                    // A fresh key pair is made for each exchange.
                    initEccPublicKey();
                    int length = publicKey4A.getW().getAffineX().toString(16).concat(publicKey4A.getW().getAffineY().toString(16)).length();
                    new StringBuilder().append("writeHandle：WRITE_TYPE_GET_EC_ENCRYPTION->publicKey length：").append(length);
                    byte[] publicKey = ConvertUtils.publicKeyToBytes(publicKey4A);
                    writeData(publicKey);
                    break;
                case WRITE_TYPE_GET_DEVICE_INFO:
                    new StringBuilder().append("writeHandle：WRITE_TYPE_GET_DEVICE_INFO->sharedSecret：").append(sharedSecret);
                    // Without a shared key the request is skipped silently.
                    if (sharedSecret != null) {
                        String reqParam = RequestBuilder.buildDeviceInfoRequest();
                        // Encrypted with the shared key and productId bytes, matching the decrypt
                        // call in onCharacteristicChanged.
                        byte[] encrypted = AesUtils.encrypt(reqParam, sharedSecret, ConvertUtils.toBytes(productId));
                        String aesEncode = AesUtils.encode(encrypted);
                        // Every newline is removed from the encoded text before sending.
                        if (aesEncode.contains("\n")) {
                            aesEncode = aesEncode.replace("\n", "");
                        }
                        writeData(aesEncode.getBytes());
                    }
                    break;
                case WRITE_TYPE_SET_WIFI_CONFIG:
                    new StringBuilder().append("writeHandle：WRITE_TYPE_SET_WIFI_CONFIG->sharedSecret：").append(sharedSecret);
                    String setWifiConfig = RequestBuilder.buildWifiConfigRequest(wifiName, wifiPwd);
                    String encode = AesUtils.encryptAndEncode(setWifiConfig, sharedSecret, ConvertUtils.toBytes(productId));
                    // Newlines are removed only when the text ends with one; then every occurrence
                    // goes, not just the last.
                    if (encode.endsWith("\n")) {
                        encode = encode.replace("\n", "");
                    }
                    writeData(encode.getBytes());
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
