/*
 * Start screen that opens the Bluetooth list activity. On Android 6.0 and later it first asks for
 * fine location permission, and if that is denied it offers a dialog to ask again. Two click
 * handlers are throttled by timestamps that onResume resets to -1, so the first click after
 * returning to the screen always goes through.
 */
package pl.dorvavia.bluetoothhacker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;

public class MainActivity extends Activity {

    private long lastAdTime;
    /**
     * Being static, the start throttle is shared by every instance of the activity.
     */
    public static long lastStartTime;
    Context context;
    Resources resources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_main);

        context = this;
        resources = getResources();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lastAdTime = -1;
        lastStartTime = -1;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void moreAdsClicked(View v) {
        // A value of -1 means no click has been accepted since onResume; otherwise a click within
        // 10 seconds of the last accepted one is ignored. For example, with clicks at 0 s, 8 s and
        // 11 s, the click at 8 s is dropped and the one at 11 s runs.
        if (lastAdTime == -1 || ((System.currentTimeMillis() - lastAdTime) > 10 * 1000)) {
            lastAdTime = System.currentTimeMillis();
            AdHelper.showMoreApps(this, "");
        }
    }

    /**
     * Runtime permission requests only exist from API 23 (M). Older versions grant the permission
     * at install, so the list opens directly.
     */
    public void startClicked(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestLocationPermission();
        } else {
            startBluetoothList();
        }

    }

    public void startBluetoothList() {

        // Applies the same throttle as moreAdsClicked with a 5 second window, so a double tap
        // opens only one list activity.
        if (lastStartTime == -1 || ((System.currentTimeMillis() - lastStartTime) > 5 * 1000)) {
            lastStartTime = System.currentTimeMillis();
            startActivity(new Intent(this, BluetoothList.class));
        }
    }

    private void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startBluetoothList();
        } else {
            // 10001 is the request code that onRequestPermissionsResult matches.
            ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION}, 10001);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10001: {
                // An empty result array, which occurs when the request is interrupted, is treated
                // as a denial and shows the dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startBluetoothList();
                } else {
                    // showDialog builds dialog 3 through onCreateDialog on first use and reuses it
                    // on later calls.
                    showDialog(3);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            case 3:
                builder.setTitle(R.string.permission_title)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.permission_msg)
                    .setPositiveButton(R.string.permission_again, new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int id) {
                             // Retrying runs the permission check again, so a permission granted
                             // in the meantime opens the list directly.
                             requestLocationPermission();
                         }
                    })
                    .setNegativeButton(R.string.permission_cancel, null);
                return builder.create();
            default:
                return null;
        }
    }


    public void onClickPP(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(""));
        startActivity(intent);
    }
}
