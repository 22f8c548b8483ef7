/*
 * Represents one DNP3 outstation under a DNP3 network: it tracks connection state and builds raw
 * frames for pings, restarts, unsolicited-message control and point reads, then writes them
 * through a Dnp3Receiver. Property changes and actions mostly turn into messages handed to the
 * owning network's queue through enqueue, and later perform* and do* methods build frames from
 * getAddressBytes, the Crc helpers and combine. The receiver, the timer tickets and the batch
 * queue are shared across these paths; the batch collections are guarded by the batchSet lock.
 * Every frame-writing method dereferences receiver, so doConnect must have created or adopted one
 * first.
 */
package com.syravex.dnp3;

import com.syravex.dnp3.message.BatchPollMessage;
import com.syravex.dnp3.message.DeviceConnectMessage;
import com.syravex.dnp3.message.DeviceDisconnectMessage;
import com.syravex.dnp3.message.DevicePingMessage;
import com.syravex.dnp3.point.BDnp3PointDeviceExt;
import com.syravex.dnp3.point.BDnp3PointDiscoveryObject;
import com.syravex.dnp3.point.BDnp3ProxyExt;
import com.syravex.dnp3.process.BDnp3Processor;
import com.syravex.dnp3.util.BDnp3State;
import com.syravex.dnp3.util.Crc;
import com.syravex.dnp3.util.Message;
import com.tridium.util.ComponentTreeCursor;

import java.net.Socket;
import java.util.ArrayList;
import java.util.TreeSet;

import javax.baja.driver.BDevice;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComplex;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

/**
 * Device component whose health drives its connection: status changes connect or disconnect it, a
 * positive restartTime schedules a delayed reconnect, and a ping reply moves the state to
 * connected. remoteHost and remotePort are only used for IP networks, and masterAddress replaces
 * the network's master address only while overrideNetworkMaster is true.
 */
public class BDnp3Device
        extends BDevice {
    
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Property "overrideNetworkMaster"

    /**
     * Slot for the {@code overrideNetworkMaster} property.
     * @see #getOverrideNetworkMaster
     * @see #setOverrideNetworkMaster
     */
    public static final Property overrideNetworkMaster = newProperty(0, false, null);
    
    /**
     * Get the {@code overrideNetworkMaster} property.
     * @see #overrideNetworkMaster
     */
    public boolean getOverrideNetworkMaster() { return getBoolean(overrideNetworkMaster); }
    
    /**
     * Set the {@code overrideNetworkMaster} property.
     * @see #overrideNetworkMaster
     */
    public void setOverrideNetworkMaster(boolean v) { setBoolean(overrideNetworkMaster, v, null); }
    
    //endregion Property "overrideNetworkMaster"

    //region Property "masterAddress"

    /**
     * Slot for the {@code masterAddress} property.
     * @see #getMasterAddress
     * @see #setMasterAddress
     */
    public static final Property masterAddress = newProperty(0, -1, null);
    
    /**
     * Get the {@code masterAddress} property.
     * @see #masterAddress
     */
    public int getMasterAddress() { return getInt(masterAddress); }
    
    /**
     * Set the {@code masterAddress} property.
     * @see #masterAddress
     */
    public void setMasterAddress(int v) { setInt(masterAddress, v, null); }
    
    //endregion Property "masterAddress"

    //region Property "remoteHost"

    /**
     * Slot for the {@code remoteHost} property.
     * @see #getRemoteHost
     * @see #setRemoteHost
     */
    public static final Property remoteHost = newProperty(0, "", null);
    
    /**
     * Get the {@code remoteHost} property.
     * @see #remoteHost
     */
    public String getRemoteHost() { return getString(remoteHost); }
    
    /**
     * Set the {@code remoteHost} property.
     * @see #remoteHost
     */
    public void setRemoteHost(String v) { setString(remoteHost, v, null); }
    
    //endregion Property "remoteHost"

    //region Property "remotePort"

    /**
     * Slot for the {@code remotePort} property.
     * @see #getRemotePort
     * @see #setRemotePort
     */
    public static final Property remotePort = newProperty(0, 20000, null);
    
    /**
     * Get the {@code remotePort} property.
     * @see #remotePort
     */
    public int getRemotePort() { return getInt(remotePort); }
    
    /**
     * Set the {@code remotePort} property.
     * @see #remotePort
     */
    public void setRemotePort(int v) { setInt(remotePort, v, null); }
    
    //endregion Property "remotePort"

    //region Property "processor"

    /**
     * Slot for the {@code processor} property.
     * @see #getProcessor
     * @see #setProcessor
     */
    public static final Property processor = newProperty(0, new BDnp3Processor(), null);
    
    /**
     * Get the {@code processor} property.
     * @see #processor
     */
    public BDnp3Processor getProcessor() { return (BDnp3Processor)get(processor); }
    
    /**
     * Set the {@code processor} property.
     * @see #processor
     */
    public void setProcessor(BDnp3Processor v) { set(processor, v, null); }
    
    //endregion Property "processor"

    //region Property "state"

    /**
     * Slot for the {@code state} property.
     * @see #getState
     * @see #setState
     */
    public static final Property state = newProperty(67, BDnp3State.disconnected, null);
    
    /**
     * Get the {@code state} property.
     * @see #state
     */
    public BDnp3State getState() { return (BDnp3State)get(state); }
    
    /**
     * Set the {@code state} property.
     * @see #state
     */
    public void setState(BDnp3State v) { set(state, v, null); }
    
    //endregion Property "state"

    //region Property "debug"

    /**
     * Slot for the {@code debug} property.
     * @see #getDebug
     * @see #setDebug
     */
    public static final Property debug = newProperty(0, false, null);
    
    /**
     * Get the {@code debug} property.
     * @see #debug
     */
    public boolean getDebug() { return getBoolean(debug); }
    
    /**
     * Set the {@code debug} property.
     * @see #debug
     */
    public void setDebug(boolean v) { setBoolean(debug, v, null); }
    
    //endregion Property "debug"

    //region Property "address"

    /**
     * Slot for the {@code address} property.
     * @see #getAddress
     * @see #setAddress
     */
    public static final Property address = newProperty(0, 0, null);
    
    /**
     * Get the {@code address} property.
     * @see #address
     */
    public int getAddress() { return getInt(address); }
    
    /**
     * Set the {@code address} property.
     * @see #address
     */
    public void setAddress(int v) { setInt(address, v, null); }
    
    //endregion Property "address"

    //region Property "internalIndications"

    /**
     * Slot for the {@code internalIndications} property.
     * @see #getInternalIndications
     * @see #setInternalIndications
     */
    public static final Property internalIndications = newProperty(0, new BDnp3InternalIndications(), null);
    
    /**
     * Get the {@code internalIndications} property.
     * @see #internalIndications
     */
    public BDnp3InternalIndications getInternalIndications() { return (BDnp3InternalIndications)get(internalIndications); }
    
    /**
     * Set the {@code internalIndications} property.
     * @see #internalIndications
     */
    public void setInternalIndications(BDnp3InternalIndications v) { set(internalIndications, v, null); }
    
    //endregion Property "internalIndications"

    //region Property "unsolicitedMessages"

    /**
     * Slot for the {@code unsolicitedMessages} property.
     * @see #getUnsolicitedMessages
     * @see #setUnsolicitedMessages
     */
    public static final Property unsolicitedMessages = newProperty(0, true, null);
    
    /**
     * Get the {@code unsolicitedMessages} property.
     * @see #unsolicitedMessages
     */
    public boolean getUnsolicitedMessages() { return getBoolean(unsolicitedMessages); }
    
    /**
     * Set the {@code unsolicitedMessages} property.
     * @see #unsolicitedMessages
     */
    public void setUnsolicitedMessages(boolean v) { setBoolean(unsolicitedMessages, v, null); }
    
    //endregion Property "unsolicitedMessages"

    //region Property "confirmRequired"

    /**
     * Slot for the {@code confirmRequired} property.
     * @see #getConfirmRequired
     * @see #setConfirmRequired
     */
    public static final Property confirmRequired = newProperty(Flags.READONLY | Flags.HIDDEN, false, null);
    
    /**
     * Get the {@code confirmRequired} property.
     * @see #confirmRequired
     */
    public boolean getConfirmRequired() { return getBoolean(confirmRequired); }
    
    /**
     * Set the {@code confirmRequired} property.
     * @see #confirmRequired
     */
    public void setConfirmRequired(boolean v) { setBoolean(confirmRequired, v, null); }
    
    //endregion Property "confirmRequired"

    //region Property "discovering"

    /**
     * Slot for the {@code discovering} property.
     * @see #getDiscovering
     * @see #setDiscovering
     */
    public static final Property discovering = newProperty(Flags.READONLY | Flags.HIDDEN, false, null);
    
    /**
     * Get the {@code discovering} property.
     * @see #discovering
     */
    public boolean getDiscovering() { return getBoolean(discovering); }

    
    /**
     * Set the {@code discovering} property.
     * @see #discovering
     */
    public void setDiscovering(boolean v) { setBoolean(discovering, v, null); }

    
    //endregion Property "discovering"

    //region Property "discoverGroup"

    /**
     * Slot for the {@code discoverGroup} property.
     * @see #getDiscoverGroup
     * @see #setDiscoverGroup
     */
    public static final Property discoverGroup = newProperty(Flags.HIDDEN, 0, null);
    
    /**
     * Get the {@code discoverGroup} property.
     * @see #discoverGroup
     */
    public int getDiscoverGroup() { return getInt(discoverGroup); }
    
    /**
     * Set the {@code discoverGroup} property.
     * @see #discoverGroup
     */
    public void setDiscoverGroup(int v) { setInt(discoverGroup, v, null); }
    
    //endregion Property "discoverGroup"

    //region Property "restartTime"

    /**
     * Slot for the {@code restartTime} property.
     * @see #getRestartTime
     * @see #setRestartTime
     */
    public static final Property restartTime = newProperty(Flags.READONLY, BRelTime.make(0), null);
    
    /**
     * Get the {@code restartTime} property.
     * @see #restartTime
     */
    public BRelTime getRestartTime() { return (BRelTime)get(restartTime); }
    
    /**
     * Set the {@code restartTime} property.
     * @see #restartTime
     */
    public void setRestartTime(BRelTime v) { set(restartTime, v, null); }
    
    //endregion Property "restartTime"

    //region Property "pingTimeout"

    /**
     * Slot for the {@code pingTimeout} property.
     * @see #getPingTimeout
     * @see #setPingTimeout
     */
    public static final Property pingTimeout = newProperty(0, BRelTime.make(30), null);
    
    /**
     * Get the {@code pingTimeout} property.
     * @see #pingTimeout
     */
    public BRelTime getPingTimeout() { return (BRelTime)get(pingTimeout); }
    
    /**
     * Set the {@code pingTimeout} property.
     * @see #pingTimeout
     */
    public void setPingTimeout(BRelTime v) { set(pingTimeout, v, null); }
    
    //endregion Property "pingTimeout"

    //region Property "eventLogging"

    /**
     * Slot for the {@code eventLogging} property.
     * @see #getEventLogging
     * @see #setEventLogging
     */
    public static final Property eventLogging = newProperty(0, new BDnp3DeviceEventLog(), null);
    
    /**
     * Get the {@code eventLogging} property.
     * @see #eventLogging
     */
    public BDnp3DeviceEventLog getEventLogging() { return (BDnp3DeviceEventLog)get(eventLogging); }
    
    /**
     * Set the {@code eventLogging} property.
     * @see #eventLogging
     */
    public void setEventLogging(BDnp3DeviceEventLog v) { set(eventLogging, v, null); }
    
    //endregion Property "eventLogging"

    //region Property "points"

    /**
     * Slot for the {@code points} property.
     * @see #getPoints
     * @see #setPoints
     */
    public static final Property points = newProperty(0, new BDnp3PointDeviceExt(), null);
    
    /**
     * Get the {@code points} property.
     * @see #points
     */
    public BDnp3PointDeviceExt getPoints() { return (BDnp3PointDeviceExt)get(points); }
    
    /**
     * Set the {@code points} property.
     * @see #points
     */
    public void setPoints(BDnp3PointDeviceExt v) { set(points, v, null); }
    
    //endregion Property "points"

    //region Property "discoverBooleanInputs"

    /**
     * Slot for the {@code discoverBooleanInputs} property.
     * @see #getDiscoverBooleanInputs
     * @see #setDiscoverBooleanInputs
     */
    public static final Property discoverBooleanInputs = newProperty(0, true, null);
    
    /**
     * Get the {@code discoverBooleanInputs} property.
     * @see #discoverBooleanInputs
     */
    public boolean getDiscoverBooleanInputs() { return getBoolean(discoverBooleanInputs); }
    
    /**
     * Set the {@code discoverBooleanInputs} property.
     * @see #discoverBooleanInputs
     */
    public void setDiscoverBooleanInputs(boolean v) { setBoolean(discoverBooleanInputs, v, null); }
    
    //endregion Property "discoverBooleanInputs"

    //region Property "discoverBooleanOutputs"

    /**
     * Slot for the {@code discoverBooleanOutputs} property.
     * @see #getDiscoverBooleanOutputs
     * @see #setDiscoverBooleanOutputs
     */
    public static final Property discoverBooleanOutputs = newProperty(0, true, null);
    
    /**
     * Get the {@code discoverBooleanOutputs} property.
     * @see #discoverBooleanOutputs
     */
    public boolean getDiscoverBooleanOutputs() { return getBoolean(discoverBooleanOutputs); }
    
    /**
     * Set the {@code discoverBooleanOutputs} property.
     * @see #discoverBooleanOutputs
     */
    public void setDiscoverBooleanOutputs(boolean v) { setBoolean(discoverBooleanOutputs, v, null); }
    
    //endregion Property "discoverBooleanOutputs"

    //region Property "discoverAnalogInputs"

    /**
     * Slot for the {@code discoverAnalogInputs} property.
     * @see #getDiscoverAnalogInputs
     * @see #setDiscoverAnalogInputs
     */
    public static final Property discoverAnalogInputs = newProperty(0, true, null);
    
    /**
     * Get the {@code discoverAnalogInputs} property.
     * @see #discoverAnalogInputs
     */
    public boolean getDiscoverAnalogInputs() { return getBoolean(discoverAnalogInputs); }
    
    /**
     * Set the {@code discoverAnalogInputs} property.
     * @see #discoverAnalogInputs
     */
    public void setDiscoverAnalogInputs(boolean v) { setBoolean(discoverAnalogInputs, v, null); }
    
    //endregion Property "discoverAnalogInputs"

    //region Property "discoverAnalogOutputs"

    /**
     * Slot for the {@code discoverAnalogOutputs} property.
     * @see #getDiscoverAnalogOutputs
     * @see #setDiscoverAnalogOutputs
     */
    public static final Property discoverAnalogOutputs = newProperty(0, true, null);
    
    /**
     * Get the {@code discoverAnalogOutputs} property.
     * @see #discoverAnalogOutputs
     */
    public boolean getDiscoverAnalogOutputs() { return getBoolean(discoverAnalogOutputs); }
    
    /**
     * Set the {@code discoverAnalogOutputs} property.
     * @see #discoverAnalogOutputs
     */
    public void setDiscoverAnalogOutputs(boolean v) { setBoolean(discoverAnalogOutputs, v, null); }
    
    //endregion Property "discoverAnalogOutputs"

    //region Property "discoverCounters"

    /**
     * Slot for the {@code discoverCounters} property.
     * @see #getDiscoverCounters
     * @see #setDiscoverCounters
     */
    public static final Property discoverCounters = newProperty(0, true, null);
    
    /**
     * Get the {@code discoverCounters} property.
     * @see #discoverCounters
     */
    public boolean getDiscoverCounters() { return getBoolean(discoverCounters); }
    
    /**
     * Set the {@code discoverCounters} property.
     * @see #discoverCounters
     */
    public void setDiscoverCounters(boolean v) { setBoolean(discoverCounters, v, null); }
    
    //endregion Property "discoverCounters"

    //region Action "connect"

    /**
     * Slot for the {@code connect} action.
     * @see #connect()
     */
    public static final Action connect = newAction(Flags.HIDDEN, null);
    
    /**
     * Invoke the {@code connect} action.
     * @see #connect
     */
    public void connect() { invoke(connect, null, null); }

    //endregion Action "connect"

    //region Action "disconnect"

    /**
     * Slot for the {@code disconnect} action.
     * @see #disconnect()
     */
    public static final Action disconnect = newAction(Flags.HIDDEN, null);
    
    /**
     * Invoke the {@code disconnect} action.
     * @see #disconnect
     */
    public void disconnect() { invoke(disconnect, null, null); }
    
    //endregion Action "disconnect"

    //region Action "reconnect"

    /**
     * Slot for the {@code reconnect} action.
     * @see #reconnect()
     */
    public static final Action reconnect = newAction(0, null);
    
    /**
     * Invoke the {@code reconnect} action.
     * @see #reconnect
     */
    public void reconnect() { invoke(reconnect, null, null); }
    
    //endregion Action "reconnect"

    //region Action "warmRestart"

    /**
     * Slot for the {@code warmRestart} action.
     * @see #warmRestart()
     */
    public static final Action warmRestart = newAction(0, null);
    
    /**
     * Invoke the {@code warmRestart} action.
     * @see #warmRestart
     */
    public void warmRestart() { invoke(warmRestart, null, null); }
    
    //endregion Action "warmRestart"

    //region Action "coldRestart"

    /**
     * Slot for the {@code coldRestart} action.
     * @see #coldRestart()
     */
    public static final Action coldRestart = newAction(0, null);
    
    /**
     * Invoke the {@code coldRestart} action.
     * @see #coldRestart
     */
    public void coldRestart() { invoke(coldRestart, null, null); }
    
    //endregion Action "coldRestart"

    //region Action "disableUnsolicited"

    /**
     * Slot for the {@code disableUnsolicited} action.
     * @see #disableUnsolicited()
     */
    public static final Action disableUnsolicited = newAction(Flags.HIDDEN, null);
    
    /**
     * Invoke the {@code disableUnsolicited} action.
     * @see #disableUnsolicited
     */
    public void disableUnsolicited() { invoke(disableUnsolicited, null, null); }
    
    //endregion Action "disableUnsolicited"

    //region Action "enableUnsolicited"

    /**
     * Slot for the {@code enableUnsolicited} action.
     * @see #enableUnsolicited()
     */
    public static final Action enableUnsolicited = newAction(Flags.HIDDEN, null);
    
    /**
     * Invoke the {@code enableUnsolicited} action.
     * @see #enableUnsolicited
     */
    public void enableUnsolicited() { invoke(enableUnsolicited, null, null); }
    
    //endregion Action "enableUnsolicited"

    //region Action "checkPingTimeout"

    /**
     * Slot for the {@code checkPingTimeout} action.
     * @see #checkPingTimeout()
     */
    public static final Action checkPingTimeout = newAction(Flags.HIDDEN, null);
    
    /**
     * Invoke the {@code checkPingTimeout} action.
     * @see #checkPingTimeout
     */
    public void checkPingTimeout() { invoke(checkPingTimeout, null, null); }
    
    //endregion Action "checkPingTimeout"

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BDnp3Device.class);

    //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    public BDnp3Device() {}
    
    /**
     * Pending restart timer from startTimer; it fires the connect action once after restartTime
     * and is cancelled before a new one is scheduled, so at most one is outstanding.
     */
    Clock.Ticket restartTicket;
    /**
     * Pending ping-timeout timer from startPingTimer; pingOk cancels it, so checkPingTimeout only
     * runs when no ok arrived within pingTimeout.
     */
    Clock.Ticket pingTicket;
    /**
     * Cached ancestor network found by getDnp3Network; started clears it so the lookup is repeated
     * for the device's current parent.
     */
    private BDnp3Network network;
    
    /**
     * Queues a proxy ext for the next batch read. batchSet rejects an ext that is already waiting
     * and batchQueue keeps arrival order; both are changed under the batchSet lock that
     * performBatchPoll also takes. A duplicate returns before enqueueing, so only a newly added
     * ext adds a BatchPollMessage.
     */
    public void batchPoll(BDnp3ProxyExt ext) {
        synchronized (batchSet) {
            if (batchSet.contains(ext))
                return;
            batchSet.add(ext);
            batchQueue.add(ext);
        }
        // Queued after the lock is released; extra pending messages do no harm because
        // performBatchPoll drains whatever is waiting and an empty queue writes nothing.
        enqueue(new BatchPollMessage(this));
    }
    
    @Override
    public void changed(Property p, Context c) {
        super.changed(p, c);
        
        if (c == Context.decoding)
            return;
        
        if (!isRunning())
            return;

        // A healthy status (not down, disabled, fault or fatal fault) connects from a disengaged
        // state; an unhealthy status disconnects an engaged device, and other combinations do
        // nothing.
        if (p == status) {
            if (!isDown() && !isDisabled() && !isFault() && !isFatalFault()) {
                if (getState().isDisengaged())
                    connect();
            } else if (getState().isEngaged()) {
                disconnect();
            }
        } else if (p == restartTime) {
            // Only a positive restartTime acts: the device disconnects and startTimer schedules
            // connect after that delay. doConnect later writes the time back to zero, which
            // re-enters here and is ignored by this check.
            if (getRestartTime().getSeconds() > 0) {
                disconnect();
                startTimer();
            }
        } else if (p == unsolicitedMessages) {
            // Sends the enable or disable frame immediately; any exception from building or
            // writing it is printed rather than propagated, so the property change itself still
            // stands.
            try {
                if (getUnsolicitedMessages()) {
                    doEnableUnsolicited();
                } else {
                	doDisableUnsolicited();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (p == debug) {
        	// Pushes the new debug flag to an existing receiver; every write path also copies the
        	// flag before writing.
        	if (receiver != null) {
        		receiver.debug = getDebug();
        	}
        } else if (p == pingTimeout) {
        	// Values under one second are replaced by 30 seconds; the setter re-enters changed
        	// with 30, which passes this check, so it does not loop.
        	if (getPingTimeout().getSeconds() < 1) {
        		setPingTimeout(BRelTime.makeSeconds(30));
        	}
        } 
    }
    
    /**
     * Builds and writes a restart request: an 8-byte header holding destination and source from
     * getAddressBytes, CRC'd as one piece, followed by a three-byte user block with its own CRC.
     * It writes to the receiver itself rather than queuing a message, so it needs a receiver from
     * doConnect.
     */
    public void doWarmRestart() throws Exception {
    	
    	if(getDebug()){
    		System.out.println("Warm Restart");
    	}
    	
    	byte cntrl = -60;
		
		// Address bytes come back as destination low, high, then source low, high, filling header
		// positions 4 to 7.
		byte[] addressData = getAddressBytes();
		
		byte[] start = {0x05, 0x64, 0x08, cntrl, addressData[0], addressData[1], addressData[2], addressData[3]};
		// application function code 0x0e: warm restart
		byte[] msg = {-64, -64, (byte)0x0e };
		
		// Header and user block are CRC'd separately, and combine then appends the whole CRC'd
		// user block after the CRC'd header.
		start = Crc.addCrcData(start);
		
		msg = Crc.addCrcData(msg);
		
		msg = combine(start, msg, msg.length);
		
		receiver.debug = getDebug();
		
		receiver.write(msg,0,msg.length);
    	
    }
    
    /**
     * Same frame layout as doWarmRestart; only the function byte in the user block differs, so
     * header or CRC changes must be made in both.
     */
    public void doColdRestart() throws Exception {
    	if(getDebug()){
    		System.out.println("Cold Restart");
    	}
    	
    	byte cntrl = -60;
		
		byte[] addressData = getAddressBytes();
		
		byte[] start = {0x05, 0x64, 0x08, cntrl, addressData[0], addressData[1], addressData[2], addressData[3]};
		// application function code 0x0d: cold restart
		byte[] msg = {-64, -64, (byte)0x0d };
		
		start = Crc.addCrcData(start);
		
		msg = Crc.addCrcData(msg);
		
		msg = combine(start, msg, msg.length);
		
		receiver.debug = getDebug();
		
		receiver.write(msg,0,msg.length);
    }
    
    /**
     * Writes one frame whose user data is split into a 16-byte block and an 8-byte tail, each
     * CRC'd on its own before being joined after the CRC'd header. doDisableUnsolicited builds the
     * identical frame except for the third user byte, 0x14 here and 0x15 there.
     */
    public void doEnableUnsolicited() throws Exception {
    	if(getDebug()){
    		System.out.println("Enable Unsolicited");
    	}
    	
    	byte cntrl = -60;
		
		byte[] addressData = getAddressBytes();
		
		byte[] start = {0x05, 0x64, 0x1d, cntrl, addressData[0], addressData[1], addressData[2], addressData[3]};
		byte[] msg = {(byte)0xc0, (byte)0xc0, (byte)0x14, (byte)0x01, 0x00, 0x06, 0x0a, 0x00, 0x06, 0x14, 0x00, 0x06, 0x15, 0x00, 0x06, 0x1e};
		byte[] tail = {0x00, 0x06, 0x1f, 0x00, 0x06, 0x29, 0x00, 0x06};
		
		// each user data block of up to 16 bytes carries its own CRC
		start = Crc.addCrcData(start);
		
		msg = Crc.addCrcData(msg);
		tail = Crc.addCrcData(tail);
		
		// combine first appends the tail after the first block and then puts the header in front;
		// the order of the two calls fixes the byte order written.
		msg = combine(msg, tail, tail.length);
		
		msg = combine(start, msg, msg.length);
		
		receiver.debug = getDebug();
		
		receiver.write(msg,0,msg.length);
    }
    
    /**
     * Mirror of doEnableUnsolicited with the same header length byte, object list and block split,
     * so both must be kept in step if the object list changes.
     */
    public void doDisableUnsolicited() throws Exception {
    	
    	if(getDebug()){
    		System.out.println("Disable Solicited");
    	}
    	
    	byte cntrl = -60;
		
		byte[] addressData = getAddressBytes();
		
		byte[] start = {0x05, 0x64, 0x1d, cntrl, addressData[0], addressData[1], addressData[2], addressData[3]};
		byte[] msg = {(byte)0xc0, (byte)0xc0, (byte)0x15, (byte)0x01, 0x00, 0x06, 0x0a, 0x00, 0x06, 0x14, 0x00, 0x06, 0x15, 0x00, 0x06, 0x1e};
		byte[] tail = {0x00, 0x06, 0x1f, 0x00, 0x06, 0x29, 0x00, 0x06};
		
		start = Crc.addCrcData(start);
		
		msg = Crc.addCrcData(msg);
		tail = Crc.addCrcData(tail);
		
		msg = combine(msg, tail, tail.length);
		
		msg = combine(start, msg, msg.length);
		
		receiver.debug = getDebug();
		
		receiver.write(msg,0,msg.length);
    	
    }

    
    /*-
     class info
     <p>
     The doConnect method starts a receiver if none is running (a new socket for IP networks,
     the network's receiver for serial networks), then queues a connect message.
     </p>
     ^
     */
    
    public void doConnect()
    {
        // Reuses a live receiver and replaces a null or dead one. For an IP network a new
        // keep-alive socket to remoteHost and remotePort feeds a new receiver that also holds the
        // socket; for a serial network the network's own receiver is adopted and shared.
        try {
            BDnp3Network net = getDnp3Network();
            boolean startNewReceiver = false;
            if(receiver != null) {
                if(!receiver.isAlive()) {
                    startNewReceiver = true;
                }
            }
            else
                startNewReceiver = true;
            if(startNewReceiver) {
                if(net instanceof BDnp3IpNetwork) {
                    socket = new Socket(getRemoteHost(), getRemotePort());
                    socket.setKeepAlive(true);
                    receiver = new Dnp3Receiver(net, this, socket.getInputStream(), socket.getOutputStream(), getProcessor(), socket);
                } else if(net instanceof BDnp3SerialNetwork) {
                    receiver = ((BDnp3SerialNetwork)getDnp3Network()).receiver;
                }
                // The new or adopted receiver is handed to the network queue.
                enqueue(receiver);
            }
        }
        catch(Exception e) {
            // Connection errors such as an unreachable host are printed and reported through the
            // ping status, and no DeviceConnectMessage is queued without a receiver.
            e.printStackTrace();
            setState(BDnp3State.disconnected);
            pingFail(e.toString());
            return;
        }
        setState(BDnp3State.connecting);
        // Resets restartTime to zero; changed ignores a zero value, so this causes no extra
        // disconnect.
        setRestartTime(BRelTime.make(0L));
        enqueue(new DeviceConnectMessage(this));
    }
    
    /*-
     class info
     <p>
     The doDisconnect method performs a disconnect from the device.
     </p>
     ^
     */
    
    public void doDisconnect()
    {
        // The state is set before the queued DeviceDisconnectMessage is processed, so readers of
        // state see disconnecting at once.
        setState(BDnp3State.disconnecting);
        enqueue(new DeviceDisconnectMessage(this));
    }
    
    /**
     * Skipped until the station reaches steady state. A connected device queues a ping message, a
     * disconnected one invokes connect instead, and any other state does nothing, so an
     * in-progress transition is left alone.
     */
    public void doPing() {
		if (!Sys.atSteadyState()) {
			return;
		}
		if (getState().isConnected())
			enqueue(new DevicePingMessage(this));
		else if (getState().isDisconnected()) 
			connect();
		
	}
    
    /*-
      class info
     <p>
     The doReconnect method re-connects to the device.
     </p>
      ^
     */
    
    
    public void doReconnect()
    {
        // The sleep only pauses this thread; the order of the queued disconnect and connect
        // messages comes from the network queue.
        doDisconnect();
        try
        {
            Thread.sleep(2L);
        }
        catch(Exception exception) { }
        doConnect();
    }

    
    /*-
     class info
     <p>
     The doCheckPingTimeout method is used to initiate ping timeout checkup.
     </p>
     <p>
     The code performs the following:
     <br> - Compare the health's last ok time with the one recorded when the ping was sent
     <br> - Newer -> return
     <br> - Not newer -> <b>setState</b> to BDnp3State.disconnected, and report a ping failure
     </p>
     ^
     */
    
    public void doCheckPingTimeout() {
        // lastOk is the health's last ok time captured by performPing before sending; if health
        // has been marked ok since then, the ping counts as answered. Otherwise the device is set
        // disconnected and pingFail records the reason, after which doPing will invoke connect
        // again.
        if (getHealth().getLastOkTime().isAfter(lastOk))
        	return;
        setState(BDnp3State.disconnected);
       
        pingFail("Ping Fail: Connection Timeout");
    }
    
    /**
     * Both overloads hand work to the owning network's queue and rely on getDnp3Network finding a
     * network ancestor.
     */
    public void enqueue(Runnable r) {
		getDnp3Network().enqueue(r);
	}
	
	public void enqueue(Message msg) {
		getDnp3Network().enqueue(msg);
	}
	
    /**
     * Walks the whole component subtree under points, not just direct children, and returns every
     * BDnp3ProxyExt in cursor order; a tree without any gives an empty array.
     */
    public BDnp3ProxyExt[] getExts() {
        ComponentTreeCursor cur = new ComponentTreeCursor(getPoints(), null);
        ArrayList ret = new ArrayList();
        while(cur.next(BDnp3ProxyExt.class)) {
            ret.add(cur.get());
        }
        return (BDnp3ProxyExt[])ret.toArray(new BDnp3ProxyExt[ret.size()]);
    }
    
    public Type getNetworkType()
    {
        return BDnp3Network.TYPE;
    }
    
    /**
     * Searches upward from the parent for the nearest BDnp3Network and caches it. With no such
     * ancestor it returns null and, since the cache stays null, searches again on the next call.
     */
    public BDnp3Network getDnp3Network()
    {
        if(network == null)
        {
            for(BComplex cur = getParent(); cur != null; cur = cur.getParent())
                if(cur instanceof BDnp3Network)
                {
                    network = (BDnp3Network)cur;
                    break;
                }

        }
        return network;
    }
    
    /*-
     class info
     <p>
     The performBatchPoll method takes up to 49 queued proxy exts (none while discovering),
     requeues a batch poll if more remain, and sends a read request for each taken ext.
     </p>
     ^
     */
    
    public void performBatchPoll()
            throws Exception
    {
        // Runs in two phases: under the batchSet lock it moves at most 49 exts from batchQueue
        // into a local list, removing each from batchSet so it can be queued again, then outside
        // the lock it writes one frame per ext. While discovering is true nothing is taken.
        ArrayList toWrite = new ArrayList();
        synchronized(batchSet)
        {
            for(boolean moreToWrite = true; moreToWrite && batchQueue.size() > 0 && !getDiscovering();)
            {
                BDnp3ProxyExt ext = (BDnp3ProxyExt)batchQueue.remove(0);
                batchSet.remove(ext);
                toWrite.add(ext);
                // Stops after the 49th ext; for example 120 queued exts are handled in passes of
                // 49, 49 and 22, each pass queueing the next while items remain.
                if(toWrite.size() < 49)
                    moreToWrite = true;
                else
                    moreToWrite = false;
            }

            // Leftovers trigger another BatchPollMessage, including the case where discovering
            // blocked the drain and the whole queue remains.
            if(batchQueue.size() > 0)
                enqueue(new BatchPollMessage(this));
        }
        
        while(toWrite.size() > 0) {
        	byte[] msg = null;
        	byte[] userData = null;
            // Prefix bytes placed before each ext's object header; together they form the user
            // data that addCrcData splits into CRC'd blocks.
            byte[] TH_AH ={-64, -64, 1};
        	BDnp3ProxyExt ext = (BDnp3ProxyExt)toWrite.remove(0);
        	msg = buildUserData(ext);
        	
        	userData = combine(TH_AH, msg, msg.length);
        	// Uses this class's addCrcData, which adds a CRC per 16-byte block, whereas the header
        	// below is CRC'd as one piece by Crc.addCrcData.
        	userData = addCrcData(userData);
    		// The length byte is the object header size plus 8; an ext at address 7 yields 5 bytes
    		// from buildUserData, so len is 13, and one at address 300 yields 7 bytes, giving 15.
    		byte len = (byte)(msg.length+8);
    		byte cntrl = -60;
    		
    		byte[] addressData = getAddressBytes();
    		
    		byte[] start = {0x05, 0x64, len, cntrl, addressData[0], addressData[1], addressData[2], addressData[3]};
    		
    		start = Crc.addCrcData(start);
    		
    		msg = combine(start, userData, userData.length);
        	// Each ext gets its own frame, so a pass of 49 exts produces 49 separate writes.
        	receiver.debug = getDebug();
        	receiver.write(msg,0,msg.length);
        	
        }
        
    }
    
    /*-
     class info
     <p>
     The performConnect method is implemented to call the "performPing" method.
     </p>
     ^
     */
    
    public void performConnect()
            throws Exception
    {
        // Connecting is just a ping; pingOk, when called, is what sets the connected state.
        performPing();
    }
    
    /*-
     class info
     <p>
     The performDisconnect method performs no action.
     </p>
     ^
     */
    
    public void performDisconnect()
            throws Exception
    {	
    }
    
    /*-
     class info
     <p>
     The performPing method sends a link status request to the device and starts the ping timeout timer.
     </p>
     ^
     */
    
    public void performPing()
            throws Exception
    {
		// A header-only frame: the eight header bytes with their CRC and no user data, using a
		// different control byte from the request frames.
		byte cntrl = -55;
		
		byte[] addressData = getAddressBytes();
		
		byte[] start = {0x05, 0x64, (byte)0x05, cntrl, addressData[0], addressData[1], addressData[2], addressData[3]};
		byte[] msg = Crc.addCrcData(start);
		
		// Snapshot taken before the write so doCheckPingTimeout can tell whether health turned ok
		// after this ping.
		lastOk = this.getHealth().getLastOkTime();
		
    	receiver.debug = getDebug();

    	receiver.write(msg, 0, msg.length);

    	// The timeout timer is armed only after the write; a write that throws leaves no new
    	// timer.
    	startPingTimer();
    }
    
    @Override
    public void pingOk() {
    	// Marks the device connected and cancels the pending ping timeout so doCheckPingTimeout
    	// does not fire for this ping, then reports ok to the network and to the base device.
    	setState(BDnp3State.connected);
    	if (pingTicket != null)
    		pingTicket.cancel();
    	this.getDnp3Network().pingOk();
        super.pingOk();
    }
    
    /**
     * Every action invocation is queued on the network instead of running on the caller's thread,
     * and no future is returned, so callers cannot wait for a result.
     */
    public IFuture post(Action action, BValue arg, Context cx) {
		enqueue(new Invocation(this, action, arg,cx));
		return null;	 
	}
    
    /*-
     class info
     <p>
     The postPing method calls doPing directly and returns null.
     </p>
     ^
     */

    public IFuture postPing()
	{	
    	// Unlike post, runs doPing on the calling thread and drops any exception; doPing itself
    	// only queues a message or invokes connect.
    	try
		{
			doPing();
		}
		catch(Exception e)
		{
			
		}
		return null;
    }
	
    @Override
    public void started() throws Exception {
    	// Enforces a one-second minimum ping timeout, unlike the 30-second fallback in changed,
    	// and begins every run disconnected with health down, so the device only counts as up once
    	// a ping succeeds. Errors here are ignored so super.started always runs.
    	try {
			if (getPingTimeout().getSeconds() < 1) {
	        	setPingTimeout(BRelTime.makeSeconds(1));
			}
			setState(BDnp3State.disconnected);
	    	getHealth().setDown(true);
    	} catch (Exception e) {}
    	// Clears the cached network so it is looked up again for the current parent.
    	network = null;
		super.started();
    }
    
    @Override
    public void stopped() throws Exception {
    	// Same reset as started, so a later start begins from disconnected and down; errors are
    	// ignored so super.stopped still runs.
    	try {
	    	setState(BDnp3State.disconnected);
	    	getHealth().setDown(true);
    	} catch (Exception e) {}
    	super.stopped();
    }
    
    
    /**
     * Splits data into 16-byte blocks, the last one shorter, runs Crc.addCrcData on each and joins
     * the results in order. For 20 bytes, packets is 2: the loop fills one 16-byte block, the
     * remainder branch copies the last 4 bytes into slot 1, and the result is the two CRC'd blocks
     * back to back. Empty input gives an empty array.
     */
    public static byte[] addCrcData(final byte[] data) {
        final int packets = (data.length / 16) + ((data.length % 16 > 0) ? 1 : 0);
        int i = 0;
        int ix = 0;
        final byte[][] dataPackets = new byte[packets][];
        if (packets > 0) {
            for (i = 0; i < packets - 1; ++i) {
                dataPackets[i] = new byte[16];
                for (int j = 0; j < 16; ++j) {
                    dataPackets[i][j] = data[ix];
                    ++ix;
                }
            }
        }
        // The remainder lands in slot i, which the loop left at packets - 1, or 0 when packets is
        // 1 and the loop never ran.
        if (data.length % 16 > 0) {
            dataPackets[i] = new byte[data.length - ix];
            for (int j = 0; j < dataPackets[i].length; ++j) {
                dataPackets[i][j] = data[ix];
                ++ix;
            }
        }
        byte[] ret = new byte[0];
        for (i = 0; i < dataPackets.length; ++i) {
            dataPackets[i] = Crc.addCrcData(dataPackets[i]);
            ret = combine(ret, dataPackets[i], dataPackets[i].length);
        }
        return ret;
    }

    /**
     * Builds the three-byte object header of group, variation and qualifier, then the start and
     * stop index for one ext. The group comes from groupNumber by object type ordinal and picks
     * the variation table indexed by data type ordinal; a group outside the switch leaves the
     * variation 0. For example object type ordinal 3 gives group 30, and data type ordinal 2 then
     * takes 1 from AiVariation.
     */
    private byte[] buildUserData(final BDnp3ProxyExt ext) {
        	
        	
        	byte[] pointData = new byte[3];
        	
            pointData[0] = groupNumber[ext.getObjectType().getOrdinal()];
            
            switch(pointData[0]) {
                case 10: 
                    pointData[0] = 0xA;
                    pointData[1] = 0x1;
                    break;

                case 20: 
                    pointData[1] = counterVariation[ext.getDataType().getOrdinal()];
                    break;

                case 21: 
                    pointData[1] = counterVariationFrozen[ext.getDataType().getOrdinal()];
                    break;

                case 30: 
                    pointData[1] = AiVariation[ext.getDataType().getOrdinal()];
                    break;

                case 31: 
                    pointData[1] = AiVariationFrozen[ext.getDataType().getOrdinal()];
                    break;

                case 34: 
                    pointData[1] = AiDeadbandVariation[ext.getDataType().getOrdinal()];
                    break;

                case 40: 
                    pointData[1] = AoVariation[ext.getDataType().getOrdinal()];
                    break;

                case 1: 
                    pointData[1] = 0x2;
                    break;
            }
            
            // qualifier 1 uses 16-bit start/stop indexes, qualifier 0 uses 8-bit ones
            byte[] address;
            // Start and stop index are both the ext's own address, so each request reads exactly
            // one point. Address 300 (0x012C) gives index bytes 0x2C, 0x01 repeated twice; address
            // 7 gives 7, 7.
            if(ext.getAddress() > 255) {
                pointData[2] = 1;
                address = new byte[4];
                
                byte[] addr = new byte[2];
                addr[0] = (byte)(ext.getAddress() >>> 0 & 0xff);
                addr[1] = (byte)(ext.getAddress() >>> 8 & 0xff);
                
                address[0] = addr[0];
                address[1] = addr[1];
                address[2] = addr[0];
                address[3] = addr[1];
            } else {
                pointData[2] = 0;
                
                address = new byte[2];
                
                address[0] = address[1] = (byte)ext.getAddress();
            }
            
            return combine(pointData, address, address.length);
    }
    
    /**
     * Returns destination then source, each low byte first. The source is the network's master
     * address unless overrideNetworkMaster is set, in which case this device's masterAddress is
     * used. With device address 4 and master 3 the result is 04 00 03 00; only the low 16 bits of
     * each address are kept.
     */
    public byte[] getAddressBytes() {
		byte[] srcAddressByte = new byte[2];
		int srcAddress = getDnp3Network().getMasterAddress();
		
		srcAddressByte[0] = (byte)(0xff & srcAddress);
		srcAddressByte[1] = (byte)(0xff & (srcAddress >> 8));
		
		if(getOverrideNetworkMaster()){
			
			srcAddress = getMasterAddress();
			
			srcAddressByte[0] = (byte)(0xff & srcAddress);
			srcAddressByte[1] = (byte)(0xff & (srcAddress >> 8));
		}
		
		byte[] destAddressByte = new byte[2];
		int destAddress = getAddress();
		
		destAddressByte[0] = (byte)(0xff & destAddress);
		destAddressByte[1] = (byte)(0xff & (destAddress >> 8));

		byte[] addressInfo = new byte[4];
		
		addressInfo[0] = destAddressByte[0];
		addressInfo[1] = destAddressByte[1];
		addressInfo[2] = srcAddressByte[0];
		addressInfo[3] = srcAddressByte[1];
		
		return addressInfo;
	}

    /**
     * Copies all of first followed by the first length bytes of second into a new array; every caller
     * here passes second's full length. A length larger than second makes arraycopy throw.
     */
    public static byte[] combine(byte[] first, byte[] second, int length) {
        byte[] result = new byte[first.length + length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, length);
        return result;
    }

    /**
     * Schedules the connect action once after restartTime on this component, replacing any pending
     * restart timer.
     */
    void startTimer() {
    	if (restartTicket != null)
    		restartTicket.cancel();
    	restartTicket = Clock.schedule(this, getRestartTime(), connect, null );
    }
    
    /**
     * Schedules checkPingTimeout after pingTimeout, replacing an earlier ping timer so only the
     * latest ping is timed.
     */
    void startPingTimer() 
    {
    	if (pingTicket != null)
    		pingTicket.cancel();
    	pingTicket = Clock.schedule(this, getPingTimeout(), checkPingTimeout, null);
    }
    
    /**
     * Lookup tables for buildUserData: groupNumber is indexed by object type ordinal and the
     * others by data type ordinal, so their order must match those ordinals; an ordinal past a
     * table's end throws.
     */
    private byte[] groupNumber = { 0,  1,  10,  30,  31,  34,  40,  20,  21 };
	private byte[] AiVariation = { 0,  2,   1,   5,   6 };
    private byte[] AiVariationFrozen = { 0,  4,  3,  7,  8 };
    private byte[] AiDeadbandVariation = { 0,  1, 2, 3 };
    private byte[] AoVariation = { 0,  2,   1,   3,   4 };
    private byte[] counterVariation = { 0, 2, 1};
    private byte[] counterVariationFrozen = { 0, 6, 5};
        
    /**
     * Membership set for pending exts, used to reject duplicates and as the lock guarding both
     * batch collections.
     */
    private TreeSet batchSet = new TreeSet();
    /**
     * Pending exts in request order; performBatchPoll takes them from the front.
     */
    private ArrayList batchQueue = new ArrayList();
    
    public BDnp3PointDiscoveryObject discObj;
    /**
     * Health's last ok time captured when the latest ping was sent; compared in
     * doCheckPingTimeout.
     */
    private BAbsTime lastOk;
    public int[] Bi = new int[0];
    public int[] Bo = new int[0];
    public int[] Ai = new int[0];
    public int[] Ao = new int[0];
    public int[] Counter = new int[0];
    /**
     * Writer for this device's frames; for serial networks it is the network's own receiver, and
     * for IP networks it wraps the socket below. All frame-writing methods dereference it, so
     * doConnect must have run first.
     */
    public Dnp3Receiver receiver;
    /**
     * Socket opened by doConnect for IP networks and passed to the receiver it creates.
     */
    private Socket socket;

}
