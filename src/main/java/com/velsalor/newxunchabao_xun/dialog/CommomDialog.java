/*
 * Confirm dialog built from the dialog_commom layout, with content text, an optional title and
 * relabelled submit and cancel buttons. Callers chain setTitle, setPositiveButton and
 * setNegativeButton before the first show, because initView reads those fields only once, in
 * onCreate. Clicks on submit, cancel and close all go to one handler, which reports true to
 * OnCloseListener for submit and false otherwise. Cancel and close dismiss the dialog themselves,
 * while submit leaves dismissing to the listener.
 */
package com.velsalor.newxunchabao_xun.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velsalor.newxunchabao_xun.R;

public class CommomDialog extends Dialog implements View.OnClickListener {


    private OnCloseListener listener;
    private String content;
    private String title, positiveName, negativeName;
    private TextView cancelTxt;

    public CommomDialog(Context context) {
        super(context);
    }

    public CommomDialog(Context context, int themeResId, String content) {
        super(context, themeResId);
        this.content = content;
    }

    /**
     * Only this constructor sets a listener; with the others, submit does nothing and cancel or
     * close only dismiss.
     */
    public CommomDialog(Context context, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId);
        this.content = content;
        this.listener = listener;
    }

    protected CommomDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public CommomDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommomDialog setPositiveButton(String name) {
        this.positiveName = name;
        return this;
    }

    public CommomDialog setNegativeButton(String name) {
        this.negativeName = name;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_commom);
        // Outside touches are ignored, but the back key still cancels the dialog, since cancelable
        // stays at its default, and the listener is not called.
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        TextView contentText = findViewById(R.id.content);
        TextView titleText = findViewById(R.id.title);
        TextView submitTxt = findViewById(R.id.submit);
        submitTxt.setOnClickListener(this);
        cancelTxt = findViewById(R.id.cancel);
        ImageView close = findViewById(R.id.close);
        close.setOnClickListener(this);
        cancelTxt.setOnClickListener(this);

        contentText.setText(content);
        // A custom positive label also turns the submit text opaque red (ARGB 0xFFFF0000); with no
        // label, the layout's own text and colour stay.
        if (!TextUtils.isEmpty(positiveName)) {
            submitTxt.setText(positiveName);
            submitTxt.setTextColor(0xFFFF0000);
        }
        if (!TextUtils.isEmpty(negativeName)) {
            cancelTxt.setText(negativeName);
        }

        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }

    }

    /**
     * Receives the dialog and whether the user confirmed, so one callback can handle both outcomes
     * and dismiss on confirm.
     */
    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                if (listener != null) {
                    listener.onClick(this, true);
                }
                break;
            case R.id.cancel:
            // Cancel and close share this branch: the listener hears false, then the dialog
            // dismisses itself.
            case R.id.close:
                if (listener != null) {
                    listener.onClick(this, false);
                }
                this.dismiss();
                break;
        }
    }
}
