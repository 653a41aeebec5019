/*
 * Base for activities that get their layout and setup from two abstract hooks. onCreate sets the
 * layout from getLayoutId, registers the activity with ActivityUtil, binds ButterKnife views and
 * then calls init. Both onDestroy and the back key remove the activity from ActivityUtil again.
 */
package com.velsalor.newxunchabao_xun.base;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.velsalor.newxunchabao_xun.utils.ActivityUtil;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init runs last, after the layout is set and the views are bound, so subclasses can use
        // their bound views inside init.
        super.onCreate(savedInstanceState);
        //设置布局
        setContentView(getLayoutId());
        //添加activity集合中
        ActivityUtil.getInstance().addActivity(this);
        //初始化黄油刀
        //把butterKnife添加进来
        ButterKnife.bind(this);
        //初始化方法
        init();
    }

    //销毁activity
    @Override
    protected void onDestroy() {
        //把当前activity销毁
        ActivityUtil.getInstance().removeActivity(this);
        super.onDestroy();
    }

    //返回布局文件方法
    protected abstract int getLayoutId();

    //初始化方法
    protected abstract void init();


    /**
     * On the back key the activity is removed from ActivityUtil and finished here, before the
     * superclass sees the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    // 按下键盘上返回按钮
    if (keyCode == KeyEvent.KEYCODE_BACK) {
        //把当前activity销毁
        ActivityUtil.getInstance().removeActivity(this);
        finish();
    }
    // Every key is still passed on to the superclass, including back.
    return super.onKeyDown(keyCode, event);
    }
}
