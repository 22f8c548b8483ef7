// Stand-in for the host's station (Niagara-style station framework): the root of the component tree.
package javax.baja.sys;

import javax.baja.space.BComponentSpace;

public class BStation
  extends BComponent
{
  public String getStationName() { return stationName; }

  public void setStationName(String n) { stationName = n; }

  public String getName() { return stationName; }

  final BComponentSpace space = new BComponentSpace();
  private String stationName = "station";
}
