/*
 * A start screen with no layout of its own. It starts DetailBroadCast on item 0 of type "-2" in
 * init mode and records itself as the caller under com.from.class. It then finishes, so back never
 * returns here.
 */
package lf.wallpaper.view.content.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 启动界面：以初始模式打开内置壁纸的详细界面
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = new Bundle();
        bundle.putString("com.resource.type", "-2");
        bundle.putInt("com.resource.item", 0);
        bundle.putBoolean("com.spdetail.init", true);
        bundle.putString("com.from.class", "welcome_activity");
        startActivity(new Intent(this, DetailBroadCast.class).putExtras(bundle));
        finish();
    }
}
