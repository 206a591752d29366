/*
 * Checks DeviceListAdapter's row model directly. Each entry has a type: 0 is the not-paired
 * header, 4 the no-new-devices row, 1 the paired header and 2 a found device. Found devices go
 * between the first two headers, and bonded devices follow the paired header. The tests cover the
 * fixed headers and which rows can be tapped, replacing bonded devices, counting each found device
 * once, and live highlights that clearHighlights removes.
 */
package pl.dorvavia.bluetoothhacker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceListAdapterTest {

    /**
     * Even with an empty initial array, the adapter builds its three fixed rows, so every test
     * starts from [0, 4, 1].
     */
    private final DeviceListAdapter list =
            new DeviceListAdapter(RuntimeEnvironment.getApplication(), R.id.rowLayout, new DeviceEntry[] {});

    private static BluetoothDevice device(String address, int bondState) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setBondState(bondState);
        return device;
    }

    /**
     * Collects each entry's type so a whole layout can be compared as one string.
     */
    private int[] types() {
        int[] types = new int[list.getCount()];
        for (int i = 0; i < types.length; i++) types[i] = list.getEntry(i).type;
        return types;
    }

    @Test
    public void headersStayInPlaceAndOnlyTheNoNewDevicesHeaderCanBeTapped() {
        assertEquals("[0, 4, 1]", Arrays.toString(types()));
        // Only the no-new-devices row is enabled. Headers do nothing when tapped, and out-of-range
        // positions give null instead of throwing.
        assertFalse(list.isEnabled(0));
        assertTrue(list.isEnabled(1));
        assertFalse(list.isEnabled(2));
        assertNull(list.getEntry(-1));
        assertNull(list.getEntry(3));
    }

    @Test
    public void bondedDevicesReplaceThoseOfTheLastLoad() {
        BluetoothDevice a = device("00:00:00:00:00:0A", BluetoothDevice.BOND_BONDED);
        list.addPairedDevices(new HashSet<>(Arrays.asList(a, device("00:00:00:00:00:0B", BluetoothDevice.BOND_BONDED))));
        list.addPairedDevices(Collections.singleton(a));
        assertEquals(1, list.getPairedCount());
        // An empty bonded set leaves the devices of the last non-empty load in place, so the count
        // stays 1.
        list.addPairedDevices(Collections.<BluetoothDevice>emptySet());
        assertEquals(1, list.getPairedCount());
    }

    @Test
    public void foundDevicesTakeThePlaceOfTheNoNewDevicesHeaderOnceEach() {
        BluetoothDevice phone = device("00:00:00:00:00:0C", BluetoothDevice.BOND_NONE);
        list.onDeviceFound(phone);
        // Finding the same device twice adds one row. The two distinct devices give [0, 2, 2, 1]
        // and a not-paired count of 2, and both rows start highlighted.
        list.onDeviceFound(phone);
        list.onDeviceFound(device("00:00:00:00:00:0D", BluetoothDevice.BOND_NONE));
        assertEquals("[0, 2, 2, 1]", Arrays.toString(types()));
        assertEquals(2, list.getNotPairedCount());
        assertTrue(list.getEntry(1).highlighted && list.getEntry(2).highlighted);

        // refreshHeaders drops the found devices and restores the no-new-devices row, bringing the
        // count back to 0.
        list.refreshHeaders();
        assertEquals("[0, 4, 1]", Arrays.toString(types()));
        assertEquals(0, list.getNotPairedCount());
    }

    @Test
    public void foundBondedDeviceIsMarkedLiveUntilTheNextDiscovery() {
        BluetoothDevice a = device("00:00:00:00:00:0A", BluetoothDevice.BOND_BONDED);
        list.addPairedDevices(new HashSet<>(Arrays.asList(a, device("00:00:00:00:00:0B", BluetoothDevice.BOND_BONDED))));
        list.onDeviceFound(a);
        // Bonded rows start at 3. Only the row holding the found device a is highlighted.
        for (int i = 3; i < list.getCount(); i++) assertEquals(list.getEntry(i).device == a, list.getEntry(i).highlighted);

        // HashSet order is not fixed, so the test looks up which of rows 3 and 4 holds a.
        int live = list.getEntry(3).device == a ? 3 : 4;
        View row = list.getView(live, null, null);

        list.clearHighlights();
        assertFalse(list.getEntry(3).highlighted || list.getEntry(4).highlighted);
        // Passing the earlier row back as the convert view shows the adapter clears the signal
        // background it set before.
        assertNull(list.getView(live, row, null).findViewById(R.id.imageview_signal).getBackground());
    }
}
