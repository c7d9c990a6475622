/*
 * Each test drives DigiflyDownloader over a serial port created by the stubs/vario.sh script.
 * Before any test, the port properties point port number 1 at target/vario/ttyV1. Each test starts
 * a fresh script run, so writes made in one test do not carry into the next.
 */
package uk.org.cyronix.digifly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs DigiflyDownloader against the stand-in vario (stubs/vario.sh) on a pseudo-terminal.
 */
public class DigiflyDownloaderTest {
	private static final File PORTS = new File("target/vario").getAbsoluteFile();
	private static final File PORT_1 = new File(PORTS, "ttyV1");
	private Process vario;

	@BeforeClass
	public static void pointPortsAtTheStandIn() {
		// The prefix ends in ttyV, so a downloader opened on port 1 looks for ttyV1, the only port
		// the script creates.
		System.setProperty("uk.org.cyronix.digifly.serialPrefix", PORTS + "/ttyV");
		System.setProperty("gnu.io.rxtx.SerialPorts", PORT_1.getPath());
	}

	@Before
	public void startVario() throws Exception {
		// Deleting the old file first means the wait below sees the port only once this run's
		// script has made it.
		PORT_1.delete();
		vario = new ProcessBuilder("bash", "stubs/vario.sh", PORT_1.getPath()).inheritIO().start();
		// This polls for up to about ten seconds and does not fail on timeout; a missing port then
		// shows up as a failed connection in the test itself.
		for (int tries = 0; tries < 100 && !PORT_1.exists(); tries++) {
			Thread.sleep(100);
		}
	}

	@After
	public void stopVario() throws Exception {
		// Destroying only the bash process could leave the processes it started still holding the
		// port, so its descendants are stopped first.
		vario.descendants().forEach(ProcessHandle::destroy);
		vario.destroy();
		vario.waitFor();
	}

	@Test
	public void connectReadsTheIdentity() throws Exception {
		DigiflyDownloader downloader = new DigiflyDownloader(1);
		assertEquals("Digifly", downloader.getMake());
		assertEquals("LeonardoPro", downloader.getModel());
		assertEquals("3.12", downloader.getFirmware());
		assertEquals("004711", downloader.getSerialNumber());
		assertEquals("JSMITH", downloader.getPilotName());
		downloader.close();
	}

	@Test
	public void getFlightsDownloadsEveryFlightWithProgress() throws Exception {
		// These start at -1 so that a callback that is never called fails the assertions, and they
		// are an array so the anonymous class can write to them.
		final int[] progress = {-1, -1};
		DigiflyDownloader downloader = new DigiflyDownloader(1);
		List<Flight> flights = downloader.getFlights(new DigiflyDownloader.IDownloaderProgress() {
			public void setMax(int max) {
				progress[0] = max;
			}

			public void setValue(int value) {
				progress[1] = value;
			}
		});
		downloader.close();
		assertEquals(2, progress[0]);
		assertEquals(2, progress[1]);
		assertEquals(2, flights.size());
		assertEquals(new Flight(DigiflyFlyerUtilityFrameTest.FLIGHT), flights.get(0));
		assertEquals(-35, flights.get(1).getVMin());
	}

	@Test
	public void setPilotNameIsReadOnTheNextConnection() throws Exception {
		DigiflyDownloader downloader = new DigiflyDownloader(1);
		downloader.setPilotName("ANNE");
		downloader.close();
		downloader = new DigiflyDownloader(1);
		// The name comes back six characters wide, padded with spaces after the four written
		// letters.
		assertEquals("ANNE  ", downloader.getPilotName());
		downloader.close();
	}

	@Test
	public void clearFlightsLeavesNoFlights() throws Exception {
		DigiflyDownloader downloader = new DigiflyDownloader(1);
		// Both calls pass null for the progress listener, so this test also needs null to be
		// accepted there.
		downloader.clearFlights(null);
		assertTrue(downloader.getFlights(null).isEmpty());
		downloader.close();
	}

	@Test(expected = DigiflyException.class)
	public void aPortWithNoVarioCannotBeOpened() throws Exception {
		// ttyV2 is never created, so opening port 2 must fail with DigiflyException.
		new DigiflyDownloader(2);
	}
}
