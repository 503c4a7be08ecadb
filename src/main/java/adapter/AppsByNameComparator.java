package adapter;

import com.evnoren.syna.model.AppsModel;

import java.util.Comparator;

/**
 * Ascending by the shown app name; a null name on app1 throws.
 */
public final class AppsByNameComparator implements Comparator<AppsModel>
{
  @Override
  public final int compare(AppsModel app1, AppsModel app2)
  {
    return app1.getAppName().compareTo(app2.getAppName());
  }
}
