/*
 * Bottom-anchored, full-width input dialog with a text field and a send button, built from a
 * layout resource. The constructor calls show(), and on the first show Dialog runs onCreate, which
 * inflates the views and places the window. mEditText and mButtonSend are set only after that, and
 * the public methods use them without a null check.
 */
package com.pg.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.brarator.pub.R;

/**
 * 从底部弹出的输入框，带发送按钮
 */
public class CustomBottomInputDialog extends Dialog {

    private EditText mEditText = null;
    private Button mButtonSend = null;

    /**
     * Shows itself at once, so the views exist when the constructor returns.
     */
    public CustomBottomInputDialog(Context context) {
        super(context);
        // A transparent background lets only the layout itself show, without the default dialog
        // frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_bottom_input_dialog_layout);

        mEditText = (EditText) findViewById(R.id.custom_bottom_input_dialog_edittext);
        mButtonSend = (Button) findViewById(R.id.custom_bottom_input_dialog_button_send);

        Window window = getWindow();
        window.setWindowAnimations(R.style.PopuAnimationDown);
        // The window is pushed up above the soft keyboard.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Bottom gravity with a MATCH_PARENT width stretches the dialog across the bottom of the
        // screen; the change applies only through setAttributes.
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    /** 设置发送按钮的事件 **/
    public void setOnSendClickListen(View.OnClickListener onClickListener) {
        mButtonSend.setOnClickListener(onClickListener);
    }

    /** 输入的内容，去掉首尾空白 **/
    public String getInput() {
        // Input made only of whitespace gives an empty string.
        return mEditText.getText().toString().trim();
    }

    /** 设置输入框提示文字 **/
    public void setEditTextHint(String hint) {
        mEditText.setHint(hint);
    }

    /** 输入框获取焦点并弹出软键盘 **/
    public void showKeybord() {
        // showSoftInput works only on a focused view, so focus is requested first; SHOW_IMPLICIT
        // marks the request as not made directly by the user.
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, and then no keyboard is shown.
        if (imm != null) {
            imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
