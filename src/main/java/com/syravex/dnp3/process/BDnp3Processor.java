/*
 * Parses one received DNP3 link-layer frame for a network and accumulates transport fragments into
 * a message. processPacket resets per-frame flags, checks the 10-byte header CRC, resolves the
 * device from the addresses and handles the link function code. It then splits the remaining bytes
 * into 18-byte CRC blocks, strips the CRCs and reads the transport header. Results are left in
 * public fields such as dataLinkGood, userDataGood, txDone, packetOrderFail, device and
 * fullUserDataMessage. initialize does not clear fullUserDataMessage, txSeq or txStart, so
 * consecutive frames of one message must go through the same instance.
 */
package com.syravex.dnp3.process;

import com.syravex.dnp3.BDnp3Device;
import com.syravex.dnp3.BDnp3Network;
import com.syravex.dnp3.util.Crc;

import javax.baja.driver.BDevice;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Process Packet
 *
 */
public class BDnp3Processor extends BDnp3ProcessorUtil
{

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDnp3Processor.class);
  
  private byte[] packet;
  public byte[] dataLink;
  /**
   * Raw user data split into blocks of at most 18 bytes, each ending in a two-byte CRC.
   */
  private byte[][] userDataWithCrc;
  private byte[] userData;
  public byte[] fullUserDataMessage;
  /**
   * Low six bits of each transport header of the current message, in arrival order.
   */
  int[] txSeq;
  
  
  /**
   * Packet Processor that will perform basic processing and sorting of packets
   * 
   * @param packet (In)- a byte[] of the fully constructed Link Layer Packet
   * @param net (In)-the network this packet was received on
   */
  public void processPacket(byte[] packet, BDnp3Network net)
  {
	if (net.getDebug()) {
		printByteArrayToHex(Thread.currentThread().getId() + ":Processing Packet:", packet, packet.length);	    
	}
    initialize();
    this.packet = packet;
    this.net = net;
    
    checkDataLink();

    if (dataLinkGood)
    {
      processDataLink();

      getUserData();
    }
    if (net.getDebug()) 
    {
      System.out.println(Thread.currentThread().getId() + ":dataLinkGood: " + dataLinkGood);
      System.out.println(Thread.currentThread().getId() + ":userDataGood: " + userDataGood);
    }
    
    if (hasUserData && userData != null)
    {
      if (net.getDebug()) printByteArrayToHex(Thread.currentThread().getId() + ":userData:", userData, userData.length);
      
      processTransport();

      // A first or single fragment replaces the accumulated message; a later one is combined onto
      // it.
      if (txStart) fullUserDataMessage = userData;
      else fullUserDataMessage = combine(1,fullUserDataMessage, userData, userData.length);

      // Order is checked only once the final fragment has arrived.
      if (txDone) checkSequence();
      
    }

  }

  /**
   * Simple CRC Check and Byte extraction, sets dataLinkGood
   */
  private void checkDataLink()
  {
    // Without the 0x05 0x64 start bytes, dataLinkGood stays false from initialize and nothing else
    // is parsed.
    if (packet[0] == 0x05 && packet[1] == 0x64)
    {
      dataLink = new byte[10];
      System.arraycopy(packet, 0, dataLink, 0, 10);
      dataLinkGood = Crc.crcCheck(dataLink);
    }

    if (net.getDebug()) printByteArrayToHex(Thread.currentThread().getId() + ":DatLink:", dataLink, dataLink.length);
  }

  /**
   * Check for User Data and break up into blocks
   */
  private void getUserData()
  {

    // The length byte counts control and address bytes (5) plus user data, so a value above 5
    // means user data follows; e.g. 0x0B gives 11, which is 6 user bytes.
    messageSize = 0xFF & dataLink[2];

    if (messageSize > 5)
    {
      hasUserData = true;
      constructUserDataRaw();
      checkUserData();
       if (userDataGood)
          constructUserDataFinal();

    }

  }

  /**
   * Create a 2D array of all the user data blocks
   */
  private void constructUserDataRaw()
  {
    byte[] userDataRaw = new byte[packet.length - 10];
    System.arraycopy(packet, 10, userDataRaw, 0, userDataRaw.length);

    if (net.getDebug()) printByteArrayToHex(Thread.currentThread().getId() + ":userDataRaw:", userDataRaw, userDataRaw.length);

    // Example: 40 raw bytes give two full blocks of 18 and one partial block of 4.
    int fullPackets = userDataRaw.length / 18;
    int partialPackets = 0;
    if ((userDataRaw.length % 18) > 0)
      partialPackets = 1;

    int packets = 0;
    if (fullPackets >= 1)
      packets = fullPackets + partialPackets;
    else packets = partialPackets;

    userDataWithCrc = new byte[packets][];

    int left = userDataRaw.length;
    for (int i = 0; i < packets; i++)
    {
      int size = 0;
      if (left - 18 >= 0)
        size = 18;
      else size = left;
      userDataWithCrc[i] = new byte[size];
      for (int j = 0; j < size; j++)
      {
        userDataWithCrc[i][j] = userDataRaw[userDataRaw.length - left];
        left -= 1;
      }
    }
  }

  /**
   * Check each block for a match to the CRC
   */
  private void checkUserData()
  {
    // userDataGood ends true only if every block passes, and the loop stops at the first failure;
    // with no blocks it stays false.
    for (int i = 0; i < userDataWithCrc.length; i++)
      if (!Crc.crcCheck(userDataWithCrc[i]))
      {
        userDataGood = false;
        break;
      }
      else
      {
        userDataGood = true;
      }
  }

  /**
   * Pull all the good user data blocks and put them into one array
   */
  private void constructUserDataFinal()
  {
      // The last two bytes of each block are CRC and are skipped; copying stops once messageSize-5
      // bytes are filled, e.g. 6 bytes from one 8-byte block.
      userData = new byte[messageSize-5];
      int ix = 0;
      for (int i = 0; i < userDataWithCrc.length && ix < userData.length; i++)
      {
        for (int j = 0; j < userDataWithCrc[i].length-2 && ix < userData.length; j++)
        {
          userData[ix] = userDataWithCrc[i][j];
          ix += 1;
        }
      }
  }

  /**
   * Process the transport bytes
   */
  public void processTransport()
  {
    // The code treats th[0] as final and th[1] as first. A middle fragment appends to txSeq kept
    // from earlier frames, and the final flag sets txDone in every branch.
    boolean[] th = byteToBits(userData[0]);
    
    if (th[0] && th[1])
    {
      if (net.getDebug()) System.out.println(Thread.currentThread().getId() + ":Single Packet Finished");
      txDone = true;
      txStart = true;
      txSeq = new int[]{0x3F & userData[0]};

    }
    else
    if (th[1])
    {
      if (net.getDebug()) System.out.println(Thread.currentThread().getId() + ":First Message");
      txStart = true;
      txDone = false;
      txSeq = new int[]{0x3F & userData[0]};
    }
    else
    {
      if (net.getDebug()) System.out.println(Thread.currentThread().getId() + ":Assembly");
      txStart=false;
      txDone = th[0];
    
      txSeq = combine(txSeq,new int[]{0x3F & userData[0]},1);
    }
    if (th[0])
    {
      if (net.getDebug()) System.out.println(Thread.currentThread().getId() + ":Finished");
      txDone = true;
    }

  }
  
  private void checkSequence() 
  {
    if(net.getDebug())
    	printIntArray(Thread.currentThread().getId() + ":seq:", txSeq, txSeq.length);
    if(txSeq.length > 1) 
       
        for(int i = txSeq.length-1; i > 0; i--)
        {
            // Each neighbouring pair must rise by one or wrap from 63 to 0. For example, 62, 63, 0
            // passes, while 5, 7 sets packetOrderFail.
            if((txSeq[i]-txSeq[i-1] != 1) && !((txSeq[i-1] == 63) && (txSeq[i] == 0)))
            {
            	packetOrderFail=true;
            }
            
        }
      }

  
  public void processDataLink()
  {
    // Addresses are little-endian two-byte values; e.g. bytes 0x01 0x04 give 1 + 4*256 = 1025.
    int dest = (0xFF & dataLink[4]) + (0xFF & dataLink[5]) * 256;
    int src = (0xFF & dataLink[6]) + (0xFF & dataLink[7]) * 256;
    if (net.getDebug())
    {
      System.out.println(Thread.currentThread().getId() + ":dest: " + dest);
      System.out.println(Thread.currentThread().getId() + ":src: " + src);
    }

    // A preset dev takes precedence, and lookup by addresses runs only when it is null. An unknown
    // source is reported to the network as discovered, along with its control byte.
    device = dev;
    if (device == null)
      device = lookupDevice(dest, src);

    if (device == null)
    {
      if (net.getDebug()) System.out.println(Thread.currentThread().getId() + ":No Device Found");
      net.discovered(src, dataLink[3]);
    }
    else
    {
    	processCntrl(device);
    }
  }
  
  public BDnp3Device lookupDevice(int dest, int src)
  {
    BDevice[] device = net.getDevices();
    for (int i = 0; i < device.length; i++)
      if (device[i] instanceof BDnp3Device)
      {
        BDnp3Device dev = (BDnp3Device) device[i];
        int master = -1;
        // Returns the first DNP3 device whose address equals the frame's source and whose master
        // address, its own override or the network's, equals the destination.
        if(dev.getOverrideNetworkMaster())
        	master = dev.getMasterAddress();
        else
        	master = net.getMasterAddress();
        
        if (dev.getAddress() == src && master == dest) return dev;
      }
    return null;
  }

  /**
   * Process Data Link Control
   */
  public void processCntrl(BDnp3Device dev)
  {
    
	if (net.getDebug())
	{
		System.out.println(Thread.currentThread().getId() + ":Processing Control");
	}
    boolean[] flags = byteToBits(dataLink[3]);
    // The low four bits are the link function code; the code treats flags[1] as marking a request
    // from the remote rather than a response.
    int fc = 0x0F & dataLink[3];
    
    
    //Switch Address for Confirmations
    switchAddresses();
    
    //Process Requests from Remote 
    if (flags[1])
    {
		switch (fc)
		{
			case 0x00: //Reset Option
				dataLinkReturn = false;
				break;
			case 0x02:
				if (net.getDebug())
				{
					System.out.println(Thread.currentThread().getId() + ":Test Link Status");
				}
				// Test Link Status is answered by turning dataLink, whose addresses were already
				// swapped, into a reply with control 0x80 and setting dataLinkReturn.
				dataLink[3] = (byte) 0x80;
				dataLinkReturn = true;
				break;
			case 0x03:
				if (net.getDebug())
				{
					System.out.println(Thread.currentThread().getId() + ":Confirmed");
				}
				dataLinkReturn = false;
				break;
			case 0x04:
				if (net.getDebug())
				{
					System.out.println(Thread.currentThread().getId() + ":Unconfirmed");
				}
				dataLinkReturn = false;
				break;
			case 0x09:
				if (net.getDebug())
				{
					System.out.println(Thread.currentThread().getId() + ":Request Link Status");
				}
				// Request Link Status is answered at once with a header-only Link Status frame
				// (length 5, control 0x8B) written to the device's receiver.
				byte cntrl = (byte) 0x8B;
				byte[] addressData = dev.getAddressBytes();
				byte[] start = { 0x05, 0x64, 0x05, cntrl, addressData[0], addressData[1], addressData[2], addressData[3] };
				byte[] msg = Crc.addCrcData(start);
				dev.receiver.write(msg, 0, msg.length);
				dataLinkReturn = false;
				break;

		}
			// The header CRC in bytes 8 and 9 is recomputed after any control byte change.
			byte[] crc = Crc.crc(dataLink, 3, 5);
			dataLink[8] = crc[0];
			dataLink[9] = crc[1];
      
    }
    //Process Response from Remote 
    else {
      	switch (fc)
	{
          case 0x00:
            if (net.getDebug()) System.out.println(Thread.currentThread().getId() + ":Acknowledge");
            break;
          case 0x01:
            if (net.getDebug()) System.out.println(Thread.currentThread().getId() + ":Nack");
            break;
          case 0x0B:
            if (net.getDebug()) System.out.println(Thread.currentThread().getId() + ":Link Status");
            // A Link Status response marks the device's ping as successful; acknowledge and nack
            // are only logged.
            dev.pingOk(); //Connection Good
            break;

        }  

      
    }

  }
  
  /**
   * Swaps destination and source so dataLink can be sent back to the sender, then recomputes its
   * CRC; processCntrl calls it before handling any request.
   */
  public void switchAddresses()
  {
    byte dest1 = dataLink[4];
    byte dest2 = dataLink[5];
    dataLink[4] = dataLink[6];
    dataLink[5] = dataLink[7];
    dataLink[6] = dest1;
    dataLink[7] = dest2;
    dataLink = Crc.addCrcData(dataLink);
  }
  
  /**
   * Resets the per packet state
   */
  public void initialize()
  {
	packetOrderFail = false;
    dataLinkGood = false;
    hasUserData = false;
    userDataGood = false;
    userData = null;
    messageSize = 0;
  }

  public boolean txDone = false;
  boolean txStart =  false;
  public boolean packetOrderFail = false;
  public boolean dataLinkGood;
  public boolean hasUserData;
  public boolean userDataGood;
  int messageSize;
  public BDnp3Network net;
  public BDnp3Device dev;
  /** The device of the last frame: dev, or the one found by its addresses. */
  public BDnp3Device device;
  public boolean dataLinkReturn = false;
  

}
