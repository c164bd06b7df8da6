// Stand-in for the handset's Nokia UI API: the vibrator is a device, so this does nothing.
package com.nokia.mid.ui;

public class DeviceControl {

    public static void startVibra(int freq, long duration) {
    }
}
