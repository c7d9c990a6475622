/*
 * Stand-in vario (not the instrument): speaks the vario's side of the serial protocol that
 * DigiflyDownloader speaks, on standard input and output, for trying and testing the program
 * without a device. vario.sh beside it puts it on a pseudo-terminal. Its identity and memory come
 * from the data file named on its command line; writes change the memory while it runs.
 */
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public class VarioStandIn {
	private static final int PILOT_NAME_ADDRESS = 32;

	public static void main(String[] args) throws IOException {
		String identity = "";
		// Six address digits reach 999999; memory that the data file does not set reads 255.
		int[] memory = new int[1000000];
		Arrays.fill(memory, 255);
		for (String line : Files.readAllLines(Paths.get(args[0]))) {
			line = line.trim();
			if (line.startsWith("#") || line.isEmpty()) {
				continue;
			}
			String[] fields = line.split("\\s+");
			if (fields[0].equals("identity")) {
				identity = line.substring("identity".length()).trim();
			}
			else {
				int address = Integer.parseInt(fields[0]);
				for (int i = 1; i < fields.length; i++) {
					memory[address + i - 1] = Integer.parseInt(fields[i]);
				}
			}
		}

		InputStream in = System.in;
		OutputStream out = new BufferedOutputStream(System.out);
		// Reads answer only inside a transaction that 'T' opens; 'Q' ends it with the session.
		boolean transaction = false;
		int command;
		while ((command = in.read()) != -1) {
			switch (command) {
			case 'V':
				StringBuilder pilotName = new StringBuilder();
				for (int address = PILOT_NAME_ADDRESS; address < PILOT_NAME_ADDRESS + 6; address++) {
					pilotName.append((char) memory[address]);
				}
				out.write((identity + " " + pilotName + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
				break;
			case 'T':
				transaction = true;
				out.write('!');
				break;
			case 'R':
				if (!transaction) {
					break;
				}
				echo(out, command);
				int readAddress = readDigits(in, out, 6);
				out.write(String.format("%03d", memory[readAddress]).getBytes(StandardCharsets.US_ASCII));
				break;
			case 'W':
				echo(out, command);
				int writeAddress = readDigits(in, out, 6);
				memory[writeAddress] = readDigits(in, out, 3);
				break;
			case 'Q':
				// 'Q' ends the session without an answer; the next connection starts with 'V'.
				transaction = false;
				break;
			default:
				break;
			}
			out.flush();
		}
	}

	private static void echo(OutputStream out, int character) throws IOException {
		out.write(character);
		out.flush();
	}

	/**
	 * Reads and echoes count decimal digits, one at a time as the host sends them.
	 */
	private static int readDigits(InputStream in, OutputStream out, int count) throws IOException {
		int value = 0;
		for (int i = 0; i < count; i++) {
			int digit = in.read();
			echo(out, digit);
			value = value * 10 + digit - '0';
		}
		return value;
	}
}
