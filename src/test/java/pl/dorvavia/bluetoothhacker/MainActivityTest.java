/*
 * Robolectric tests that tap MainActivity's three buttons and check which activities, intents,
 * permission requests and dialogs result. Each test gets a fresh activity from the field
 * initializers. The tests then read launches from the shadow's queue of started intents, so a
 * later getNextStartedActivity returning null proves only one launch happened.
 */
package pl.dorvavia.bluetoothhacker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.Button;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit builds a new instance for every test method, so each test gets its own activity;
     * setupActivity takes it through create, start and resume so its views exist.
     */
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    private final ShadowActivity shadow = shadowOf(activity);

    /**
     * performClick runs the button's registered listener just as a user tap would.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void launcherOpensMainScreenWithThreeButtons() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(activity.getPackageName());
        ResolveInfo info = activity.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);
        assertEquals("Start", ((Button) activity.findViewById(R.id.start)).getText().toString());
        assertEquals("More apps", ((Button) activity.findViewById(R.id.moreapps)).getText().toString());
        assertEquals("Privacy policy", ((Button) activity.findViewById(R.id.privacypolicy)).getText().toString());
    }

    @Test
    public void grantedStartOpensBluetoothListOnceForTwoQuickTaps() {
        // With fine location already granted, start goes straight to the list instead of
        // requesting permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(R.id.start);
        click(R.id.start);
        assertEquals(BluetoothList.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void refusedStartShowsDialogWhoseAgainAsksOnceMore() {
        // Nothing is granted here, so the tap must ask for permission rather than start an
        // activity.
        click(R.id.start);
        ShadowActivity.PermissionsRequest first = shadow.getLastRequestedPermission();
        assertEquals(10001, first.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, first.requestedPermissions[0]);

        // Robolectric never answers permission requests itself, so the test calls the callback
        // with a denial.
        activity.onRequestPermissionsResult(10001, first.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) shadow.getDialogById(3);
        assertEquals(activity.getString(R.string.permission_msg), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the positive button posted, so a new request is
        // recorded before the check.
        shadowOf(activity.getMainLooper()).idle();
        assertNotSame(first, shadow.getLastRequestedPermission());
    }

    @Test
    public void moreAppsOpensPublisherStorePageOnceForTwoQuickTaps() {
        click(R.id.moreapps);
        click(R.id.moreapps);
        Intent store = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://search?q=pub:", store.getDataString());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void privacyPolicyStartsViewIntentWithGivenAddress() {
        click(R.id.privacypolicy);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("", intent.getDataString());
    }
}
