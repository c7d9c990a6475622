/*
 * Plain checked exception, created with or without a message.
 */
package gnu.io;

public class UnSupportedLoggerException extends Exception {
	private static final long serialVersionUID = 1L;

	public UnSupportedLoggerException() {
		super();
	}

	public UnSupportedLoggerException(String s) {
		super(s);
	}

}
