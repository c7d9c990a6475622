/*
 * Single checked exception for the downloader: it wraps port, I/O and parse failures, or carries a
 * message.
 */
package uk.org.cyronix.digifly;

public class DigiflyException extends Exception {
	private static final long serialVersionUID = 1L;

	public DigiflyException(){
		super();
	}
	
	public DigiflyException(String message){
		super(message);
	}
	
	public DigiflyException(Throwable cause){
		super(cause);
	}
	
	public DigiflyException(String message, Throwable cause){
		super(message, cause);
	}
}
