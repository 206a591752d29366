/*
 * Checks that ItemAdapter picks each cell's icon from the item type, and for links from whether a
 * package is given. One cell view is reused across all items, so a recycled view must update both
 * label and icon.
 */
package pl.dorvavia.bluetoothhacker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemAdapterTest {

    @Test
    public void recycledCellShowsEachItemWithTheIconOfItsType() {
        // Types 0 to 3 map to jpeg, txt, exe and folder icons. Type 4 is a link: without a package
        // it gets the plain link icon, and with this package it gets its own icon.
        TreeItem[] items = {
            new TreeItem(0, "a.jpeg", null),
            new TreeItem(1, "b.txt", null),
            new TreeItem(2, "c", null),
            new TreeItem(3, "d", null),
            new TreeItem(4, "e.lnk", null),
            new TreeItem(4, "f.lnk", null, "com.example.websitehacker"),
        };
        int[] icons = {R.drawable.filejpeg, R.drawable.filetxt, R.drawable.fileexe, R.drawable.folder,
            R.drawable.filehttp, R.drawable.filewwwhacker};
        ItemAdapter adapter = new ItemAdapter(RuntimeEnvironment.getApplication(), items);
        View cell = null;
        for (int i = 0; i < items.length; i++) {
            // The cell from the previous item is passed back as the convert view, as a recycling
            // grid would do.
            cell = adapter.getView(i, cell, null);
            assertEquals(items[i].label, ((TextView) cell.findViewById(R.id.tv_image)).getText().toString());
            assertEquals(icons[i], shadowOf(((ImageView) cell.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        }
    }
}
