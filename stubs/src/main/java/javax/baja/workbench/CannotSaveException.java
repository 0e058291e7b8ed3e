// Stand-in for the host framework's CannotSaveException.
package javax.baja.workbench;

public class CannotSaveException
  extends Exception
{
  public CannotSaveException(String message) { super(message); }
}
