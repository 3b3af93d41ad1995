/*
 * Holds the one active Bluetooth card-reader manager for the whole process and keeps it matched to
 * a device type saved in preferences. Type 1 selects LDDeviceManager, type 2 selects
 * NLDeviceManager, and any other value falls back to LDDeviceManager when the manager is created.
 * onCreate builds the manager on a background thread and registers for the switch broadcast that
 * DalneRenManager.switchDevice sends. The receiver saves the new type and swaps the manager, while
 * getDeviceManager creates one on demand if none exists yet and attaches the caller's listener.
 * All three paths write the same static field.
 */
package com.dalneren.sdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.dalneren.sdk.device.IDeviceListener;
import com.dalneren.sdk.device.bluetooth.BluetoothDeviceManager;
import com.dalneren.sdk.device.bluetooth.landi.LDDeviceManager;
import com.dalneren.sdk.device.bluetooth.newland.NLDeviceManager;
import com.dalneren.sdk.utils.Logst;
import com.dalneren.sdk.utils.SharedPreUtil;

public class DalneRenApp extends Application {

    /**
     * Static so every caller in the process shares one manager; it stays null until the startup
     * thread or getDeviceManager assigns it.
     */
    private static BluetoothDeviceManager deviceManager;
    /**
     * Runs when a switch broadcast arrives. The type is saved before any other check, so the next
     * launch starts with it even when it matches the current manager; if the extra is missing, the
     * value 1 is used.
     */
    private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Logst.e("拿到的设备编码是：" + intent.getIntExtra("DEVICE_TYPE", 1));
            SharedPreUtil.getIntence(DalneRenApp.this).setPreferences("DEVICE_TYPE", intent.getIntExtra("DEVICE_TYPE", 1));

            switch (intent.getIntExtra("DEVICE_TYPE", 1)) {
                case 1:
                    // The old manager is destroyed only when the type actually changes, so
                    // repeating the same type keeps the current connection; for example, type 2
                    // while an NLDeviceManager is active does nothing further.
                    if (!(deviceManager instanceof LDDeviceManager)) {
                        if (deviceManager != null) {
                            deviceManager.destory();
                        }
                        deviceManager = LDDeviceManager.getInstance(DalneRenApp.this);
                    }
                    break;
                case 2:
                    if (!(deviceManager instanceof NLDeviceManager)) {
                        if (deviceManager != null) {
                            deviceManager.destory();
                        }
                        deviceManager = NLDeviceManager.getInstance(DalneRenApp.this);
                    }
                    break;
                // An unknown type leaves the current manager in place, but it has already been
                // saved, so at the next startup the default branch picks LDDeviceManager.
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs off the main thread so onCreate returns without waiting on getInstance; until this
        // thread assigns the field, getDeviceManager may create the manager itself.
        new Thread(new Runnable() {

            @Override
            public void run() {
                int deviceType = SharedPreUtil.getIntence(DalneRenApp.this).getPreferences("DEVICE_TYPE", 1);
                Logst.e("APP初始化使用的编码是：" + deviceType);
                switch (deviceType) {
                    case 1:
                        deviceManager = LDDeviceManager.getInstance(DalneRenApp.this);
                        break;
                    case 2:
                        deviceManager = NLDeviceManager.getInstance(DalneRenApp.this);
                        break;
                    default:
                        // 未知的编码按默认编码1（联迪）处理
                        deviceManager = LDDeviceManager.getInstance(DalneRenApp.this);
                        break;
                }
                Log.e("SDK", "ldDevice Init >");
            }
        }).start();
        IntentFilter filter = new IntentFilter("com.dalneren.SWITCHDEVICE");
        // 切换广播只由本应用发出（DalneRenManager.switchDevice），不接收其他应用的广播
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(deviceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(deviceReceiver, filter);
        }


    }

    /**
     * Synchronized on the application object. If the field is still null, it applies the same
     * type-to-manager mapping as onCreate; it then passes the given listener to setDelegate on
     * whichever manager is current and returns that manager.
     */
    public synchronized BluetoothDeviceManager getDeviceManager(IDeviceListener callback) {
        if (deviceManager == null) {
            int deviceType = SharedPreUtil.getIntence(this).getPreferences("DEVICE_TYPE", 1);
            Logst.e("设备初始化使用的编码是：" + deviceType);
            switch (deviceType) {
                case 1:
                    deviceManager = LDDeviceManager.getInstance(this);
                    break;
                case 2:
                    deviceManager = NLDeviceManager.getInstance(this);
                    break;
                default:
                    // 未知的编码按默认编码1（联迪）处理
                    deviceManager = LDDeviceManager.getInstance(this);
                    break;
            }
        }

        deviceManager.setDelegate(callback);
        return deviceManager;
    }

    @Override
    public void onTerminate() {
        // Undoes the receiver registration made in onCreate.
        unregisterReceiver(deviceReceiver);
        super.onTerminate();
    }

}
