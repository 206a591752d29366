/*
 * Shows a file path as the title and one of eleven drawables, pic0 to pic10, as the image. The
 * picture index is a static field, so it persists between openings in the same process. The first
 * opening picks an index at random, and each later opening moves to the next one, wrapping from 10
 * to 0.
 */
package pl.dorvavia.bluetoothhacker;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;

public class ViewerImage extends KillActivity {

    /**
     * MIN_VALUE marks that no picture has been chosen yet in this process.
     */
    private static int picIndex = Integer.MIN_VALUE;


	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_viewerimage);

		Bundle extras = getIntent().getExtras();
		String filePath = extras.getString("FILE_PATH");
		extras.getString("FILE_NAME");

        TextView title = findViewById(R.id.tv_viewer_title);
        title.setText(filePath);

        ImageView iw = findViewById(R.id.iv_viewer_image);

        if( picIndex == Integer.MIN_VALUE ) {
            picIndex = new Random().nextInt(11);
        } else {
            picIndex++;
			// For example, index 10 becomes 11, which wraps to 0.
			picIndex = picIndex > 10 ? 0 : picIndex;
        }

		Drawable pic = getResources().getDrawable(getResources().getIdentifier("drawable/pic" + picIndex, null, getPackageName()));
		iw.setBackgroundDrawable(pic);
        iw.setVisibility(View.VISIBLE);
    }
}
