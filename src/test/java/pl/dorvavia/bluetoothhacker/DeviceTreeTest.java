/*
 * Checks DeviceTree, a fake file browser for a named device, by tapping grid cells by label and
 * reading the title, icons and managed dialogs. The title is the device name, a colon and two
 * backslashes, then each open folder followed by a backslash. Folder opens are counted toward a
 * rating prompt (dialog 3). An empty folder gives dialog 0 and a binary file gives dialog 1. A
 * link's dialog 2 opens a store page through AdHelper's market-then-web fallback. Files open
 * Viewer or ViewerImage through a started intent, which the tests then build as its own activity.
 */
package pl.dorvavia.bluetoothhacker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceTreeTest {

    /**
     * Each test starts from a tree for the device Phone. Tests that need another start replace
     * this field.
     */
    private DeviceTree tree = start(new Intent(RuntimeEnvironment.getApplication(), DeviceTree.class).putExtra("DEVICE", "Phone"));

    private static DeviceTree start(Intent intent) {
        return Robolectric.buildActivity(DeviceTree.class, intent).setup().get();
    }

    private GridView grid() {
        return tree.findViewById(R.id.gridview);
    }

    private String title() {
        return ((TextView) tree.findViewById(R.id.deviceName)).getText().toString();
    }

    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** The position of the grid cell that shows label, as the adapter draws it. */
    private int position(String label) {
        GridView grid = grid();
        // Each cell is drawn and its label read, so tests do not depend on the order of items in a
        // folder.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((TextView) cell(i).findViewById(R.id.tv_image)).getText().toString().equals(label)) return i;
        }
        throw new AssertionError("no " + label + " in the grid");
    }

    /**
     * A fresh cell with no convert view, as the adapter would draw it for that position.
     */
    private View cell(int position) {
        return grid().getAdapter().getView(position, null, grid());
    }

    /**
     * Gives the drawable resource behind the icon of the cell with that label.
     */
    private int icon(String label) {
        return resId(((ImageView) cell(position(label)).findViewById(R.id.image)).getDrawable());
    }

    /**
     * Each label is looked up again after the previous tap, because the tap may have opened a
     * folder and changed the grid.
     */
    private void tap(String... path) {
        for (String label : path) {
            int position = position(label);
            grid().performItemClick(cell(position), position, 0);
        }
    }

    /**
     * Clicks a button of the managed dialog with that id, then idles so that posted work and
     * started activities are recorded.
     */
    private void answer(int id, int button) {
        ((AlertDialog) shadowOf(tree).getDialogById(id)).getButton(button).performClick();
        shadowOf(tree.getMainLooper()).idle();
    }

    /**
     * A dialog that was never created counts as not showing.
     */
    private boolean showing(int id) {
        return shadowOf(tree).getDialogById(id) != null && shadowOf(tree).getDialogById(id).isShowing();
    }

    /**
     * Tapping the title goes up one folder. At the root it changes nothing.
     */
    private void goUp() {
        tree.findViewById(R.id.deviceName).performClick();
    }

    /** Opens the file at path and starts the viewer that DeviceTree asks for. */
    private <T extends Activity> T open(Class<T> viewer, String... path) {
        // The viewer is built from the exact intent DeviceTree started, so its extras reach the
        // viewer as in the app.
        tap(path);
        Intent intent = shadowOf(tree).getNextStartedActivity();
        assertEquals(viewer.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(viewer, intent).setup().get();
    }

    /**
     * Gives the resource entry name of the picture shown as the background, such as pic3.
     */
    private static String picture(ViewerImage viewer) {
        return viewer.getResources().getResourceEntryName(resId(viewer.findViewById(R.id.iv_viewer_image).getBackground()));
    }

    private static String content(Viewer viewer) {
        return ((TextView) viewer.findViewById(R.id.tv_viewer_content)).getText().toString();
    }

    @Test
    public void browsesFoldersWithIconsAndGoesUpByTitleOrBack() {
        // The Java literal here is Phone, a colon and two backslashes. The root holds 21 items.
        assertEquals("Phone:\\\\", title());
        assertEquals(21, grid().getAdapter().getCount());
        assertEquals(R.drawable.folder, icon("bin"));

        tap("cache", "fota");
        assertEquals("Phone:\\\\cache\\fota\\", title());
        assertEquals(R.drawable.filetxt, icon("debug_info"));
        // Back is consumed (returns true) and goes up one folder, and a title tap then goes up the
        // rest of the way to the root.
        assertTrue(tree.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("Phone:\\\\cache\\", title());
        goUp();
        assertEquals("Phone:\\\\", title());
        assertEquals(R.drawable.folder, icon("bin"));
    }

    @Test
    public void titleShowsTheArrowOnlyBelowTheRootAndGoingUpStopsThere() {
        TextView title = tree.findViewById(R.id.deviceName);
        // The root title uses tb. Any deeper folder switches to tb_arrow, and a second goUp at the
        // root leaves both the title and the 21 items as they are.
        assertEquals(R.drawable.tb, resId(title.getBackground()));
        tap("bin");
        assertEquals(R.drawable.tb_arrow, resId(title.getBackground()));
        goUp();
        goUp();
        assertEquals(R.drawable.tb, resId(title.getBackground()));
        assertEquals("Phone:\\\\", title());
        assertEquals(21, grid().getAdapter().getCount());
    }

    @Test
    public void emptyFolderShowsDialogAndStaysWhereItIs() {
        // config is empty, so dialog 0 appears and the title stays at the root. After OK, browsing
        // works normally.
        tap("config");
        assertTrue(showing(0));
        assertEquals("Phone:\\\\", title());
        answer(0, AlertDialog.BUTTON_POSITIVE);
        tap("bin");
        assertEquals("Phone:\\\\bin\\", title());
    }

    @Test
    public void withoutDeviceExtraTheTreeStillOpens() {
        tree = start(new Intent(RuntimeEnvironment.getApplication(), DeviceTree.class));
        // Without the extra, the name is null, and string concatenation turns it into the text
        // null.
        assertEquals("null:\\\\", title());
        tap("docs");
        assertEquals("null:\\\\docs\\", title());
    }

    @Test
    public void thirdFolderAsksForRatingAndLaterAsksFiveFoldersOn() {
        for (int visit = 1; visit <= 8; visit++) {
            tap("bin");
            goUp();
            // Every tap into bin counts as one folder open. The prompt comes on the third open and
            // then five opens later, on the eighth.
            assertEquals("visit " + visit, visit == 3 || visit == 8, showing(3));
            if (showing(3)) answer(3, AlertDialog.BUTTON_NEGATIVE);
        }
        // Answering Later neither marks the app rated nor starts any activity.
        assertFalse(RatePrefs.isAppRated(tree));
        assertNull(shadowOf(tree).getNextStartedActivity());
    }

    @Test
    public void rateNowMarksRatedOpensTheStoreAndIsNotAskedAgain() {
        tap("bin");
        goUp();
        // bin, cache and fota make three folder opens, so dialog 3 appears inside fota.
        tap("cache", "fota");
        assertTrue(showing(3));
        answer(3, AlertDialog.BUTTON_POSITIVE);
        assertTrue(RatePrefs.isAppRated(tree));
        assertEquals("market://details?id=pl.dorvavia.bluetoothhacker", shadowOf(tree).getNextStartedActivity().getDataString());

        // A new tree reads the same rating preference, so three more opens bring no prompt.
        tree = start(new Intent(tree, DeviceTree.class));
        tap("bin");
        goUp();
        tap("cache", "fota");
        assertFalse(showing(3));
    }

    @Test
    public void storeLinksFallBackToTheWebStoreThenToAToast() {
        // With activity checks on, startActivity throws when nothing resolves. Only the web URL of
        // virus.lnk is registered, so its market link fails and the web store opens. For rating,
        // neither resolves, so a toast shows, yet the app is still marked rated.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.virus"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(tree.getPackageManager()).addResolveInfoForIntent(web, browser);
        tap("virus.lnk");
        answer(2, AlertDialog.BUTTON_POSITIVE);
        assertEquals(web.getDataString(), shadowOf(tree).getNextStartedActivity().getDataString());

        tap("bin");
        goUp();
        tap("cache", "fota");
        answer(3, AlertDialog.BUTTON_POSITIVE);
        assertEquals(tree.getString(R.string.moreapps_error), ShadowToast.getTextOfLatestToast());
        assertTrue(RatePrefs.isAppRated(tree));
    }

    @Test
    public void linkDialogStillOpensItsLinkAfterTheScreenIsRecreated() {
        ActivityController<DeviceTree> controller = Robolectric.buildActivity(DeviceTree.class).setup();
        tree = controller.get();
        tap("virus.lnk");
        // The link chosen before recreation still decides which store page dialog 2 opens
        // afterwards.
        tree = controller.recreate().get();
        // Robolectric keeps no managed dialogs, so the restored dialog 2 is built as Android does.
        tree.showDialog(2);
        answer(2, AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.example.virus", shadowOf(tree).getNextStartedActivity().getDataString());
    }

    @Test
    public void textFileShowsOneOfTheRawTexts() {
        Viewer viewer = open(Viewer.class, "docs", "todo.txt");
        assertEquals("Phone:\\\\docs\\todo.txt", ((TextView) viewer.findViewById(R.id.tv_viewer_title)).getText().toString());
        Resources res = viewer.getResources();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // The \A delimiter makes Scanner read each raw text, txt0 to txt9, in one piece for
            // comparison.
            texts.add(new Scanner(res.openRawResource(res.getIdentifier("raw/txt" + i, null, viewer.getPackageName())))
                    .useDelimiter("\\A").next());
        }
        assertTrue(content(viewer), texts.contains(content(viewer)));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.tv_viewer_content).getVisibility());
    }

    @Test
    public void binaryFileAsksFirstThenShowsRandomCharacters() {
        tap("bin", "ls");
        // A binary file asks first. Cancel starts nothing, and OK starts Viewer with FILE_TYPE 2.
        assertTrue(showing(1));
        answer(1, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(showing(1));
        assertNull(shadowOf(tree).getNextStartedActivity());

        tap("ls");
        answer(1, AlertDialog.BUTTON_POSITIVE);
        Intent intent = shadowOf(tree).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("FILE_TYPE", -1));
        String text = content(Robolectric.buildActivity(Viewer.class, intent).setup().get());
        // The random content is between 1024 and 11023 characters long.
        assertTrue(text.length() >= 1024 && text.length() < 11024);
    }

    @Test
    public void passwordFilesShowTheirFixedLines() {
        String lines = "email: 12041980Ps\nbank swiss: 123efY67R\nPIN: 2354";
        assertEquals(lines, content(open(Viewer.class, "docs", "passwd.txt")));
        goUp();
        // The passwd file under data/user goes through the binary-file prompt, yet it shows the
        // same fixed lines as docs/passwd.txt.
        tap("data", "user", "passwd");
        answer(1, AlertDialog.BUTTON_POSITIVE);
        Intent intent = shadowOf(tree).getNextStartedActivity();
        assertEquals(lines, content(Robolectric.buildActivity(Viewer.class, intent).setup().get()));
    }

    @Test
    public void imagesShowThePicturesInTurn() {
        String first = picture(open(ViewerImage.class, "DCIM", "naked.jpeg"));
        // Pictures cycle through pic0 to pic10, so the next one is (N + 1) % 11. For example,
        // pic10 is followed by pic0.
        int next = (Integer.parseInt(first.substring(3)) + 1) % 11;
        assertEquals("pic" + next, picture(open(ViewerImage.class, "mylove.jpeg")));
    }

    @Test
    public void linksShowTheirOwnIconsAndOpenTheirStorePages() {
        // Each link has its own icon, and hack_tools.lnk has the plain link icon.
        assertEquals(R.drawable.filewifihacker, icon("hack_wifi_forfree.lnk"));
        assertEquals(R.drawable.filewwwhacker, icon("hack_website_forfree.lnk"));
        assertEquals(R.drawable.filevirus, icon("virus.lnk"));
        assertEquals(R.drawable.filehttp, icon("hack_tools.lnk"));

        tap("virus.lnk");
        answer(2, AlertDialog.BUTTON_POSITIVE);
        // virus.lnk opens its app's details page, and hack_tools.lnk opens a publisher search.
        // Cancel in dialog 2 starts nothing.
        assertEquals("market://details?id=com.example.virus", shadowOf(tree).getNextStartedActivity().getDataString());
        tap("hack_tools.lnk");
        answer(2, AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://search?q=pub:DemoStudio", shadowOf(tree).getNextStartedActivity().getDataString());
        tap("hack_tools.lnk");
        answer(2, AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(tree).getNextStartedActivity());
    }
}
