/*
 * A dialog offering to uninstall the package named by old_version_package. The positive button
 * starts the system uninstall screen for that package. The negative button does nothing more,
 * because AlertDialog dismisses itself after any button click.
 */
package lf.wallpaper.view.content.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import lf.live.wallpaper.R;

/**
 * 建议卸载旧版本的对话框：确定时打开旧应用的卸载，取消时关闭
 */
public class ConfirmDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private final Activity activity;

    /**
     * The dialog is built on context, while the uninstall screen is started from activity.
     */
    public ConfirmDialog(Context context, Activity activity, String title, String message, String ok,
            String cancel) {
        super(context);
        this.activity = activity;
        setTitle(title);
        setMessage(message);
        setButton(BUTTON_POSITIVE, ok, this);
        setButton(BUTTON_NEGATIVE, cancel, this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE) {
            // The package: URI tells ACTION_DELETE which application to uninstall.
            activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:"
                    + activity.getString(R.string.old_version_package))));
        }
    }
}
