/*
 * Holds the module's license details: the configured connection limit, a product code and a
 * license key. The product code combines the host id, module name and connection count, so each
 * connection count gets its own code. Keys are kept in a text file of code=key lines named after
 * the module under the station's licenses folder. On start the product code is rebuilt and, if no
 * key is set, a stored key is loaded. Edits to status, connections or key write back to that file
 * and update the state text. The updateUsage action counts Dnp3Network components with BQL and
 * stores the count in connectionsUsed.
 */
package com.syravex.dnp3.util;

import com.tridium.platform.BSystemPlatformService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.baja.collection.BITable;
import javax.baja.collection.TableCursor;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.naming.BOrd;
import javax.baja.status.BIStatus;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIObject;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BDnp3License
  extends BComponent
  implements
    BIStatus
{
  @Override
  public void changed(Property p, Context cx) {
    // Every branch here acts only while the component is running; changes made before then are
    // only passed on to super.changed.
    if (p == BDnp3License.status) {
      if (isRunning()) {
        saveKey();
      }
    } else if (p == BDnp3License.connections) {
      if (isRunning()) {
        // A new connection count gives a new product code, so the code is rebuilt before the key
        // is saved under it. A count of zero or less asks for configuration; otherwise the new
        // limit waits for a restart.
        setProductCode(makeCode());
        if (getConnections() <= 0) {
          setState("Please configure Connections");
        } else {
          setState("Restart required");
        }
        saveKey();
      }
    }  else if (p == BDnp3License.licenseKey) {
      if (isRunning()) {
        // A changed key is saved under the current code, and the state text says it takes effect
        // after a restart.
        if (getConnections() <= 0) {
          setState("Please configure Connections");
        } else {
          setState("Restart required");
        }
        saveKey();
      }
    }

    // Runs for every property, including those not handled above.
    super.changed(p, cx);
  }

  @Override
  public BIcon getIcon() { return icon; }

  @Override
  public boolean isNavChild() { return true; }

  public int getConnections() { return getInt(connections); }

  public int  getConnectionsUsed() { return getInt(connectionsUsed); }

  @Override
  public BStatus getStatus() { return (BStatus)get(status); }

  public int getVersion() { return getInt(version); }

  @Override
  public Type getType() { return TYPE; }

  public String getLicenseKey() { return getString(licenseKey); }

  public String getProductCode() { return getString(productCode); }

  public void setProductCode(String v) { setString(productCode, v, null); }

  public void setStatus(BStatus v) { set(status, v, null); }

  public String getState() { return getString(state); }

  public void setState(String v) { setString(state, v, null); }

  public void setConnections(int v) { setInt(connections, v, null); }

  public void setConnectionsUsed(int v) { setInt(connectionsUsed, v, null); }

  public void setLicenseKey(String v) { setString(licenseKey, v, null); }

  public void setVersion(int v) { setInt(version, v, null); }

  public BInteger updateUsage() { return (BInteger)invoke(BDnp3License.updateUsage, null, null); }

  public void loadKey()
  {
    Map keys = loadFile();
    // Looks up the key stored for the current code; if there is none, saveKey records the current
    // key, even an empty one, under this code.
    String key = (String)keys.get(makeCode());

    if (key != null)
    {
      setLicenseKey(key);
    }
    else
    {
      saveKey();
    }
  }

  public void saveKey()
  {
    // Only updates the state text; the save below still goes ahead with a zero count.
    if (getConnections() == 0)
    {
      setState("Please configure Connections");
    }

    Map keys = loadFile();
    String existing = (String)keys.get(makeCode());
    
    // A code not yet in the file is stored at once. An existing entry is replaced only when status
    // is ok and the key differs, so a key that has not brought status to ok never overwrites a
    // stored one.
    if (existing == null)
    {
      keys.put(makeCode(), getLicenseKey());
      saveFile(keys);
    }
    else if (getStatus().isOk())
    {
      if (!existing.equals(getLicenseKey()))
      {
        keys.put(makeCode(), getLicenseKey());
        saveFile(keys);
      }
    }
  }

  @Override
  public void started()
    throws Exception
  {
    super.started();
    // The code is rebuilt on every start because the host id and connection count can differ from
    // the last run.
    setProductCode(makeCode());
    
    // A key already in the property wins over the file; the file is read only when the key is
    // empty.
    if (getLicenseKey().equals(""))
    {
      loadKey();
    }
  }

  @Override
  public String toString(Context cx)
  {
    // While running the display text is the product code; otherwise it is the state message.
    if (isRunning())
    {
      return makeCode();
    }
    return getState();
  }

  public BInteger doUpdateUsage()
  {
    int count = 0;

    try
    {
      // Counts Dnp3Network components below the parent and reads the single count cell from the
      // first column of the first row.
      BITable t = (BITable)BOrd.make("bql:select COUNT(*) " +
        "from csi3dnp3:Dnp3Network").get(getParent());
      TableCursor cur = t.cursor();
      cur.next();
      BIObject cell = cur.cell(t.getColumns().get(0));
      count = ((BInteger)cell.toDataValue()).getInt();
    }
    catch (Exception x)
    {
      // If the count query fails, every matching row is selected and counted one by one instead.
      BITable t = (BITable)BOrd.make("bql:select from " +
        "csi3dnp3:Dnp3Network").get(getParent());
      TableCursor cursor = t.cursor();
      while (cursor.next())
      {
        count++;
      }
    }

    setConnectionsUsed(count);
    return BInteger.make(count);
  }

  private BIFile getFile()
    throws Exception
  {
    // file:^ resolves the station's home directory, so the file is licenses/license.<module name>
    // under it; makeFile gives a handle whether or not the file exists yet.
    BIFile sys = (BIFile)BOrd.make("file:^").get(); 
    FilePath path = new FilePath("^licenses/license." + moduleName());

    return sys.getFileSpace().makeFile(path);
  }

  private Map loadFile()
  {
    // Loaded into a TreeMap, so saveFile writes codes in sorted order. A missing or unreadable
    // file gives an empty map; a read error part-way keeps the lines parsed so far.
    TreeMap ret = new TreeMap();
    BufferedReader in; 
    
    try
    {
      in = new BufferedReader(new InputStreamReader(getFile().getInputStream()));
      String line = in.readLine();

      while (line != null)
      {
        int idx = line.indexOf('=');

        // Lines with no '=' or a leading '=' are skipped. Only the first '=' splits, so "A=B=C"
        // gives key A with value "B=C".
        if (idx > 0)
        {
          String key = line.substring(0, idx);
	      String val = line.substring(++idx);
	      ret.put(key, val);
        }
        line = in.readLine();
	  }

	  in.close();
	  in = null;
    }
    catch (Exception e) { }
    
    return ret;
  }

  private String hostId()
  {
    return ((BSystemPlatformService)Sys
      .getService(BSystemPlatformService.TYPE)).getHostId();
  }

  private String moduleName()
  {
    return getType().getModule().getModuleName();
  }

  private String makeCode()
  {
    // Uppercasing comes before the swap, so every letter o becomes zero: host "qo-7", module "drv"
    // and 10 connections give "Q0-7:DRV:10".
    String code = hostId() + ":" + moduleName() + ":" + getConnections();
    code = code.toUpperCase();
    code = code.replace('O', '0');
    return code;
  }

  private void saveFile(Map props)
  {
    try
    {
      // Entries are separated by newlines with no newline after the last. Write errors are
      // swallowed, so a failed save leaves the property values unchanged but the file may be
      // stale.
      Iterator entries = props.entrySet().iterator();
      BufferedWriter out = null;
      Map.Entry entry = null;
      boolean first = true;

      out = new BufferedWriter(new OutputStreamWriter(getFile().getOutputStream()));
      for ( ; entries.hasNext(); ) 
      {
	    entry = (Map.Entry)entries.next();
	    if (!first)
	    {
	      out.newLine();
	    }
	    else
        {
	      first = false;
	    }
	    out.write(entry.getKey() + "=" + entry.getValue());
      }
      out.close();
    }
    catch (Exception e) { }
  }
  
  //////////////////////////////////////////////////////////////////
  // Property "Status"
  //////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>status</code> property.
   * Status of the license.
   * @see com.syravex.dnp3.util.BDnp3License#getStatus
   * @see com.syravex.dnp3.util.BDnp3License#setStatus
   */
  public static final Property status = newProperty(3, BStatus.stale, null);

  //////////////////////////////////////////////////////////////////
  // Property "State"
  //////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>state</code> property.
   * Description of the current license state.
   * @see com.syravex.dnp3.util.BDnp3License#getState
   * @see com.syravex.dnp3.util.BDnp3License#setState
   */
  public static final Property state = newProperty(3, "", null);

  //////////////////////////////////////////////////////////////////
  // Property "Connections"
  //////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>connections</code> property.
   * Maximum number of Dnp3 Connections for this device
   * @see com.syravex.dnp3.util.BDnp3License#getConnections
   * @see com.syravex.dnp3.util.BDnp3License#setConnections
   */
  public static final Property connections = newProperty(0, 0, null);

  //////////////////////////////////////////////////////////////////
  // Property "ConnectionsUsed"
  //////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>connectionsUsed</code> property.
   * Number of Dnp3 Connections in Use
   * @see com.syravex.dnp3.util.BDnp3License#getConnectionsUsed
   * @see com.syravex.dnp3.util.BDnp3License#setConnectionsUsed
   */
  public static final Property connectionsUsed = newProperty(3, 0, null);

  //////////////////////////////////////////////////////////////////
  // Property "ProductCode"
  //////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>productCode</code> property.
   * Unique Product Code
   * @see com.syravex.dnp3.util.BDnp3License#getProductCode
   * @see com.syravex.dnp3.util.BDnp3License#setProductCode
   */
  public static final Property productCode =
    newProperty(3, "", BFacets.make("fieldWidth", BInteger.make(80)));

  //////////////////////////////////////////////////////////////////
  // Property "LicenseKey"
  //////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>licenseKey</code> property.
   * License Key for this device
   * @see com.syravex.dnp3.util.BDnp3License#getLicenseKey
   * @see com.syravex.dnp3.util.BDnp3License#setLicenseKey
   */
  public static final Property licenseKey =
    newProperty(0, "", BFacets.make("fieldWidth", BInteger.make(80)));

  //////////////////////////////////////////////////////////////////
  // Property "Version"
  //////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>version</code> property.
   * Internal Version Number
   * @see com.syravex.dnp3.util.BDnp3License#getVersion
   * @see com.syravex.dnp3.util.BDnp3License#setVersion
   */
  public static final Property version = newProperty(4, 0, null);

  //////////////////////////////////////////////////////////////////
  // Action "updateUsage"
  //////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>updateUsage</code> action.
   * Update the number of connections Used.
   * @see com.syravex.dnp3.util.BDnp3License#updateUsage
   */
  public static final Action updateUsage = newAction(0, null);

  //////////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BDnp3License.class);

  //////////////////////////////////////////////////////////////////
  // Private Attributes
  //////////////////////////////////////////////////////////////////  
  
  private static BIcon icon = BIcon.std("lock.png");
}
