/*
 * A base Activity for screens that apply wallpapers. It gates applying behind PayManager when a
 * wallpaper costs points, otherwise it sets the image as the system wallpaper at full size. It
 * also holds a loading dialog that subclasses show while the wallpaper is being set, and closes it
 * on any activity result.
 */
package lf.wallpaper.view.content.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import com.mobi.da.wrapper.PayItem;
import com.mobi.da.wrapper.PayManager;
import com.mobi.da.wrapper.PointUnit;
import com.mobi.livewallpaper.controler.content.ResourceManager;
import com.mobi.livewallpaper.controler.content.Wallpaper;

import lf.live.wallpaper.R;

/**
 * 带积分支付的Activity的基类：应用壁纸前的购买检查与设置壁纸时的等待对话框
 */
public abstract class DAActivity extends Activity {

    /**
     * One instance is reused, and its id is overwritten on each apply.
     */
    protected PayItem payItem = new PayItem(); // 当前要支付的壁纸
    protected boolean dialogShown; // 等待对话框是否正在显示
    protected Dialog loadingDialog;

    /**
     * This only builds the dialog; showing it is left to subclasses.
     */
    protected void createLoadingDialog() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("正在设置壁纸...");
        loadingDialog = dialog;
    }

    /**
     * The null check allows this to be called before createLoadingDialog.
     */
    protected void closeLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        dialogShown = false;
    }

    /**
     * 应用壁纸：需要积分而还未购买的交给支付，支付不成时告诉用户所需的积分
     */
    protected void applyWallpaper(Wallpaper wallpaper) {
        PayManager payManager = PayManager.getInstance(this);
        payItem.id = wallpaper.getId();
        // All three conditions must hold for payment to be required. A payPoint of 0, or payment
        // being disabled, skips straight to tryUse.
        if (payManager.isPayEnabled() && wallpaper.getPayPoint() > 0 && !payManager.isPaid(payItem)) {
            // If pay returns false, a toast shows the cost, for example the payPoint value with
            // the PointUnit name. Either way the method returns without applying the wallpaper.
            if (!payManager.pay(this, payItem)) {
                Toast.makeText(this, getString(R.string.toast_need_point, wallpaper.getPayPoint(),
                        PointUnit.getName()), Toast.LENGTH_LONG).show();
            }
            return;
        }
        ResourceManager.getInstance(this).tryUse(wallpaper, true);
    }

    /** 支付完成时由支付SDK调用 */
    public abstract void payOver();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning result closes the dialog, whatever the request code.
        closeLoadingDialog();
    }
}
