/*
 * Puts selected apps first: swapping the arguments gives -1 when only a is selected.
 */
package adapter;

import com.evnoren.syna.model.AppsModel;

import java.util.Comparator;

public final class SelectedFirstComparator implements Comparator<AppsModel>
{
  @Override public final int compare(AppsModel a, AppsModel b)
  {
    return Boolean.compare(b.isSelected(),a.isSelected());
  }
}
