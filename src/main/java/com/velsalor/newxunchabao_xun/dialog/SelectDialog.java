/*
 * Centered, animated dialog that shows the popwindow_select layout on a white background and
 * closes when the user touches outside it. showDialog sets the content, configures the window
 * through wineowEdploy and then shows the dialog. It exposes the layout's list and text views as
 * public fields. Those fields stay null until showDialog has run.
 */
package com.velsalor.newxunchabao_xun.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.velsalor.newxunchabao_xun.R;

public class SelectDialog extends Dialog {

    public TextView textView;
    public ListView listView;

    public SelectDialog(Context context , int themeResId) {
        super(context, themeResId);
    }

    public void showDialog(){
        setContentView(R.layout.popwindow_select);
        // The content view must be set first: wineowEdploy looks up listview and text in the
        // window, and the lookup finds nothing before the layout exists.
        wineowEdploy(0,0);
        setCanceledOnTouchOutside(true);
        show();
    }

    public void wineowEdploy(int x, int y) { // 设置window属性
        Window window = getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
        window.setBackgroundDrawableResource(R.color.white);
        // The offsets are applied relative to the CENTER gravity, so showDialog's 0,0 keeps the
        // dialog exactly centered.
        WindowManager.LayoutParams a = window.getAttributes();
        a.x = x; // 设置Dialog水平偏移
        a.y = y; // 设置Dialog垂直偏移
        a.gravity = Gravity.CENTER; // 居中显示
        window.setAttributes(a);
        listView= window.findViewById(R.id.listview);
        textView= window.findViewById(R.id.text);
    }

}
