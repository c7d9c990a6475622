/*
 * Checked exception for port lookups; only the no-argument constructor is public.
 */
package gnu.io;

public class NoSuchPortException extends Exception {
	private static final long serialVersionUID = 1L;

	NoSuchPortException(String s) {
		super(s);
	}
	
	public NoSuchPortException(){
		super();
	}
}
