/*
 * A message dialog with a text body and left and right buttons, built on CustomDialog. The
 * constructor calls show(), which runs onCreate, so the layout is set and the views are found
 * before any setter is used. Each setter checks its view for null and does nothing if the view is
 * absent.
 */
package com.pg.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarator.pub.R;

/**
 * 普通的dialog，可修改两个button
 */
public class CustomTextViewDialog extends CustomDialog {

    private TextView textview_content;
    private Button mLeftButton;
    private Button mRightButton;

    /**
     * show() here runs onCreate, so the views are ready when the constructor returns.
     */
    public CustomTextViewDialog(Context context) {
        super(context);
        this.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view lookups below must follow setContentView, since they search this layout.
        setContentView(R.layout.dialog_textview_layout);


        textview_content = (TextView) findViewById(R.id.dialog_textview_layout_tv_content);
        mLeftButton = (Button) findViewById(R.id.dialog_textview_layout_btn_left);
        mRightButton = (Button) findViewById(R.id.dialog_textview_layout_btn_right);
    }

    /**
     * Returns the view found in onCreate, letting callers style the text beyond what setMessage
     * offers.
     */
    public TextView getContentTextview() {
        return textview_content;
    }

    /**
     * 函数名称 : setMessage
     * <p>功能描述 : 设置内容文本
     *
     * @param message
     */
    public void setMessage(String message) {
        if (textview_content != null) {
            textview_content.setText(message);
        }
    }

    /**
     * 函数名称 : setMessage
     * <p>功能描述 : 设置内容文本
     *
     * @param messageId
     */
    public void setMessage(int messageId) {
        if (textview_content != null) {
            textview_content.setText(messageId);
        }
    }

    /**
     * GONE removes the button from the layout, not just its content.
     */
    public void hideLeftButton() {
        if (mLeftButton != null) {
            mLeftButton.setVisibility(View.GONE);
        }
    }

    public void hideRightButton() {
        if (mRightButton != null) {
            mRightButton.setVisibility(View.GONE);
        }
    }


    /**
     * The int overload treats the value as a string resource, while the String overload sets the
     * text as given.
     */
    public void setLeftButton(int id, View.OnClickListener onClickListener) {
        if (mLeftButton != null) {
            mLeftButton.setText(id);
            mLeftButton.setOnClickListener(onClickListener);
        }
    }

    public void setLeftButton(String id, View.OnClickListener onClickListener) {
        if (mLeftButton != null) {
            mLeftButton.setText(id);
            mLeftButton.setOnClickListener(onClickListener);
        }
    }

    public void setRightButton(int id, View.OnClickListener onClickListener) {
        if (mRightButton != null) {
            mRightButton.setText(id);
            mRightButton.setOnClickListener(onClickListener);
        }
    }

    public void setRightButton(String id, View.OnClickListener onClickListener) {
        if (mRightButton != null) {
            mRightButton.setText(id);
            mRightButton.setOnClickListener(onClickListener);
        }
    }
}
