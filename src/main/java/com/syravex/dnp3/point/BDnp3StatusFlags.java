package com.syravex.dnp3.point;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Dnp3 point status flags
 *
 */
public class BDnp3StatusFlags
  extends BComponent
{

    /**
     * Slot for the <code>online</code> property.
     * Default Value: false
     *
     * @see #getOnline
     * @see #setOnline
     */
    public static final Property online = newProperty(Flags.READONLY, false, null);

    /**
     * Get the <code>online</code> property.
     * Default Value: false
     *
     * @see #online
     */
    public boolean getOnline() { return getBoolean(online); }

    /**
     * Set the <code>online</code> property.
     * Default Value: false
     *
     * @see #online
     */
    public void setOnline(boolean v) { setBoolean(online, v, null); }

   
    /**
     * Slot for the <code>restart</code> property.
     * Default Value: false
     *
     * @see #getRestart
     * @see #setRestart
     */
    public static final Property restart = newProperty(Flags.READONLY, false, null);

    /**
     * Get the <code>restart</code> property.
     * Default Value: false
     *
     * @see #restart
     */
    public boolean getRestart() { return getBoolean(restart); }

    /**
     * Set the <code>restart</code> property.
     * Default Value: false
     *
     * @see #restart
     */
    public void setRestart(boolean v) { setBoolean(restart, v, null); }

    
    /**
     * Slot for the <code>commLost</code> property.
     * Default Value: false
     *
     * @see #getCommLost
     * @see #setCommLost
     */
    public static final Property commLost = newProperty(Flags.READONLY, false, null);

    /**
     * Get the <code>commLost</code> property.
     * Default Value: false
     *
     * @see #commLost
     */
    public boolean getCommLost() { return getBoolean(commLost); }

    /**
     * Set the <code>commLost</code> property.
     * Default Value: false
     *
     * @see #commLost
     */
    public void setCommLost(boolean v) { setBoolean(commLost, v, null); }

    
    /**
     * Slot for the <code>remoteForced</code> property.
     * Default Value: false
     *
     * @see #getRemoteForced
     * @see #setRemoteForced
     */
    public static final Property remoteForced = newProperty(Flags.READONLY, false, null);

    /**
     * Get the <code>remoteForced</code> property.
     * Default Value: false
     *
     * @see #remoteForced
     */
    public boolean getRemoteForced() { return getBoolean(remoteForced); }

    /**
     * Set the <code>remoteForced</code> property.
     * Default Value: false
     *
     * @see #remoteForced
     */
    public void setRemoteForced(boolean v) { setBoolean(remoteForced, v, null); }

   
    /**
     * Slot for the <code>localForced</code> property.
     * Default Value: false
     *
     * @see #getLocalForced
     * @see #setLocalForced
     */
    public static final Property localForced = newProperty(Flags.READONLY, false, null);

    /**
     * Get the <code>localForced</code> property.
     * Default Value: false
     *
     * @see #localForced
     */
    public boolean getLocalForced() { return getBoolean(localForced); }

    /**
     * Set the <code>localForced</code> property.
     * Default Value: false
     *
     * @see #localForced
     */
    public void setLocalForced(boolean v) { setBoolean(localForced, v, null); }

    
    /**
     * Slot for the <code>chatterFilter</code> property.
     * Default Value: false
     *
     * @see #getChatterFilter
     * @see #setChatterFilter
     */
    public static final Property chatterFilter = newProperty(Flags.READONLY, false, null);

    /**
     * Get the <code>chatterFilter</code> property.
     * Default Value: false
     *
     * @see #chatterFilter
     */
    public boolean getChatterFilter() { return getBoolean(chatterFilter); }

    /**
     * Set the <code>chatterFilter</code> property.
     * Default Value: false
     *
     * @see #chatterFilter
     */
    public void setChatterFilter(boolean v) { setBoolean(chatterFilter, v, null); }

    
    /**
     * Slot for the <code>overRange</code> property.
     * Default Value: false
     *
     * @see #getOverRange
     * @see #setOverRange
     */
    public static final Property overRange = newProperty(Flags.READONLY, false, null);

    /**
     * Get the <code>overRange</code> property.
     * Default Value: false
     *
     * @see #overRange
     */
    public boolean getOverRange() { return getBoolean(overRange); }
    /**
     * Set the <code>overRange</code> property.
     * Default Value: false
     *
     * @see #overRange
     */
    public void setOverRange(boolean v) { setBoolean(overRange, v, null); }

    
    /**
     * Slot for the <code>referenceError</code> property.
     * Default Value: false
     *
     * @see #getReferenceError
     * @see #setReferenceError
     */
    public static final Property referenceError = newProperty(Flags.READONLY, false, null);

    /**
     * Get the <code>referenceError</code> property.
     * Default Value: false
     *
     * @see #referenceError
     */
    public boolean getReferenceError() { return getBoolean(referenceError); }

    /**
     * Set the <code>referenceError</code> property.
     * Default Value: false
     *
     * @see #referenceError
     */
    public void setReferenceError(boolean v) { setBoolean(referenceError, v, null); }

    
    /**
     * Slot for the <code>lastUpdate</code> property.
     * Default Value: BAbsTime.make()
     *
     * @see #getLastUpdate
     * @see #setLastUpdate
     */
    public static final Property lastUpdate = newProperty(Flags.READONLY, BAbsTime.make(), null);

    /**
     * Get the <code>lastUpdate</code> property.
     * Default Value: BAbsTime.make()
     *
     * @see #lastUpdate
     */
    public BAbsTime getLastUpdate() { return (BAbsTime)get(lastUpdate); }

    /**
     * Set the <code>lastUpdate</code> property.
     * Default Value: BAbsTime.make()
     *
     * @see #lastUpdate
     */
    public void setLastUpdate(BAbsTime v) { set(lastUpdate, v, null); }

    
    @Override
	public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BDnp3StatusFlags.class);

    
    // Shows or hides the type specific flag slots
    public void showTypeFlags(int type) {
    	
    	if(type == 0) 
    	{
    		setFlags(getSlot("chatterFilter"), Flags.HIDDEN);
    		setFlags(getSlot("overRange"), Flags.READONLY);
    		setFlags(getSlot("referenceError"), Flags.READONLY);
    		
    	} else if(type == 1) 
    	{
    		setFlags(getSlot("chatterFilter"), Flags.READONLY);
    		setFlags(getSlot("overRange"), Flags.HIDDEN);
    		setFlags(getSlot("referenceError"), Flags.HIDDEN);
    	
    	}
    	
    }

}
