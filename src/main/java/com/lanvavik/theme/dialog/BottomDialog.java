/*
 * A bottom-anchored dialog built entirely from resource ids. The constructor fills in the icon,
 * title, body and one or two buttons, and onClick routes the taps. The close button only dismisses
 * the dialog. The left and right buttons first report their view id to the listener given by
 * setListener, then dismiss.
 */
package com.lanvavik.theme.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavik.theme.utils.DialogUtils;
import com.lanvavik.theme.cartoon.party.R;

/**
 * 底部弹出式对话框
 */
public class BottomDialog extends Dialog implements View.OnClickListener {

    /**
     * Optional; when null, the left and right buttons simply dismiss the dialog.
     */
    private OnButtonClickListener listener;

    public BottomDialog(Context context, int iconResId, int titleResId, int contentResId,
                        int leftTextResId, int rightTextResId) {
        super(context, R.style.dialog);
        setContentView(R.layout.grow_from_bottom_dialog);

        // 从底部升起的动画
        getWindow().setWindowAnimations(R.style.dialog_translate_anim);
        // Bottom gravity, full width and content height make the window a strip along the bottom
        // edge of the screen.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        findViewById(R.id.btn_close).setOnClickListener(this);
        TextView left = (TextView) findViewById(R.id.btn_left);
        left.setText(leftTextResId);
        left.setOnClickListener(this);
        // The right button is made visible and wired only for a positive resource id; with 0 it
        // keeps whatever state the layout gives it, and its taps never reach onClick.
        if (rightTextResId > 0) {
            TextView right = (TextView) findViewById(R.id.btn_right);
            right.setVisibility(View.VISIBLE);
            right.setText(rightTextResId);
            right.setOnClickListener(this);
        }

        ((ImageView) findViewById(R.id.icon)).setImageResource(iconResId);
        ((TextView) findViewById(R.id.title)).setText(titleResId);
        ((TextView) findViewById(R.id.content)).setText(contentResId);
    }

    public void setListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public interface OnButtonClickListener {
        public void onButtonClick(int id);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                DialogUtils.dismiss(this);
                break;

            case R.id.btn_left:
            case R.id.btn_right:
                if (this.listener != null) {
                    // The listener gets the raw view id, so callers tell the buttons apart by
                    // R.id.btn_left and R.id.btn_right.
                    this.listener.onButtonClick(view.getId());
                }
                DialogUtils.dismiss(this);
                break;
        }
    }

}
