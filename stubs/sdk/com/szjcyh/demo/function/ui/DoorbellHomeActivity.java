// Stand-in for the doorbell demo's DoorbellHomeActivity: a plain activity with an empty layout; not the vendor's code.
package com.szjcyh.demo.function.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class DoorbellHomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
