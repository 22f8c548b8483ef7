package com.syravex.dnp3;

import com.syravex.dnp3.process.BDnp3MessageProcessor;
import com.syravex.dnp3.process.BDnp3Processor;
import com.syravex.dnp3.process.BDnp3ProcessorUtil;
import com.syravex.dnp3.util.ThreadPool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Reads link-layer frames for one device from a stream, either a socket for IP networks or a
 * serial port, and hands each complete frame to the shared processor.
 */
public class Dnp3Receiver implements Runnable
{
  /** Constructor
   *
   * @param net the owning network
   * @param dev the device
   * @param in input stream
   * @param out output stream
   * @param proc packet processor
   * @param socket socket used to reconnect on failure, may be null
   */
  public Dnp3Receiver(BDnp3Network net, BDnp3Device dev, InputStream in, OutputStream out, BDnp3Processor proc, Socket socket)
  {
    this.socket = socket;
    this.net = net;
    this.dev = dev;
    this.in = in;
    this.out = out;
    this.proc= proc;
    // The processor is shared state: this binds it to this device, so frames passed to it
    // afterwards are handled as this device's.
    proc.dev = dev;
  }  

  /**
   * @see java.lang.Runnable#run()
   */
  public void run()
  {
    alive = true;
    // Only IP and serial networks start a read loop; for any other network type run returns at
    // once while alive stays true.
    if (net instanceof BDnp3IpNetwork) runIp();
    else if (net instanceof BDnp3SerialNetwork) runSerialBytes();
  }

  /**
   * Ip scanner for incoming message bytes read off of the ip port or device.
   *
   */
  private void runIp()
  {    
    while (alive)
    {
      try
      {
        // A fresh buffer of the network's maximum message size is allocated each pass.
        byte[] buf = new byte[net.getMaxMessageSize()];
        int len = 0;
        try 
        {
          // Polling available() instead of blocking in read() keeps the loop checking alive, so
          // shutdown can stop it within about one 10 ms sleep.
          if (in.available() > 0)
          {
            // One read may return part of a frame or several frames; checkByte finds each frame
            // in the byte stream, as on a serial line, so a frame may span reads.
            len = in.read(buf);          
            if (debug) 
            {
              byte[] packet = new byte[len];
              System.arraycopy(buf, 0, packet, 0, len);
              BDnp3ProcessorUtil.printByteArrayToHex("\nReceived Packet:", packet, len );
            }
            for (int i = 0; i < len; i++) checkByte(buf[i]);
          }
          else try { Thread.sleep(10L); } catch (Exception e) {}
        }
        catch (IOException e) 
        { 
        	// On an I/O error with a socket, a new socket is opened to the same address and port
        	// and both streams are swapped. If the reconnect fails, the outer catch logs it and
        	// the loop retries on the next pass.
        	if (socket != null)
        	{
        		synchronized (this)
        		{
        			socket.close();
        			socket = new Socket(socket.getInetAddress(), socket.getPort());
        			in = socket.getInputStream();
        			out = socket.getOutputStream();
        		}
        	}
        	net.getLogger().warning(e.getMessage()); 
        }
      }
      catch(Exception x) { net.getLogger().throwing(this.getClass().getName(), "runIp", x); }
    }
  }
  
  /**
   * Checks an incoming byte and starts a return process if two
   * known bytes are read in succession
   * @param byte, the new incoming byte
   */
  public void checkByte(byte b)
  {
    if (!started)
    {
      // A frame start is the byte pair 0x05 0x64; bytes before it are dropped, and lastByte keeps
      // only the previous byte to find the pair.
      if ( (lastByte == (byte)0x05 ) && ( b == (byte)0x64 ) )
      {
        started = true;
        bytes = new byte[] { (byte)0x05, (byte)0x64 };
        if (debug) 
        {
          System.out.println("return byte stream started...");
        }
      }
      else
      {
        lastByte = b;
      }
      
    }
    else if (started && bytes.length == 2)
    {
      bytes = BDnp3ProcessorUtil.combine(bytes, new byte[]{b}, 1);
      size = BDnp3ProcessorUtil.getMessageSize( bytes[2] & 0xFF );      
    }
    else 
    {
      bytes = BDnp3ProcessorUtil.combine(bytes, new byte[]{b}, 1);
      // The frame is complete once the collected bytes reach the size from the length byte.
      // Resetting lastByte keeps a trailing 0x05 from pairing with the next byte as a false start.
      if (bytes.length >= size  )
      {
        started = false;
        lastByte = (byte)0x00;
        process(bytes, bytes.length);
      }
    }
    
  }
  
  /**
   * Method returns state of receiver thread
   * @return boolean
   */
  public boolean isAlive() { return alive;  }
  /**
   *  Uses serial inputStream to return bytes once complete Dnp3 message has been found
   */
  private void runSerialBytes()
  {
    try
    {
      // The local copy keeps the stream this loop started with; unlike runIp, this loop never
      // reconnects.
      InputStream in = this.in;
      while(alive)
      {
          while (in.available() > 0)
          {
            byte b = (byte)in.read();
            if (debug) 
            {
              System.out.println("ret: " + b);
            }
            checkByte(b);
          }
          try { Thread.sleep(10L); } catch (Exception e) {}
      }
    }
    catch (Exception x)
    {
      x.printStackTrace();
      if (alive && net.getState().isConnected())
      {
        started = false;
        lastByte = (byte)0x00;
        net.pingFail(x.toString());
      }
    }
  }
      
  /*
   *  Serial scanner logic
   *  
   */
  public void runSerial()
  {
    try
    {
      InputStream in = this.in;
      byte[] buf = new byte[net.getMaxMessageSize()];
      int len = 0;
      int scanCount = 0;
      byte[] packet = null;
      // Gathers three reads about 10 ms apart into one packet before processing. An empty poll
      // resets the count and drops any partial packet, because the next read overwrites it.
      while(alive)
      {     
        if (debug) 
        {
          System.out.println("scanning: " + in);
        }
        
        if (in.available() > 0)
        {          
          len = in.read(buf);          
          byte[] temp = new byte[len];
          System.arraycopy(buf, 0, temp, 0, len);
          if (scanCount == 0)
            packet = temp;
          else
            packet = BDnp3ProcessorUtil.combine(packet, temp, temp.length);
          
          scanCount = scanCount +1;
          if (scanCount == 3)
          {
            scanCount = 0;
            process(packet, packet.length);
          }
          else
          {
            try { Thread.sleep(10L); } catch (Exception e) {}
          }
        }
        else
        {
          scanCount = 0;
         try { Thread.sleep(10L); } catch (Exception e) {}
        }
      }
    }
    catch (Exception x)
    {
      x.printStackTrace();
      if (alive && net.getState().isConnected())
        net.pingFail(x.toString());
    }    
  }
  
  /**
   * Turns off receiver thread
   *
   */
  public void shutdown()
  {   
    // Only clears the flag; the read loop exits on its next check and the streams are left open.
    alive = false;
  }  
  
  /**
   * Write byte data to output stream for device 
   * 
   * @param b
   * @param off
   * @param len
   */
  public void write(byte[] b, int off, int len)
  {
    // Writes are dropped silently once the receiver is shut down.
    if (alive)
    {
    	if (debug)
    	{
    		BDnp3ProcessorUtil.printByteArrayToHex("Output:", b, len);
    	}
    	try 
    	{
    		out.write(b, off, len); 
    		out.flush();
    	}
    	catch (Exception e) 
    	{   
    		// A failed write is not retried. With a socket, the connection is reopened so later
    		// writes and reads use the new streams.
    		try
    		{
    			if (socket != null )
    			{
    				synchronized (this)
    				{
    					socket.close();
    					socket = new Socket(socket.getInetAddress(), socket.getPort());
    					in = socket.getInputStream();
    					out = socket.getOutputStream();
    				}
    			}
    			else
    				e.printStackTrace();
     		}
    		catch (Exception x) { x.printStackTrace(); }
    	}
    }
  }
  
  /**
   * Method splits a stream of bytes containing a series of link
   * layer messages and passes each one to the processor
   * @param b
   * @param start
   */
  private void breakupTransports(byte[] b, int start)
  {
    // Walks frames laid end to end. It stops when the length byte is out of reach, the size is not
    // positive, or the frame would run past the buffer, so any trailing partial frame is dropped.
    for (;start<b.length;)
    {
      if (start + 2 >= b.length) break;
      int messageSize  =  BDnp3ProcessorUtil.getMessageSize( 0xFF & b[start + 2] ); 
      if (messageSize <= 0 || messageSize > b.length - start) break;
      byte[] packet = new byte[messageSize];
      System.arraycopy(b, start, packet, 0, messageSize);
      process(packet, packet.length);
      start += messageSize;
    }
  }
  /**
   * Process a simulation message
   * @param b
   * @param len
   */
  public void processSimulation(byte[] b, int len)
  {
    byte[] packet = new byte[len];
    System.arraycopy(b, 0, packet, 0, len);

    // Runs longer than 292 bytes are taken as several frames and split by their length bytes.
    if (len > 292)
    {
      breakupTransports(packet, 0);
      return;
    }
    
    if (debug)
    {
      BDnp3ProcessorUtil.printByteArray("ret:", packet, len);
    }

    proc.processPacket(packet, net);

    // A message task is queued only when the processor reports complete, valid user data received
    // in order.
    if ( (proc.hasUserData) && (proc.userDataGood) && (proc.txDone) 
        && (!proc.packetOrderFail))
    {

      BDnp3MessageProcessor msgProc = new BDnp3MessageProcessor(
          proc.fullUserDataMessage, proc.device);

      threads.enqueue(msgProc);
    }    
  }
  /**
   * Passes a received message, or each message of a run of
   * messages, to the processor
   * @param b
   * @param len
   */
  public void process(byte[] b, int len)
  { 
    // At least three bytes are needed to read the length byte at index 2; shorter or out-of-range
    // input is ignored.
    if (len < 3 || len > b.length) return;
    byte[] packet = new byte[len];
    System.arraycopy(b, 0, packet, 0, len);

    if (len > 292)
    {
      breakupTransports(packet, 0);
      return;
    }

    int msgSize = BDnp3ProcessorUtil.getMessageSize( 0xFF & b[2] );
    // When the length byte gives less than the bytes received, the input holds several frames, and
    // each is cut from the front and processed in turn.
    if (msgSize < len)
    {
      for (;msgSize > 0 && (msgSize < len || msgSize >= 10 ) && packet.length >= msgSize;)
      {
        // make sure we create a byte array large enough to
        // hold the full message
        byte[] packetPart = new byte[msgSize];
        System.arraycopy(packet, 0, packetPart, 0, msgSize);
        packet = BDnp3ProcessorUtil.truncate(packet, msgSize);

        proc.processPacket(packetPart, net);

        if ( (proc.hasUserData) && (proc.userDataGood) && (proc.txDone) 
            && (!proc.packetOrderFail))
        {
          BDnp3MessageProcessor msgProc = new BDnp3MessageProcessor(
              proc.fullUserDataMessage, proc.device);
          threads.enqueue(msgProc);
        }
        
        // Fewer than 10 bytes left cannot hold another frame header, so the remainder is dropped.
        if (packet.length < 10 ) break;
        msgSize = BDnp3ProcessorUtil.getMessageSize( 0xFF & packet[2] );
        len = len - packet.length;
      }
    }
    else
    {
  
      proc.processPacket(packet, net);
    
      if ( (proc.hasUserData) && (proc.userDataGood) && (proc.txDone)
          && (!proc.packetOrderFail))
      {
        BDnp3MessageProcessor msgProc = new BDnp3MessageProcessor(proc.fullUserDataMessage, proc.device);
        threads.enqueue(msgProc);
      }
    }
  }

  private volatile boolean alive = true;
  public boolean debug = false;
  private volatile InputStream in;
  private BDnp3Network net;
  private BDnp3Device dev;
  private volatile OutputStream out;
  private BDnp3Processor proc;
  private volatile Socket socket;
  private boolean started = false;
  private byte lastByte = (byte)0x00;
  private byte[] bytes;
  private int size = 0;
  /**
   * One single-threaded pool is shared by all receivers, so completed messages from every device
   * run one at a time in arrival order.
   */
  private static ThreadPool threads = new ThreadPool(1, 1);
}
