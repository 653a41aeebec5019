/*
 * Dialog with an AudioWaveView, start and pause buttons and an image view, exposed as public
 * fields. showDialog sets the layout_record_audio layout, then windowEmploy centres the window and
 * looks up the views, so the fields stay null until then. Neither the back key nor an outside
 * touch closes it, so the caller must dismiss it.
 */
package com.velsalor.newxunchabao_xun.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.velsalor.newxunchabao_xun.MyViews.AudioWaveView;
import com.velsalor.newxunchabao_xun.R;

public class RecordAudioDialog extends Dialog {

    public AudioWaveView audioWaveView;
    public Button start_music;
    public Button pause_music;
    public ImageView imageView;

    public RecordAudioDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void showDialog() {
        //这里引用自定义布局
        this.setContentView(R.layout.layout_record_audio);
        //调用windowEmploy()方法
        windowEmploy(0, 0);
        //设置界面外点击无效
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        //这里是让自定义Dialog弹出
        this.show();
    }

    /**
     * mx and my shift the dialog away from the centre; with the 0, 0 from showDialog it stays
     * centred. View lookups here depend on setContentView having run first.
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
        audioWaveView = window.findViewById(R.id.audioWaveView);
        start_music =  findViewById(R.id.start_music);
        pause_music =  findViewById(R.id.pause_music);
        imageView =  findViewById(R.id.imageview);
    }
}
