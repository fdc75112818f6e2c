/*
 * Shows one category of wallpapers as a paged list with three items per row, fetching pages of 18
 * through ContentManager. onCreate picks the list source from the resource type passed in the
 * intent: "-3" uses the hot list, "-4" the new list, and any other id uses a per-type list plus a
 * title popup for switching types. Results and errors come back as broadcasts to the receiver,
 * which shows the list, the closed layout or the service error text, and refreshes the adapter.
 * The loading flag is shared by the receiver, the scroll listener and the footer retry, so
 * scrolling to the end asks for a page only when no request is pending.
 */
package lf.wallpaper.view.content.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobi.controler.tools.Tools;
import com.mobi.livewallpaper.controler.content.ContentManager;
import com.mobi.res.ResUtil;
import com.mobi.view.tools.OnPanelListener;
import com.mobi.view.tools.SlidingPanel;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

import lf.wallpaper.view.content.adapter.ClassItemHolder;
import lf.wallpaper.view.content.adapter.ResourceTypeAdapter;
import lf.wallpaper.view.content.adapter.WallpaperListAdapter;
import lf.wallpaper.view.content.tools.AnimationFactory;
import lf.wallpaper.view.content.view.MessageToast;

public class WPClassActivity extends Activity implements
		View.OnClickListener,
		View.OnTouchListener,
		AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, OnPanelListener {

	/**
	 * Used only for the "no more resources" message in the receiver.
	 */
	MessageToast toast;

	/**
	 * footerView holds loadingView and loadFailText and is attached to listView as its footer row.
	 */
	View mainLayout, footerView, loadingView;

	/**
	 * Shown in place of mainLayout when a download fails while the list is still empty.
	 */
	View closedLayout;

	ListView listView;

	/**
	 * True while a page request is pending, and kept true after a "no more" broadcast for the
	 * current type so that scrolling never asks again.
	 */
	boolean loading = false;

	int screenWidth;

	int screenHeight;

	/**
	 * "-3" selects the hot list, "-4" the new list, any other value a per-type list; a
	 * resource_type_change broadcast can replace it at runtime.
	 */
	String resourceType;

	WallpaperListAdapter adapter = null;

	private SlidingPanel panel;

	TextView serviceErrorText; 

	private ImageView settingsButton;

	TextView loadFailText;

	/**
	 * Kept in step by onPanelOpened and onPanelClosed; onKeyDown uses it to close the panel before
	 * finishing.
	 */
	private boolean panelOpen = false;

	ProgressBar progressBar;

	private ImageView backButton;

	/**
	 * Created only for types other than "-3" and "-4", so it stays null for the hot and new lists.
	 */
	PopupWindow popupWindow;

	/**
	 * X of the latest touch on the list, recorded by onTouch before onItemClick runs so the tapped
	 * column of a row can be found.
	 */
	private int touchX;
	
	/**
	 * False while the list is touch-scrolling or flinging; preview-loaded broadcasts refresh the
	 * adapter only while this is true.
	 */
	boolean scrollIdle = true;

	/**
	 * Registered in onCreate with a filter that depends on the resource type, and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		private WPClassActivity activity = WPClassActivity.this;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// A page arrived: show the list, hide the initial progress bar and allow the next page
			// request.
			if ("lf.wallpaper.l_new_wallpaper_loaded".equals(action)
					|| "lf.wallpaper.l_hot_wallpaper_loaded".equals(action)
					|| "lf.wallpaper.l_wallpaper_loaded".equals(action)) {
				activity.closedLayout.setVisibility(View.GONE);
				activity.mainLayout.setVisibility(View.VISIBLE);
				activity.serviceErrorText.setVisibility(View.GONE);
				activity.listView.setVisibility(View.VISIBLE);
				activity.footerView.setVisibility(View.VISIBLE);
				activity.progressBar.setVisibility(View.GONE);
				// With 9 or fewer items the footer stays hidden, matching the same check in
				// onCreate.
				if (activity.getItems().size() <= 9) {
					activity.footerView.setVisibility(View.GONE);
				}
				activity.adapter.notifyDataSetChanged();
				activity.loading = false;
			} else if ("lf.wallpaper.wallpaper_l_previer_loaded".equals(action)) {
				// Rebinding is skipped during a scroll; onScrollStateChanged refreshes the adapter
				// once scrolling goes idle.
				if (activity.scrollIdle && activity.adapter != null) {
					activity.adapter.notifyDataSetChanged();
				}
			} else if ("lf.wallpaper.l_wallpaper_bitmap_loaded".equals(action) ||
					"lf.wallpaper.l_wallpaper_deleted".equals(action)) {
				activity.adapter.notifyDataSetChanged();
			} else if ("lf.wallpaper.l_wallpaper_nomore".equals(action)
					|| "lf.wallpaper.l_err_hot_wallpaper_loaded".equals(action)
					|| "lf.wallpaper.l_err_new_wallpaper_loaded".equals(action)) {
				String resourceId = intent.getExtras().getString("value");
				// Only the current type's "no more" or error stops paging: loading stays true and
				// the footer is removed, so onScrollStateChanged never fires again; a broadcast
				// for another type just clears loading.
				if (activity.resourceType.equals(resourceId)) {
					activity.loading = true;
					activity.listView.removeFooterView(activity.footerView);
					activity.toast.show(
							context,
							activity
									.getResources()
									.getString(
											ResUtil.getStringId(context,
													"toast_resource_hasnot_resource")),
							Toast.LENGTH_LONG);
				} else {
					activity.loading = false;
				}
			} else if ("resource_type_change".equals(action)) {
				String id = intent.getExtras().getString("key_id");
				String name = intent.getExtras().getString("key_name");
				// Choosing the type already shown does nothing, and the popup stays open.
				if (!activity.resourceType.equals(id)) {
					activity.loading = false;
					activity.resourceType = id;
					((TextView) activity.mainLayout.findViewById(ResUtil.getViewId(context, "class_text_title"))).setText(name);
					// Exceptions from removing the footer or the child views are ignored so the
					// switch always continues.
					try {
						activity.listView.removeFooterView(activity.footerView);
					} catch (Exception e) {
						
					}
					try {
						activity.listView.removeAllViews();
					} catch (Exception e) {
						
					}
					// The first page is requested only when the new type's list exists and is
					// empty; with 0 items (0 - 1) / 18 truncates to 0 in Java, giving page 1.
					if (ContentManager.getInstance(context).getWallpapers(activity.resourceType) != null
							&& ContentManager.getInstance(context).getWallpapers(activity.resourceType)
									.size() == 0) {
						ContentManager.getInstance(context).loadWallpapers(
								activity.resourceType,
								(activity.getItems().size() - 1)
										/ 18 + 1,
								18);
					}
					// A fresh adapter wraps the new type's list, and the footer is added back
					// before setAdapter so it is part of the wrapped list.
					activity.adapter = new WallpaperListAdapter(
							context,
							activity.screenWidth,
							activity.screenHeight,
							ContentManager.getInstance(context).getWallpapers(
									activity.resourceType));
					activity.listView.removeAllViewsInLayout();
					activity.listView.addFooterView(activity.footerView);
					activity.listView.setAdapter(activity.adapter);
					// The popup exists here because this action is registered only in the onCreate
					// branch that creates it.
					activity.popupWindow.dismiss();
				}
			} else if ("download_err".equals(action)) {
				if (intent.getStringExtra("value") != null) {
					if (intent.getExtras().getString("value")
							.equals(activity.resourceType)) {
						// An empty list switches to the closed layout; otherwise the footer swaps
						// its spinner for the retry text that onClick handles.
						if (activity.adapter == null
								|| activity.adapter.getCount() == 0) {
							activity.closedLayout.setVisibility(View.VISIBLE);
							activity.mainLayout.setVisibility(View.GONE);
							activity.serviceErrorText.setVisibility(View.GONE);
						} else {
							activity.loadFailText.setVisibility(View.VISIBLE);
							activity.loadingView.setVisibility(View.GONE);
						}
					}
				}
			} else if (action.equals("server_err")) {
				activity.closedLayout.setVisibility(View.GONE);
				activity.mainLayout.setVisibility(View.GONE);
				activity.serviceErrorText.setVisibility(View.VISIBLE);
			} else if ("lw_refresh_resource_for_socket".equals(action)) {
				activity.closedLayout.setVisibility(View.GONE);
				activity.mainLayout.setVisibility(View.VISIBLE);
				activity.serviceErrorText.setVisibility(View.GONE);
				// Restores the main layout and requests the next page without checking loading.
				activity.loadNextPage();
			}
		}

	};

	/**
	 * Returns the live list for the current type using the same codes as onCreate; page numbers
	 * and footer visibility are derived from its size.
	 */
	final List getItems() {
		if (resourceType.equals("-3")) {
			return ContentManager.getInstance(this).getHotWallpapers();
		} else if (resourceType.equals("-4")) {
			return ContentManager.getInstance(this).getNewWallpapers();
		} else {
			return ContentManager.getInstance(this).getWallpapers(resourceType);
		}
	}

	/**
	 * Rotates the type arrow and shows the resource type list below the title bar.
	 */
	static void showTypePopup(WPClassActivity activity, View view) {
		// Does nothing while the popup is already showing.
		if (!activity.popupWindow.isShowing()) {
			View arrow = activity.mainLayout.findViewById(ResUtil.getViewId(activity, "class_image_resource_type"));
			// Turns the arrow 90 degrees about its own centre; setFillAfter keeps it turned after
			// the animation ends.
			RotateAnimation animation = new RotateAnimation(0.0f, 90.0f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setInterpolator(new LinearInterpolator());
			animation.setDuration(400L);
			animation.setFillAfter(true);
			arrow.startAnimation(animation);
			// Places the popup 60 dp below the top, centred, for example 120 px at density 2.0.
			activity.popupWindow.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
					activity.dp2px(60.0f));
		}
	}

	/**
	 * Requests the page after the last full one. For example, 18 items give (35 / 18) + 1 = 2,
	 * 36 items give 3 and no items give 1. Setting loading first stops onScrollStateChanged from
	 * asking again before an answer arrives.
	 */
	final void loadNextPage() {
		loading = true;
		// Hot and new lists have their own loaders; every other id goes to loadWallpapers with the
		// type.
		if ("-3".equals(resourceType)) {
			ContentManager.getInstance(this).loadHotWallpapers(
					((getItems().size() + 17) / 18) + 1,
					18);
		} else if ("-4".equals(resourceType)) {
			ContentManager.getInstance(this).loadNewWallpapers(
					((getItems().size() + 17) / 18) + 1,
					18);
		} else {
			ContentManager.getInstance(this).loadWallpapers(
					resourceType,
					((getItems().size() + 17) / 18) + 1,
					18);
		}
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public int dp2px(float dpValue) {
		// Rounds to the nearest pixel, for example 60 dp at density 1.5 gives 90.5, truncated to
		// 90.
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == settingsButton) {
			panel.toggle();
		} else if (loadFailText == v) {
			// The retry shows the footer spinner again before requesting the same next page.
			loadingView.setVisibility(View.VISIBLE);
			loadFailText.setVisibility(View.GONE);
			loading = true;
			loadNextPage();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResUtil.getLayoutId(this, "activity_class"));

		// Screen size is passed to each WallpaperListAdapter and screenWidth is used to split a
		// row into thirds.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		mainLayout = findViewById(ResUtil.getViewId(this, "class_layout_main"));
		closedLayout = findViewById(ResUtil.getViewId(this, "class_layout_web_closed"));
		// The type extra is required; getExtras() is dereferenced without a check.
		resourceType = getIntent().getExtras().getString("com.resource.type");
		panel = new SlidingPanel();
		View op = findViewById(ResUtil
				.getViewId(this, "class_layout_operation_view"));
		// The panel slides mainLayout against the operation view over 300 ms and reports through
		// onPanelOpened and onPanelClosed.
		panel.setViews(mainLayout, op);
		panel.duration = 300;
		panel.setOnPanelListener(this);

		serviceErrorText = (TextView) findViewById(ResUtil.getViewId(this, "class_text_service_err"));
		backButton = (ImageView) mainLayout.findViewById(ResUtil.getViewId(this, "class_image_back"));
		backButton.setOnClickListener(this);

		listView = (ListView) mainLayout.findViewById(ResUtil.getViewId(this, "class_list_resource"));
		progressBar = (ProgressBar) mainLayout.findViewById(ResUtil.getViewId(this, "class_progress_wait"));

		settingsButton = (ImageView) mainLayout
				.findViewById(ResUtil.getViewId(this, "class_image_settings"));
		settingsButton.setOnClickListener(this);

		IntentFilter intentFilter = new IntentFilter();
		// For hot and new lists the header is hidden and the first page is requested only when the
		// list is empty; otherwise the progress bar is hidden at once, since onScrollStateChanged
		// ignores scrolling while it is visible.
		if ("-3".equals(resourceType)) {
			mainLayout.findViewById(ResUtil.getViewId(this, "class_layout_header")).setVisibility(
					View.GONE);
			if (ContentManager.getInstance(this).getHotWallpapers().size() == 0) {
				ContentManager.getInstance(this).loadHotWallpapers(1, 18);
			} else {
				progressBar.setVisibility(View.GONE);
			}
			adapter = new WallpaperListAdapter(this, screenWidth, screenHeight,
					ContentManager.getInstance(this).getHotWallpapers());
			intentFilter.addAction("lf.wallpaper.l_err_hot_wallpaper_loaded");
			intentFilter.addAction("lf.wallpaper.l_hot_wallpaper_loaded");
		} else if ("-4".equals(resourceType)) {
			mainLayout.findViewById(ResUtil.getViewId(this, "class_layout_header")).setVisibility(
					View.GONE);
			if (ContentManager.getInstance(this).getNewWallpapers().size() == 0) {
				ContentManager.getInstance(this).loadNewWallpapers(1, 18);
			} else {
				progressBar.setVisibility(View.GONE);
			}
			adapter = new WallpaperListAdapter(this, screenWidth, screenHeight,
					ContentManager.getInstance(this).getNewWallpapers());
			intentFilter.addAction("lf.wallpaper.l_err_new_wallpaper_loaded");
			intentFilter.addAction("lf.wallpaper.l_new_wallpaper_loaded");
		} else {
			// Only ordinary types listen for type changes and get the title popup.
			intentFilter.addAction("resource_type_change");

			mainLayout.setBackgroundDrawable(getResources().getDrawable(
					ResUtil.getDrawableId(this, "activity_content_bg")));
			((TextView) mainLayout.findViewById(ResUtil.getViewId(this, "class_text_title"))).setText(getIntent()
					.getExtras().getString("network_name"));

			// The progress bar is hidden right away here, so scroll paging is active from the
			// start even with an empty list.
			progressBar.setVisibility(View.GONE);
			adapter = new WallpaperListAdapter(this, screenWidth,
					screenHeight,
					ContentManager.getInstance(this).getWallpapers(resourceType));

			mainLayout.findViewById(ResUtil.getViewId(this, "class_layout_title")).setOnClickListener(new TitleClickListener(this));

			View view = LayoutInflater.from(this).inflate(
					ResUtil.getLayoutId(this, "layout_resource_type"),
					null);
			view.setBackgroundResource(ResUtil.getDrawableId(this, "view_7_bg"));

			ListView resourceTypeList = (ListView) view
					.findViewById(ResUtil.getViewId(this, "resource_type_list"));
			resourceTypeList.setAdapter(new ResourceTypeAdapter(this, 0, ContentManager.getInstance(this).getResourceTypes()));
			view.setBackgroundResource(ResUtil.getDrawableId(this, "view_7_bg"));

			popupWindow = new PopupWindow(view,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			popupWindow.setOnDismissListener(new PopupDismissListener(this));
			popupWindow.setBackgroundDrawable(new ColorDrawable(
					getResources().getColor(android.R.color.transparent)));
			// Touches outside the popup dismiss it; the transparent background drawable lets that
			// outside-touch handling work.
			popupWindow.setOutsideTouchable(true);
			// 得到焦点后，点击空白区域关闭掉popupwindow
			popupWindow.setFocusable(true);
		}

		// Actions shared by every type, added after the type-specific ones.
		intentFilter.addAction("lf.wallpaper.l_wallpaper_loaded");
		intentFilter.addAction("lf.wallpaper.wallpaper_l_previer_loaded");
		intentFilter.addAction("lf.wallpaper.l_wallpaper_bitmap_loaded");
		intentFilter.addAction("lf.wallpaper.l_wallpaper_deleted");
		intentFilter.addAction("lf.wallpaper.l_wallpaper_nomore");
		intentFilter.addAction("lw_refresh_resource_for_socket");
		intentFilter.addAction("download_err");
        intentFilter.addAction("server_err");
		registerReceiver(receiver, intentFilter);

		footerView = LayoutInflater.from(this).inflate(
				ResUtil.getLayoutId(this, "layout_footerview"),
				null);
		loadingView = footerView.findViewById(ResUtil.getViewId(this, "footview_layout_loading"));
		loadFailText = (TextView) footerView.findViewById(ResUtil.getViewId(this, "footview_load_fail"));
		loadFailText.setOnClickListener(this);
		// The footer is added before setAdapter so the list wraps the adapter with it.
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		// Nine items or fewer (three rows) leave the footer hidden.
		if (getItems().size() <= 9) {
			footerView.setVisibility(View.GONE);
		}

		listView.setOnTouchListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);

		toast = new MessageToast();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered before cleanup so no broadcast touches views being torn
		// down.
		unregisterReceiver(receiver);
		try {
			if (listView == null) {
				return;
			}
			listView.removeFooterView(footerView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Recycles the thumbnail, preview and wallpaper bitmaps of each visible row that carries a
		// ClassItemHolder tag; rows without a tag are skipped.
		for (int i = 0; i < listView.getChildCount(); i++) {
			if (listView.getChildAt(i) != null && listView.getChildAt(i).getTag() != null) {
			    ImageView imageView = ((ClassItemHolder) listView.getChildAt(i).getTag()).thumbnail;
			    if (imageView != null && imageView.getDrawable() != null) {
			        Bitmap bit = ((BitmapDrawable) imageView.getDrawable())
				            .getBitmap();
		            if (bit != null && !bit.isRecycled()) {
		                bit.recycle();
                    }
			    }
			    ImageView preview = ((ClassItemHolder) listView.getChildAt(i).getTag()).preview;
			    if (preview != null && preview.getDrawable() != null) {
			        Bitmap previewBit = ((BitmapDrawable) preview.getDrawable())
                        .getBitmap();
			        if (previewBit != null && !previewBit.isRecycled()) {
			            previewBit.recycle();
			        }
			    }
			    ImageView wall = ((ClassItemHolder) listView.getChildAt(i).getTag()).wallpaper;
			    if (wall != null && wall.getDrawable() != null) {
			        Bitmap wallBit = ((BitmapDrawable) wall.getDrawable())
			            .getBitmap();
			        if (wallBit != null && !wallBit.isRecycled()) {
			            wallBit.recycle();
			        }
			    }
            }
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		int item;
		// Picks the column from touchX: with screenWidth 720, x 100 gives column 0, x 300 column 1
		// and x 500 (above 480) column 2.
		if (touchX < screenWidth / 3) {
			item = 0;
		} else if (touchX > (screenWidth / 3) * 2) {
			item = 2;
		} else {
			item = 1;
		}
		// Row 4, column 2 maps to item 14; taps past the last item of a partial row, or on the
		// footer, open nothing.
		if (position * 3 + item < getItems().size()) {
			bundle.putInt("com.resource.item", position * 3
					+ item);
			bundle.putString("com.resource.type", resourceType);
			Intent intent = new Intent(this, DetailBroadCast.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Because && binds tighter than ||, this is true for every type except "-3" and "-4";
			// the "-2" check adds no further case.
			if (!resourceType.equals("-3") && !resourceType.equals("-4")
					|| resourceType.equals("-2")) {
				// Back closes an open panel first and finishes only when the panel is closed.
				if (panelOpen) {
					panel.toggle();
					handled = true;
				} else {
					finish();
				}
			}
			break;

		// Menu toggles the panel only for ordinary types.
		case KeyEvent.KEYCODE_MENU:
			if (!resourceType.equals("-3") && !resourceType.equals("-4")
					|| resourceType.equals("-2")) {
				panel.toggle();
				handled = true;
			}
			break;
		}
		return handled;
	}

	@Override
	public void onPanelClosed(SlidingPanel view) {
		panelOpen = false;
		settingsButton.startAnimation(AnimationFactory.closeAnimation());
	}

	@Override
	public void onPanelOpened(SlidingPanel view) {
		panelOpen = true;
		settingsButton.startAnimation(AnimationFactory.openAnimation());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so the list still scrolls and delivers item clicks.
		touchX = (int) event.getX();
		return false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scroll events are ignored while the initial progress bar is visible.
		if (progressBar.getVisibility() != View.VISIBLE) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// Scrolling stopped, so previews skipped during the scroll are bound now.
				scrollIdle = true;
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				scrollIdle = false;
			} else if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				scrollIdle = false;
			}
			// getCount includes the footer row, so seeing the last row starts the next page, for
			// example last visible position 6 with 7 rows.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& !loading) {
				loading = true;
				loadNextPage();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	    TCAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	    TCAgent.onResume(this);
		// If an error or closed layout replaced the list and the network can be used again, the
		// list is restored and reloaded.
		if (mainLayout != null) {
			if (mainLayout.getVisibility() != View.VISIBLE) {
				if (Tools.Network.networkCanUse(this)) {
					closedLayout.setVisibility(View.GONE);
					mainLayout.setVisibility(View.VISIBLE);
					serviceErrorText.setVisibility(View.GONE);
					loadNextPage();
				}
			}
		}
	}

}
