package com.wx.jbk.activity;

import android.app.Activity;

/**
 * The main screen; it shows only its title.
 */
public class MainActivity extends Activity {
}
