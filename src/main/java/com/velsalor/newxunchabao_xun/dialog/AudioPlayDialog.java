/*
 * Dialog with a seek bar and start, pause and restart buttons, exposed as public fields for the
 * caller to wire up. showDialog sets the layout, then wineowEdploy styles the window and looks up
 * the views, so the fields stay null until showDialog has run. The dialog then shows and closes on
 * an outside touch.
 */
package com.velsalor.newxunchabao_xun.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;

import com.velsalor.newxunchabao_xun.R;

public class AudioPlayDialog extends Dialog {

    public SeekBar seekBar;
    public Button start_music;
    public Button pause_music;
    public Button restart_music;

    public AudioPlayDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void showDialog() {
        //这里引用自定义布局
        this.setContentView(R.layout.layout_play_audio);
        //调用wineowEdploy()方法
        wineowEdploy(0, 0);
        //设置界面外点击可关闭
        this.setCanceledOnTouchOutside(true);
        //这里是让自定义Dialog弹出
        this.show();
    }

    /**
     * The x and y values are offsets from the centred position; showDialog passes 0, 0, so the
     * dialog sits exactly in the centre. The view lookups only work because setContentView has
     * already run.
     */
    public void wineowEdploy(int mx, int my) {
        Window window = this.getWindow();//拿到Window
        window.setWindowAnimations(R.style.dialogWindowAnim);//设置动画
        window.setBackgroundDrawableResource(R.color.gray);//进来自定义背景
        WindowManager.LayoutParams wl = window.getAttributes();//获取Window对应的属性对象
        wl.x = mx;//设置对话框偏移量x坐标
        wl.y = my;//设置对话框偏移量y坐标
        wl.gravity = Gravity.CENTER;//对话框居中显示
        window.setAttributes(wl);//设置属性
        seekBar = window.findViewById(R.id.seekBar);
        start_music = window.findViewById(R.id.start_music);
        pause_music = window.findViewById(R.id.pause_music);
        restart_music = window.findViewById(R.id.restart_music);
    }
}
