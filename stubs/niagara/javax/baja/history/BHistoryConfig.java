// Stand-in for the host's history framework: the configuration a history is created with.
package javax.baja.history;

import java.util.TimeZone;

import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.sys.BComplex;
import javax.baja.util.BNameList;
import javax.baja.util.BTypeSpec;

public class BHistoryConfig
  extends BComplex
{
  public BHistoryConfig(BHistoryId id, BTypeSpec recordType, BCapacity capacity)
  {
    this.id = id;
    this.recordType = recordType;
    this.capacity = capacity;
  }

  public BHistoryId getId() { return id; }

  /**
   * These setters keep plain fields that nothing here reads back, unlike the real config, whose
   * settings are properties.
   */
  public void setFullPolicy(BFullPolicy v) { fullPolicy = v; }
  public void setTimeZone(TimeZone v) { timeZone = v; }
  public void setSource(BOrdList v) { source = v; }
  public void setSourceHandle(BOrd v) { sourceHandle = v; }
  public void setInterval(BCollectionInterval v) { interval = v; }
  public void setSystemTags(BNameList v) { systemTags = v; }

  private final BHistoryId id;
  private final BTypeSpec recordType;
  private BCapacity capacity;
  private BFullPolicy fullPolicy;
  private TimeZone timeZone;
  private BOrdList source;
  private BOrd sourceHandle;
  private BCollectionInterval interval;
  private BNameList systemTags;
}
