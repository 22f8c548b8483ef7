// Stand-in for the host's history framework: a history in the history database.
package javax.baja.history;

public interface BIHistory
{
  BHistoryId getId();
}
