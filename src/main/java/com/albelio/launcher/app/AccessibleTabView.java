package com.albelio.launcher.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import unnamed.KeyUtils;

/**
 * Tab label whose key handling goes through KeyUtils.
 */
public class AccessibleTabView extends TextView  {

    public AccessibleTabView(Context context) {
        super(context);
    }

    public AccessibleTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccessibleTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * KeyUtils sees every key press first. TextView's own handling runs only when it returns
     * false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return KeyUtils.handleKey(this, keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return KeyUtils.handleKey(this, keyCode, event) || super.onKeyUp(keyCode, event);
    }
}
