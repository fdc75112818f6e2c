/*
 * Shows a swipeable gallery of wallpaper resources together with the details of the selected one
 * (title, download count, like count, point price) and the actions on it: download, preview,
 * apply, try, delete, share and like. onCreate takes the position, resource type and origin from
 * the intent extras or the saved state and wires the views. It then calls initGallery, which fills
 * the gallery from the list that getWallpapers picks, and bindWallpaper, which redraws the detail
 * panel for the selected item. Clicks, activity results and payOver pass the selected Wallpaper to
 * the ResourceManager singleton, and most of them show the loading dialog. resourceType and
 * initFlag decide which list is used and how the back key, the "more" button and onDestroy behave,
 * so both must be set before getWallpapers runs.
 */
package lf.wallpaper.view.content.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobi.controler.tools.spread.ShareManager;
import com.mobi.controler.tools.spread.SpreadHelper;
import com.mobi.controler.tools.spread.platform.SharePlatform;
import com.mobi.livewallpaper.controler.content.DrawableUtil;
import com.mobi.livewallpaper.controler.content.Wallpaper;
import com.mobi.livewallpaper.controler.content.Wallpaper.Status;
import com.mobi.view.tools.OnPanelListener;
import com.mobi.view.tools.SlidingPanel;
import com.mobi.view.tools.view.PanGallery;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

import lf.wallpaper.view.content.adapter.GalleryItemHolder;
import lf.wallpaper.view.content.adapter.WallpaperAdapter;
import lf.wallpaper.view.content.tools.AnimationFactory;
import lf.wallpaper.view.content.tools.ClickGuard;
import lf.wallpaper.view.content.tools.StateRefresher;
import lf.wallpaper.view.content.view.MessageToast;
import lf.wallpaper.view.content.view.NotifyImageView;

/**
 * 资源详细资料界面的主Activity
 */
public class SPDetailsActivity extends DAActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, OnPanelListener {

    /*****************************数据相关**********************************/
    protected PanGallery gallery; // 壁纸的主要显示控件
    /**
     * Type code for the list. "-2", "-3" and "-4" pick the asset, screen and locker lists in
     * getWallpapers, and any other value is passed to getList. onCreate and getWallpapers call
     * equals on it, so it must arrive non-null.
     */
    protected String resourceType; // 当前资源的类型
    protected StateRefresher stateRefresher; // 状态刷新器
    protected Notification notification; // 下载状态栏通知器
    /**
     * Assigned in onCreate. initNotification posts through it, so that method only works after
     * onCreate.
     */
    protected NotificationManager notificationManager = null; // 下载状态栏控制单元
    private MessageToast messageToaster; // 删除底图时执行提示操作的Toast
    private SlidingPanel menuPanel; // 下拉菜单面板
    /**
     * Set by onPanelOpened and onPanelClosed. The back key reads it to close the menu before it
     * leaves the screen.
     */
    private boolean panelOpen = false; // 标记下拉菜单面板是否已经打开
    /**
     * Starting gallery position, from the extras key "com.resource.item" (default 0). It is
     * applied once, in initGallery.
     */
    private int resourceIndex; // 当前选中的资源位序
    /**
     * Private preferences file "like_name". It holds one int per wallpaper id (the like count
     * shown after a local like) and the "choose_id_screen" string written by saveChosenId.
     */
    private SharedPreferences likePrefs;
    /**
     * Origin tag, saved and restored. The value "welcome_activity" makes onCreate mark a first
     * entry when payment is disabled.
     */
    private String fromClass;
    /**
     * True only when the type is "-2" and the extra "com.spdetail.init" is true. It switches
     * getWallpapers to the initial asset list and changes how the "more" button, the back key and
     * onDestroy behave. It is always read from the intent, never from the saved state.
     */
    private boolean initFlag;

    /*****************************画面布局相关******************************/
    private View downLayout; // 下载信息布局
    private View mainLayout; // 主要显示布局
    private View messageLayout; // 介绍信息布局
    private ImageView settingsImage; // 下拉菜单开关
    private TextView titleText; // 标题外观
    private View pointLayout; // 积分显示布局
    private View likeLayout; // 喜欢数量显示布局

    /*****************************显示画面控件******************************/
    protected Button applyButton; // 应用当前的按钮
    protected Button browseButton; // 壁纸的预览按钮
    protected Button tryUseButton;// 试用按钮
    protected Button downloadButton; // 下载当前的按钮
    protected TextView processText; // 下载的进度显示
    protected ProgressBar progressBar; // 下载的进度条
    private NotifyImageView moreView; // “更多”分类选项外观
    private ImageView enjoyImage, deleteImage, likeImage; // “欣赏”、“删除”与“喜欢”按钮外观
    private TextView downloadUnitText; // 下载次数的万单位外观
    private TextView pointText; // 壁纸所需点数
    private TextView likeCountText; // 此壁纸被喜欢的次数

    /*****************************控件******************************/
    protected com.mobi.view.tools.view.ViewHelper widgetHelper;
    /**
     * Display width in pixels, taken in onCreate. onGalleryTap uses it to find the horizontal span
     * of the centred image.
     */
    int screenWidth;
    private TextView needPointText;

    /**
     * 点击位置落在当前图片中部时，展开或收起当前项的信息表
     */
    static void onGalleryTap(SPDetailsActivity activity, int x) {
        // A tap with no selected child does nothing. The selected child's tag holds its image and
        // its info table.
        View selectedView = activity.gallery.getSelectedView();
        if (selectedView != null) {
            ImageView image = ((GalleryItemHolder) selectedView.getTag()).image;
            // The selected image sits in the middle of the screen, so it spans screenWidth/2 ±
            // width/2; 10 px are trimmed from each side. Example: screen 720, image 400 gives a
            // hit only for 170 < x < 550.
            if (x > activity.screenWidth / 2 - image.getWidth() / 2 + 10
                    && x < activity.screenWidth / 2 + image.getWidth() / 2 - 10) {
                TableLayout table = ((GalleryItemHolder) selectedView.getTag()).table;
                // The table's tag records whether it is expanded. A null tag counts as collapsed,
                // so the first tap expands it. Both animations move the image by the table height
                // plus 10.
                if (table.getTag() != null && (Boolean) table.getTag()) {
                    AnimationFactory.collapse(image, 0, table.getHeight() + 10);
                    table.setTag(false);
                } else {
                    AnimationFactory.expand(image, 0, table.getHeight() + 10);
                    table.setTag(true);
                }
            }
        }
    }

    /**
     * 将数据加载到画廊中，并维护对应画面状态
     */
    protected final void initGallery() {
        // 在图库中没有图片或获取图片失败的处理
        if ((getWallpapers() == null) || (getWallpapers().size() == 0)) {
            // A null or empty list ends the screen. The exit call runs before finish, and return
            // stops any binding.
            com.mobi.da.wrapper.DaController.getInstance(this.getApplicationContext()).exit(
                    this.getApplicationContext(), (com.mobi.da.wrapper.DaCallback) null);
            finish();
            return;
        } else {
            // 建立适配器给画廊中放图片
            WallpaperAdapter adapter = new WallpaperAdapter(this, 0, getWallpapers());
            // The selection is applied before binding so that bindWallpaper describes the item the
            // caller asked for, not the first item.
            gallery.setAdapter(adapter);
            gallery.setSelection(resourceIndex);

            bindWallpaper(getSelectedWallpaper());
        }
    }

    public void initNotification() {
        // Builds a status bar notification with the app icon and a custom layout whose progress
        // text starts at "0%". It is posted under id 10, so posting again replaces it instead of
        // stacking another.
        notification = new Notification(com.mobi.res.ResUtil.getDrawableId(this, "icon"), "开始下载", System
                .currentTimeMillis());
        // FLAG_INSISTENT makes the notification's sound or vibration repeat until it is cancelled
        // or opened.
        notification.flags = Notification.FLAG_INSISTENT;
        notification.contentView = new RemoteViews(getApplication().getPackageName(),
                com.mobi.res.ResUtil.getLayoutId(this, "layout_notification"));
        notification.contentView.setTextViewText(com.mobi.res.ResUtil.getViewId(this,
                "nofification_text_download"), "0%");
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(""), 0);
        notification.contentIntent = contentIntent;
        notificationManager.notify(10, notification);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or a missing Intent is ignored. The result codes below only act when
        // data came back.
        if ((resultCode == RESULT_CANCELED) || (data == null)) {
            return;
        }

        switch (requestCode) {
            case 10:
                // Request 10 carries a second choice in the result code. 1011 applies the selected
                // wallpaper, and 1012 starts a trial the same way the try button does.
                if (resultCode == 1011) {
                    this.applyWallpaper(getSelectedWallpaper());
                } else if (resultCode == 1012) {
                    if (!dialogShown) {
                        createLoadingDialog();
                        if (loadingDialog != null) {
                            dialogShown = true;
                            loadingDialog.show();
                        }
                    }

                    // 保存选择的资源
                    saveChosenId();

                    // The trial flag is true only when user info exists and payment is enabled.
                    // onClick's try branch uses the same test.
                    if (com.mobi.da.wrapper.DaController.getInstance(this).getUserInfo(this) != null
                            && com.mobi.da.wrapper.PayManager.getInstance(this).isPayEnabled()) {
                        com.mobi.livewallpaper.controler.content.ResourceManager.getInstance(this)
                                .tryUse(getSelectedWallpaper(), true);
                    } else {
                        com.mobi.livewallpaper.controler.content.ResourceManager.getInstance(this)
                                .tryUse(getSelectedWallpaper(), false);
                    }
                }
                break;

            case 23:
                // Request 23 reports the outcome of a share to SpreadHelper with code 9 and the
                // app icon.
                SpreadHelper.notifyResult(this, "software_detail", 9, getResources().getDrawable(
                        com.mobi.res.ResUtil.getDrawableId(this, "icon")));
                break;
            default:
                break;
        }
    }

    /**
     * 界面控件的点击处理
     */
    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped before any branch runs, so no action can start twice
        // from a double tap.
        if (ClickGuard.isFastClick())
            return;

        if (v == settingsImage) {
            menuPanel.toggle();
        } else if (applyButton == v) {
            // Apply and preview only act on a downloaded wallpaper. For any other status the click
            // is ignored.
            if (getSelectedWallpaper().getStatus().equals(Status.DOWNLOADED)) {
                applyWallpaper(getSelectedWallpaper());
            }
        } else if (browseButton == v) {
            if (getSelectedWallpaper().getStatus().equals(Status.DOWNLOADED)) {
                if (!dialogShown) {
                    createLoadingDialog();
                    if (loadingDialog != null) {
                        dialogShown = true;
                        loadingDialog.show();
                    }
                }

                // The preview flag is the user's VIP state.
                if (!com.mobi.da.wrapper.PayManager.getInstance(this).isVip()) {
                    com.mobi.livewallpaper.controler.content.ResourceManager.getInstance(this).preview(
                            (Wallpaper) gallery.getSelectedItem(), false);
                } else {
                    com.mobi.livewallpaper.controler.content.ResourceManager.getInstance(this).preview(
                            (Wallpaper) gallery.getSelectedItem(), true);
                }
            }
        } else if (tryUseButton == v) {
            // The chosen id is saved before the dialog and the trial start, so it is stored even
            // if the dialog cannot be created.
            saveChosenId();

            if (!dialogShown) {
                createLoadingDialog();
                if (loadingDialog != null) {
                    dialogShown = true;
                    loadingDialog.show();
                }
            }

            if (com.mobi.da.wrapper.DaController.getInstance(this).getUserInfo(this) != null
                    && com.mobi.da.wrapper.PayManager.getInstance(this).isPayEnabled()) {
                com.mobi.livewallpaper.controler.content.ResourceManager.getInstance(this).tryUse(
                        (Wallpaper) gallery.getSelectedItem(), true);
            } else {
                com.mobi.livewallpaper.controler.content.ResourceManager.getInstance(this).tryUse(
                        (Wallpaper) gallery.getSelectedItem(), false);
            }
        } else if (deleteImage == v) {
            // Wallpapers bundled as assets cannot be deleted, so a toast explains that and nothing
            // else happens.
            if (getSelectedWallpaper().getAssets()) {
                messageToaster.show(SPDetailsActivity.this, getString(com.mobi.res.ResUtil.getStringId(this,
                        "toast_wpdetail_main_cannot_delete")), Toast.LENGTH_LONG);
            } else {
                // Only a downloaded item is deleted. A null or other status counts as not
                // downloaded and shows the "not loaded" toast.
                if (((Wallpaper) gallery.getSelectedItem()).getStatus() != null
                        && ((Wallpaper) gallery.getSelectedItem()).getStatus().equals(
                        Status.DOWNLOADED)) {
                    com.mobi.livewallpaper.controler.content.ResourceManager.getInstance(this)
                            .delete(getSelectedWallpaper());
                } else {
                    messageToaster.show(SPDetailsActivity.this, getString(com.mobi.res.ResUtil.getStringId(this,
                            "toast_wpdetail_main_unload_delete")), Toast.LENGTH_LONG);
                }
            }
        } else if (v == moreView) {
            // In an init session the "more" button opens MainActivity on its resource tab, tagged
            // as coming from "sp_detail". Otherwise it closes this screen and returns to the
            // caller.
            if (initFlag) {
                Intent intent = new Intent(this, MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("com.from.class", "sp_detail");
                bundle.putString("com.open.class", "tab_combain_resource");
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                finish();
            }
        } else if (downloadButton == v) {
            // The label acts as the download guard. Only the "点击下载(size)" text set by
            // bindWallpaper for an item that is not downloaded starts a download, and the label
            // switches to "正在下载..." at once, so later taps are ignored.
            if (processText.getText() != null
                    && processText.getText().toString().startsWith("点击下载(")) {
                processText.setText("正在下载...");
                progressBar.setVisibility(View.VISIBLE);
                com.mobi.livewallpaper.controler.content.ResourceManager.getInstance(this)
                        .download(getSelectedWallpaper());
            }
        } else if (enjoyImage == v) {
            // Loads the bitmap with -1 for both sizes and shares it with the wallpaper's name on
            // the default platform. If no bitmap loads, failure code 3 is reported instead.
            Bitmap bitmap = com.mobi.livewallpaper.controler.content.ResourceManager.getInstance(this)
                    .loadBitmap((Wallpaper) gallery.getSelectedItem(), -1, -1);
            if (bitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                String name = getSelectedWallpaper().getName();

                com.mobi.controler.tools.spread.data.ShareContent data = new com.mobi.controler.tools.content.ShareContentBuilder(
                        getApplicationContext()).build("software_detail", name);
                data.setImage(DrawableUtil.convert(drawable));
                ShareManager.getInstance(this).share(data, SharePlatform.DEFAULT, 9);
            } else {
                SpreadHelper.notifyResult(this, "software_detail", 3);
            }
        } else if (likeLayout == v) {
            // -1 means this device never liked the wallpaper, and only that case counts a like.
            // The stored value is the server count plus one, so the new total shows at once.
            // Example: getALike 41 stores 42, and the rebind shows 42 with the "on" image.
            int like = likePrefs.getInt(getSelectedWallpaper().getId(), -1);
            if (like <= 0) {
                like = getSelectedWallpaper().getALike() + 1;
                SharedPreferences.Editor editor = likePrefs.edit();
                editor.putInt(getSelectedWallpaper().getId(), like);
                editor.commit();

                com.mobi.livewallpaper.controler.content.ResourceManager.getInstance(this)
                        .like(getSelectedWallpaper(), this);
                bindWallpaper(getSelectedWallpaper());
            }
        }
    }

    /**
     * 创建界面并初始化各控件
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(com.mobi.res.ResUtil.getLayoutId(this, "activity_sp_details"));

        // Screen width is read before any view work because onGalleryTap depends on it.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        // 取得传递或保存的资源位序、类型与来源
        Bundle bundle = getIntent().getExtras();
        // Intent extras win over the saved state. The intent survives recreation, so the saved
        // position is used only when the activity was started without extras. With neither source,
        // the position is 0 and type and origin stay null.
        if (bundle != null) {
            resourceIndex = bundle.getInt("com.resource.item", 0);
            resourceType = bundle.getString("com.resource.type");
            fromClass = bundle.getString("com.from.class");
        } else {
            if (savedInstanceState == null) {
                resourceIndex = 0;
            } else {
                resourceIndex = savedInstanceState.getInt("com.resource.item");
                resourceType = savedInstanceState.getString("com.resource.type");
                fromClass = savedInstanceState.getString("com.from.class");
            }
        }

        likePrefs = getSharedPreferences("like_name", Context.MODE_PRIVATE);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // 实例化本类中涉及的主要管理对象
        messageToaster = new MessageToast();
        stateRefresher = new StateRefresher();
        menuPanel = new SlidingPanel();

        /*****************************初始化画面控件******************************/
        mainLayout = findViewById(com.mobi.res.ResUtil.getViewId(this, "sp_detail_layout_main"));// 画面主要控件布局
        // The panel slides the main layout against the hidden menu over 300 ms. The listener keeps
        // panelOpen in step with the panel.
        menuPanel.setViews(this.mainLayout, findViewById(com.mobi.res.ResUtil.getViewId(this,
                "sp_detail_layout_hidden_menu"))); // 设置选单与其主画面
        menuPanel.duration = 300;
        menuPanel.setOnPanelListener(this);

        View middleLayout = this.mainLayout.findViewById(com.mobi.res.ResUtil.getViewId(this,
                "sp_detail_main_layout_middle_main"));

        // This animation is used only by the "more" icon's notify effect in an init session.
        Animation anim = AnimationUtils.loadAnimation(this, com.mobi.res.ResUtil.getAnimId(this,
                "home_btn_anim"));

        // 中间主要内容布局的几个主要按钮
        applyButton = (Button) this.mainLayout.findViewById(com.mobi.res.ResUtil.getViewId(this,
                "sp_detail_main_button_apply_screen"));
        applyButton.setOnClickListener(this);

        browseButton = (Button) this.mainLayout.findViewById(com.mobi.res.ResUtil.getViewId(this,
                "sp_detail_main_button_broswer"));
        browseButton.setOnClickListener(this);

        tryUseButton = (Button) this.mainLayout.findViewById(com.mobi.res.ResUtil.getViewId(this,
                "sp_detail_main_button_try_use"));
        tryUseButton.setOnClickListener(this);

        // 下方介绍信息栏
        messageLayout = middleLayout.findViewById(com.mobi.res.ResUtil.getViewId(this,
                "spdetail_main_layout_message"));

        /*************** 下方介绍布局栏 *****************/
        downloadUnitText = (TextView) messageLayout.findViewById(com.mobi.res.ResUtil.getViewId(this,
                "spdetail_message_text_download_unit"));
        pointText = (TextView) messageLayout.findViewById(com.mobi.res.ResUtil.getViewId(this,
                "spdetail_message_text_point"));
        deleteImage = (ImageView) messageLayout.findViewById(com.mobi.res.ResUtil.getViewId(this,
                "spdetail_message_image_delete"));
        enjoyImage = (ImageView) messageLayout.findViewById(com.mobi.res.ResUtil.getViewId(this,
                "spdetail_message_image_enjoy"));
        likeImage = (ImageView) messageLayout.findViewById(com.mobi.res.ResUtil.getViewId(this,
                "spdetail_message_image_like"));
        likeCountText = (TextView) messageLayout.findViewById(com.mobi.res.ResUtil.getViewId(this,
                "spdetail_message_text_like_time"));
        needPointText = (TextView) messageLayout.findViewById(com.mobi.res.ResUtil.getViewId(this,
                "spdetail_message_text_need_point"));
        // The "@" in the needed-points string is replaced with the point unit name. PointUnit.load
        // runs first so that getName has data.
        String needPointTextStr = this.getString(com.mobi.res.ResUtil.getStringId(this, "spdetail_need_point"));
        com.mobi.da.wrapper.PointUnit.load(this);
        needPointText.setText(needPointTextStr.replace("@", com.mobi.da.wrapper.PointUnit.getName()));
        pointLayout = messageLayout.findViewById(com.mobi.res.ResUtil.getViewId(this,
                "spdetail_message_layout_point"));
        likeLayout = messageLayout.findViewById(com.mobi.res.ResUtil.getViewId(this,
                "spdetail_message_layout_like"));
        downLayout = messageLayout.findViewById(com.mobi.res.ResUtil.getViewId(this,
                "spdetail_message_layout_down"));
        deleteImage.setOnClickListener(this);
        enjoyImage.setOnClickListener(this);
        likeLayout.setOnClickListener(this);

        gallery = (PanGallery) middleLayout
                .findViewById(com.mobi.res.ResUtil.getViewId(this, "spdetail_main_middle_gallery")); // 图片显示与左右滑动的控件

        // Scroll events go to a separate listener class that holds this activity.
        gallery.setScrollListener(new GalleryScrollListener(this));

        gallery.setFadingEdgeLength(0);
        // Items that are not selected are drawn at half opacity, which sets off the centred item.
        gallery.setUnselectedAlpha(0.5f);
        gallery.setOnItemSelectedListener(this);
        gallery.setTag(true);

        moreView = (NotifyImageView) this.mainLayout.findViewById(com.mobi.res.ResUtil.getViewId(this,
                "sp_detail_main_view_more"));// 更多选项
        moreView.setOnClickListener(this);
        settingsImage = (ImageView) this.mainLayout.findViewById(com.mobi.res.ResUtil.getViewId(this,
                "sp_detail_main_image_settings"));// 菜单开关
        settingsImage.setOnClickListener(this);

        titleText = (TextView) this.mainLayout.findViewById(com.mobi.res.ResUtil.getViewId(this,
                "sp_detail_main_text_title"));// 标题

        downloadButton = (Button) this.mainLayout.findViewById(com.mobi.res.ResUtil.getViewId(this,
                "sp_detail_main_button_download"));
        downloadButton.setOnClickListener(this);

        processText = (TextView) this.mainLayout.findViewById(com.mobi.res.ResUtil.getViewId(this,
                "sp_detail_main_text_process"));
        progressBar = (ProgressBar) this.mainLayout.findViewById(com.mobi.res.ResUtil.getViewId(this,
                "sp_deytail_main_progressbar_down"));
        progressBar.setMax(100);

        // Type "-2" hides the download count and the like area. initFlag is read only in this
        // branch, so it stays false for every other type.
        if (!resourceType.equals("-2")) {
            downLayout.setVisibility(View.VISIBLE);
        } else {
            downLayout.setVisibility(View.GONE);
            likeLayout.setVisibility(View.GONE);

            Bundle extras = getIntent().getExtras();
            initFlag = extras != null && extras.getBoolean("com.spdetail.init", false);
            if (initFlag) {
                // The "more" icon replays the loaded animation every 1000 ms and switches to its
                // alternate image.
                moreView.startNotify(anim, 1000);
                moreView.setImageDrawable(getResources().getDrawable(
                        com.mobi.res.ResUtil.getDrawableId(this, "image_more_1")));

                // Offers to uninstall an old version only when ResourceManager reports one and the
                // package name matches the given one.
                if (com.mobi.livewallpaper.controler.content.ResourceManager.getInstance(this).hasOldVersion()
                        && getApplication().getPackageName().equals("lf.live.wallpaper")) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(SPDetailsActivity.this, this,
                            "删除应用", "检测到有旧的版本残留，建议卸载旧版本。", "卸载", "取消");
                    confirmDialog.show();
                }
            }
        }

        // 图库中有图片时才加载画廊
        if ((getWallpapers() != null) && (getWallpapers().size() != 0)) {
            // 从欢迎页进入时
            if (fromClass != null && fromClass.equals("welcome_activity")) {
                // Coming from the welcome screen with payment disabled marks the first entry in
                // ResourceManager before the gallery loads.
                if (!com.mobi.da.wrapper.PayManager.getInstance(this).isPayEnabled()) {
                    com.mobi.livewallpaper.controler.content.ResourceManager.getInstance(this)
                            .setFirstEnter(true);
                }
            }
            // Reached only with a non-empty list, so the exit-and-finish branch of initGallery is
            // never taken from here.
            initGallery();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An init session cancels pending loads and submits the collected data when the screen is
        // destroyed.
        if (initFlag) {
            com.mobi.livewallpaper.controler.content.ResourceManager.getInstance(this.getApplicationContext())
                    .cancelLoading();
            com.mobi.controler.tools.datacollect.DataCollector.getInstance(this).submit();
        }

        // 回收画廊中各项的图片
        if (this.gallery != null) {
            // Frees the bitmaps of the children the gallery currently holds. The cast needs each
            // child's tag to be a GalleryItemHolder and each drawable a BitmapDrawable. The
            // isRecycled check stops the same bitmap from being recycled twice.
            for (int i = 0; i < this.gallery.getChildCount(); i++) {
                if (this.gallery.getChildAt(i) != null) {
                    GalleryItemHolder holder = (GalleryItemHolder) this.gallery.getChildAt(i)
                            .getTag();
                    ImageView iv = holder.image;
                    if (iv != null && iv.getDrawable() != null) {
                        Bitmap bitmap = ((BitmapDrawable) iv.getDrawable()).getBitmap();
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }
            }
        }
    }

    /**
     * Selection changes are not handled in this callback, so nothing is rebound from here.
     */
    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }

    /**
     * 处理返回键与菜单键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
        // 返回时执行操作
            case KeyEvent.KEYCODE_BACK:
                // Back first closes an open menu. Only when the menu is closed does it leave: an
                // init session exits through the share exit, and any other session finishes.
                if (panelOpen) {
                    menuPanel.toggle();
                    panelOpen = false;
                } else {
                    if (initFlag) {
                        com.mobi.da.wrapper.DaController.getInstance(this).exitWithShare(this,
                                "http://203.0.113.10/ShareLiveWallpaper.html?source=weibo");
                    } else {
                        finish();
                    }
                }
                // The back key is always consumed, so the default finish behaviour never runs on
                // top of the code above.
                return true;

            // 下拉菜单键
            case KeyEvent.KEYCODE_MENU:
                // The menu key toggles the panel in either direction. panelOpen is updated by the
                // panel callbacks.
                menuPanel.toggle();
                return true;
            default:
                break;
        }

        // Every other key goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPanelClosed(SlidingPanel panel) {
        // The settings icon plays a closing or opening animation, and the flag then follows the
        // panel's real state.
        settingsImage.startAnimation(AnimationFactory.closeAnimation());
        panelOpen = false;
    }

    @Override
    public void onPanelOpened(SlidingPanel panel) {
        settingsImage.startAnimation(AnimationFactory.openAnimation());
        panelOpen = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics pause and resume are paired across onPause and onResume.
        TCAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
        // 恢复时刷新当前资源的显示
        if (getWallpapers() != null && (getWallpapers().size() > gallery.getSelectedItemPosition())) {
            bindWallpaper(getSelectedWallpaper());
        }

        // The state refresh is skipped while a click is still inside the fast-click window.
        if (stateRefresher != null && (!ClickGuard.isFastClick())) {
            stateRefresher.refresh();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // ResourceManager saves its own state first. The three keys written next are the ones
        // onCreate reads when the intent has no extras.
        com.mobi.livewallpaper.controler.content.ResourceManager.getInstance(this).saveState(outState);
        outState.putInt("com.resource.item", gallery.getSelectedItemPosition());
        outState.putString("com.resource.type", resourceType);
        outState.putString("com.from.class", fromClass);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void payOver() {
        // Does nothing while the loading dialog is up, when no pay id is set, or when the paid id
        // is not the item now selected. This stops a payment that finishes after the user swiped
        // away from starting a trial of a different wallpaper.
        if (((loadingDialog != null) && dialogShown) || payItem.id == null
                || !payItem.id.equals((((Wallpaper) gallery.getSelectedItem()).getId()))) {
            return;
        }

        // Rebinding hides the point price, which is shown only for unpaid items.
        bindWallpaper(getSelectedWallpaper());

        // This trial flag is the VIP state, unlike the user-info and payment test used by the try
        // button.
        if (!com.mobi.da.wrapper.PayManager.getInstance(this).isVip()) {
            com.mobi.livewallpaper.controler.content.ResourceManager.getInstance(this).tryUse(
                    (Wallpaper) gallery.getSelectedItem(), false);
        } else {
            com.mobi.livewallpaper.controler.content.ResourceManager.getInstance(this).tryUse(
                    (Wallpaper) gallery.getSelectedItem(), true);
        }

        if (!dialogShown) {
            createLoadingDialog();
            if (loadingDialog != null) {
                dialogShown = true;
                loadingDialog.show();
            }
        }

        // 保存选择的资源
        saveChosenId();
    }

    /**
     * 保存当前选择的资源id
     */
    private void saveChosenId() {
        // 保存在preference中
        SharedPreferences.Editor editor = likePrefs.edit();
        // Stored under "choose_id_screen" in the same file as the likes. commit writes it
        // synchronously, before the trial or apply that follows.
        editor.putString("choose_id_screen", getSelectedWallpaper().getId());

        editor.commit();
    }

    /**
     * 根据资源类型获取对应的数据源
     */
    protected final List getWallpapers() {
        // "-2" returns the initial asset list in an init session and the normal asset list
        // otherwise. Because of this, onCreate sets initFlag before its first call here.
        if (resourceType.equals("-2")) {
            if (initFlag) {
                return com.mobi.livewallpaper.controler.content.ResourceManager.getInstance(this)
                        .getInitAssetsList();
            } else {
                return com.mobi.livewallpaper.controler.content.ResourceManager.getInstance(this)
                        .getAssetsList();
            }
        } else if (resourceType.equals("-4")) {
            return com.mobi.livewallpaper.controler.content.ResourceManager.getInstance(this)
                    .getLockerList();
        } else if (resourceType.equals("-3")) {
            return com.mobi.livewallpaper.controler.content.ResourceManager.getInstance(this)
                    .getScreenList();
        } else {
            return com.mobi.livewallpaper.controler.content.ResourceManager.getInstance(this)
                    .getList(resourceType);
        }
    }

    /**
     * 获取被选中的图片
     * @return 被选择的资源
     */
    protected final Wallpaper getSelectedWallpaper() {
        // Returns whatever the gallery reports as selected, cast to Wallpaper. It can be null
        // before a selection exists, and bindWallpaper accepts that.
        return (Wallpaper) gallery.getSelectedItem();
    }

    /**
     * 将当前图片数据绑定到画面上
     * @param wallpaper 被绑定的壁纸插件形象
     */
    protected final void bindWallpaper(Wallpaper wallpaper) {
        // A null wallpaper leaves every view unchanged.
        if (wallpaper != null) {
            if (com.mobi.da.wrapper.PayManager.getInstance(this).isPayEnabled()) {
                // payItem keeps this wallpaper's id. payOver compares it with the current
                // selection.
                payItem.id = wallpaper.getId();
                if (!com.mobi.da.wrapper.PayManager.getInstance(this).isPaid(payItem)) {
                    pointLayout.setVisibility(View.VISIBLE);// 判断是否显示分数
                    // The price shows only while payment is enabled and the item is unpaid. In
                    // every other case the point area is hidden.
                    int point = wallpaper.getPayPoint();
                    pointText.setText(String.valueOf(point));
                } else {
                    pointLayout.setVisibility(View.GONE);
                }
            } else {
                pointLayout.setVisibility(View.GONE);
            }
            // 标题获得
            titleText.setText(wallpaper.getName());

            // 下载量获得，超过1W返回以万为单位的一个字符串表示形式
            int downloadTime = wallpaper.getDownloadTime();
            // Counts above 10000 are shown in units of 万 using integer division: 25,800 shows as
            // "2万", and exactly 10000 shows as "10000".
            if (downloadTime > 10000) {
                downloadUnitText.setText(String.valueOf(downloadTime / 10000) + "万");
            } else {
                downloadUnitText.setText(String.valueOf(downloadTime));
            }

            // 是否喜欢过的标志, 不小于0即是喜欢过
            int like = likePrefs.getInt(wallpaper.getId(), -1);
            if (like < 0) {
                int aLike = wallpaper.getALike();
                likeImage.setImageResource(com.mobi.res.ResUtil.getDrawableId(this, "image_like_off"));
                if (wallpaper.getALike() > 10000) {
                    likeCountText.setText(String.valueOf(aLike / 10000) + "万");
                } else {
                    likeCountText.setText(String.valueOf(aLike));
                }
            } else {
                likeImage.setImageResource(com.mobi.res.ResUtil.getDrawableId(this, "image_like_on"));
                if (like > 10000) {
                    likeCountText.setText(String.valueOf(like / 10000) + "万");
                } else {
                    likeCountText.setText(String.valueOf(like));
                }
            }

            // 根据资源的下载状态决定要显示的按钮与文字
            if (Status.DOWNLOADED.equals(wallpaper.getStatus())) {
                downloadButton.setVisibility(View.GONE);
                processText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                applyButton.setVisibility(View.VISIBLE);
                browseButton.setVisibility(View.VISIBLE);

                if (com.mobi.da.wrapper.DaController.getInstance(this).isTryUseEnabled()) {
                    tryUseButton.setVisibility(View.VISIBLE);
                } else {
                    tryUseButton.setVisibility(View.GONE);
                }
            } else if (Status.DOWNLOADING.equals(wallpaper.getStatus())) {
                downloadButton.setVisibility(View.VISIBLE);
                processText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                applyButton.setVisibility(View.GONE);
                browseButton.setVisibility(View.GONE);
                tryUseButton.setVisibility(View.GONE);

                // A downloading item restarts at 0 with "正在下载...". That label keeps the download
                // button from starting the download again.
                progressBar.setProgress(0);
                processText.setText("正在下载...");
            } else {
                // 未下载时显示资源大小，KB单位去掉小数部分
                String size = wallpaper.getSize();
                // Only KB sizes lose their decimals: "123.45KB" becomes "123KB", while "1.5MB"
                // stays as it is. The resulting label is what onClick checks before it starts a
                // download.
                if (size.endsWith("KB") && size.indexOf(".") >= 0) {
                    String sizeTemp = size.substring(0, size.indexOf("."));
                    size = sizeTemp + "KB";
                }
                processText.setText("点击下载(" + size + ")");
                progressBar.setProgress(0);

                downloadButton.setVisibility(View.VISIBLE);
                processText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                applyButton.setVisibility(View.GONE);
                browseButton.setVisibility(View.GONE);
                tryUseButton.setVisibility(View.GONE);
            }
        }
    }

}
