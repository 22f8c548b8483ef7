/*
 * Frozen enum of the four connection states, with ordinals 0 to 3. isEngaged covers connecting and
 * connected, and isDisengaged covers disconnecting and disconnected, so each state falls in
 * exactly one group.
 */
package com.syravex.dnp3.util;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BDnp3State
  extends BFrozenEnum
{
  private BDnp3State(int ordinal) { super(ordinal); }

  public boolean isConnected()
  {
    return this == connected;
  }

  public boolean isConnecting()
  {
    return this == connecting;
  }

  public boolean isDisconnected()
  {
    return this == disconnected;
  }

  public boolean isDisconnecting()
  {
    return this == disconnecting;
  }

  public boolean isDisengaged()
  {
    return (isDisconnected() || isDisconnecting());
  }

  public boolean isEngaged()
  {
    return (isConnected() || isConnecting());
  }

  public static BDnp3State make(int ordinal)
  {
    // Both factories use the enum range through the connecting constant; any constant of this type
    // shares the same range.
    return (BDnp3State)connecting.getRange().get(ordinal, false);
  }

  public static BDnp3State make(String tag)
  {
    return (BDnp3State)connecting.getRange().get(tag);
  }

  /**
   * These ordinals fix each constant's position in the range used by make(int).
   */
  public static final int CONNECTING = 0;
  public static final int CONNECTED = 1;
  public static final int DISCONNECTING = 2;
  public static final int DISCONNECTED = 3;

  public static final BDnp3State connecting = new BDnp3State(CONNECTING);
  public static final BDnp3State connected = new BDnp3State(CONNECTED);
  public static final BDnp3State disconnecting = new BDnp3State(DISCONNECTING);
  public static final BDnp3State disconnected = new BDnp3State(DISCONNECTED);

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BDnp3State.class);
}
