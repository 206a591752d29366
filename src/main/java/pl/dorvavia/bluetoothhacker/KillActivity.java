/*
 * Lets activities that extend this class close together when a child activity fails. Each instance
 * registers a receiver in onCreate and unregisters it in onDestroy. When a child started with
 * request code 1 returns anything but RESULT_OK, a broadcast goes out and every registered
 * instance finishes.
 */
package pl.dorvavia.bluetoothhacker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class KillActivity extends Activity
{
	/**
	 * Static, so it is shared across all subclasses; it holds whichever instance resumed most
	 * recently.
	 */
	protected static Activity currentActivity;
	private KillReceiver killReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	killReceiver = new KillReceiver();
		// Register receiver to handle 'kill' broadcasts
		registerReceiver
        (
			killReceiver,
			IntentFilter.create(getPackageName() + "KILL_ACTIVITY", "content://kill")
		);
    }

	@Override
	protected void onResume()
    {
		super.onResume();
		currentActivity = this;
	}

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
		// Unregister receiver
		unregisterReceiver(killReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// For example, a child started with request code 1 that returns RESULT_CANCELED triggers
    	// the broadcast, while RESULT_OK or any other request code does nothing.
    	if ((requestCode == 1) && (resultCode != RESULT_OK))
        {
	    	// This intent means "kill activity"
	    	Intent myIntent = new Intent(getPackageName() + "KILL_ACTIVITY");
	    	// The type must equal the one given to IntentFilter.create in onCreate, or the
	    	// receivers' filter would not match this intent.
	    	myIntent.setType("content://kill");
    		
	    	// Broadcast 'kill' Intent to registered activities
	    	sendBroadcast(myIntent);
    	}
    }

    private final class KillReceiver extends BroadcastReceiver
    {
		@Override
		public void onReceive(Context context, Intent intent)
        {
			// Requested to kill by a 'kill' broadcast
			finish();
		}
	}
}
