/*
 * Dialog holding a list view, a close image, a button and a close layout, all exposed as public
 * fields that stay null until showDialog runs. showDialog sets the dialog_receive_task layout,
 * centres and styles the window through windowEmploy, and shows it. Because it cannot be
 * cancelled, it stays open until the caller dismisses it.
 */
package com.velsalor.newxunchabao_xun.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velsalor.newxunchabao_xun.R;

public class ReceiveTaskDialog extends Dialog {

    public ListView listview;
    public ImageView close;
    public Button button;
    public LinearLayout layout_close;


    public ReceiveTaskDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void showDialog() {
        //这里引用自定义布局
        this.setContentView(R.layout.dialog_receive_task);
        //调用windowEmploy()方法
        windowEmploy(0, 0);
        //设置界面外点击无效
        this.setCanceledOnTouchOutside(true);
        // setCancelable(false) also blocks the outside-touch cancel set just above, because an
        // outside touch only cancels a cancelable dialog; so neither the back key nor an outside
        // touch closes it.
        this.setCancelable(false);
        //这里是让自定义Dialog弹出
        this.show();
    }

    /**
     * The offsets are applied to the centred position; showDialog passes 0, 0. The lookups need
     * the content view that showDialog sets first.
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
        listview = window.findViewById(R.id.listview);
        close =  findViewById(R.id.close);
        button =  findViewById(R.id.button);
        layout_close =  findViewById(R.id.layout_close);

    }
}
