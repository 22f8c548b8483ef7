/*
 * Interface for a unit of work with an urgency flag, a run method and a coalesce key.
 */
package com.syravex.dnp3.util;

public interface Message
{
  public boolean isUrgent();

  public void execute();

  public String getCoalesceKey();
}
