// Stand-in for the host's driver framework: something a poll scheduler polls.
package javax.baja.driver.util;

public interface BIPollable
{
}
