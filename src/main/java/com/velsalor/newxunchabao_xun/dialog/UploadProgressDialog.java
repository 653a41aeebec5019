/*
 * Progress dialog with a ProgressBar and a text view named jindu, exposed as public fields for the
 * caller to update. showDialog sets dialog_upload_progress, centres the window in windowEmploy and
 * shows it; the fields are null before that. It cannot be cancelled by the back key or by an
 * outside touch, so the caller must dismiss it.
 */
package com.velsalor.newxunchabao_xun.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velsalor.newxunchabao_xun.R;

public class UploadProgressDialog extends Dialog {

    public ProgressBar progressbar;
    public TextView jindu;

    public UploadProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void showDialog() {
        //这里引用自定义布局
        this.setContentView(R.layout.dialog_upload_progress);
        //调用windowEmploy()方法
        windowEmploy(0, 0);
        //设置界面外点击无效
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        //这里是让自定义Dialog弹出
        this.show();
    }

    /**
     * The offsets shift the centred window; showDialog passes 0, 0.
     */
    public void windowEmploy(int mx, int my) {
        Window window = this.getWindow();//拿到Window
        window.setWindowAnimations(R.style.dialogWindowAnim);//设置动画
        window.setBackgroundDrawableResource(R.color.gray);//进来自定义背景
        WindowManager.LayoutParams wl = window.getAttributes();//获取Window对应的属性对象
        wl.x = mx;//设置对话框偏移量x坐标
        wl.y = my;//设置对话框偏移量y坐标
        wl.gravity = Gravity.CENTER;//对话框居中显示
        window.setAttributes(wl);//设置属性
        jindu = window.findViewById(R.id.jindu);
        progressbar =  findViewById(R.id.progressbar);
    }
}
