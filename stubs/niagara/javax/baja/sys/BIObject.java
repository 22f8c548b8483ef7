// Stand-in for the host's object model (Niagara-style station framework): anything with a Type.
package javax.baja.sys;

public interface BIObject
{
  /** The plain value this object stands for (a table cell gives its BInteger, ...). */
  default BObject toDataValue() { return (BObject)this; }
}
