/*
 * Parses a buffer of received DNP3 link frames, checks each frame's CRCs and rebuilds its
 * transport payload. Each frame is located by its 0x05 0x64 start bytes and its 10-byte header is
 * CRC-checked. The 18-byte user-data blocks are verified and stripped into userData, and the
 * header is matched to a device on the network. The header's control function is handled and the
 * header is rewritten with swapped addresses, after which the transport byte drives fragment
 * reassembly into fullMessage. State passes between the methods through fields, so processPacket
 * must run first: it sets net, dataLink and userData, which every later step reads.
 */
package com.syravex.dnp3.process;

import com.syravex.dnp3.BDnp3Device;
import com.syravex.dnp3.BDnp3Network;
import com.syravex.dnp3.util.Crc;

import javax.baja.driver.BDevice;
import javax.baja.sys.Action;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDnp3Processor_old
 extends BDnp3ProcessorUtil {

////////////////////////////////////////////////////////////////
// Property "message"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code message} property.
   * @see #getMessage
   * @see #setMessage
   */
  public static final Property message = newProperty(0, "", null);
  
  /**
   * Get the {@code message} property.
   * @see #message
   */
  public String getMessage() { return getString(message); }
  
  /**
   * Set the {@code message} property.
   * @see #message
   */
  public void setMessage(String v) { setString(message, v, null); }

////////////////////////////////////////////////////////////////
// Action "execute"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code execute} action.
   * @see #execute()
   */
  public static final Action execute = newAction(0, null);
  
  /**
   * Invoke the {@code execute} action.
   * @see #execute
   */
  public void execute() { invoke(execute, null, null); }
  
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDnp3Processor_old.class);
  
  

  public void doExecute() throws Exception
  {
  }
  /**
   * Walks the buffer one frame at a time, advancing index by each frame's size, and returns
   * {txDone, packetFail, crcOk}. Processing stops with the third flag false when a frame doesn't
   * begin at index with 0x05 0x64, has fewer than 10 bytes left, fails its header CRC, declares a
   * size past the buffer end, or fails its data CRC.
   */
  public boolean[] processPacket(byte[] packet, BDnp3Network net)
  {
	  System.out.println();
	  // Only txDone and packetFail are reset per call; txSeq, txStart and fullMessage carry over,
	  // so a transport message can be assembled across several calls.
	  this.initialize();//Initialize the Processing Class.
	  int index = 0;
      this.net = net;
	  int messageSize = 0;
	  do
	  {
	  // Checking index + 1 first keeps the second start byte read inside the buffer.
	  if(index + 1 < packet.length && packet[index] == (byte)0x05 && packet[index+1] == (byte)0x64)
	  {
		  if(packet.length - index < 10)
		  {
			  return new boolean[] {txDone, packetFail, false};
		  }
		  this.dataLink = new byte[10];
		  System.arraycopy(packet, index, this.dataLink, 0, 10);
		  // Header byte 2 is masked to 0-255 so a length above 127 is not read as negative before
		  // it is turned into the frame's byte count.
		  messageSize = getMessageSize(0x00FF & (int)dataLink[2]);

		  if(!Crc.crcCheck(dataLink))
		  {
			  printByteArray("CRC Failed:", dataLink, 10);
			  return new boolean[] {txDone, packetFail, false};
		  }
		  // A frame claiming more bytes than remain would overrun the arraycopy below, so it is
		  // rejected here.
		  if(messageSize < 0 || messageSize > packet.length - index)
		  {
			  return new boolean[] {txDone, packetFail, false};
		  }
		  byte[] msg = new byte[messageSize];
		  System.arraycopy(packet, index, msg, 0, msg.length);
		  // a link-only frame of 10 bytes has no user data to check
		  boolean crc = messageSize == 10 || this.checkAndBuildMessage(msg);
		  // A data block CRC failure returns with crc false; the header has not yet been matched
		  // to a device.
		  if(!crc)
			  {
			  return new boolean[] {txDone, packetFail, crc};
			  }
		  this.processDataLink();
		  // With no matching device, processing stops here, but the third flag is still true
		  // because the CRCs passed.
		  if(dev == null)return new boolean[] {txDone, packetFail, crc};
		  // A 10-byte frame carries no transport byte, so userData from this frame is only read
		  // when data follows the header.
		  if(messageSize > 10) this.processTransport();
		  index = index + messageSize;
      }
	  else return new boolean[] {txDone, packetFail, false};
	  }while(index < packet.length);
	  // fullMessage stays null until a first or single fragment has been seen.
	  if(fullMessage != null)
	  {
		  printByteArray("FullMessage:", this.fullMessage, this.fullMessage.length);
		  System.out.println("Message Length: " + fullMessage.length);
	  }
	  return new boolean[] {txDone, packetFail, true};
  }
  /**
   * Destination (bytes 4-5) and source (bytes 6-7) are little-endian; bytes 0x01 0x04 give 1 +
   * 4*256 = 1025. A device matches when its address equals the source and the network's master
   * address equals the destination.
   */
  public void processDataLink()
  {
	  
	  int dest = (0x00FF & (int)dataLink[4]) + (0x00FF & (int)dataLink[5])*256;
	  int src = (0x00FF & (int)dataLink[6]) + (0x00FF & (int)dataLink[7])*256;
	  BDevice[] device = net.getDevices();
      
	  for(int i=0; i < device.length;i++)
	  {
		  if (device[i] instanceof BDnp3Device)
		  {
			 // dev serves as the loop cursor and is reset to null on each mismatch, so a null dev
			 // after the loop means no match, which processPacket checks.
			 dev = (BDnp3Device)device[i];
			 if(dev.getAddress() == src && net.getMasterAddress() == dest)
			 {
				 this.processCntrl();
				 return;
			 }
			 dev = null;
		  }
	  }
	  System.out.println("No Device Found");
  }
    
  /**
   * The low nibble of control byte 3 is the function code, for example 0xC9 & 0x0F = 9. The
   * direction flag from byteToBits selects request handling or response handling. switchAddresses
   * runs first, so dataLink is already addressed back to the sender.
   */
  public void processCntrl()
  {
	  int rxFC;
	  boolean flags[];
      System.out.println("Process Control");
    
	  flags = byteToBits(dataLink[3]);
	  rxFC = (0x0F & (int)dataLink[3]);
	  this.switchAddresses();
	  if(flags[1])//Master to Slave Transmission Flag
	  {
		 switch(rxFC)
		 {
		 // A link status request forces a hard reconnect of the device's network; any exception is
		 // printed and swallowed.
		 case 9:
       	 System.out.println("Request Link Status");
       	 try
       	 {
       		dev.getDnp3Network().hardReconnect();
       	 }catch(Exception e)
		 {
			e.printStackTrace();
		 }
       	    dataLinkReturn = false;
       	    
            break;
         case 0:
       	 dataLinkReturn = false;
       	            break;
         case 3:
       	 System.out.println("Confirmed");
       	 dataLinkReturn = false;
       	            break;
         case 4:
       	 System.out.println("Unconfirmed");
       	 dataLinkReturn = false;
       	            break;
         // This is the only case that sets dataLinkReturn true; control byte 3 is overwritten with
         // 0x80 for the reply.
         case 2:
       	 System.out.println("Test Link Status");
         //TODO Setup Test Link Status always good
         dataLink[3] = (byte)0x80;
       	 dataLinkReturn = true;
       	    
                     break;
         }
		 // The header CRC is recomputed into bytes 8 and 9 because byte 3 may have changed after
		 // switchAddresses added its CRC.
		 byte[] crc = Crc.crc(dataLink, 3, 5);
         dataLink[8] = crc[0];
  	   dataLink[9] = crc[1];
	  }else
	  {
		  // For frames without the direction flag, only function code 11 has an effect, calling
		  // pingOk on the device; the other codes are only logged or ignored.
		  switch(rxFC)
		  {
		  case 0:System.out.println("Acknowledge");
                 break;
		  case 1:System.out.println("Nack"); 
                 break;
		  case 11:System.out.println("Link Status");dev.pingOk();
                 break;
		  
		 
		  }
	  }
	  
	  
  }
  /**
   * The first userData byte is the transport header, whose low 6 bits are the sequence number; for
   * example 0xC5 & 0x3F = 5. Bits 0 and 1 from byteToBits mark the final and first fragment. A
   * fragment that is neither first nor final is appended only while txStart is set. The method
   * returns packetFail.
   */
  public boolean processTransport() 
  {
	  boolean[] transportHeader;
	  
	  transportHeader = byteToBits(userData[0]);
	  // A fragment that is both first and final is taken as the whole message without a sequence
	  // check.
	  if(transportHeader[0] && transportHeader[1])
	  {
		 System.out.println("Single Packet Finished"); 
		 this.fullMessage = this.userData;
		 txDone = true;
		 txStart = false;
	     txSeq = new int[] {0x003F & userData[0]};
	     return false;
	  }
	  if(transportHeader[1])
          {
		 System.out.println("First Message");
		 this.fullMessage = this.userData;
		 txStart = true;
		 txSeq = new int[] {0x003F & userData[0]};
	  }else
	  {
		  System.out.println("Assembly");
		  txSeq = combine(txSeq, new int[] {0x003F & userData[0]}, 1);//Put new sequence into global sequence field.
	  }
	  if(transportHeader[0])
	  {
		 System.out.println("Finished");
		 txDone = true;
		 txStart = false;
      }
	 
	  if(txStart || transportHeader[0]) //If an expected packet.
	  {
		  
		  // Continuity is checked only once two or more sequence numbers exist, so a first
		  // fragment is stored but not appended. For example, 62 then 63 is accepted, 63 then 0 is
		  // accepted as a wrap, and 5 then 7 sets packetFail.
		  if(txSeq.length > 1)
		  {
			  
			  //If the difference between the latest fragment and the one behind is not 1 and it is not a wrap from 63 to 0.
			  if(txSeq[txSeq.length - 1] - txSeq[txSeq.length - 2] != 1
					  && (txSeq[txSeq.length - 2] != 63 || txSeq[txSeq.length - 1] != 0))
			  {
				  packetFail = true;
				  txStart = false;// The transport packet has failed no more fragments.
			  }else
			   {
				  System.out.println("Assembling"); 
				  this.fullMessage = combine(1, this.fullMessage, this.userData, userData.length);
			   }
		  }
	  }
	  System.out.println();
	  return packetFail;
  }
  /**
   * msg is the whole frame, so it must be longer than 10 bytes. After the header, the data comes
   * in 18-byte blocks of 16 data bytes plus a 2-byte CRC, followed by a shorter final block. For
   * example, 40 data bytes give 2 full blocks and a 4-byte partial block, so userData = 32 + 2 =
   * 34 bytes.
   */
  public boolean checkAndBuildMessage(byte[] msg)
  {
	   int fPackets;
	   int pPackets;
	   byte transport;
	   boolean crcValid = false;
           printByteArray("Packet:", msg, msg.length);
	  printByteArray("Link:", dataLink, 8);
	  transport = msg[10];
	  System.out.println("Transport: " + (int)transport);
	  byte[] appData = new byte[msg.length-10];
	  System.arraycopy(msg, 10, appData, 0, appData.length);
	 
	  fPackets = appData.length / 18;
	  pPackets = appData.length % 18;
	  
	  // With fewer than 18 bytes, all the data is one partial block whose 2 CRC bytes are dropped.
	  if(fPackets < 1) //There is only one partial-packet tied to this Message.
	  {
			  byte[] empty = new byte[0];
			  crcValid = this.partialPacketBuild(appData, fPackets);
			  userData = combine(empty, partialPacket, partialPacket.length-2);
			  
	  }else
	  {//There are full packets to build then maybe a partialPacket.
		  crcValid = this.fullPacketBuild(appData, fPackets);
		  // When the data is an exact multiple of 18, the full blocks alone become userData.
		  if(crcValid && pPackets > 0)
		  {
			  crcValid = this.partialPacketBuild(appData, fPackets);
			  userData = combine(fullPackets, partialPacket, partialPacket.length-2);
		  }else if(crcValid)
		  {
			  userData = fullPackets;
		  }
	  }
	  
	  if(crcValid) printByteArray("Message", userData, userData.length);
	  return crcValid;
  }
  /**
   * Each 18-byte block is CRC-checked and its first 16 bytes are kept. The first block is copied
   * and later blocks are appended. The method returns false at the first failing block, leaving
   * fullPackets holding only the earlier blocks.
   */
  public boolean fullPacketBuild(byte[] data, int packets)
  {
	  boolean crc;
	  fullPackets = new byte[16];
	  byte[] crcCheck = new byte[18];
	  for(int i=0; i<packets;i++)
	  {
		for(int j=0; j<18;j++)
		{
			crcCheck[j] = data[i*18+j];
		}
		crc = Crc.crcCheck(crcCheck);
		if(!crc){return false;}
		if(i==0)
		{
			System.arraycopy(crcCheck, 0, fullPackets, 0, 16);
		}else
		{
			fullPackets = combine(fullPackets, crcCheck, 16);
		}
	  }
	  return true;
  }
  /**
   * The remainder after the full blocks is verified together with its trailing CRC, which stays in
   * partialPacket; callers strip it with length - 2.
   */
  public boolean partialPacketBuild(byte[] data, int packets)
  {
	  boolean crc;
	  int remain = data.length - (packets*18);
	  partialPacket = new byte[remain];
	  System.arraycopy(data, (packets*18), partialPacket, 0, remain);
	  crc = Crc.crcCheck(partialPacket);
	  if(!crc){System.out.println("CRC Failed");return false;}
	  return true;
  }
 
  /**
   * Swapping the address pairs turns the received header into one addressed back to its sender.
   * addCrcData's result replaces dataLink.
   */
  public void switchAddresses()
  {
     byte dest1 = dataLink[4];
    byte dest2 = dataLink[5];
    byte source1 = dataLink[6];
    byte source2 = dataLink[7];
   
    dataLink[4] = source1;
    dataLink[5] = source2;
    dataLink[6] = dest1;
    dataLink[7] = dest2;
    
    dataLink = Crc.addCrcData(dataLink);
    
  }
  public void initialize()
  {
	  //Initialize the global variables
       txDone = false;
       packetFail = false;
  }
  private boolean AhHasMore = true;
  private boolean AhDone = false;
  /**
   * Sequence numbers received for the message being assembled; only the last two are compared.
   */
  int[] txSeq;
  boolean txDone = false;
  boolean txStart = false;
  boolean packetFail = false;
  /**
   * Header of the current frame, rewritten in place as the reply header.
   */
  public byte[] dataLink;
  private byte[] userData;
  public byte[] fullMessage;
  private byte[] fullPackets;
  private byte[] partialPacket;
  private byte[] appData;
  public BDnp3Network net;
  public BDnp3Device dev;
  /**
   * Set true only by a test link status request.
   */
  public boolean dataLinkReturn = false; 
}
