/*
 * Stores a single rated flag in the private "BHACKER" preferences file. isAppRated reads false
 * until markAppRated has written true.
 */
package pl.dorvavia.bluetoothhacker;

import android.content.Context;
import android.content.SharedPreferences;

public class RatePrefs
{
	public static final boolean isAppRated(Context ctx)
    {
    	return ctx.getSharedPreferences("BHACKER", Context.MODE_PRIVATE).getBoolean("APPRATE", false);
	}

	public static final void markAppRated(Context ctx)
    {
	    SharedPreferences.Editor  myEditor = ctx.getSharedPreferences("BHACKER", Context.MODE_PRIVATE).edit();
	
	    myEditor.putBoolean("APPRATE", true);
	    // commit writes synchronously, so a read right after this sees true.
	    myEditor.commit();
	}
}
