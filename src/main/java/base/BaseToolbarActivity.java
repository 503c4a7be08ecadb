package base;

import com.evnoren.syna.ui.activity.BaseActivity;

/**
 * A screen with its layout's toolbar as the action bar and an up arrow in it.
 */
public class BaseToolbarActivity extends BaseActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
