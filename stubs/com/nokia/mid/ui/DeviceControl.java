// Stand-in for Nokia's UI API class com.nokia.mid.ui.DeviceControl, which no registry serves.
// The vibration motor is a device: this only reports the request.
package com.nokia.mid.ui;

public class DeviceControl {
    /**
     * Prints; Nokia's vibrates the device.
     */
    public static void startVibra(int freq, long duration) {
        System.out.println("startVibra " + freq + " " + duration);
    }
}
