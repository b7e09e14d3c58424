/*
 * Builds a titleless, transparent-backed dialog from a layout resource, puts the given message
 * into its text view, applies the cancel rules and, if asked, shows itself at the end of
 * construction.
 */
package com.pg.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.brarator.pub.R;

/**
 * 带文字的加载中dialog
 */
public class CustomProgressdialog extends Dialog {

    /**
     * @param message    显示的文字
     * @param cancelable 返回键能否取消
     * @param show       是否立即显示
     */
    public CustomProgressdialog(Context context, String message, boolean cancelable, boolean show) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // setContentView must come after requestWindowFeature, and findViewById below can only
        // find the message view once the layout is set.
        setContentView(R.layout.custom_progress_dialog_layout);
        TextView textView = (TextView) findViewById(R.id.custom_progress_dialog_message);
        textView.setText(message);
        setCancelable(cancelable);
        // Touches outside never dismiss it, so only the back key can, and only when cancelable is
        // true.
        setCanceledOnTouchOutside(false);
        if (show) {
            show();
        }
    }
}
