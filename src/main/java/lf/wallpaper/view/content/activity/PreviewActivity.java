/*
 * Shows one wallpaper full screen, hands the user's choice back to the caller as a result code,
 * then closes. The wallpaper id arrives as the "id" extra; ContentManager looks the wallpaper up
 * and ResourceManager loads its bitmap.
 */
package lf.wallpaper.view.content.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mobi.livewallpaper.controler.content.ContentManager;
import com.mobi.livewallpaper.controler.content.ResourceManager;

import lf.live.wallpaper.R;

/**
 * 全屏预览壁纸：“应用”回答1011，“试用”回答1012
 */
public class PreviewActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        ((ImageView) findViewById(R.id.preview_image)).setImageBitmap(ResourceManager.getInstance(
                getApplicationContext()).loadBitmap(ContentManager.getInstance(this).getWallpaper(
                getIntent().getStringExtra("id")), -1, -1));
        findViewById(R.id.preview_apply).setOnClickListener(this);
        findViewById(R.id.preview_try).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click other than apply, which here can only be the try button, yields 1012. A back
        // press never reaches onClick, so in that case the caller gets neither code.
        setResult(v.getId() == R.id.preview_apply ? 1011 : 1012, new Intent());
        finish();
    }
}
