/*
 * DNP3 network on one serial line shared by all its devices. performConnect opens the port with
 * jSerialComm and starts the network's receiver, which has no device of its own: its processor
 * finds the device of each frame by address. Devices adopt that receiver when they connect.
 */
package com.syravex.dnp3;

import com.fazecast.jSerialComm.SerialPort;
import com.syravex.dnp3.message.NetworkDisconnectMessage;
import com.syravex.dnp3.process.BDnp3Processor;
import com.syravex.dnp3.util.MessageException;

import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDnp3SerialNetwork
  extends BDnp3Network
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  /** Port name or path, such as /dev/ttyS0. */
  public static final Property portName = newProperty(0, "/dev/ttyS0", null);
  public String getPortName() { return getString(portName); }
  public void setPortName(String v) { setString(portName, v, null); }

  public static final Property baudRate = newProperty(0, 9600, null);
  public int getBaudRate() { return getInt(baudRate); }
  public void setBaudRate(int v) { setInt(baudRate, v, null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDnp3SerialNetwork.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public boolean performConnect() throws Exception
  {
    port = SerialPort.getCommPort(getPortName());
    port.setComPortParameters(getBaudRate(), 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
    port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 100, 0);
    if (!port.openPort()) return false;
    receiver = new Dnp3Receiver(this, null, port.getInputStream(), port.getOutputStream(), processor, null);
    super.enqueue(receiver);
    return true;
  }

  public void performDisconnect() throws Exception
  {
    if (receiver != null) receiver.shutdown();
    if (port != null) port.closePort();
  }

  public void performPing() throws Exception
  {
    if (port == null || !port.isOpen()) throw new MessageException("Port " + getPortName() + " is not open");
  }

  /**
   * The shared receiver runs once, from performConnect; devices that adopt it do not start it again.
   */
  public void enqueue(Runnable r)
  {
    if (r != receiver) super.enqueue(r);
  }

  protected String discover(byte[] frame, long timeout) throws Exception
  {
    receiver.write(frame, 0, frame.length);
    Thread.sleep(timeout);
    return getPortName();
  }

  /**
   * A new portName or baudRate takes effect on the next connect: a running network that holds a
   * port disconnects, and its ping monitor connects it again.
   */
  @Override
  public void changed(Property p, Context cx)
  {
    super.changed(p, cx);
    if ((p == portName || p == baudRate) && isRunning() && getState().isEngaged())
      enqueue(new NetworkDisconnectMessage(this));
  }

  public void stopped() throws Exception
  {
    performDisconnect();
    super.stopped();
  }

  public Dnp3Receiver receiver;
  private SerialPort port;
  private BDnp3Processor processor = new BDnp3Processor();
}
