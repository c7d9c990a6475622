/*
 * Loads the serial native library on class initialization, then reports a fixed string or the
 * native one.
 */
package gnu.io;

public class RXTXVersion {
	static
	{
		RXTXNativeLibLoader.loadLib(RXTXNativeLibLoader.RXTXLib.SERIAL);
	}
	
	private static String Version = "RXTX-2.1-7";

	public static String getVersion() {
		return (Version);
	}

	public static native String nativeGetVersion();
}
