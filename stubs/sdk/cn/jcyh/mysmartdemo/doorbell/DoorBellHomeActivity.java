// Stand-in for the doorbell SDK demo's DoorBellHomeActivity: a plain activity with an empty layout; not the vendor's code.
package cn.jcyh.mysmartdemo.doorbell;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class DoorBellHomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
