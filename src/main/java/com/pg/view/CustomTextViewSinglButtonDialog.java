/*
 * A message dialog with a text body and a single button, built on CustomDialog. The constructor
 * calls show(), which runs onCreate to set the layout and find both views. The setters then do
 * nothing if their view is null.
 */
package com.pg.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarator.pub.R;

/**
 * 普通的dialog，只有一个button
 */

public class CustomTextViewSinglButtonDialog extends CustomDialog {

    private TextView textview_content;
    private Button mButton;

    /**
     * show() runs onCreate, so the views are found by the time the constructor returns.
     */
    public CustomTextViewSinglButtonDialog(Context context) {
        super(context);
        this.show();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_textview_singlbutton_layout);
        textview_content = (TextView) findViewById(R.id.dialog_textview_singlbutton_layout_tv_content);
        mButton = (Button) findViewById(R.id.dialog_textview_singlbutton_layout_btn);
    }

    /**
     * Returns the view found in onCreate, for styling beyond setMessage.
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
     * The int overload uses a string resource, while the String overload uses the literal text
     * despite the parameter name.
     */
    public void setButton(int id, View.OnClickListener onClickListener) {
        if (mButton != null) {
            mButton.setText(id);
            mButton.setOnClickListener(onClickListener);
        }
    }

    public void setButton(String id, View.OnClickListener onClickListener) {
        if (mButton != null) {
            mButton.setText(id);
            mButton.setOnClickListener(onClickListener);
        }
    }

}
