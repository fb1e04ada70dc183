package com.lorviro;

import android.app.Activity;

/**
 * Base of the home and control screens.
 */
public class BaseActivity extends Activity {
}
