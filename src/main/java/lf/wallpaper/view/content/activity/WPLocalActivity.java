/*
 * Shows the locally stored wallpapers from ContentManager in a grid, marking the chosen one whose
 * id is read from the "like_name" preferences. A tap opens DetailBroadCast with the grid position
 * and type "-2"; a long press puts the adapter into selection mode, which back or onPause leaves
 * again. The receiver refreshes the grid when local wallpapers load and drops deleted entries on
 * deletion. Each resume after the first re-reads the chosen id, and onDestroy recycles the visible
 * bitmaps.
 */
package lf.wallpaper.view.content.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.mobi.livewallpaper.controler.content.ContentManager;
import com.mobi.res.ResUtil;
import com.tendcloud.tenddata.TCAgent;

import lf.wallpaper.view.content.adapter.LocalItemHolder;
import lf.wallpaper.view.content.adapter.LocalWallpaperAdapter;

public class WPLocalActivity extends Activity 
	implements 
		AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	GridView gridView;
	
	LocalWallpaperAdapter adapter;

	private SharedPreferences preferences;
	
	/**
	 * Set by a long press and cleared by back or onPause; the adapter is told each time and
	 * redrawn.
	 */
	private boolean selectionMode = false;

	/**
	 * onCreate already read the chosen id, so the first onResume skips reading it again.
	 */
	private boolean firstResume = true;

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		private WPLocalActivity activity = WPLocalActivity.this;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("lf.wallpaper.local_l_wallpaper_loaded".equals(action)) {
				if (activity.gridView.getAdapter() != null) {
					((LocalWallpaperAdapter) activity.gridView.getAdapter()).notifyDataSetChanged();
				}
			} else if ("lf.wallpaper.l_wallpaper_deleted".equals(action)) {
				if (activity.adapter != null) {
					// Deleted entries are removed from the adapter before the redraw.
					activity.adapter.removeDeleted();
					activity.adapter.notifyDataSetChanged();
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(ResUtil.getLayoutId(this, "activity_mywp"));
		
		gridView = (GridView) findViewById(ResUtil.getViewId(this, "mywp"));
		preferences = getSharedPreferences("like_name", Context.MODE_PRIVATE);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("lf.wallpaper.l_wallpaper_deleted");
		intentFilter.addAction("lf.wallpaper.local_l_wallpaper_loaded");
		registerReceiver(receiver, intentFilter);
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		adapter = new LocalWallpaperAdapter(this, screenWidth,
					screenHeight,
					ContentManager.getInstance(this).getLocalWallpapers());
		adapter.setChosenId(preferences.getString("choose_id_screen", null));
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the image bitmap of each visible cell; each non-null child is expected to carry
		// a LocalItemHolder tag.
		for (int i = 0; i < gridView.getChildCount(); i++) {
			if (gridView.getChildAt(i) != null) {
			    ImageView imageView = ((LocalItemHolder) gridView.getChildAt(i).getTag()).image;
			    if (imageView != null && imageView.getDrawable() != null) {
			        Bitmap bit = ((BitmapDrawable) imageView.getDrawable())
				            .getBitmap();
		            if (bit != null && !bit.isRecycled()) {
		                bit.recycle();
                    }
			    }
			}
		}
		unregisterReceiver(receiver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, DetailBroadCast.class);
		Bundle bundle = new Bundle();
		// The grid position is passed straight through as the item index, with type "-2" for the
		// local list.
		bundle.putInt("com.resource.item", position);
		bundle.putString("com.resource.type", "-2");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		boolean handled = false;
		// Only the first long press is consumed; once in selection mode it returns false and
		// leaves the long press unhandled.
		if (!selectionMode) {
			selectionMode = true;
			adapter.setSelectionMode(selectionMode);
			adapter.notifyDataSetChanged();
			handled = true;
		} else {
			handled = false;
		}
		return handled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back leaves selection mode if active; otherwise it is reported unhandled.
				if(selectionMode) {
					selectionMode = false;
					adapter.setSelectionMode(selectionMode);
					adapter.notifyDataSetChanged();
					handled = true;
				}
				break;
		}
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
	    TCAgent.onPause(this);
		// Leaving the screen always drops selection mode.
		if(selectionMode) {
			selectionMode = false;
			adapter.setSelectionMode(selectionMode);
			adapter.notifyDataSetChanged();
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	    TCAgent.onResume(this);
		if(!firstResume) {
			// Picks up any chosen id written while the activity was not in front and redraws the
			// grid.
			adapter.setChosenId(preferences.getString("choose_id_screen", null));
			((ArrayAdapter<?>) gridView.getAdapter()).notifyDataSetChanged();
		}
		firstResume = false;
	}

}
