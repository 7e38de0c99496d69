package com.wx.jbk.activity;

import android.app.Activity;

/**
 * The login screen; it shows only its title.
 */
public class LoginActivity extends Activity {
}
