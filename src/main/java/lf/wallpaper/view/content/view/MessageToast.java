/*
 * Wraps Toast.makeText and show; duration is passed on as given, for example Toast.LENGTH_SHORT.
 */
package lf.wallpaper.view.content.view;

import android.content.Context;
import android.widget.Toast;

public class MessageToast {

    public void show(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
