// Stand-in for the host's control framework: marks a point that can be set.
package javax.baja.control;

public interface BIWritablePoint
{
}
