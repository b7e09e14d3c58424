/*
 * A Dialog that shows itself on construction as a full-width sheet with three buttons, attached to
 * the bottom of the screen. The constructor resolves the context to the outermost activity, makes
 * the window background transparent and calls show(). Showing runs onCreate, which inflates the
 * layout, looks up the buttons and sets the window's gravity, width, dim and animation. The button
 * setters are meant for use after construction; each does nothing if its button is null.
 */
package com.pg.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.brarator.pub.R;

/**
 * 从底部弹出的dialog
 */
public class CustomBottomDialog extends Dialog {

    private Button mButtonTop = null;
    private Button mButtonBottom = null;
    private Button mButtonCancel = null;

    /**
     * show() runs onCreate the first time it is called, so the buttons are already found when the
     * constructor returns and the setters can be used at once.
     */
    public CustomBottomDialog(Context context) {
        super(getParent(context));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.show();
    }

    public CustomBottomDialog(Context context, int style) {
        super(getParent(context), style);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, so this order cannot be
        // swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_bottom_dialog_layout);

        initView();


        Window window = getWindow();
        window.setWindowAnimations(R.style.PopuAnimationDown);
        WindowManager.LayoutParams params = window.getAttributes();
        // Gravity BOTTOM with MATCH_PARENT width makes the dialog a full-width sheet at the
        // bottom, and 0.45 dims what lies behind it.
        params.gravity = Gravity.BOTTOM;
        params.dimAmount = 0.45f;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    /** 初始化 主要view **/
    private void initView() {
        mButtonTop = (Button) findViewById(R.id.custom_bottom_dialog_button_top);
        mButtonBottom = (Button) findViewById(R.id.custom_bottom_dialog_button_bottom);
        mButtonCancel = (Button) findViewById(R.id.custom_bottom_dialog_button_cancel);
    }


    /** 设置上层button的文本和事件 **/
    public void setTopButton(String text, android.view.View.OnClickListener onClickListener) {
        // The null check skips the call if the layout has no such button.
        if (mButtonTop != null) {
            mButtonTop.setText(text);
            mButtonTop.setOnClickListener(onClickListener);
        }
    }

    /** 设置上层button的文本和事件 **/
    public void setTopButton(int textId, android.view.View.OnClickListener onClickListener) {
        if (mButtonTop != null) {
            mButtonTop.setText(textId);
            mButtonTop.setOnClickListener(onClickListener);
        }
    }

    /** 设置下层button的文本和事件 **/
    public void setBottomButton(String text, android.view.View.OnClickListener onClickListener) {
        if (mButtonBottom != null) {
            mButtonBottom.setText(text);
            mButtonBottom.setOnClickListener(onClickListener);
        }
    }

    /** 设置下层button的文本和事件 **/
    public void setBottomButton(int textId, android.view.View.OnClickListener onClickListener) {
        if (mButtonBottom != null) {
            mButtonBottom.setText(textId);
            mButtonBottom.setOnClickListener(onClickListener);
        }
    }


    /** 设置取消按钮的文本和事件 **/
    public void setCancelButton(String text, android.view.View.OnClickListener onClickListener) {
        if (mButtonCancel != null) {
            mButtonCancel.setText(text);
            mButtonCancel.setOnClickListener(onClickListener);
        }
    }

    /** 设置取消按钮的文本和事件 **/
    public void setCancelButton(int textId, android.view.View.OnClickListener onClickListener) {
        if (mButtonCancel != null) {
            mButtonCancel.setText(textId);
            mButtonCancel.setOnClickListener(onClickListener);
        }
    }

    /**
     * 函数名称 : isCancleOnTouchOutside
     * 功能描述 : 设置是否可以再对话框触摸外部 取消 dialog
     */
    public void isCancleOnTouchOutside(boolean cancel) {
        // Passes the flag straight to Dialog.setCanceledOnTouchOutside.
        setCanceledOnTouchOutside(cancel);
    }


    /** 取最外层的父Activity作为dialog的context **/
    private static Context getParent(Context context) {
        // Returns the topmost activity for a child activity, the activity itself otherwise, and
        // any non-activity context unchanged.
        Context re = null;

        if (context instanceof Activity) {
            Activity a = (Activity) context;

            if (a.isChild()) {
                // Recurses until it reaches an activity that is not a child, so a child of a child
                // resolves to the outermost parent.
                a = (Activity) getParent(a.getParent());
            }

            re = a;
        } else {
            re = context;
        }

        return re;
    }

}
