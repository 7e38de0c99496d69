/*
 * Fixes the setup order for screens built on it. The layout id from onLayoutView is set as content
 * first, then onCreateAfter runs, so subclasses can find their views there.
 */
package com.wx.jbk.base;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseActivity extends Activity {

    public abstract int onLayoutView();

    public abstract void onCreateAfter(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onLayoutView());
        onCreateAfter(savedInstanceState);
    }

    public void initStatusBar(int colorRes) {
        getWindow().setStatusBarColor(getResources().getColor(colorRes, getTheme()));
    }
}
