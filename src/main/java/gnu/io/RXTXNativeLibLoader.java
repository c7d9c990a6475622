/*
 * Loads the native library for one port kind: a path in system property gnu.io.drivers.<name>
 * wins, otherwise library rxtx<name> is searched for, so SERIAL gives rxtxSerial.
 */
package gnu.io;

public class RXTXNativeLibLoader {
	
	public enum RXTXLib {
		SERIAL("Serial"),
		PARALLEL("Parallel"),
		RS485("RS485"), 
		RAW("Raw"), 
		I2C("I2C");
		
		private final String libName;
		
		RXTXLib(String libName){
			this.libName = libName;
		}
		
		public String getLibName(){
			return libName;
		}
	}
	
	public static void loadLib(RXTXLib lib){
		String libName = System.getProperty("gnu.io.drivers." + lib.getLibName());
		if(libName != null){
			System.load(libName);
		}
		else{
			System.loadLibrary("rxtx" + lib.getLibName());
		}
	}
	
}
