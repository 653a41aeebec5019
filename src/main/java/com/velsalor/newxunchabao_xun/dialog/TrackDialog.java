/*
 * Confirm dialog on the dialog_track layout with a title, main content, a second content line and
 * submit and cancel buttons. The type given to the constructor decides whether the second line is
 * shown. Setters chain before the first show, because initView reads their fields once, in
 * onCreate. Every click goes to onClick, which reports the clicked view id to OnCloseListener;
 * only cancel dismisses the dialog itself.
 */
package com.velsalor.newxunchabao_xun.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velsalor.newxunchabao_xun.R;

public class TrackDialog extends Dialog implements View.OnClickListener {

    private OnCloseListener listener;
    private String content;
    private String type;
    private String title, positiveName, negativeName;
    private TextView submitTxt, cancelTxt;


    public TrackDialog(Context context) {
        super(context);
    }

    public TrackDialog(Context context, int themeResId, String content) {
        super(context, themeResId);
        this.content = content;
    }

    /**
     * Only this constructor sets type and listener; with the others, type stays null, the second
     * line is hidden and a click on cancel only dismisses.
     */
    public TrackDialog(Context context, int themeResId, String content, String type,OnCloseListener listener) {
        super(context, themeResId);
        this.content = content;
        this.type = type;
        this.listener = listener;
    }

    protected TrackDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public TrackDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public TrackDialog setPositiveButton(String name) {
        this.positiveName = name;
        return this;
    }

    public TrackDialog setNegativeButton(String name) {
        this.negativeName = name;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_track);
        // Outside touches don't close it, but the back key still cancels it without reaching the
        // listener.
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        TextView contentText = findViewById(R.id.content);
        TextView content2Text = findViewById(R.id.content2);
        TextView titleText = findViewById(R.id.title);
        submitTxt = findViewById(R.id.submit);
        submitTxt.setOnClickListener(this);
        cancelTxt = findViewById(R.id.cancel);
        cancelTxt.setOnClickListener(this);

        contentText.setText(content);

        // equals is called on the literal, so a null type is handled: "start" makes the line
        // VISIBLE, while "stop" or null makes it GONE.
        if ("start".equals(type)){
            content2Text.setVisibility(View.VISIBLE);
        }else {
            content2Text.setVisibility(View.GONE);
        }
        // The listener is attached even when the line is hidden, but a GONE view gets no clicks,
        // so it only fires when type was "start".
        content2Text.setOnClickListener(this);
        if (!TextUtils.isEmpty(positiveName)) {
            submitTxt.setText(positiveName);
        }
        if (!TextUtils.isEmpty(negativeName)) {
            cancelTxt.setText(negativeName);
        }

        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }


    }



    /**
     * Gets the dialog and the clicked id, which is R.id.submit, R.id.content2 or R.id.cancel;
     * callers must dismiss the dialog themselves for the first two.
     */
    public interface OnCloseListener {
        void onClick(Dialog dialog, int id);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                if (listener != null) {
                    listener.onClick(this,R.id.submit);
                }
                break;
            case R.id.content2:
                if (listener != null) {
                    listener.onClick(this,R.id.content2);
                }
                break;
            case R.id.cancel:
                if (listener != null) {
                    listener.onClick(this,R.id.cancel);
                }
                this.dismiss();
                break;
        }
    }
}
