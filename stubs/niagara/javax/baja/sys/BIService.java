// Stand-in for the host's service registry (Niagara-style station framework): a station service.
package javax.baja.sys;

public interface BIService
  extends BIObject
{
  /** The types this service is registered under when the station starts. */
  Type[] getServiceTypes();
  void serviceStarted() throws Exception;
  void serviceStopped() throws Exception;
}
