/*
 * Dialog that reuses the dialog_commom layout for content, an optional title and relabelled submit
 * and cancel text. It sets no click listeners of its own. submitTxt, cancelTxt and close are
 * public and filled in onCreate, so callers attach listeners once the dialog has been shown or
 * created. Setters chain before the first show, because initView reads their fields only once.
 */
package com.velsalor.newxunchabao_xun.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsalor.newxunchabao_xun.R;

public class UploadTypeDialog extends Dialog {

    private String title, positiveName, negativeName;
    public TextView submitTxt, cancelTxt;
    public ImageView close;
    private String content;

    public UploadTypeDialog(Context context) {
        super(context);
    }

    public UploadTypeDialog(Context context, int themeResId, String content) {
        super(context, themeResId);
        this.content = content;
    }

    public UploadTypeDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public UploadTypeDialog setPositiveButton(String name) {
        this.positiveName = name;
        return this;
    }

    public UploadTypeDialog setNegativeButton(String name) {
        this.negativeName = name;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_commom);
        // Outside touches don't close it; the back key is still able to cancel it, since
        // cancelable keeps its default.
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        TextView contentText = findViewById(R.id.content);
        TextView titleText = findViewById(R.id.title);
        submitTxt = findViewById(R.id.submit);
        cancelTxt = findViewById(R.id.cancel);
        close = findViewById(R.id.close);

        contentText.setText(content);
        // A custom positive label also turns the submit text opaque red; without a label, the
        // layout's text and colour are kept.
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



}
