package com.pg.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * 无标题、透明背景的dialog，子类在onCreate里设置自己的布局
 */
public class CustomDialog extends Dialog {

    /**
     * Does not show itself; subclasses call show() once they are ready.
     */
    public CustomDialog(Context context) {
        // The Dialog constructor creates the window, so the window calls below can run here
        // instead of in onCreate.
        super(context);
        // Must come before any setContentView, which the subclasses do in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout draws its own background.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
