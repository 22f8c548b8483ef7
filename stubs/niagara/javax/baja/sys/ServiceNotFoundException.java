// Stand-in for the host's service registry (Niagara-style station framework): no such service.
package javax.baja.sys;

public class ServiceNotFoundException
  extends RuntimeException
{
  public ServiceNotFoundException(String msg) { super(msg); }
}
