/*
 * Map key made of two int pairs and a scan result; second may be null and matches only null, while
 * first and third must be non-null for equals and hashCode.
 */
package keys;

import app.scan.IntPair;
import app.scan.ScanResult;

public final class TripleKey
{
  public final IntPair first, second;
  public final ScanResult third;
  public TripleKey(IntPair arg1,IntPair arg2,ScanResult arg3)
  {
    first=arg1;
    second=arg2;
    third=arg3;
  }
  @Override public boolean equals(Object obj)
  {
    if(obj instanceof TripleKey)
    {final TripleKey key=(TripleKey) obj;
    return this.first.equals(key.first)&&(this.second==null?key.second==null:this.second.equals(key.second))&&this.third.equals(key.third);}
    return false;}
  @Override public int hashCode()
  { return this.first.hashCode()^(this.second==null?0:this.second.hashCode())^this.third.hashCode();}
  @Override public String toString()
  { return "[ "+this.first+" , "+this.second+" : "+(this.third==null?"null":this.third.index)+" ]";}
}
