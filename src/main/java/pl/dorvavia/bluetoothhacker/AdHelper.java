package pl.dorvavia.bluetoothhacker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens store pages: an app's page by its package name, or the list of a publisher's apps. The
 * store app is tried first, then the web store; when neither opens, a toast says so.
 */
public class AdHelper {

    public static void showMoreApps(Context context, String publisher) {
        openPublisherLink(context, publisher);
    }

    public static void openPublisherLink(Context context, String publisher) {
        openStore(context, "search?q=pub:" + publisher, "search?q=pub:" + publisher + "&c=apps");
    }

    public static void openAppLink(Context context, String packageName) {
        openStore(context, "details?id=" + packageName, "apps/details?id=" + packageName);
    }

    private static void openStore(Context context, String marketQuery, String webPath) {
        try {
            view(context, "market://" + marketQuery);
        } catch (Exception e) {
            try {
                view(context, "http://play.google.com/store/" + webPath);
            } catch (Exception ee) {
                Toast.makeText(context, context.getResources().getString(R.string.moreapps_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static void view(Context context, String address) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(intent);
    }
}
