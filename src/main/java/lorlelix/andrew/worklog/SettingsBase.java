package lorlelix.andrew.worklog;

import android.os.Bundle;

/**
 * A settings activity whose layout holds a toolbar and the R.id.container that subclasses fill.
 */
public class SettingsBase extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_base);
        setSupportActionBar(findViewById(R.id.toolbar));
    }
}
