package com.syravex.dnp3.history;

import com.syravex.dnp3.point.BDnp3ProxyExt;
import com.syravex.dnp3.util.StringUtils;

import java.util.ArrayList;

import javax.baja.collection.BITable;
import javax.baja.collection.TableCursor;
import javax.baja.history.BBooleanTrendRecord;
import javax.baja.history.BCapacity;
import javax.baja.history.BCollectionInterval;
import javax.baja.history.BEnumTrendRecord;
import javax.baja.history.BFullPolicy;
import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryRecord;
import javax.baja.history.BHistoryService;
import javax.baja.history.BIHistory;
import javax.baja.history.BNumericTrendRecord;
import javax.baja.history.BStringTrendRecord;
import javax.baja.history.BTrendFlags;
import javax.baja.history.BTrendRecord;
import javax.baja.history.HistorySpaceConnection;
import javax.baja.history.db.BHistoryDatabase;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.naming.SlotPath;
import javax.baja.space.BComponentSpace;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;
import javax.baja.util.BNameList;
import javax.baja.util.BTypeSpec;

/**
 * BHistoryExt represents the History extended by a component.
 */
public class BDnp3HistoryExt 
  extends BComponent
{
//Slot Administration Starts Here

////////////////////////////////////////////////////////////////
// Property "status"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>status</code> property.
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#getStatus 
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#setStatus
   */
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);  
  /**
   * Get the <code>status</code> property.
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#status
   */
  public BStatus getStatus() { return (BStatus)get(status); }  
  /**
   * Set the <code>status</code> property.
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#status
   */
  public void setStatus(BStatus _v) { set(status, _v, null); }  
////////////////////////////////////////////////////////////////
// Property "faultCause"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>faultCause</code> property.
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#getFaultCause 
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#setFaultCause
   */
  public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);  
  /**
   * Get the <code>faultCause</code> property.
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#faultCause
   */
  public String getFaultCause() { return getString(faultCause); }  
  /**
   * Set the <code>faultCause</code> property.
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#faultCause
   */
  public void setFaultCause(String _v) { setString(faultCause, _v, null); }  
////////////////////////////////////////////////////////////////
// Property "enabled"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>enabled</code> property.
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#getEnabled 
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#setEnabled
   */
  public static final Property enabled = newProperty(0, true, null);  

  
  /**
   * Get the <code>enabled</code> property.
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#enabled
   */
  public boolean getEnabled() { return getBoolean(enabled);}
  /**
   * Set the <code>enabled</code> property.
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#enabled
   */
  public void setEnabled(boolean _v) { setBoolean(enabled, _v, null); }  
////////////////////////////////////////////////////////////////
// Property "history"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>history</code> property.
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#getHistory 
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#setHistory
   */
  public static final Property history = newProperty(Flags.READONLY | Flags.TRANSIENT, BHistoryId.NULL, null);  
  /**
   * Get the <code>history</code> property.
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#history
   */
  public BHistoryId getHistory() { return (BHistoryId)get(history); }  
  /**
   * Set the <code>history</code> property.
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#history
   */
  public void setHistory(BHistoryId _v) { set(history, _v, null); }  
////////////////////////////////////////////////////////////////
// Property "historyName"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>historyName</code> property.
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#getHistoryName 
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#setHistoryName
   */
  public static final Property historyName = newProperty(0, BFormat.make("%parent.parent.name%"), null);  
  /**
   * Get the <code>historyName</code> property.
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#historyName
   */
  public BFormat getHistoryName() { return (BFormat)get(historyName); }  
  /**
   * Set the <code>historyName</code> property.
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#historyName
   */
  public void setHistoryName(BFormat _v) { set(historyName, _v, null); }  
////////////////////////////////////////////////////////////////
// Property "systemTags"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>systemTags</code> property.
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#getSystemTags 
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#setSystemTags
   */
  public static final Property systemTags = newProperty(0, "", null);  
  /**
   * Get the <code>systemTags</code> property.
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#systemTags
   */
  public String getSystemTags() { return getString(systemTags); }  
  /**
   * Set the <code>systemTags</code> property.
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#systemTags
   */
  public void setSystemTags(String _v) { setString(systemTags, _v, null); }  
////////////////////////////////////////////////////////////////
// Property "capacity"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>capacity</code> property.
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#getCapacity 
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#setCapacity
   */
  public static final Property capacity = newProperty(0, BCapacity.UNLIMITED, null);  
  /**
   * Get the <code>capacity</code> property.
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#capacity
   */
  public BCapacity getCapacity() { return (BCapacity)get(capacity); }  
  /**
   * Set the <code>capacity</code> property.
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#capacity
   */
  public void setCapacity(BCapacity _v) { set(capacity, _v, null); }  
////////////////////////////////////////////////////////////////
// Property "fullPolicy"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>fullPolicy</code> property.
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#getFullPolicy 
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#setFullPolicy
   */
  public static final Property fullPolicy = newProperty(0, BFullPolicy.roll, null);  

  /**
   * Get the <code>fullPolicy</code> property.
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#fullPolicy
   */
  public BFullPolicy getFullPolicy() { return (BFullPolicy)get(fullPolicy); }
  /**
   * Set the <code>fullPolicy</code> property.
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#fullPolicy
   */
  public void setFullPolicy(BFullPolicy _v) { set(fullPolicy, _v, null); }

////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>updateHistoryId</code> action.
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#updateHistoryId()
   */
  public static final Action updateHistoryId = newAction(0, null); 
  
  /**
   * Invoke the <code>updateHistoryId</code> action.
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#updateHistoryId
   */
  public void updateHistoryId() { invoke(updateHistoryId, null, null); }  

  /**
   * Slot for the <code>clearHistory</code> action.
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#clearHistory()
   */
  public static final Action clearHistory = newAction(0, null);  
  
  /**
   * Invoke the <code>clearHistory</code> action.
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#clearHistory
   */
  public void clearHistory() { invoke(clearHistory, null, null); }  
  /**
   * Slot for the <code>getHistoryId</code> action.
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#getHistoryId()
   */
  public static final Action getHistoryId = newAction(Flags.HIDDEN, null);  
  
  /**
   * Invoke the <code>getHistoryId</code> action.
   * @see com.syravex.dnp3.history.BDnp3HistoryExt#getHistoryId
   */
  public BHistoryId getHistoryId() { return (BHistoryId)invoke(getHistoryId, null, null); }  

  

//Slot Administration Ends Here
  /**
   * @see javax.baja.sys.BObject#getType()
   */
  public Type getType() { return TYPE; }  
  public static final Type TYPE;
  
  static
  {
    TYPE = Sys.loadType(BDnp3HistoryExt.class);
  }
  
  /**
   * Edits made while decoding are ignored. While running, any property change makes the next write
   * reconfigure the history, and a name change also renames the stored history.
   */
  public void changed(Property property, Context context) 
  {
    if (context == Context.decoding) return;
    if (isRunning())
    {
      if (property == historyName)
      {
        renameHistory();
      }
      updateHistory = true;
    }    
    super.changed(property,context);
  }

  /**
   *  Method to clear all records for an established history and device
   */
  public void doClearHistory()
  {
    // Ensures the static db field is set before the connection is taken from it.
    getHistoryDatabase();
    try (HistorySpaceConnection conn = db.getConnection(null))
    {
      BHistoryId id = getHistoryId();
      conn.clearAllRecords(id);
    }
 
  }
  /**
   * Evaluate the historyName format against this component, pair the
   * result with the station name, store it in the history property
   * and return the value.
   */
  public BHistoryId doGetHistoryId()
  {         
    // The history id pairs the station name with the formatted historyName. A name that fails
    // slot-path validation is rewritten to a valid one instead of failing.
    String stationName = Sys.getStation().getStationName();
    String name = StringUtils.makeHistoryName(getHistoryName().format(this));
    try
    {
      SlotPath.verifyValidName(name);
    }
    catch (Exception x)
    {
      name = StringUtils.makeValidName(name);
    }
    BHistoryId ret = BHistoryId.make(stationName, name);           
    // Storing the id lets renameHistory read the previous id from the history property before a
    // new one is computed.
    setHistory(ret);
    return ret;
  }

  public void doUpdateHistoryId()
  {
    doGetHistoryId();
  }
  /**
   * @see javax.baja.sys.BComponent#clockChanged()
   */
  public void clockChanged(BRelTime offset) throws Exception
  {
    super.clockChanged(offset);    
  }
    
  private static BIcon icon = BIcon.std("history.png");
  /* (non-Javadoc)
   * @see javax.baja.sys.BObject#getIcon()
   */
  
  public BIcon getIcon()
  {
    return icon;
  }
  
  public BOrd getSourceOrd() 
  {
    BComponentSpace cs = getComponentSpace();
    if (cs == null) 
    {
      return null;
    }
    BOrd base = cs.getOrdInSession();    
    if (base == null) 
    {
      return null;
    } 
    else 
    {
      return BOrd.make(base, getSlotPathOrd());
    }
  }

  public boolean isParentLegal(BComponent c)
  {
    return c instanceof BDnp3ProxyExt;
  }
 
  public BDnp3ProxyExt getPoint() { return (BDnp3ProxyExt)getParent();  }

  /**
   * Clearing hist and forcing updateHistory makes the first write after start re-read and
   * reconfigure the history under the current id.
   */
  public void started() throws Exception
  {
    super.started();
    updateHistory = true;
    hist = null;    
    getHistoryId();
    
    if (Sys.atSteadyState()) atSteadyState();
  
  }
   
  protected BHistoryConfig makeConfig(BTrendRecord rec)
  {
    
    // With no last record known, the history is configured for numeric records.
    if (rec == null) rec = new BNumericTrendRecord();
    BHistoryConfig ret = new BHistoryConfig(getHistoryId(), BTypeSpec.make(rec.getType()), getCapacity());
    ret.setFullPolicy(getFullPolicy());
    ret.setTimeZone(rec.getTimestamp().getTimeZone());
    ret.setSource(BOrdList.make(getSourceOrd()));
    ret.setSourceHandle(getHandleOrd());
    ret.setInterval(BCollectionInterval.IRREGULAR);
    
    try 
    { 
      String s = getSystemTags();
      // System tags are applied only when set; a format error is printed and the rest of the
      // config is kept.
      if (!s.equals(""))
      {       
        s = BFormat.format(getSystemTags(), this);
        ret.setSystemTags(BNameList.make(s)); 
      }
    }
    catch (Exception x) { x.printStackTrace(); }
    
    if (facets != null) ret.add("valueFacets", facets);   
    return ret;
  }
  
  protected void renameHistory()
  {
    BHistoryId old = getHistory();
    BHistoryId neu = getHistoryId();
    String newName = neu.getHistoryName();
    if (!BHistoryId.isValidName(newName)) return;

    getHistoryDatabase();
    try (HistorySpaceConnection conn = db.getConnection(null))
    {
      // Nothing is renamed when no history exists under the old id. The cached history is flushed
      // first and then dropped, so the next use looks it up by the new id.
      if (!conn.exists(old)) return;
      if (hist == null) hist = conn.getHistory(old);
      conn.flush(hist);
      conn.renameHistory(old, neu.getHistoryName());
      hist = null;
    }
  }
  
  /**
   * Synchronized because hist, rec and updateHistory are shared instance state touched on every
   * write.
   */
  public synchronized void writeRecord(BAbsTime[]  timestamp, BStatusValue[] value, BFacets facets) 
    throws Exception
  { 
    this.facets = facets;
    if (!getEnabled()) return;

    getHistoryDatabase();
    
    try (HistorySpaceConnection conn = db.getConnection(null))
    {
      BHistoryId id = getHistoryId();
        
      // When the cached history belongs to another id, the cache and the record template are
      // dropped so they are rebuilt for the current id.
      if ( (hist != null) && (!hist.getId().equivalent(id))) 
      {
        if (conn.exists(id)) hist = conn.getHistory(id);
        else
        {
          hist = null;                
          updateHistory = true;
        }
        rec = null;
      }
    
      if (id == null) id = getHistoryId();
      // updateHistory is forced on every call, so each write reconfigures or creates the history
      // and the else branch below never runs here.
      updateHistory = true;
      if (rec == null) getLastRecord();
    
      if (updateHistory)
      {
        BHistoryConfig config = makeConfig(rec);
        if (conn.exists(id))
        {
          try (HistorySpaceConnection dbConn = db.getDbConnection(null)) { dbConn.reconfigureHistory(config); }
        }
        else
        {
          // A failed create is followed by deleting the id, so a half-made history is not left
          // behind; the records of this call are lost, the extension is put in fault and the
          // failure goes on to the caller.
          try { conn.createHistory(config); }
          catch (Exception x) 
          { 
            x.printStackTrace();
            try { conn.deleteHistory(id); } 
            catch (Exception e) { e.printStackTrace(); }
            setStatus(BStatus.fault);
            setFaultCause(x.toString());
            throw x;
          }
        }
        updateHistory = false;
        hist = conn.getHistory(id);
      }  
      else 
      {      
        if (!conn.exists(id)) 
        { 
          conn.createHistory(makeConfig(rec));
          getLastRecord();
          hist = null;
        }
      }
    
      if (hist == null) hist = conn.getHistory(id);
      appendHistory(timestamp, value, id);
    }
    
    // A successful write clears any fault set earlier, for example by an unsupported value type.
    if (getStatus().isFault()) 
    { 
      setStatus(BStatus.ok); 
      setFaultCause(""); 
    }
    
  }

  /**
   * Reuses the single rec instance for every record; this relies on conn.append not keeping a
   * reference to it.
   */
  public void append(BAbsTime timestamp, BStatusValue value, HistorySpaceConnection conn)
  {
    rec.setTimestamp(timestamp);
    rec.setTrendFlags(BTrendFlags.DEFAULT);
    rec.set("value", value.getValueValue());
    rec.setStatus(value.getStatus());
    conn.append(hist, rec);
  }
  
   /**
   * Combines and sort by timestamp, history records with new
   * records found in the proxy point buffer.  
   * 
   * @param ts timestamps of the new values
   * @param value new values
   * @param records
   * @return combined/sorted records
   */
  public BNumericTrendRecord[] mergeRecords(BAbsTime[] ts, BStatusValue[] value,BHistoryRecord[] records)
  {
    // Both inputs are treated as numeric records; non-numeric stored records fail the cast in
    // convertToNumeric.
    BNumericTrendRecord[] recNew = buildRecords(ts, value);
    BNumericTrendRecord[] recOrig = convertToNumeric(records);
    
    //merge the two arrays
    BNumericTrendRecord[] recSort = combine(recOrig, recNew, recNew.length);
    
    //sort the records
    recSort = sort(recSort);
    
    // For each new timestamp, every match is cleared and the new record is put in the first
    // matching slot, leaving null gaps. For example, stored t1 and new t1 at indices 0 and 1 give
    // [new, null].
    for (int i = 0; i< recNew.length ; i++)
    {  
      //on duplicate timestamp, the most recent (newer) value
      //will overwrite the older, the subsequent/duplicate values will 
      //then be nullified
      BInteger[] ix = getDuplicateIndices(recSort, recNew[i].getTimestamp());
      if (ix.length > 0)
      {
        for (int j = 0; j < ix.length; j++)
        {
          int index = ix[j].getInt(); 
          recSort[index] = null;
        }
        
        // assign the most recently created record 
        // to the oldest spot in ix array
        recSort[ix[0].getInt()] = recNew[i];
      }
    }
    
    return recSort;
  }
    
  public BInteger[] getDuplicateIndices(BNumericTrendRecord[] records, BAbsTime ts)
  {
    ArrayList list = new ArrayList();
    
    for (int i = 0; i < records.length; i++)
    {
      if (records[i] != null)
      {
        //look for duplicates excluding ones that have been nullified
        if (records[i].getTimestamp().equals(ts)) list.add(BInteger.make(i));
      }
    }
    
    BInteger[] indices = new BInteger[list.size()];
    return (BInteger[])list.toArray(indices);
  }
  
  /**
   * An exchange sort comparing every pair; it yields ascending timestamps in n squared steps. A
   * null entry throws, so it must run before duplicates are cleared.
   */
  public BNumericTrendRecord[] sort(BNumericTrendRecord[] records)
  {
    for (int i = 0; i < records.length; i++)
    {
      for (int j = 0; j < records.length; j++)
      {
          if (records[j].getTimestamp().isAfter(records[i].getTimestamp()))
          {
              BNumericTrendRecord temp = records[i];
              records[i] = records[j];
              records[j] = temp;
          }
      }
    }
    return records;
  }

  public BNumericTrendRecord[] convertToNumeric(BHistoryRecord[] rec)
  {
    BNumericTrendRecord[] ret = new BNumericTrendRecord[rec.length];
    
    for (int i = 0; i < rec.length; i++)
    {
      ret[i] = (BNumericTrendRecord)rec[i]; 
    }
    
    return ret;
  }
  
  /**
   * Appends the first length records of second to first
   * 
   * @param first
   * @param second
   * @param length
   * @return combined array of records
   */
  public static BNumericTrendRecord[] combine(BNumericTrendRecord[] first, BNumericTrendRecord[] second, int length)
  {
    BNumericTrendRecord[] result = new BNumericTrendRecord[first.length + length];
    System.arraycopy(first, 0, result, 0, first.length);
    System.arraycopy(second, 0, result, first.length, length);
    return result;
  }
  
  public BNumericTrendRecord[] buildRecords( BAbsTime[]  ts, BStatusValue[] value) 
  {
    ArrayList list = new ArrayList();
    
    for (int i = 0; i < ts.length; i++)
    {
      BNumericTrendRecord rec = new BNumericTrendRecord();
      rec.setTimestamp(ts[i]);
      rec.setTrendFlags(BTrendFlags.DEFAULT);
      rec.set("value", value[i].getValueValue());
      rec.setStatus(value[i].getStatus());
      list.add(rec);
    }
   
    BNumericTrendRecord[] ret = new BNumericTrendRecord[list.size()];
    return (BNumericTrendRecord[])list.toArray(ret);
  }
  
  public void appendHistory( BAbsTime[]  ts, BStatusValue[] value, BHistoryId id)
  {
    BHistoryRecord[] records = getHistoryRecords(null,null);         
    getHistoryDatabase();
    try (HistorySpaceConnection conn = db.getConnection(null))
    {
      BAbsTime lastTs = conn.getLastTimestamp(hist);
    
      // With existing records, only the values of a batch whose timestamps are after the last
      // stored one are appended.
      if (records.length > 0 && !lastTs.equals(BAbsTime.NULL))
      {
        for (int i = 0; i < ts.length; i++)
        {
          //add only if greater than last timestamp
          if (lastTs.isBefore(ts[i])) append(ts[i],value[i],conn);
        }
      }
      else
      {
        //add all
        for (int i = 0; i < ts.length; i++)
        {
          append(ts[i],value[i],conn);
        }
      }
    }
  }
  
  public BHistoryDatabase getHistoryDatabase()
  {
    if (db == null)
    {
      BHistoryService service = (BHistoryService)Sys.getService(BHistoryService.TYPE);
      db = service.getDatabase();
    }
    return db;
  }
  
  public BHistoryRecord[] getHistoryRecords(BAbsTime start, BAbsTime end)
  {
    getHistoryDatabase();
    BHistoryId id = getHistoryId();
    try (HistorySpaceConnection conn = db.getConnection(null))
    {
      if (hist == null) hist = conn.getHistory(id);
      BITable<BHistoryRecord> t = conn.timeQuery(hist, start, end);
      try (TableCursor cursor = t.cursor())
      {
        ArrayList list = new ArrayList();
    
        while (cursor.next())
        {
          BHistoryRecord rec = (BHistoryRecord)cursor.get(); 
          list.add(rec.newCopy());
        }
    
        BHistoryRecord[] records = new BHistoryRecord[list.size()];
        return (BHistoryRecord[])list.toArray(records);
      }
    }
  }
    
  private void getLastRecord()
  {
   
    try
    {
      BHistoryId id = getHistoryId();
      getHistoryDatabase();
      try (HistorySpaceConnection conn = db.getConnection(null))
      {
        BAbsTime last = BAbsTime.NULL; 
        if (conn.exists(id))
        {
          BIHistory h = conn.getHistory(id);
          last = conn.getLastTimestamp(h);
          if (!last.isNull()) 
          {
            BITable<BHistoryRecord> t = conn.timeQuery(h, last, null);
            try (TableCursor cursor = t.cursor())
            {
              BTrendRecord tmp = null;
              while (cursor.next())
              {
                tmp = (BTrendRecord)cursor.get();                       
              }      
              // The newest stored record becomes the template for new records, so they keep the
              // stored record type.
              rec = (BTrendRecord)tmp.newCopy(true);
              rec.setTrendFlags(BTrendFlags.DEFAULT);
              return;
            }
          }
        }
      }
    }
    catch (Exception x) { x.printStackTrace(); }
   
   
    // Without a stored record, the template type follows the point's read value. Any other type
    // sets a fault and throws.
    BValue v = getPoint().getReadValue();
    if (v instanceof BStatusNumeric) rec = new BNumericTrendRecord();
    else if (v instanceof BStatusBoolean) rec = new BBooleanTrendRecord();
    else if (v instanceof BStatusEnum) rec = new BEnumTrendRecord();
    else if (v instanceof BStatusString) rec = new BStringTrendRecord();
    else  
    {
      setStatus(BStatus.fault);
      setFaultCause("Column not resolve numeric, boolean, enum or string");
      throw new RuntimeException("Column not numeric, boolean, enum or string");
    }
  }
   
  /**
   * Static, so the database is looked up once and shared by every history extension.
   */
  private static BHistoryDatabase db = null;  
  private BIHistory hist = null;
  private BTrendRecord rec;
  private boolean updateHistory = true;
  BFacets facets;
     
}
