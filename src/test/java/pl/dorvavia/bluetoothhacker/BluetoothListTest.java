/*
 * Checks the BluetoothList screen under Robolectric, with a shadowed Bluetooth adapter and a
 * paused main looper. The helpers build shadow devices, send discovery broadcasts, read and tap
 * list rows, and press dialog buttons, and most of them idle the main looper so that receivers and
 * posted work have run before a test asserts. The tests follow the screen through its cases: no
 * Bluetooth at all (dialog 1), a refused enable request (request code 1), loading bonded devices
 * and discovering new ones, the 15-second discovery timeout with its no-devices dialog (2), the
 * hack run ending in dialog 4 and DeviceTree, and a tap on a bonded device that was not found
 * (dialog 3).
 */
package pl.dorvavia.bluetoothhacker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class BluetoothListTest {

    /**
     * The default adapter here is Robolectric's shadowed one, so every test configures it through
     * shadowOf before or while the screen runs.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Rows show the name. The bond state decides whether a found device joins the new-device
     * section or only marks its bonded row as live, as listsBondedAndFoundDevices... shows.
     */
    private BluetoothDevice device(String address, String name, int bondState) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(bondState);
        return device;
    }

    /**
     * Broadcasts, dialog clicks and posted messages wait on the paused main looper until it is
     * idled, so an assertion made without this would not see their effects.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Delivers ACTION_FOUND through the application, the way discovery would, so the screen's
     * registered receiver gets the device once the looper is idled.
     */
    private static void found(BluetoothDevice device) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idle();
    }

    /**
     * Builds a fresh row with a null convert view, which reads what the adapter would draw for
     * that position without laying out the ListView.
     */
    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Passes the position as both position and id, and calls the list's item click listener
     * directly with no touch events.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Idling afterwards lets work the click handler posted, such as finishing the screen, run
     * before the test checks it.
     */
    private static void clickOk(Dialog dialog) {
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The adapter must be enabled and hold its bonded set before setup, because setup runs create,
     * start and resume, and that is when the screen loads the paired section. The controller is
     * returned so tests can recreate or destroy the screen.
     */
    private ActivityController<BluetoothList> startWithBonded(BluetoothDevice... bonded) {
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(bonded)));
        return Robolectric.buildActivity(BluetoothList.class).setup();
    }

    @Test
    public void withoutBluetoothShowsDialogWhoseOkClosesScreen() {
        // With Bluetooth marked unsupported, the screen is expected to show dialog 1, whose OK
        // button finishes it.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        BluetoothList activity = Robolectric.setupActivity(BluetoothList.class);
        Dialog dialog = shadowOf(activity).getDialogById(1);
        assertEquals(activity.getString(R.string.bluetoothnotsupported), shadowOf((AlertDialog) dialog).getMessage().toString());
        clickOk(dialog);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedEnableRequestClosesEveryKillActivityScreen() {
        // The adapter starts disabled, so the screen asks for ACTION_REQUEST_ENABLE with request
        // code 1. A DeviceTree is started first so the test can show that refusing also finishes
        // that other screen.
        shadowOf(adapter).setEnabled(false);
        Activity tree = Robolectric.setupActivity(DeviceTree.class);
        BluetoothList activity = Robolectric.setupActivity(BluetoothList.class);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(1, request.requestCode);

        // A RESULT_CANCELED answer stands for the user refusing to turn Bluetooth on.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(activity.isFinishing());
        assertTrue(tree.isFinishing());
    }

    @Test
    public void bluetoothTurnedOnLoadsBondedDevicesAndStartsDiscovery() {
        shadowOf(adapter).setEnabled(false);
        BluetoothList activity = Robolectric.setupActivity(BluetoothList.class);
        ListView list = activity.findViewById(R.id.listview_bluetooth);
        // While Bluetooth is off, only the three fixed rows exist: the not-paired header, the
        // no-new-devices row and the paired header.
        assertEquals(3, list.getAdapter().getCount());
        assertFalse(adapter.isDiscovering());

        // The bonded set is changed only after startup. Row 3 then proves the STATE_ON broadcast
        // makes the screen reload bonded devices and start discovery.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device("00:11:22:33:44:01", "Headset", BluetoothDevice.BOND_BONDED)));
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle();
        assertEquals("Headset", rowText(list, 3, R.id.textview_ssid));
        assertTrue(adapter.isDiscovering());
    }

    @Test
    public void listsBondedAndFoundDevicesUnderTheirHeadersThenClosesProgress() {
        BluetoothDevice headset = device("00:11:22:33:44:01", "Headset", BluetoothDevice.BOND_BONDED);
        BluetoothList activity = startWithBonded(headset).get();
        ListView list = activity.findViewById(R.id.listview_bluetooth);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(activity.getString(R.string.discoveringBT), shadowOf(progress).getMessage().toString());
        // The layout puts the not-paired header at row 0, the no-new-devices row at 1 and the
        // paired header at 2. Bonded devices follow from row 3, with name and address.
        assertEquals(activity.getString(R.string.devicenotpaired), rowText(list, 0, R.id.tx_header));
        assertEquals(activity.getString(R.string.nonotpairedevices), rowText(list, 1, R.id.tx_header));
        assertEquals(activity.getString(R.string.devicepaired), rowText(list, 2, R.id.tx_header));
        assertEquals("Headset", rowText(list, 3, R.id.textview_ssid));
        assertEquals("00:11:22:33:44:01", rowText(list, 3, R.id.textview_securetype));

        // Phone is not bonded, so it takes row 1 in place of the no-new-devices row. Headset is
        // bonded, so finding it adds no row and only marks row 3 live. That leaves 4 rows: header,
        // Phone, header, Headset.
        found(device("00:11:22:33:44:02", "Phone", BluetoothDevice.BOND_NONE));
        found(headset);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Phone", rowText(list, 1, R.id.textview_ssid));
        assertEquals(activity.getString(R.string.devicepaired), rowText(list, 2, R.id.tx_header));
        int live = shadowOf(list.getAdapter().getView(3, null, list).findViewById(R.id.imageview_signal)
                .getBackground()).getCreatedFromResId();
        assertEquals(R.drawable.live, live);

        // Fifteen seconds is past the discovery timeout. The progress is dismissed, and because a
        // device was found, dialog 2 is never created.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertFalse(progress.isShowing());
        assertNull(shadowOf(activity).getDialogById(2));
    }

    @Test
    public void noDeviceAtAllShowsDialogWhoseReloadSearchesAgainAndBackCloses() {
        BluetoothList activity = startWithBonded().get();
        // With no bonded and no found device, the timeout shows dialog 2 with the no-devices
        // message.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(15));
        AlertDialog dialog = (AlertDialog) shadowOf(activity).getDialogById(2);
        assertEquals(activity.getString(R.string.nodevices), shadowOf(dialog).getMessage().toString());

        clickOk(dialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The second timeout shows dialog 2 again. Activity.showDialog reuses the dialog it
        // created for an id, so the saved reference's negative button is the live one, and it
        // finishes the screen.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(15));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hackingFoundDeviceShowsEveryMessageThenOpensDeviceTree() {
        // Running the AsyncTask's background work inline on execute means the hack has fully run
        // during the tap. Its progress updates and result still wait on the main looper until
        // idle().
        ShadowPausedAsyncTask.overrideExecutor((Executor) Runnable::run);
        ActivityController<BluetoothList> controller = startWithBonded();
        BluetoothList activity = controller.get();
        found(device("00:11:22:33:44:02", "Phone", BluetoothDevice.BOND_NONE));
        ListView list = activity.findViewById(R.id.listview_bluetooth);
        String[] messages = activity.getResources().getStringArray(R.array.array_bluetooth_wifi);
        // Row 1 holds Phone, the only found device. The progress starts on the first message of
        // the array and ends on the last one before it closes.
        tap(list, 1);
        ProgressDialog setup = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(messages[0], shadowOf(setup).getMessage().toString());
        idle();
        assertEquals(messages[messages.length - 1], shadowOf(setup).getMessage().toString());
        assertFalse(setup.isShowing());

        Dialog done = shadowOf(activity).getDialogById(4);
        assertEquals(activity.getString(R.string.hackingdone), shadowOf((AlertDialog) done).getMessage().toString());
        clickOk(done);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceTree.class.getName(), next.getComponent().getClassName());
        assertEquals("Phone", next.getStringExtra("DEVICE"));

        // The chosen device's name has to survive recreation, since the new instance's dialog 4
        // must still send Phone to DeviceTree.
        activity = controller.recreate().get();
        // Robolectric keeps no managed dialogs, so the restored dialog 4 is built as Android does.
        activity.showDialog(4);
        clickOk(shadowOf(activity).getDialogById(4));
        assertEquals("Phone", shadowOf(activity).getNextStartedActivity().getStringExtra("DEVICE"));
    }

    @Test
    public void leavingDuringTheHackClosesItsProgressAndShowsNoResult() {
        List<Runnable> work = new ArrayList<>();
        // The background work is only queued and never run here, so the hack stays in progress
        // while the screen is torn down.
        ShadowPausedAsyncTask.overrideExecutor(work::add);
        ActivityController<BluetoothList> controller = startWithBonded();
        found(device("00:11:22:33:44:02", "Phone", BluetoothDevice.BOND_NONE));
        tap(controller.get().findViewById(R.id.listview_bluetooth), 1);
        Dialog setup = ShadowDialog.getLatestDialog();
        assertTrue(setup.isShowing());

        controller.pause().stop().destroy();
        assertFalse(setup.isShowing());
        // Running the queued work after destroy, then idling, must not bring up the result dialog
        // 4 on the finished screen.
        work.get(0).run();
        idle();
        assertNull(shadowOf(controller.get()).getDialogById(4));
    }

    @Test
    public void tapOnBondedDeviceNotLiveShowsDialogAndOnNoNewDevicesRowSearchesAgain() {
        BluetoothList activity = startWithBonded(device("00:11:22:33:44:01", "Headset", BluetoothDevice.BOND_BONDED)).get();
        ListView list = activity.findViewById(R.id.listview_bluetooth);
        // Headset is bonded but was never found, so it is not live. Tapping it shows dialog 3
        // instead of starting the hack.
        tap(list, 3);
        assertEquals(Integer.valueOf(3), shadowOf(activity).getLastShownDialogId());
        assertEquals(activity.getString(R.string.pairednotlive),
                shadowOf((AlertDialog) shadowOf(activity).getDialogById(3)).getMessage().toString());

        // The first dialog shown is the startup discovery progress. Tapping the no-new-devices row
        // at 1 dismisses it and opens a new progress for a fresh search.
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        tap(list, 1);
        assertFalse(progress.isShowing());
        assertNotSame(progress, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }
}
