/*
 * Dialog that shows a PhotoView from the dialog_show_big_img layout and closes on an outside
 * touch. The image field is filled in onCreate, which the first show triggers, so callers can load
 * a picture into it only after showing the dialog.
 */
package com.velsalor.newxunchabao_xun.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.luck.picture.lib.photoview.PhotoView;
import com.velsalor.newxunchabao_xun.R;

public class BigImgDialog extends Dialog {
    private Context mContext;
    private String path;
    public PhotoView image;

    public BigImgDialog(Context context, int themeResId, String path) {
        super(context, themeResId);
        this.mContext = context;
        this.path = path;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_show_big_img);
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        image = findViewById(R.id.image);
    }


}
