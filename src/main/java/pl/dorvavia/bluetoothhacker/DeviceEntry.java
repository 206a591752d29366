/*
 * Holds one row of the device list: a type code that marks it as a header, a paired device or an
 * unpaired device, the device itself for device rows, and a highlight flag.
 */
package pl.dorvavia.bluetoothhacker;

import android.bluetooth.BluetoothDevice;

public class DeviceEntry {
	public int type;
	public BluetoothDevice device;
	public boolean highlighted = false;

    public static final int TYPE_HEADER_NOT_PAIRED = 0;
    public static final int TYPE_NOT_PAIRED = 2;
    public static final int TYPE_HEADER_NO_NEW_DEVICES = 4;
    public static final int TYPE_PAIRED = 3;
    static final int TYPE_HEADER_PAIRED = 1;

	public DeviceEntry(int type, BluetoothDevice device) {
		this.type = type;
		this.device = device;
	}
}
