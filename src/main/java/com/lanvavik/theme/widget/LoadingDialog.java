/*
 * Full-screen loading dialog with a message, which the user cannot dismiss with back or with a tap
 * outside.
 */
package com.lanvavik.theme.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.lanvavik.theme.cartoon.party.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.loading_progress);
        setCanceledOnTouchOutside(false);
        // Since it can't be cancelled, only code closes it, as ApplyThemeTask.onPostExecute and
        // the activity's onDestroy do.
        setCancelable(false);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setMessage(int msgId) {
        // Relies on the layout set in the constructor, so it works at any time after construction.
        TextView content = (TextView) findViewById(R.id.content);
        content.setText(msgId);
    }
}
