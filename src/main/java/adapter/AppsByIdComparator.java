/*
 * Orders apps ascending by the natural order of their ids; a null id on app1 throws.
 */
package adapter;

import com.evnoren.syna.model.AppsModel;

import java.util.Comparator;

public final class AppsByIdComparator implements Comparator<AppsModel>
{
  @Override public final int compare(AppsModel app1, AppsModel app2)
  {
    return app1.getAppId().compareTo(app2.getAppId());
  }
}
