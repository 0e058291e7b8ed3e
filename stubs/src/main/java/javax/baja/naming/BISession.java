// Stand-in for the host framework's BISession.
package javax.baja.naming;

public interface BISession
{
  BOrd getAbsoluteOrd();
}
