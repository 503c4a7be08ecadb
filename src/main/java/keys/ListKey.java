/*
 * List-based map key whose equality and hash use only the items, so keys with equal lists match
 * whatever their flags.
 */
package keys;

import java.util.ArrayList;

public final class ListKey
{
  public final int flags;
  public final ArrayList items;
  public ListKey(ArrayList items, int flags)
  {
    // Copying means later adding to or removing from the passed list leaves this key's hash
    // unchanged.
    this.items=new ArrayList(items);
    this.flags=flags;
  }
  @Override public boolean equals(Object obj)
  {
    if (obj instanceof ListKey)
    {
      final ListKey key = (ListKey) obj;
      if (this.items.equals(key.items))
      {
        return true;
      }
    }
    return false;
  }
  @Override public int hashCode()
  { return this.items.hashCode() ^ Boolean.FALSE.hashCode(); }
  @Override public String toString()
  { return "{ " + this.items + " }"; }
}
