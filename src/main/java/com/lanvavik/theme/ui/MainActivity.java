/*
 * Theme detail screen. It shows the theme's previews in a ViewPager with a page indicator, plus
 * the author, the version and an apply button. Tapping apply checks that the launcher package is
 * installed and recent enough. If not, it offers a download or upgrade BottomDialog; otherwise it
 * applies the theme, either directly or through ApplyTask behind a loading dialog. A package
 * receiver, registered in onCreate and removed in onDestroy, refreshes the button when that
 * package is added or removed.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavik.plus.process.ProcessBaseActivity;
import com.lanvavik.theme.SizedThemeSet;
import com.lanvavik.theme.ThemeApplier;
import com.lanvavik.theme.ThemeManager;
import com.lanvavik.theme.ThemeSet;
import com.lanvavik.theme.ThemeSet.ThemeItem;
import com.lanvavik.theme.listener.PageChangeListener;
import com.lanvavik.theme.dialog.BottomDialog;
import com.lanvavik.theme.utils.DensityUtils;
import com.lanvavik.theme.utils.DialogUtils;
import com.lanvavik.theme.utils.ThemeProperties;
import com.lanvavik.theme.utils.UpgradeLauncher;
import com.lanvavik.theme.cartoon.party.R;
import com.lanvavik.theme.widget.AsyncImageLoader;
import com.lanvavik.theme.widget.IndicatorView;
import com.lanvavik.theme.widget.LoadingDialog;

import java.util.List;

import org.config.remote.ConfigParams;
import org.config.remote.ConfigRequest;
import org.interlaken.common.utils.PackageUtils;
import org.interlaken.common.utils.PrefUtils;

public class MainActivity extends ProcessBaseActivity implements View.OnClickListener {

    /**
     * Fraction of the pager width each page takes, returned by getPageWidth; it stays 1 unless the
     * first layout pass sees more than one preview.
     */
    private float previewRatio = 1;

    private ThemeSet theme;
    private List<ThemeItem> themeItems;

    private TextView applyButton;
    /**
     * Created lazily in applyTheme and reused; ApplyTask shows and dismisses it.
     */
    private LoadingDialog progressDialog;
    private BottomDialog downloadDialog;
    private BottomDialog upgradeDialog;
    /**
     * Non-null only while an apply is running, which keeps a second task from starting.
     */
    private ApplyTask applyTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_detail_activity);

        this.theme = ThemeManager.getInstance().getThemeSet();
        this.themeItems = this.theme.getThemeItems();
        final int count = this.themeItems == null ? 0 : this.themeItems.size();

        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(2);
        // The adapter is set only after the first layout, because page width depends on the
        // pager's measured size; the listener removes itself, so this runs only once.
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // With two or more previews, a page is made as wide as a 9:16 image of the pager's
                // height, over the pager width less 20dp. Example: 1600 px high, 1080 px wide at
                // 3x density gives 1600 * 0.5625 / (1080 - 60) = 900 / 1020, about 0.88, so the
                // next page peeks in.
                if (MainActivity.this.themeItems != null && MainActivity.this.themeItems.size() > 1) {
                    // 0.5625f => (9.0f / 16)
                    previewRatio = viewPager.getHeight() * 0.5625f / (viewPager.getWidth() - DensityUtils.dip2px(MainActivity.this, 20));
                }
                viewPager.setAdapter(new PreviewPagerAdapter());
                // Pages may draw into the pager's padding, and adjacent pages are separated by a
                // 10dp margin.
                viewPager.setClipToPadding(false);
                viewPager.setPageMargin(DensityUtils.dip2px(MainActivity.this, 10));
            }
        });

        final IndicatorView indicatorView = (IndicatorView) this.findViewById(R.id.indicator_view);
        // With zero or one preview there is nothing to page through, so the indicator is hidden but
        // keeps its space.
        if (count <= 1) {
            indicatorView.setVisibility(View.INVISIBLE);
        }
        indicatorView.setCount(count);
        indicatorView.setIndicatorSelected(0);

        viewPager.setOnPageChangeListener(new PageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                indicatorView.setIndicatorSelected(index);
            }
        });

        applyButton = (TextView) this.findViewById(R.id.apply_theme);

        TextView authorView = (TextView) this.findViewById(R.id.author);
        authorView.setText(getString(R.string.theme_author_, theme.getAuthor()));
        TextView themeVersionView = (TextView) this.findViewById(R.id.version);
        themeVersionView.setText(getString(R.string.theme_version, theme.getVersion()));

        // 尚未保存 r_cl_i 时发起请求
        if (PrefUtils.getString(this, "r_cl_i", null) == null) {
            // The request URL is built from the hosts and path held in the theme's properties
            // file.
            new ConfigRequest(this, new ThemeProperties(this).getRequestUrl(), new ConfigParams(this, 210)).start();
        }

        // Must run after applyButton is looked up above, because updateApplyButton uses it.
        updateApplyButton();
        registerPackageReceiver();

        logEvent(getApplicationContext(), 1007);
    }

    /**
     * While the theme is in use, the button only shows the in-use text and gets no listener here;
     * otherwise it shows the apply text and sends taps to onClick.
     */
    private void updateApplyButton() {
        if (ThemeApplier.isThemeInUse()) {
            applyButton.setText(R.string.theme_using);
        } else {
            applyButton.setText(R.string.theme_apply);
            applyButton.setOnClickListener(this);
        }
    }

    /**
     * Keys are pager positions; loadDrawable indexes themeItems with them, so themeItems must be
     * non-null for any page that is shown.
     */
    private AsyncImageLoader<Integer> previewLoader = new AsyncImageLoader<Integer>("theme-preview", 1, null, 4) {
        @Override
        protected Drawable loadDrawable(Integer args) {
            return themeItems.get(args).getPreview();
        }

        @Override
        public boolean isHostFinishing() {
            return MainActivity.this.isFinishing();
        }
    };

    /**
     * Each page is one inflated view whose ImageView previewLoader fills asynchronously, keyed by
     * position; that view is also the page object, which isViewFromObject compares by identity.
     */
    private class PreviewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return themeItems == null ? 0 : themeItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getLayoutInflater().inflate(R.layout.theme_detail_pager_item, container, false);
            ImageView img = (ImageView) view.findViewById(R.id.img);
            previewLoader.display(Integer.valueOf(position), img);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public float getPageWidth(int position) {
            return previewRatio;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.apply_theme:
                // Checks run in order: launcher missing; then an unknown installed version (-1) or
                // a required version above the installed one; then a theme version above the
                // installed one. Only if all pass is the theme applied. Example: required[0] = 5
                // with installed 4 shows the upgrade dialog without an apply-anyway button.
                if (!PackageUtils.isInstalled(this, "com.lanvavik.launcher")) {
                    showDownloadDialog();
                } else {
                    // Assumes theme is a SizedThemeSet with at least one required version; only
                    // the first entry is compared.
                    final int required[] = ((SizedThemeSet) theme).getRequiredLauncherVersions();
                    final int installed = ThemeApplier.getLauncherVersion();
                    if (installed == -1 || required[0] > installed) {
                        showUpgradeDialog(true);
                    } else if (theme.getVersion() > installed) {
                        // The theme is newer than the launcher but not blocked, so the dialog also
                        // offers to apply anyway.
                        showUpgradeDialog(false);
                    } else {
                        logEvent(getApplicationContext(), 1006);
                        applyTheme();
                    }
                }
                break;
        }
    }

    private void showUpgradeDialog(boolean required) {
        logEvent(getApplicationContext(), 1003);
        // The dialog is built again when its apply-anyway button does not match the required flag.
        if (upgradeDialog == null
                || (upgradeDialog.findViewById(R.id.btn_right).getVisibility() == View.VISIBLE) == required) {
            // With required true the right-button resource is 0, so BottomDialog does not show or
            // wire the apply-anyway button.
            upgradeDialog = new BottomDialog(this, R.drawable.x_apus_logo, R.string.apus,
                    R.string.upgrade_apus_des, R.string.upgrade, required ? 0 : R.string.apply_anyway);
            upgradeDialog.setListener(new BottomDialog.OnButtonClickListener() {
                @Override
                public void onButtonClick(int id) {
                    switch (id) {
                        case R.id.btn_left:
                            logEvent(getApplicationContext(), 1004);
                            UpgradeLauncher.start(MainActivity.this);
                            break;
                        case R.id.btn_right:
                            logEvent(getApplicationContext(), 1005);
                            // 应用
                            applyTheme();
                            break;
                    }

                    DialogUtils.dismiss(upgradeDialog);
                }
            });
        }
        DialogUtils.show(upgradeDialog);
    }

    private void showDownloadDialog() {
        logEvent(getApplicationContext(), 1001);
        // Built once and reused, since its content never changes.
        if (downloadDialog == null) {
            downloadDialog = new BottomDialog(this, R.drawable.x_apus_logo, R.string.apus,
                    R.string.download_apus_des, R.string.download, 0);
            downloadDialog.setListener(new BottomDialog.OnButtonClickListener() {
                @Override
                public void onButtonClick(int id) {
                    // Only one button is wired, so every callback means download was chosen.
                    logEvent(getApplicationContext(), 1002);
                    UpgradeLauncher.start(MainActivity.this);
                    DialogUtils.dismiss(downloadDialog);
                }
            });
        }
        DialogUtils.show(downloadDialog);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs however the activity closes, reporting the theme as applied whenever it is now in
        // use.
        if (ThemeApplier.isThemeInUse()) {
            ThemeApplier.onThemeApplied(this.theme.getThemeId());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismiss(progressDialog);
        DialogUtils.dismiss(downloadDialog);
        DialogUtils.dismiss(upgradeDialog);
        // cancel(true) keeps onPostExecute from running, so onApplyResult never touches this
        // destroyed activity.
        if (applyTask != null) {
            applyTask.cancel(true);
            applyTask = null;
        }
        unregisterPackageReceiver();
    }

    private void applyTheme() {
        // When the applier can switch themes directly, the activity just finishes; otherwise
        // ThemeApplier.apply runs off the main thread in ApplyTask.
        if (ThemeApplier.canApplyDirectly()) {
            ThemeApplier.applyDirectly(theme.getThemeId());
            this.finish();
        } else {
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(this);
                progressDialog.setMessage(R.string.theme_applying);
            }
            // A tap while a task is running starts nothing new, so at most one apply runs at a
            // time.
            if (applyTask == null) {
                applyTask = new ApplyTask();
                applyTask.execute();
            }
        }
    }

    private class ApplyTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            DialogUtils.show(progressDialog);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs on a background thread; the result code reaches onApplyResult on the main
            // thread, where 1 means success.
            return ThemeApplier.apply();
        }

        @Override
        protected void onPostExecute(Integer result) {
            onApplyResult(result);
        }

        protected void onApplyResult(Integer result) {
            DialogUtils.dismiss(progressDialog);
            applyTask = null;
            // On success, finish() also reports the applied theme; any other code keeps the screen
            // open and shows a toast naming the theme.
            if (result == 1) {
                Toast.makeText(MainActivity.this, R.string.theme_apply_success, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                logEvent(getApplicationContext(), 601);
                Toast.makeText(MainActivity.this, getString(R.string.theme_apply_failed, theme.getName()), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 桌面APK装卸监听
    private boolean receiverRegistered;

    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 获取Action类型
            final String action = intent.getAction();
            // 获取启动这个Action所使用的Data
            final String uriStr = intent.getDataString();
            // The data string has the form package:<name>, so the text after the first colon is
            // the package name; for example, package:com.example.app gives com.example.app.
            String packageName = uriStr.substring(uriStr.indexOf(':') + 1);
            if (!TextUtils.isEmpty(packageName) && packageName.equals("com.lanvavik.launcher")) {
                // 包添加或移除
                if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                    updateApplyButton();
                }
            }
        }
    };

    private void registerPackageReceiver() {
        // The flag is set before registering, so a second call never registers the receiver twice.
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addDataScheme("package");
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
            // ignore any exception thrown while registering
            try {
                registerReceiver(packageReceiver, filter);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Unregisters only when the flag records a registration, then clears the flag so a repeat call
     * does nothing.
     */
    private void unregisterPackageReceiver() {
        if (receiverRegistered) {
            unregisterReceiver(packageReceiver);
        }
        receiverRegistered = false;
    }

}
