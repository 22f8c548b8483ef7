/*
 * Runs one point discovery for a DNP3 device. performDiscover stores the job, device and network,
 * then startDiscovery marks the device as discovering and sends the request for the first enabled
 * object group. The discover methods form a chain that skips disabled groups; once none is left,
 * endDiscovery turns the index arrays into results on the job and wakes the thread waiting in
 * startDiscovery. That wait and notify share the job's monitor; startDiscovery waits at most ten
 * seconds, and its finally block clears the device's group and discovering flag.
 */
package com.syravex.dnp3.point;

import com.syravex.dnp3.BDnp3Device;
import com.syravex.dnp3.BDnp3Network;
import com.syravex.dnp3.process.BDnp3ProcessorUtil;
import com.syravex.dnp3.util.Crc;
import com.syravex.dnp3.util.Enums;
import com.syravex.dnp3.util.MessageException;

import javax.baja.status.BStatusEnum;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDnp3PointDiscoveryObject extends BComponent{

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDnp3PointDiscoveryObject.class);

  public BDnp3PointDiscoveryObject() {
   }
  
  /**
   * Refuses a second run while the device flag is set, so job, dev and net only change between
   * runs; startDiscovery and the builders read these fields without null checks, so they must be
   * set first.
   */
  public void performDiscover(BDnp3PointDiscoveryJob job, BDnp3Device dev, BDnp3Network net) throws Exception{
    if (dev.getDiscovering()) {
      throw new MessageException("Discovery already in progress"); 
    }
    this.job = job;
    this.dev = dev;
    this.net = net;
    
    startDiscovery();
   
  }
  
  public void startDiscovery() throws Exception {
    job.progress();
    
    if(net.getDebug())
       System.out.println("Starting Discovery");
    
    try {
      // Setting the flag before the first request makes performDiscover in the device extension
      // and point folder keep this object, rather than create a new one, while replies are
      // pending.
      dev.setDiscovering(true);
      discoverBi();
      
      // wait up to 10 seconds for endDiscovery() to signal completion
      synchronized (job) {
          try {
              // notifyAll in endDiscovery ends the wait early; an exception here is caught and
              // dropped, so control always reaches the finally block.
              job.wait(10000);
          }
          catch (Exception e) {
          }
        }
     
    }
    finally {
      // Runs on timeout, on normal wake-up, and when discoverBi throws, leaving group 0 and the
      // flag false so that a new run can start.
      dev.setDiscoverGroup(0);
      dev.setDiscovering(false);
    }
    
  }
  
  public void endDiscovery() throws Exception {
    if(net.getDebug())
      System.out.println("Ending Discovery: ");
    
    // Groups are built in the order Bi, Bo, Ai, Ao, Counter, and only those whose index array is
    // non-empty.
    if (Bi.length > 0) {
      buildBiDiscoveryData();
    }
    if (Bo.length > 0) {
      buildBoDiscoveryData();
    }
    if (Ai.length > 0) {
      buildAiDiscoveryData();
    }
    if (Ao.length > 0) {

      buildAoDiscoveryData();
    }
    if (Counter.length > 0) {
      buildCounterDiscoveryData();
    }
    // notifyAll requires holding the job's monitor, the same one startDiscovery waits on.
    synchronized (job) {
        job.notifyAll();
      }
  }
  
  /**
   * Each index becomes one result whose name hint is the group prefix plus the index, and the same
   * string is its key in addResult; index 7 gives "Bi_7". Binary inputs are read-only, hold a
   * boolean default, and keep the result's default object type.
   */
  public void buildBiDiscoveryData() {
    for (int i = 0; i < Bi.length; i++) {
      job.progress();
      
      BDnp3PointDiscoveryResult res = new BDnp3PointDiscoveryResult();
      res.setNameHint("Bi_" + Bi[i]);
      res.setAddress(Bi[i]);
      res.setValue(BBoolean.DEFAULT);
      res.setWritable(false);
      job.addResult("Bi_" + Bi[i], res);
    }
   }
  
  /**
   * Binary outputs are the writable boolean group; a repeated index would give the same key to
   * addResult twice.
   */
  public void buildBoDiscoveryData() {
    for (int i = 0; i < Bo.length; i++) {
      job.progress();
      
      BDnp3PointDiscoveryResult res = new BDnp3PointDiscoveryResult();
      res.setNameHint("Bo_" + Bo[i]);
      res.setAddress(Bo[i]);
      res.setValue(BBoolean.DEFAULT);
      res.setWritable(true);
      // Each builder takes its object type from a different ordinal of Enums.TYPE (2 here, 3, 6
      // and 7 below), unwrapped from a status enum.
      res.setObjectType(new BStatusEnum(BDynamicEnum.make(2, Enums.TYPE)).getEnum());
      job.addResult("Bo_" + Bo[i], res);
    }
   }
  
  /**
   * Analog inputs, like counters, are read-only with a double default; analog outputs below are
   * the writable double group.
   */
  public void buildAiDiscoveryData() {
    for (int i = 0; i < Ai.length; i++) {
      job.progress();
      BDnp3PointDiscoveryResult res = new BDnp3PointDiscoveryResult();
      res.setNameHint("Ai_" + Ai[i]);
      res.setAddress(Ai[i]);
      res.setValue(BDouble.DEFAULT);
      res.setWritable(false);
      res.setObjectType(new BStatusEnum(BDynamicEnum.make(3, Enums.TYPE)).getEnum());
      job.addResult("Ai_" + Ai[i], res);
    }
    
  }
  
  public void buildAoDiscoveryData() {
    for (int i = 0; i < Ao.length; i++) {
      job.progress();
      BDnp3PointDiscoveryResult res = new BDnp3PointDiscoveryResult();
      res.setNameHint("Ao_" + Ao[i]);
      res.setAddress(Ao[i]);
      res.setValue(BDouble.DEFAULT);
      res.setWritable(true);
      res.setObjectType(new BStatusEnum(BDynamicEnum.make(6, Enums.TYPE)).getEnum());
      job.addResult("Ao_" + Ao[i], res);
    }
    
  }
  
  public void buildCounterDiscoveryData() {
    for (int i = 0; i < Counter.length; i++) {
      job.progress();
      BDnp3PointDiscoveryResult res = new BDnp3PointDiscoveryResult();
      res.setNameHint("Counter_" + Counter[i]);
      res.setAddress(Counter[i]);
      res.setValue(BDouble.DEFAULT);
      res.setWritable(false);
      res.setObjectType(new BStatusEnum(BDynamicEnum.make(7, Enums.TYPE)).getEnum());
      job.addResult("Counter_" + Counter[i], res);
    }
    
   }
  
  /**
   * Each discover method either sends the request for its group, if the device enables it, and
   * returns, or falls through to the next group; one call therefore sends at most one request.
   */
  public void discoverBi() throws Exception {
    if (dev.getDiscoverBooleanInputs()) {
      if(net.getDebug())
        System.out.println("BiDiscoveryMessage");
      // Groups 1 to 5 are stored on the device in chain order, Bi to Counter.
      dev.setDiscoverGroup(1);
      byte cntrl = (byte)0xC4;
      byte[] addressData = getAddressBytes();
      // The eight header bytes carry the addresses from getAddressBytes at positions 4 to 7; CRCs
      // are added to header and body separately before combine joins them.
      byte[] start = {(byte)0x05, (byte)0x64, (byte)0x0b, cntrl, addressData[0], addressData[1], addressData[2], addressData[3]};
      // The five groups share this layout; their bodies differ only in the fourth and fifth bytes.
      byte[] msg = {(byte)0xC0, (byte)0xC0, (byte)0x01, (byte)0x01, (byte)0x01, (byte)0x06};
      start = Crc.addCrcData(start);
      msg = Crc.addCrcData(msg);
      // The length passed is that of the body after its CRC was added.
      msg = BDnp3ProcessorUtil.combine(start, msg, msg.length);
      
      System.out.println("socket: " + dev.receiver);
      // A write failure propagates up through startDiscovery to the caller of performDiscover.
      dev.receiver.write(msg, 0, msg.length);
    }
    else {
      discoverBo();
    }
  }
  
  public void discoverBo() throws Exception {
    if (dev.getDiscoverBooleanOutputs()) {
      if(net.getDebug())
        System.out.println("BoDiscoveryMessage");
      dev.setDiscoverGroup(2);
      byte cntrl = (byte)0xC4;
      byte[] addressData = getAddressBytes();
      byte[] start = {(byte)0x05, (byte)0x64, (byte)0x0b, cntrl, addressData[0], addressData[1], addressData[2], addressData[3]};
      byte[] msg = {(byte)0xC0, (byte)0xC0, (byte)0x01, (byte)0x0A, (byte)0x01, (byte)0x06};
      start = Crc.addCrcData(start);
      msg = Crc.addCrcData(msg);
      msg = BDnp3ProcessorUtil.combine(start, msg, msg.length);
      dev.receiver.write(msg, 0, msg.length);
    }
    else {
      discoverAi();
    }
  }
  
  public void discoverAi() throws Exception {
    if (dev.getDiscoverAnalogInputs()) {
      if(net.getDebug())
        System.out.println("AiDiscoveryMessage");
      dev.setDiscoverGroup(3);
      byte cntrl = (byte)0xC4;
      byte[] addressData = getAddressBytes();
      byte[] start = {(byte)0x05, (byte)0x64, (byte)0x0b, cntrl, addressData[0], addressData[1], addressData[2], addressData[3]};
      byte[] msg = {(byte)0xC0, (byte)0xC0, (byte)0x01, (byte)0x1E, (byte)0x02, (byte)0x06};
      start = Crc.addCrcData(start);
      msg = Crc.addCrcData(msg);
      msg = BDnp3ProcessorUtil.combine(start, msg, msg.length);
      
      dev.receiver.write(msg, 0, msg.length);
    }
    else {
      discoverAo();
    }
  }
  
  public void discoverAo() throws Exception {
    if (dev.getDiscoverAnalogOutputs()) {
      if(net.getDebug())
        System.out.println("AoDiscoveryMessage");
      dev.setDiscoverGroup(4);
      byte cntrl = (byte)0xC4;
      byte[] addressData = getAddressBytes();
      byte[] start = {(byte)0x05, (byte)0x64, (byte)0x0b, cntrl, addressData[0], addressData[1], addressData[2], addressData[3]};
      byte[] msg = {(byte)0xC0, (byte)0xC0, (byte)0x01, (byte)0x28, (byte)0x02, (byte)0x06};
      start = Crc.addCrcData(start);
      msg = Crc.addCrcData(msg);
      msg = BDnp3ProcessorUtil.combine(start, msg, msg.length);
      
      dev.receiver.write(msg, 0, msg.length);
    }
    else {
      discoverCounter();
    }
  }
  
  public void discoverCounter() throws Exception {
    if (dev.getDiscoverCounters()) {
      if(net.getDebug())
        System.out.println("CounterDiscoveryMessage");
      dev.setDiscoverGroup(5);
      byte cntrl = (byte)0xC4;
      byte[] addressData = getAddressBytes();
      byte[] start = {(byte)0x05, (byte)0x64, (byte)0x0b, cntrl, addressData[0], addressData[1], addressData[2], addressData[3]};
      byte[] msg = {(byte)0xC0, (byte)0xC0, (byte)0x01, (byte)0x14, (byte)0x02, (byte)0x06};
      start = Crc.addCrcData(start);
      msg = Crc.addCrcData(msg);
      msg = BDnp3ProcessorUtil.combine(start, msg, msg.length);
      
      dev.receiver.write(msg, 0, msg.length);
    }
    else {
      // With no later group enabled, the run ends at once on the device's current discovery
      // object, which the callers have set to this one before performDiscover.
      dev.discObj.endDiscovery();
    }
  }
  
  // destination then source address, each low byte first
  public byte[] getAddressBytes() {
    // The network's master address is the source unless the device's override flag selects the
    // device's own master address.
    int srcAddress = net.getMasterAddress();
    if (dev.getOverrideNetworkMaster()) {
      srcAddress = dev.getMasterAddress();
    }
    int destAddress = dev.getAddress();
    
    byte[] addressInfo = new byte[4];
    // For destination 1025 (0x0401) and source 3 this yields 0x01, 0x04, 0x03, 0x00; bits above
    // the low 16 are dropped.
    addressInfo[0] = (byte)(0xFF & destAddress);
    addressInfo[1] = (byte)(0xFF & (destAddress >> 8));
    addressInfo[2] = (byte)(0xFF & srcAddress);
    addressInfo[3] = (byte)(0xFF & (srcAddress >> 8));
    return addressInfo;
  }
  
  
  /**
   * Set by performDiscover and read by every method below for the rest of the run.
   */
  private BDnp3PointDiscoveryJob job;
  private BDnp3Device dev;
  private BDnp3Network net;
  // point indexes found on the device, per object group
  public int []Bi = new int[0];
  public int []Bo = new int[0];
  public int []Ai = new int[0];
  public int []Ao = new int[0];
  public int []Counter = new int[0];
}
