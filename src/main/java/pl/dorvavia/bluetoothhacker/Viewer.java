/*
 * Shows a file path as the title and chooses the body by the integer FILE_TYPE extra. Type 1 reads
 * text from one of ten raw resources, and type 2 generates random characters. Any other type
 * leaves the body as the layout defines it. Both sources return a fixed text instead when
 * FILE_NAME is passwd or passwd.txt.
 */
package pl.dorvavia.bluetoothhacker;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Random;

public class Viewer extends KillActivity {

    private String fileName;

    @Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_viewer);

		Bundle extras = getIntent().getExtras();
		// The extras must be present, because getExtras returns null when the intent carries none.
		// FILE_NAME must be non-null for the compareTo calls below.
		String filePath = extras.getString("FILE_PATH");
		fileName = extras.getString("FILE_NAME");
		int fileType = extras.getInt("FILE_TYPE");

        TextView title = findViewById(R.id.tv_viewer_title);
        title.setText(filePath);

        TextView content = findViewById(R.id.tv_viewer_content);
        switch (fileType) {
            case 1:
                content.setText(readRawText());
                content.setVisibility(View.VISIBLE);
                break;
            case 2:
                content.setText(randomText());
                content.setVisibility(View.VISIBLE);
                break;

        }
    }

    private String randomText() {
        if (fileName.compareTo("passwd") == 0 || fileName.compareTo("passwd.txt") == 0) {
            return "email: 12041980Ps\nbank swiss: 123efY67R\nPIN: 2354";
        } else {
            Random random = new Random();
            // The length ranges from 1024 to 11023 characters, since nextInt(10000) yields 0 to
            // 9999.
            int dlugosc = 1024 + random.nextInt(10000);
            String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ!@#$%^&*()_+-=[]{};:,.<>/?";
            StringBuffer sb = new StringBuffer();

            // Each character is drawn independently and uniformly from the set above.
            for (int i = 0; i < dlugosc; i++)
                sb.append(chars.charAt(random.nextInt(chars.length())));
            return sb.toString();
        }
    }

    private String readRawText() {
        if (fileName.compareTo("passwd") == 0 || fileName.compareTo("passwd.txt") == 0)
            return "email: 12041980Ps\nbank swiss: 123efY67R\nPIN: 2354";

        Random random = new Random();
        Resources res = getResources();
        // Picks txt0 to txt9 at random, so opening the same file twice can show different text.
        String resName = "raw/txt" + random.nextInt(10);
        byte[] buffer;

        // If the name is not found, getIdentifier returns 0 and openRawResource throws, and the
        // catch turns that into the error message.
        try (InputStream is = res.openRawResource(res.getIdentifier(resName, null, getPackageName()))) {
            // Treats available() as the full resource size and fills the buffer with a single
            // read. The bytes are decoded with the platform default charset.
            buffer = new byte[is.available()];
            is.read(buffer);
        } catch (Exception e) {
            return getResources().getString(R.string.errorreading);
        }
        return buffer == null ? getResources().getString(R.string.errorreading) : new String(buffer);
    }
}
