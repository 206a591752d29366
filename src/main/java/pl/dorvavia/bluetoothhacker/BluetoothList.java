/*
 * Lists bonded and nearby Bluetooth devices and, when a row is picked, runs a timed sequence of
 * status messages before offering to open DeviceTree with that device's name. onCreate asks for
 * Bluetooth to be enabled if it is off, and stateReceiver later loads bonded devices and starts
 * discovery once the adapter reports STATE_ON. discoveryReceiver is registered only between
 * onResume and onPause, and it feeds found devices into the DeviceListAdapter. A 15 second handler
 * timeout closes the discovery progress dialog and shows dialog 2 when both device counts are
 * zero. Dialog ids 1 to 4 are built in onCreateDialog and shared by the click listener, the
 * timeout and WifiSetupTask.
 */
package pl.dorvavia.bluetoothhacker;

import java.util.Set;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

public class BluetoothList extends KillActivity {

	private BluetoothAdapter adapter;
	private Context c;
	private ListView lv;
	private Resources res;
	private DeviceListAdapter aDevices;
	private ProgressDialog pdDiscovering;
	private Handler handler;
	Runnable timeoutRunnable;
	/**
	 * Name of the device last passed to startWifiSetup; dialog 4 sends it to DeviceTree as the
	 * "DEVICE" extra.
	 */
	String device = "";
	/**
	 * Most recent dialog built by onCreateDialog, kept so onDestroy can dismiss it; earlier
	 * dialogs are not tracked.
	 */
	private Dialog lastDialog = null;
	WifiSetupTask tWifiSetup;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_bluetoothlist);
		c = this;
		res = getResources();
		// Dialog 4, restored after the screen is recreated, still opens the device picked before.
		if (savedInstanceState != null)
			device = savedInstanceState.getString("DEVICE");

		adapter = BluetoothAdapter.getDefaultAdapter();
		// Returning early leaves lv, aDevices and stateReceiver unset, which is why onDestroy
		// checks adapter before unregistering.
		if (adapter == null) {
			showDialog(1);
			return;
		}

		lv = findViewById(R.id.listview_bluetooth);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				DeviceEntry e = aDevices.getEntry(position);
				// A device not paired starts setup at once, a paired one does so only when the
				// entry is highlighted and otherwise shows dialog 3, and the "no new devices" row
				// restarts discovery; any other type is ignored.
				switch (e.type) {
				case DeviceEntry.TYPE_NOT_PAIRED:
					startWifiSetup(e.device.getName());
					break;
				case DeviceEntry.TYPE_PAIRED:
					if (!e.highlighted)
						showDialog(3);
					else
						startWifiSetup(e.device.getName());
					break;
				case DeviceEntry.TYPE_HEADER_NO_NEW_DEVICES:
					startDiscovery();
					break;
				}
			}

		});

		aDevices = new DeviceListAdapter(c, R.id.rowLayout, new DeviceEntry[] {});
		lv.setAdapter(aDevices);
		registerReceiver(stateReceiver, new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED));
		// When Bluetooth is off, the list is not filled here; stateReceiver fills it after the
		// adapter turns on.
		if (!adapter.isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 1);
		} else {
			loadBondedDevices();
			startDiscovery();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle s) {
		super.onSaveInstanceState(s);
		s.putString("DEVICE", device);
	}

	private void loadBondedDevices() {
		Set<BluetoothDevice> devices = adapter.getBondedDevices();
		// The bonded set is added first, and notifyDataSetChanged is needed for the ListView to
		// redraw.
		aDevices.addPairedDevices(devices);
		aDevices.notifyDataSetChanged();
	}

	private void startWifiSetup(String device) {
		this.device = device;
		// A new task is created on every call because an AsyncTask instance can be executed only
		// once.
		tWifiSetup = new WifiSetupTask(c, res.getStringArray(R.array.array_bluetooth_wifi));
		tWifiSetup.execute();
	}

	private void startDiscovery() {
		aDevices.clearHighlights();
		aDevices.refreshHeaders();
		// Closing a discovery dialog that is still showing keeps repeated calls, such as the
		// reload button, from stacking dialogs.
		if (pdDiscovering != null && pdDiscovering.isShowing())
			pdDiscovering.dismiss();
		pdDiscovering = new ProgressDialog(c);
		pdDiscovering.setCancelable(false);
		pdDiscovering
				.setMessage(c.getString(R.string.discoveringBT));
		pdDiscovering.show();
		if (handler != null)
			handler.removeCallbacks(timeoutRunnable);
		// Ends the discovery dialog after a timeout and reports when nothing was found
		timeoutRunnable = new Runnable() {
			public void run() {
				if (pdDiscovering != null && pdDiscovering.isShowing()) {
					pdDiscovering.dismiss();
					pdDiscovering = null;
				}
				// Dialog 2 is shown only when both the paired and not paired counts are zero,
				// for example after a scan finds nothing and no device is bonded.
				if (aDevices.getPairedCount() == 0
						&& aDevices.getNotPairedCount() == 0)
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showDialog(2);
						}
					});
			}
		};
		if (handler == null)
			handler = new Handler();
		// The timeout fires 15000 ms of uptime after this call, whether or not discovery has
		// already finished.
		handler.postAtTime(timeoutRunnable, SystemClock.uptimeMillis() + 15000);
		adapter.startDiscovery();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		switch (id) {
		case 1:
			b
					.setMessage(R.string.bluetoothnotsupported)
					.setCancelable(false)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog, final int id) {
									dialog.dismiss();
									BluetoothList.this.finish();
								}
							});
			break;
		case 2:
			b
					.setMessage(R.string.nodevices)
					.setCancelable(false)
					.setPositiveButton(R.string.reload,
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog, final int id) {
									dialog.dismiss();
									startDiscovery();
								}
							}).setNegativeButton(R.string.back,
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog, final int id) {
									dialog.dismiss();
									BluetoothList.this.finish();
								}
							});
			break;
			
		case 3:
			b.setMessage(R.string.pairednotlive).setPositiveButton(R.string.ok, null);
			break;
		case 4:
			// Dialog 4 cannot be cancelled, so OK is the only way out, and OK opens DeviceTree for
			// the stored device name.
			b.setMessage(R.string.hackingdone).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent(BluetoothList.this, DeviceTree.class);
					i.putExtra("DEVICE", device);
					startActivity(i);
				}
			});
			break;
		default:
			return null;
		}
		lastDialog = b.create();
		return lastDialog;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This pairs with the registration in onResume; devices found while the activity is paused
		// are not added.
		unregisterReceiver(discoveryReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null && timeoutRunnable != null)
			handler.removeCallbacks(timeoutRunnable);
		// The state receiver is only registered when Bluetooth is supported
		if (adapter != null)
			unregisterReceiver(stateReceiver);
		if (lastDialog != null && lastDialog.isShowing()) {
			lastDialog.dismiss();
			lastDialog = null;
		}
		if (pdDiscovering != null && pdDiscovering.isShowing()) {
			pdDiscovering.dismiss();
			pdDiscovering = null;
		}
		// A hacking sequence still running is cancelled with the screen: its progress dialog
		// closes and dialog 4 is not shown.
		if (tWifiSetup != null) {
			tWifiSetup.cancel(true);
			if (tWifiSetup.pdSetup != null && tWifiSetup.pdSetup.isShowing())
				tWifiSetup.pdSetup.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(discoveryReceiver, new IntentFilter(
				BluetoothDevice.ACTION_FOUND));
	}

	private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				// The Integer.MIN_VALUE default matches no case, so an intent without the state
				// extra is ignored.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
						Integer.MIN_VALUE);
				switch (state) {
				case BluetoothAdapter.STATE_OFF:
					Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					// Falls back to this activity when the static KillActivity.currentActivity is
					// unset, so the enable request always has an activity to start from.
					if (KillActivity.currentActivity == null)
						KillActivity.currentActivity = BluetoothList.this;
					KillActivity.currentActivity.startActivityForResult(enableIntent, 1);
					break;
				case BluetoothAdapter.STATE_ON:
					// Runs the same steps as the enabled branch of onCreate, so re-enabling
					// Bluetooth reloads the list and rescans.
					loadBondedDevices();
					startDiscovery();
					break;
				}
			}
		}

	};

	private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Each found device goes through onDeviceFound, and the list is redrawn on every
				// broadcast.
				aDevices.onDeviceFound(device);
				aDevices.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Shows the messages array in a progress dialog, one message every 3 seconds, and then shows
	 * dialog 4. For example, four messages take about 12 seconds. onPreExecute and the progress
	 * and finish callbacks run on the UI thread, while the sleeping loop runs in the background.
	 */
	public class WifiSetupTask extends AsyncTask<Void, String, Void> {

		private String[] messages;
		private ProgressDialog pdSetup;

		public WifiSetupTask(Context c,	String[] messages) {
			this.messages = messages;
		}
		
		@Override
		protected void onPreExecute() {
			pdSetup = new ProgressDialog(c);
			pdSetup.setCancelable(false);
			// Precondition: the messages array must not be empty, because element 0 is read here
			// before any progress is published.
			pdSetup.setMessage(messages[0]);
			pdSetup.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (int i = 0; i < messages.length; i++) {
				publishProgress(messages[i]);
				try {
					// An interrupt is swallowed, so the loop just moves on to the next message.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			onTaskFinished(result);
		}

		protected void onTaskFinished(Void result) {
			if (pdSetup != null && pdSetup.isShowing())
				pdSetup.dismiss();
			// Setup ends in dialog 4 unless onDestroy cancelled the task; nothing in the loop can
			// stop it early.
			showDialog(4);
		}
		
		@Override
		protected void onProgressUpdate(String... result) {
			updateProgress(result);
		}

		protected void updateProgress(String... progress) {
			// The null check guards against a progress update arriving when no dialog has been
			// created.
			if (pdSetup != null)
				pdSetup.setMessage(progress[0]);
		}
	}
}
