/*
 * Drives a flight recorder over a serial port with a character-echo protocol: every character
 * written must come back unchanged before the next is sent, and memory reads return three decimal
 * digits. The constructor opens and configures the port, sends 'V' for an identification line and
 * splits it into make, model, firmware, serial number and pilot name. After that, getFlights,
 * clearFlights and setPilotName read or write device memory through getAddress and setAddress,
 * which go through sendAndCheck and send. All of them share one port, reader and writer, so calls
 * must run one at a time, and close sends 'Q' and releases the port.
 */
package uk.org.cyronix.digifly;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class DigiflyDownloader {
	
	/**
	 * First memory address of the flight records (0x8c = 140); flight n starts at 140 + n * 18.
	 */
	private static final int FLIGHT_DATA_OFFSET = 0x8c;
	/**
	 * Bytes per flight record; each byte costs one read request, and Flight is built from all 18.
	 */
	public static final int FLIGHT_DATA_SIZE = 18;
	/**
	 * Address holding the number of stored flights (0x4f = 79, sent as "000079").
	 */
	private static final int FLIGHT_COUNT_ADDRESS = 0x4f;
	
	/**
	 * Opened in the constructor and closed by close or by a failed constructor; the reader and
	 * writer wrap its streams with the default charset.
	 */
	private SerialPort port;
	private BufferedReader portReader;
	private Writer portWriter;
	
	/**
	 * Filled from the five whitespace-separated fields of the 'V' reply, in this order.
	 */
	private String make;
	private String model;
	private String firmware;
	private String serialNumber;
	private String pilotName;

	/**
	 * Gets setMax once, then setValue rising from 0 to that same max; callers may pass null to
	 * skip progress.
	 */
	public interface IDownloaderProgress {
		void setMax(int max);

		void setValue(int value);
	}
	
	/**
	 * The port number is appended to the name prefix, so 3 opens COM3 by default.
	 */
	public DigiflyDownloader(int port) throws DigiflyException {
		boolean success = false;
		try{
			this.port = getPort(port);
			portReader = new BufferedReader(new InputStreamReader(this.port.getInputStream()));
			portWriter = new OutputStreamWriter(this.port.getOutputStream());
			portWriter.write("V");
			portWriter.flush();
			String idString = portReader.readLine();
			if(idString == null){
				throw new DigiflyException(Messages.getString("DigiflyDownloader.NoCommandResponse")); //$NON-NLS-1$
			}
			// Skips leading characters outside 0x1f..0x7e, such as noise before the reply; the
			// first printable character marks the start of the line.
			int startIndex = 0;
			for(int index = 0; index < idString.length(); index++){
				char ch = idString.charAt(index);
				startIndex = index;
				if(ch > 0x1e && ch < 0x7f){
					break;
				}
				else{
					System.out.println("Junk - " + ch + "-" + (int)ch);
				}
			}
			idString = idString.substring(startIndex, idString.length());
			// Limit 5 keeps spaces inside the last field, so "A B C D John Smith" gives pilot name
			// "John Smith"; fewer than five fields is an error.
			String[] idStrings = idString.split("\\s+", 5);
			
			if(idStrings.length != 5){
				throw new DigiflyException(Messages.getString("DigiflyDownloader.UnexpectedIDString") + idString);
			}
			
			make = idStrings[0];
			model = idStrings[1];
			firmware = idStrings[2];
			serialNumber = idStrings[3];
			pilotName = idStrings[4];
			success = true;
		}
		catch(PortInUseException pie){
			throw new DigiflyException(pie);
		} catch (NoSuchPortException nspe) {
			throw new DigiflyException(nspe);
		} catch (InstantiationException ie) {
			throw new DigiflyException(ie);
		} catch (IllegalAccessException iae) {
			throw new DigiflyException(iae);
		} catch (ClassNotFoundException cnfe) {
			throw new DigiflyException(cnfe);
		} catch (UnsupportedCommOperationException ucoe) {
			throw new DigiflyException(ucoe);
		} catch (IOException ioe) {
			throw new DigiflyException(ioe);
		} finally {
			// Any failure, including a DigiflyException thrown above, releases the port so it can
			// be reopened; on success it stays open for later calls.
			if(this.port != null && !success){
				this.port.close();
			}
		}
	}
	
	/**
	 * Sends 'Q' and then closes the port even if the write fails; the object can't be used
	 * afterwards.
	 */
	public void close() throws DigiflyException {
		try{
			portWriter.write('Q');
			portWriter.flush();
		}
		catch (IOException ioe) {
			throw new DigiflyException(ioe);
		}
		finally{
			port.close();
		}
	}
	
	/**
	 * Reads address 78 and discards the value before reading the count; flights are downloaded and
	 * returned in index order, and progress max is the flight count.
	 */
	public List<Flight> getFlights(IDownloaderProgress progress) throws DigiflyException {
		List<Flight> flights = new ArrayList<Flight>();
		startTransaction();
		getAddress("000078");
		int flightCount = getAddress(FLIGHT_COUNT_ADDRESS);
		if (progress != null) {
			progress.setMax(flightCount);
		}
		for (int flightNumber = 0; flightNumber < flightCount; flightNumber++) {
			if (progress != null) {
				progress.setValue(flightNumber);
			}
			flights.add(downloadFlight(flightNumber));
		}
		if (progress != null) {
			progress.setValue(flightCount);
		}
		return flights;
	}

	/**
	 * 'T' must be answered with '!' rather than echoed; getFlights, clearFlights and every
	 * int-address write begin with it.
	 */
	private void startTransaction() throws DigiflyException {
		char response = send('T');
		if(response != '!'){
			throw new DigiflyException(Messages.getString("DigiflyDownloader.UnexpectedStartTransactionResponse") + response); //$NON-NLS-1$
		}		
	}

	/**
	 * Fills every record byte with 255, then sets the count to 0; with 3 flights that is 54 writes
	 * to 140..193, each starting its own transaction. Progress counts bytes, not flights.
	 */
	public void clearFlights(IDownloaderProgress progress) throws DigiflyException {
		startTransaction();
		int flightCount = getAddress(FLIGHT_COUNT_ADDRESS);
		int addressCount = flightCount * FLIGHT_DATA_SIZE;
		if (progress != null) {
			progress.setMax(addressCount);
		}
		for (int address = 0; address < addressCount; address++) {
			if (progress != null) {
				progress.setValue(address);
			}
			setAddress(FLIGHT_DATA_OFFSET + address, 255);
		}
		// The count is zeroed only after all record bytes are written, so a failure before this
		// leaves the old count in place.
		setAddress(FLIGHT_COUNT_ADDRESS, 0);
		if (progress != null) {
			progress.setValue(addressCount);
		}
	}
	
	/**
	 * Reads the record one byte per request; flight 2 covers addresses 176..193.
	 */
	public Flight downloadFlight(int flightNumber) throws DigiflyException {
		int startAddress = FLIGHT_DATA_OFFSET + flightNumber * FLIGHT_DATA_SIZE;
		int[] data = new int[FLIGHT_DATA_SIZE];
		for (int i = 0; i < FLIGHT_DATA_SIZE; i++) {
			data[i] = getAddress(startAddress + i);
		}
		return new Flight(data);
	}

	public int getAddress(int address) throws DigiflyException {
		return getAddress(formatAddress(address));
	}
	
	/**
	 * Zero-pads to six digits: 79 becomes "000079".
	 */
	private String formatAddress(int address) {
		return String.format("%06d", address); //$NON-NLS-1$
	}

	public void setAddress(int address, int value) throws DigiflyException {
		setAddress(formatAddress(address), value);
	}
	
	/**
	 * Sequence is T, W, six address characters and three value digits, each echoed; 32 is sent as
	 * "032". Nothing beyond the echoes is read.
	 */
	private void setAddress(String address, int value) throws DigiflyException {
		startTransaction();
		sendAndCheck('W');
		for(int i = 0; i < address.length(); i++){
			sendAndCheck(address.charAt(i));
		}
		String stringValue = String.format("%03d", value); //$NON-NLS-1$
		for(int i = 0; i < 3; i++){
			sendAndCheck(stringValue.charAt(i));
		}
	}
	
	/**
	 * Starts no transaction, so getFlights and clearFlights send 'T' first. The reply is exactly
	 * three characters read as decimal. End of stream or non-digits become DigiflyException.
	 */
	private int getAddress(String address) throws DigiflyException {
		try {
			int commandResponse;
			sendAndCheck('R');
			for(int i = 0; i < address.length(); i++){
				sendAndCheck(address.charAt(i));
			}
			StringBuilder result = new StringBuilder();
			for(int i = 0; i < 3; i++){
				commandResponse = portReader.read();
				if(commandResponse == -1){
					throw new DigiflyException(Messages.getString("DigiflyDownloader.NoCommandResponse")); //$NON-NLS-1$
				}
				result.append((char)commandResponse);
			}
			return Integer.parseInt(result.toString());
		} catch (IOException ioe) {
			throw new DigiflyException(ioe);
		} catch (NumberFormatException nfe) {
			throw new DigiflyException(nfe);
		}
	}
	
	/**
	 * The device echoes each character; a mismatch aborts the command with both characters in the
	 * message.
	 */
	private void sendAndCheck(char value) throws DigiflyException {
		char echo = send(value);
		if (value != echo) {
			throw new DigiflyException(Messages.getString("DigiflyDownloader.IncorrectEchoCharacter") + value + "!=" + echo + ")"); //$NON-NLS-1$
		}

	}

	/**
	 * Writes and flushes one character, then blocks for one character back, which may be an echo
	 * or a reply such as '!'; -1 from the reader becomes DigiflyException.
	 */
	private char send(char value) throws DigiflyException {
		try {
			int echo;
			portWriter.write(value);
			portWriter.flush();
			echo = portReader.read();
			if (echo == -1) {
				throw new DigiflyException(Messages.getString("DigiflyDownloader.NoCommandResponse")); //$NON-NLS-1$
			}
			return (char) echo;
		} catch (IOException ioe) {
			throw new DigiflyException(ioe);
		}
	}

	public SerialPort getPort(int port) throws PortInUseException, NoSuchPortException, InstantiationException, IllegalAccessException, ClassNotFoundException, UnsupportedCommOperationException, DigiflyException{
		try{
			// Set before the port lookup so the serial library can see it.
			System.setProperty("gnu.io.dontTestRead", "true"); //$NON-NLS-1$
			// The port name prefix can be overridden by this system property
			String portPrefix = System.getProperty("uk.org.cyronix.digifly.serialPrefix"); //$NON-NLS-1$
			if(portPrefix == null){
				portPrefix = "COM";
			}
			// Waits up to 2000 ms if another owner holds the port and registers this class name as
			// owner; the cast assumes the named port is serial.
			SerialPort sp =  (SerialPort)CommPortIdentifier.getPortIdentifier(portPrefix + port).open(DigiflyDownloader.class.getName(), 2000);
			// 38400 baud, 8 data bits, 1 stop bit, no parity.
			sp.setSerialPortParams(38400, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			// Each read waits at most 1000 ms for data.
			sp.enableReceiveTimeout(1000);
			return sp;
		}
		catch (UnsatisfiedLinkError e){
			throw new DigiflyException(e);
		}
	}

	public String getMake() {
		return make;
	}
	
	public String getModel() {
		return model;
	}

	public String getFirmware() {
		return firmware;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getPilotName() {
		return pilotName;
	}
	
	/**
	 * Layout is "make - model", then tab-indented lines for firmware, serial number and pilot
	 * name.
	 */
	public String getInfoString(){
		StringBuilder builder = new StringBuilder();
		builder.append(make);
		builder.append(" - "); //$NON-NLS-1$
		builder.append(model);
		builder.append("\n\tFirmware - "); //$NON-NLS-1$
		builder.append(firmware);
		builder.append("\n\tSerial Number - "); //$NON-NLS-1$
		builder.append(serialNumber);
		builder.append("\n\tPilot Name - "); //$NON-NLS-1$
		builder.append(pilotName);
		return builder.toString();
	}
	
	/**
	 * Writes six character codes at addresses 32..37, cutting longer names and padding with spaces
	 * (0x20); "Al" writes 65 and 108, then 32 four times. getPilotName still returns the name read
	 * at connect time.
	 */
	public void setPilotName(String name) throws DigiflyException{
		final int PILOT_NAME_OFFSET = 32;
		if(name.length() > 6){
			name = name.substring(0, 6);
		}
		for(int i = 0; i < name.length(); i++){
			setAddress(PILOT_NAME_OFFSET + i, name.charAt(i));
		}
		for(int i = name.length(); i < 6; i++){
			setAddress(PILOT_NAME_OFFSET + i, 0x20);
		}
	}
}
