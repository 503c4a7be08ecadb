package base;

import android.view.MenuItem;

/**
 * A settings screen: its toolbar's up arrow closes it.
 */
public class BaseSettingsActivity extends BaseToolbarActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
