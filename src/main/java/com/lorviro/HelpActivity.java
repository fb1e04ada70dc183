package com.lorviro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Help screen: the help text and a back button.
 */
public class HelpActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }

    public void onHelpClick(View view) {
        finish();
    }
}
