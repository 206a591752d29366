package pl.dorvavia.bluetoothhacker;

import android.bluetooth.BluetoothDevice;

public class DeviceEntry {
	public int type;
	public BluetoothDevice device;
	public boolean highlighted = false;

    public static final int TYPE_HEADER_PAIRED = 0;
    public static final int TYPE_PAIRED = 2;
    public static final int TYPE_HEADER_NEW_PAIRED = 4;
    public static final int TYPE_DISCOVERED = 3;
    static final int TYPE_HEADER_NEW_DISCOVERED = 1;

	public DeviceEntry(int type, BluetoothDevice device) {
		this.type = type;
		this.device = device;
	}
}
