/*
 * Routes each activity's base context through MyApplication's shared context helper before the
 * framework attaches it.
 */
package lorlelix.andrew.worklog;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(MyApplication.contextHelper.wrapContext(base));
    }
}
