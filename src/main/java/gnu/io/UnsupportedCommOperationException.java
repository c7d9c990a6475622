/*
 * Plain checked exception, with or without a message, declared by getPort in the downloader.
 */
package gnu.io;

public class UnsupportedCommOperationException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public UnsupportedCommOperationException(){
		super();
	}
	
	public UnsupportedCommOperationException(String s) {
		super(s);
	}
	
}
