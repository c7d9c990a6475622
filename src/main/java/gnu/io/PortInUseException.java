/*
 * Checked exception for a port already taken; the message doubles as currentOwner.
 */
package gnu.io;

public class PortInUseException extends Exception {
	private static final long serialVersionUID = 1L;
	public String currentOwner;

	PortInUseException(String s) {
		super(s);
		currentOwner = s;
	}
	
	public PortInUseException(){
		super();
	}
}
