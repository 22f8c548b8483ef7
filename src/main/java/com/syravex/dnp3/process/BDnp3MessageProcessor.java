/*
 * Handles one application-layer message for a DNP3 device; run only calls process, so an instance
 * can be handed to a thread. process reads the application control byte at msg[1], records the
 * fragment in ahSeq and sends a confirm when one is requested. Only if the fragment is accepted
 * does it dispatch the function code at msg[2], which updates internal indications and passes
 * object data to GroupSelect. Use the two-argument constructor, since process reads dev and msg.
 */
package com.syravex.dnp3.process;

import com.syravex.dnp3.BDnp3Device;
import com.syravex.dnp3.objects.GroupSelect;
import com.syravex.dnp3.point.BDnp3ProxyExt;
import com.syravex.dnp3.util.Crc;

import javax.baja.control.BControlPoint;
import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Process Responses
 */
public class BDnp3MessageProcessor extends BDnp3ProcessorUtil implements Runnable
{

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDnp3MessageProcessor.class);
  
  /**
   * Fragment state for this instance; ahSeq holds each fragment's raw application control value in
   * arrival order.
   */
  boolean ahHasMore;
  boolean ahDone;
  int[]   ahSeq;
  private BDnp3Device dev;
  private byte[] msg; 
  
  public BDnp3MessageProcessor() {}
  
  public BDnp3MessageProcessor(byte[] msg, BDnp3Device dev) {
	  this.msg = msg;
	  this.dev = dev;
  }
  
  
  public void run() {
	  
	  process();
	  
  }
  
  /**
   * process to accept application layer control and find function code
   */
  public void process()
  {
	
	if(dev.getDebug())
	{
		System.out.println(Thread.currentThread().getId() + ":Processing Application Layer...");
		printByteArrayToHex(Thread.currentThread().getId() + ":ApplicationLayerData: ",msg,msg.length);
	}
	
    boolean ahGood = processAppControl(0xFF & msg[1]);

    if (ahGood)
    {
      processFunctionCode(0xFF & msg[2],msg);
    }

  }
  private boolean processAppControl(int appCntrl)
  {
    // The code treats ac[0] as first fragment, ac[1] as final fragment, ac[2] as confirm requested
    // and ac[3] as unsolicited. Both ac[0] and ac[1] set means a one-fragment message, which
    // restarts ahSeq.
    boolean[] ac = intToBits(appCntrl);

    if(dev.getDebug())
    	printBitArray(Thread.currentThread().getId() + ":ApplicationControl: ", ac, ac.length);
    
    //Check for single packet
    if (ac[0] && ac[1])
    {
      if(dev.getDebug()) 
        System.out.println(Thread.currentThread().getId() + ":Single Application Header");
      ahHasMore = false;
      ahDone = true;
      ahSeq = new int[] { appCntrl };
      
      checkConfirmStyle(ac[2],ac[3],appCntrl);
      
      return true;
    }
   
    //check for First packet
    if (ac[0])
    {
      // A first fragment restarts ahSeq and falls through to the sequence check rather than
      // returning.
      if(dev.getDebug() )
        System.out.println(Thread.currentThread().getId() + ":First Application Header Packet");
      ahHasMore = true;
      ahDone = false;
      ahSeq = new int[] { appCntrl };
      
      checkConfirmStyle(ac[2],ac[3],appCntrl);
      
    }
    else if (ac[1])
    {
      
    if(dev.getDebug()) 
      System.out.println(Thread.currentThread().getId() + ":End of Application Header");
    ahDone = true;
    if (ahSeq != null) 
    {
    	ahSeq = combine(ahSeq, new int[] { appCntrl }, 1);
    }
    else ahSeq = new int[] { appCntrl };

    checkConfirmStyle(ac[2],ac[3],appCntrl);
    
    }
    else
    {
      if(dev.getDebug()) 
        System.out.println(Thread.currentThread().getId() + ":Next App Header Packet");
      ahDone = true;
      ahHasMore = false;
      if (ahSeq != null) 
      	ahSeq = combine(ahSeq, new int[] { appCntrl }, 1);
      else ahSeq = new int[] { appCntrl };

      checkConfirmStyle(ac[2],ac[3],appCntrl);
    }
    // sequence check        

    if (ahSeq.length > 1) 
      if (ahSeq[ahSeq.length - 1] - ahSeq[ahSeq.length - 2] == 1 ||
    		  (ahSeq[ahSeq.length-2] == 15 && ahSeq[ahSeq.length-1] == 0))
        {
    		 // The last two entries must differ by exactly one, or go from 15 to 0. For example, 7
    		 // then 8 passes and 15 then 0 passes, while 7 then 9 returns false so no function
    		 // code is processed. A single entry always passes.
    		 checkConfirmStyle(ac[2],ac[3],appCntrl);
           return true;
        }
        else
          return false;
    else return true;

  }
  
  private void checkConfirmStyle(boolean con, boolean uns, int ac) 
  {
	  if(con) 
	  {
		  // Only the low four bits of the control value, the sequence number, go into the confirm;
		  // uns chooses the unsolicited form.
		  byte seqNumber = (byte) (0x0F & ac);
		  if(dev.getDebug())
			  System.out.println(Thread.currentThread().getId() + ":Sending Confirmation");
		  if(uns) 
		  {
			 sendUnsolicitedConfirm(seqNumber);
		  }
		  else 
		  {
			  sendSolicitedConfirm(seqNumber);
		  }
	  
	  }
	  
  }
  
  private void processFunctionCode(int fCode, byte[] msg)
  {
	// msg[1] to msg[4] are application control, function code and two indication bytes, so msg
	// needs at least five bytes; the rest are objects.
	byte[] userData = new byte[msg.length-5];
	System.arraycopy(msg, 5, userData, 0, userData.length);
	
	// Indications are updated before the switch, so they change for every function code, including
	// ones the switch ignores.
	updateIIN( msg[3], msg[4]);
	
	BDnp3ProxyExt[] point = getProxyExt(dev);
	
    switch (fCode)
    {
  
      case 0x81: // Response
    	if(dev.getDebug())
    		System.out.println(Thread.currentThread().getId() + ":Response");
    
        // More than five object bytes are needed for group parsing; a shorter response during
        // discovery reports an empty discovery result instead.
        if(userData.length > 5) 
        {
        	GroupSelect.selectGroup(userData, point, dev);
        }
        else 
        {
        	if(dev.getDiscovering())
        		GroupSelect.processDiscovery(new int[0], dev);
        }
                
        break;
      case 0x82: // Unsolicited Response
        if(dev.getDebug())
        	System.out.println(Thread.currentThread().getId() + ":Unsolicited Response");
        
        if(userData.length > 5) 
        {
        	if(!dev.getDiscovering())
        		GroupSelect.selectGroup(userData, point, dev);
        }
        
        break;
    }
  }

  private void updateIIN(byte IIN1, byte IIN2) 
  {
	  dev.getInternalIndications().update(IIN1,IIN2);
	  
	  // A restart indication is acknowledged with clearResetBit only when discovery is not
	  // running.
	  if(dev.getInternalIndications().getDeviceRestart() && !dev.getDiscovering())
		  dev.getInternalIndications().clearResetBit();
  }
  
  
  private BDnp3ProxyExt[ ] getProxyExt(BDnp3Device device) 
  {
	  // Grows the array one element at a time, skipping points whose proxy extension is of another
	  // type; no matches give an empty array.
	  BControlPoint[] point = device.getPoints().getPoints();
	  BDnp3ProxyExt[] exts = new BDnp3ProxyExt[0];
	  
	  for(int i = 0; i < point.length; i++) 
	  {
		  BAbstractProxyExt proxy = point[i].getProxyExt();
		  if(proxy instanceof BDnp3ProxyExt) 
		  {
			  BDnp3ProxyExt[] ext = {(BDnp3ProxyExt) proxy};
			  exts = combine(exts,ext,1);
		  }
	  }
	  
	  return exts;
  }
  
  private void sendSolicitedConfirm(byte seqNumber) 
  {
	  if(this.dev.getDebug())
		  System.out.println(Thread.currentThread().getId() +  ":SolicitedConfirm");
	  
	  // Link length 8 counts the control byte, four address bytes and the three application bytes.
	  int len = 8;
	  byte cntrl = (byte)0xC4;
	  byte[] addressData = dev.getAddressBytes();
	  byte[] start = {0x05, 0x64, (byte)len, cntrl, addressData[0], addressData[1], addressData[2], addressData[3] };
	  // The 0xC0 prefix sets the first and final flags, so sequence 5 gives control 0xC5; function
	  // 0x00 is Confirm.
	  int appControl = 0xC0;
	  appControl |= seqNumber;
	  byte function = (byte)0x00;

	  byte [] msg = { (byte)0xC0,(byte)appControl,function};
	  start = Crc.addCrcData(start);
	  msg = Crc.addCrcData(msg);
	  msg = combine(start,msg,msg.length);
	  dev.receiver.write(msg,0,msg.length); 
  
  }
  
  private void sendUnsolicitedConfirm(byte seqNumber) 
  {
	  if(dev.getDebug())
		  System.out.println(Thread.currentThread().getId() + ":UnsolicitedConfirm");
	  int len = 8;
	  byte cntrl = (byte)0xC4;
	  byte[] addressData = dev.getAddressBytes();
	  byte[] start = {0x05, 0x64, (byte)len, cntrl, addressData[0], addressData[1], addressData[2], addressData[3] };
	  // Same frame as the solicited confirm except that 0x10 is also set in the application
	  // control, e.g. sequence 5 gives 0xD5.
	  int appControl = 0xD0;
	  appControl |= seqNumber;
	  byte function = (byte)0x00;
	
	  byte [] msg = { (byte)0xC0,(byte)appControl,function};
	  start = Crc.addCrcData(start);
	  msg = Crc.addCrcData(msg);
	  msg = combine(start,msg,msg.length);
	  dev.receiver.write(msg,0,msg.length); 
  }
  
  
}
