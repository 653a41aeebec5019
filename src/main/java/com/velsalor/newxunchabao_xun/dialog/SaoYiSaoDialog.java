/*
 * Dialog with a radio group of two buttons, a text field and cancel and submit text views, all
 * public so the caller can read and wire them. showDialog sets dialog_saoyisao, centres and styles
 * the window in windowEmploy, then shows it; the fields are null until that point. The back key
 * and outside touches are both disabled, so only the caller's own code can dismiss it.
 */
package com.velsalor.newxunchabao_xun.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velsalor.newxunchabao_xun.R;

public class SaoYiSaoDialog extends Dialog {

    public RadioGroup radioGroup;
    public RadioButton radiobutton1;
    public RadioButton radiobutton2;
    public EditText edittext;
    public TextView cancle;
    public TextView submit;


    public SaoYiSaoDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void showDialog() {
        //这里引用自定义布局
        this.setContentView(R.layout.dialog_saoyisao);
        //调用windowEmploy()方法
        windowEmploy(0, 0);
        //设置界面外点击无效
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        //这里是让自定义Dialog弹出
        this.show();
    }

    public void windowEmploy(int mx, int my) {
        Window window = this.getWindow();//拿到Window
        window.setWindowAnimations(R.style.dialogWindowAnim);//设置动画
        window.setBackgroundDrawableResource(R.color.gray);//进来自定义背景
        WindowManager.LayoutParams wl = window.getAttributes();//获取Window对应的属性对象
        wl.x = mx;//设置对话框偏移量x坐标
        wl.y = my;//设置对话框偏移量y坐标
        wl.gravity = Gravity.CENTER;//对话框居中显示
        window.setAttributes(wl);//设置属性
        // These lookups need setContentView to have run, which showDialog does before calling this
        // method.
        radioGroup =  findViewById(R.id.radioGroup);
        radiobutton1 =  findViewById(R.id.radiobutton1);
        radiobutton2 =  findViewById(R.id.radiobutton2);
        edittext =  findViewById(R.id.edittext);
        cancle =  findViewById(R.id.cancel);
        submit =  findViewById(R.id.submit);
    }
}
