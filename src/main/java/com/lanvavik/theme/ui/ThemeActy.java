/*
 * Shows the current theme's preview images in a horizontally paged gallery and lets the user apply
 * the theme through the launcher app. onCreate reads the theme set from ThemeManager, wires the
 * pager, indicator and apply button, and registers a package receiver that refreshes the button
 * when the launcher is installed or removed. Tapping apply opens the launcher introduction, shows
 * an upgrade dialog, or calls applyTheme, which either applies at once or runs ApplyThemeTask
 * behind a loading dialog. Successful application finishes the activity, and finish reports the
 * theme id whenever the theme is in use.
 */
package com.lanvavik.theme.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanvavik.plus.process.ProcessBaseActivity;
import com.lanvavik.theme.SizedThemeSet;
import com.lanvavik.theme.ThemeApplier;
import com.lanvavik.theme.ThemeManager;
import com.lanvavik.theme.ThemeSet;
import com.lanvavik.theme.ThemeSet.ThemeItem;
import com.lanvavik.theme.dialog.BottomDialog;
import com.lanvavik.theme.listener.PageChangeListener;
import com.lanvavik.theme.utils.DensityUtils;
import com.lanvavik.theme.utils.DialogUtils;
import com.lanvavik.theme.utils.ThemeProperties;
import com.lanvavik.theme.utils.UpgradeLauncher;
import com.lanvavik.theme.cartoon.party.R;
import com.lanvavik.theme.inject.view.InjectView;
import com.lanvavik.theme.inject.view.LayoutId;
import com.lanvavik.theme.widget.AsyncImageLoader;
import com.lanvavik.theme.widget.IndicatorView;
import com.lanvavik.theme.widget.LoadingDialog;

import java.util.List;

import org.config.remote.ConfigParams;
import org.config.remote.ConfigRequest;
import org.interlaken.common.utils.PackageUtils;
import org.interlaken.common.utils.PrefUtils;

/**
 * onCreate uses the injected views right after super.onCreate, so they must already be bound by
 * then.
 */
@LayoutId(value = R.layout.m_theme_snapshot)
public class ThemeActy extends ProcessBaseActivity implements OnClickListener {

    @InjectView(value = R.id.viewpager)
    private ViewPager mViewPager;
    @InjectView(value = R.id.indicator_view)
    private IndicatorView mIndicatorView;
    @InjectView(value = R.id.apply_theme)
    private Button mApplyBtn;

    /**
     * The theme set and its item list are read once in onCreate; a null item list is treated as
     * zero pages by both the indicator and the adapter.
     */
    private ThemeSet mThemeSet;
    private List<ThemeItem> mThemeItems;
    private LoadingDialog mLoadingDialog;
    /**
     * Kept between clicks and rebuilt only when its apply-anyway button doesn't match the kind of
     * upgrade now needed.
     */
    private BottomDialog mApplyDialog;

    /**
     * Non-null only while an apply task is running; applyTheme uses it to avoid starting a second
     * task, and onPostExecute and onDestroy clear it.
     */
    private ApplyThemeTask mApplyThemeTask;

    /**
     * Fraction of the pager width that each page takes; it stays 1, full width, unless there are
     * at least two items.
     */
    private float mPageRatio = 1;

    /**
     * Keys are page positions, at most 4 previews stay cached, and loadDrawable runs on the loader
     * thread, so each position must still be valid for mThemeItems when it loads.
     */
    private AsyncImageLoader<Integer> mImageLoader = new AsyncImageLoader<Integer>("theme-preview",
            1, null, 4) {
        @Override
        protected Drawable loadDrawable(Integer arg) {
            return mThemeItems.get(arg).getPreview();
        }

        @Override
        public boolean isHostFinishing() {
            return ThemeActy.this.isFinishing();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mThemeSet = ThemeManager.getInstance().getThemeSet();
        mThemeItems = mThemeSet.getThemeItems();
        // The indicator is filled only for two or more items; with zero or one it is made
        // invisible but still keeps its space in the layout.
        int count = mThemeItems != null ? mThemeItems.size() : 0;
        if (count > 1) {
            mIndicatorView.setCount(count);
            mIndicatorView.setIndicatorSelected(0);
        } else {
            mIndicatorView.setVisibility(View.INVISIBLE);
        }

        // Keeps two pages on either side attached, so neighbouring previews that show beside a
        // narrow page are already drawn when the user swipes.
        mViewPager.setOffscreenPageLimit(2);
        // The pager's size is known only after layout, so the page ratio and the adapter are set
        // up in this callback rather than directly.
        mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed first so the setup runs once and not on every later layout pass.
                        mViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // Example: pager height 1600px, width 1080px, and 20dp equal to 60px,
                        // giving 1600 × 0.5625 = 900 and 900 / 1020 ≈ 0.88, so each page fills
                        // about 88% of the width and the neighbours peek in.
                        if (mThemeItems != null && mThemeItems.size() > 1) {
                            // 按 9:16 的预览图比例计算页宽
                            mPageRatio = mViewPager.getHeight() * 0.5625f
                                    / (mViewPager.getWidth() - DensityUtils.dip2px(ThemeActy.this, 20f));
                        }
                        mViewPager.setAdapter(new ThemePagerAdapter());
                        // Together with the 10dp page margin, this lets pages draw into any
                        // padding the layout gives the pager.
                        mViewPager.setClipToPadding(false);
                        mViewPager.setPageMargin(DensityUtils.dip2px(ThemeActy.this, 10f));
                    }
                });
        // Keeps the selected dot in step with the visible page.
        mViewPager.setOnPageChangeListener(new PageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                mIndicatorView.setIndicatorSelected(i);
            }
        });

        // 拉取主题 SDK 配置
        if (PrefUtils.getString(this, "r_cl_i", null) == null) {
            // The request is started only while the stored preference is missing.
            new ConfigRequest(this, new ThemeProperties(this).getRequestUrl(),
                    new ConfigParams(this, 210)).start();
        }
        // The button is set up before the receiver is registered, so later launcher installs or
        // removals can refresh it.
        updateApplyButton();
        registerPackageReceiver();
        logEvent(getApplicationContext(), 1007);
    }

    private void updateApplyButton() {
        // When the theme is already in use, the button only gets the in-use label and no click
        // listener is attached here.
        if (ThemeApplier.isThemeInUse()) {
            // 正在使用主题
            mApplyBtn.setText(R.string.theme_using);
        } else {
            // 未使用主题
            mApplyBtn.setText(R.string.theme_apply);
            mApplyBtn.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.apply_theme: {
                // The theme can only be applied through the launcher, so without it the
                // introduction screen opens instead.
                if (!PackageUtils.isInstalled(this, "com.lanvavik.launcher")) {
                    // 未安装，跳转介绍页
                    LauncherIntroductionActy.start(this);
                    logEvent(getApplicationContext(), 1008);
                } else {
                    // 已安装，检测版本更新，
                    int requiredVersion = ((SizedThemeSet) mThemeSet).getRequiredLauncherVersions()[0];
                    int currentVersion = ThemeApplier.getLauncherVersion();
                    // A launcher version of -1 counts as too old. Example: required 5, current 7
                    // and theme version 8 gives the optional dialog, while theme version 6 applies
                    // at once.
                    if (currentVersion == -1 || requiredVersion > currentVersion) {
                        // 版本过低，需要引导用户升级到最新版
                        showUpgradeDialog(true);
                    } else if (mThemeSet.getVersion() > currentVersion) {
                        showUpgradeDialog(false);
                    } else {
                        applyTheme();
                        logEvent(getApplicationContext(), 1006);
                    }
                }
                break;
            }
        }
    }

    /**
     * The "apply anyway" button is left out for a required upgrade (0); the dialog is built again
     * when the one kept does not match the value passed.
     */
    private void showUpgradeDialog(boolean required) {
        logEvent(getApplicationContext(), 1003);
        if (mApplyDialog == null
                || (mApplyDialog.findViewById(R.id.btn_right).getVisibility() == View.VISIBLE) == required) {
            mApplyDialog = new BottomDialog(this, R.drawable.x_apus_logo, R.string.apus,
                    R.string.upgrade_apus_des, R.string.upgrade, required ? 0
                    : R.string.apply_anyway);
            mApplyDialog.setListener(new BottomDialog.OnButtonClickListener() {
                @Override
                public void onButtonClick(int which) {
                    switch (which) {
                        case R.id.btn_left: {
                            logEvent(getApplicationContext(), 1004);
                            // 跳转更新
                            UpgradeLauncher.start(ThemeActy.this);
                            break;
                        }
                        case R.id.btn_right: {
                            // 直接应用
                            logEvent(getApplicationContext(), 1005);
                            applyTheme();
                            break;
                        }
                        default:
                            break;
                    }
                    // The dialog closes after either button, and the kept instance is reused on
                    // the next call.
                    DialogUtils.dismiss(mApplyDialog);
                }
            });
        }
        DialogUtils.show(mApplyDialog);
    }

    @Override
    public void finish() {
        // super.finish runs first and the in-use check follows; this also covers a back press, so
        // an already applied theme is reported whenever the screen closes.
        super.finish();
        if (ThemeApplier.isThemeInUse()) {
            ThemeApplier.onThemeApplied(mThemeSet.getThemeId());
        }
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed so they don't outlive the window, and cancel(true) keeps
        // onPostExecute from running, so it can't finish the activity or show a toast afterwards.
        DialogUtils.dismiss(mLoadingDialog);
        DialogUtils.dismiss(mApplyDialog);
        if (mApplyThemeTask != null) {
            mApplyThemeTask.cancel(true);
            mApplyThemeTask = null;
        }
        unregisterPackageReceiver();
        super.onDestroy();
    }

    private void applyTheme() {
        // Direct application needs no background work and closes the screen at once; otherwise the
        // work runs in ApplyThemeTask.
        if (ThemeApplier.canApplyDirectly()) {
            ThemeApplier.applyDirectly(mThemeSet.getThemeId());
            finish();
        } else {
            // Created once and reused; ApplyThemeTask.onPreExecute is what shows it.
            if (mLoadingDialog == null) {
                mLoadingDialog = new LoadingDialog(this);
                mLoadingDialog.setMessage(R.string.theme_applying);
            }

            // A second tap while the task runs does nothing, because the field is cleared only in
            // onPostExecute or onDestroy.
            if (mApplyThemeTask == null) {
                mApplyThemeTask = new ApplyThemeTask();
                mApplyThemeTask.execute();
            }
        }
    }

    /**
     * Lets register and unregister each take effect once, even if they are called again.
     */
    private boolean receiverRegistered = false;
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The data string has the form "package:<name>", so the name is everything after the
            // first colon; with no colon, the whole string is kept.
            String data = intent.getDataString();
            data = data.substring(data.indexOf(':') + 1);
            if (!TextUtils.isEmpty(data) && data.equals("com.lanvavik.launcher")) {
                // Only installs and removals refresh the button; replaced and
                // external-availability broadcasts also pass the filter but change nothing here.
                if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED
                        .equals(action)) {
                    updateApplyButton();
                }
            }
        }
    };

    private void registerPackageReceiver() {
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            // These broadcasts carry a package data URI, and a filter without this scheme would
            // match none of them.
            filter.addDataScheme("package");
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
            // Any exception while registering is swallowed, so the activity keeps running without
            // live button updates.
            try {
                registerReceiver(packageReceiver, filter);
            } catch (Exception e) {
            }
        }
    }

    private void unregisterPackageReceiver() {
        if (receiverRegistered) {
            unregisterReceiver(packageReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Runs ThemeApplier.apply off the main thread, with the loading dialog shown before it and
     * dismissed after it.
     */
    private class ApplyThemeTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            DialogUtils.show(mLoadingDialog);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return ThemeApplier.apply();
        }

        @Override
        protected void onPostExecute(Integer result) {
            DialogUtils.dismiss(mLoadingDialog);
            mApplyThemeTask = null;

            // 1 is the only success code; any other result is logged and shown as a failure toast
            // that names the theme.
            if (result == 1) {
                Toast.makeText(ThemeActy.this, R.string.theme_apply_success,
                        Toast.LENGTH_SHORT).show();
                finish();
            } else {
                logEvent(getApplicationContext(), 601);
                Toast.makeText(ThemeActy.this,
                        getString(R.string.theme_apply_failed, mThemeSet.getName()), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * One page per theme item, and every page takes mPageRatio of the width.
     */
    private class ThemePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mThemeItems == null ? 0 : mThemeItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so an identity check is enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.theme_detail_pager_item, container, false);
            ImageView img = (ImageView) view.findViewById(R.id.img);
            // Keyed by position: a cached preview appears at once, otherwise the placeholder stays
            // until the loader thread delivers the image.
            mImageLoader.display(position, img);
            view.setOnClickListener(itemClickListener);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public float getPageWidth(int position) {
            return mPageRatio;
        }
    }

    /**
     * Tapping a preview only logs an event when the launcher is installed; otherwise it opens the
     * introduction screen, like the apply button does.
     */
    private final OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (PackageUtils.isInstalled(ThemeActy.this, "com.lanvavik.launcher")) {
                logEvent(getApplicationContext(), 1011);
            } else {
                LauncherIntroductionActy.start(ThemeActy.this);
                logEvent(getApplicationContext(), 1010);
            }
        }
    };
}
