/*
 * Screen that offers to install the launcher. Opening it logs an event. The install button logs
 * another event, starts UpgradeLauncher and closes the screen, and the close button just closes
 * it. The layout and click bindings are declared through LayoutId and OnClick for ViewInjector to
 * apply.
 */
package com.lanvavik.theme.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanvavik.plus.process.ProcessBaseActivity;
import com.lanvavik.theme.utils.UpgradeLauncher;
import com.lanvavik.theme.cartoon.party.R;
import com.lanvavik.theme.inject.view.ClickIds;
import com.lanvavik.theme.inject.view.LayoutId;
import com.lanvavik.theme.inject.view.OnClick;

@LayoutId(value = R.layout.m_launcher_introduction)
public class LauncherIntroductionActy extends ProcessBaseActivity {

    /**
     * Builds an explicit intent for this screen and passes it to the base class's startIntent.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LauncherIntroductionActy.class);
        startIntent(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logEvent(getApplicationContext(), 1012);
    }

    /**
     * This handler takes a View, so ViewInjector's wrapper passes the clicked view through.
     */
    @OnClick(@ClickIds(R.id.m_launcher_introduction_btn_install))
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_launcher_introduction_btn_install:
                logEvent(getApplicationContext(), 1009);
                // 安装APUS
                UpgradeLauncher.start(this);
                // 退出
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * A parameterless handler, so ViewInjector turns a close-button tap into a plain finish()
     * call.
     */
    @OnClick(@ClickIds(R.id.m_launcher_introduction_btn_close))
    @Override
    public void finish() {
        // 截取点击动作
        super.finish();
    }

}
