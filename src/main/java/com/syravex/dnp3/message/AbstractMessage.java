/*
 * Base of every message run by a network's BDnp3MessageQueue; a message is known by its coalesce
 * key, which is also what the queue logs and dumps.
 */
package com.syravex.dnp3.message;

import com.syravex.dnp3.util.Message;

public abstract class AbstractMessage
  implements Message
{
  public String toString() { return getCoalesceKey(); }
}
