/*
 * Tests the main frame through its real Swing components. Before each test, user.home is pointed
 * at a fresh temporary folder and the frame's preferences node is cleared, so stored flights and
 * settings from other runs cannot leak in. find and button locate components by type and by their
 * bundle text. startFrame builds the frame on the event dispatch thread. FLIGHT and OTHER_FLIGHT
 * are raw flight records that the other test classes reuse as well.
 */
package uk.org.cyronix.digifly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.csvreader.CsvReader;

public class DigiflyFlyerUtilityFrameTest {
	static final int[] FLIGHT = {25, 42, 0, 200, 5, 220, 10, 48, 0, 95, 12, 6, 24, 14, 5, 0, 3, 232};
	static final int[] OTHER_FLIGHT = {12, 30, 0, 100, 4, 0, 5, 20, 0, 40, 13, 6, 24, 10, 30, 0, 1, 44};

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Before
	public void useTemporaryHome() throws Exception {
		System.setProperty("user.home", home.getRoot().getPath());
		preferences().clear();
	}

	static Preferences preferences() {
		return Preferences.userNodeForPackage(DigiflyFlyerUtilityFrame.class);
	}

	/**
	 * Searches depth-first, adding a parent before its children in component order, so get(0) is
	 * the first match in that order; a matching container is still searched, so nested matches are
	 * found too.
	 */
	static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				found.addAll(find((Container) component, type));
			}
		}
		return found;
	}

	/**
	 * Matching is on the displayed text from the bundle, so a key missing from the bundle matches
	 * no button and ends in the AssertionError.
	 */
	static AbstractButton button(Container container, String key) {
		for (AbstractButton button : find(container, AbstractButton.class)) {
			if (Messages.getString(key).equals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("no button " + key);
	}

	static DigiflyFlyerUtilityFrame startFrame() throws Exception {
		final DigiflyFlyerUtilityFrame[] frame = new DigiflyFlyerUtilityFrame[1];
		// Construction and initialise run together on the event dispatch thread, and invokeAndWait
		// returns only after both are done; the one-slot array carries the frame out of the
		// lambda.
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = new DigiflyFlyerUtilityFrame();
			frame[0].initialise();
		});
		return frame[0];
	}

	@Test
	public void startsWithEveryTextShownAndVarioButtonsDisabled() throws Exception {
		DigiflyFlyerUtilityFrame frame = startFrame();
		List<String> texts = new ArrayList<String>();
		texts.add(frame.getTitle());
		for (JLabel label : find(frame, JLabel.class)) {
			texts.add(label.getText());
		}
		for (AbstractButton button : find(frame, AbstractButton.class)) {
			texts.add(button.getText());
		}
		JTable table = find(frame, JTable.class).get(0);
		for (int column = 0; column < table.getColumnCount(); column++) {
			texts.add(table.getColumnName(column));
		}
		for (String text : texts) {
			// Messages turns a missing key into !key!, so any text starting with "!" means that
			// text has no bundle entry.
			assertFalse(text, text.startsWith("!"));
		}
		assertEquals(10, table.getColumnCount());
		// Only Connect is usable at start; the buttons that need a vario stay disabled.
		assertTrue(button(frame, "DigiflyFlyerUtilityFrame.Connect").isEnabled());
		assertFalse(button(frame, "DigiflyFlyerUtilityFrame.Download").isEnabled());
		assertFalse(button(frame, "DigiflyFlyerUtilityFrame.Set").isEnabled());
		assertFalse(button(frame, "DigiflyFlyerUtilityFrame.ClearVaio").isEnabled());
	}

	@Test
	public void exportsSavedFlightsAsCsvAddingTheExtension() throws Exception {
		File store = new File(home.getRoot(), "DigiflyVarioUtil/flights.dat");
		store.getParentFile().mkdirs();
		// Writes the two records back to back as four-byte big-endian ints, 18 values each, into
		// the file the frame loads at start; the test then expects two rows.
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(store))) {
			for (int[] flight : new int[][] {FLIGHT, OTHER_FLIGHT}) {
				for (int value : flight) {
					out.writeInt(value);
				}
			}
		}
		DigiflyFlyerUtilityFrame frame = startFrame();
		assertEquals(2, find(frame, JTable.class).get(0).getRowCount());

		// export shows a modal file chooser that would block this thread, so it is queued on the
		// event thread. The loop then polls all windows, for up to about ten seconds, for one that
		// is showing a chooser.
		SwingUtilities.invokeLater(frame::export);
		JFileChooser chooser = null;
		for (int tries = 0; chooser == null && tries < 100; tries++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				List<JFileChooser> choosers = find(window, JFileChooser.class);
				if (window.isShowing() && !choosers.isEmpty()) {
					chooser = choosers.get(0);
				}
			}
		}
		final JFileChooser shown = chooser;
		File csv = new File(home.getRoot(), "flights.csv");
		SwingUtilities.invokeAndWait(() -> {
			// The chosen name has no extension, and the test expects the export to write
			// flights.csv.
			shown.setSelectedFile(new File(home.getRoot(), "flights"));
			shown.approveSelection();
		});
		// The wait lasts until the file holds at least three lines, a header plus one row per
		// flight, so the reads below do not run on a file that is still being written.
		for (int tries = 0; tries < 100 && (!csv.exists() || Files.readAllLines(csv.toPath()).size() < 3); tries++) {
			Thread.sleep(100);
		}

		CsvReader reader = new CsvReader(csv.getPath());
		assertTrue(reader.readRecord());
		assertEquals(Messages.getString("DigiflyFlyerUtilityFrame.Takeoff"), reader.get(0));
		// Column 8 of the header is the gain column, and the first row shows 1000 in it.
		assertEquals(Messages.getString("DigiflyFlyerUtilityFrame.AlimeterGain"), reader.get(8));
		assertTrue(reader.readRecord());
		assertEquals("01:35", reader.get(1));
		assertEquals("2.5", reader.get(2));
		assertEquals("1500", reader.get(5));
		assertEquals("1000", reader.get(8));
		assertTrue(reader.readRecord());
		assertEquals("00:40", reader.get(1));
		assertFalse(reader.readRecord());
		reader.close();
	}

	@Test
	public void savedNegativeFlightAndPortComeBackInANewFrame() throws Exception {
		// A vario minimum of -3.5 m/s, an altitude minimum of -300 m and maximum of -20 m.
		Flight flight = new Flight(new int[] {35, 42, 0xc1, 44, 0x40, 20, 10, 48, 0, 95, 12, 6, 24, 14, 5, 0, 3, 232});
		DigiflyFlyerUtilityFrame frame = startFrame();
		((FlightsTableModel) find(frame, JTable.class).get(0).getModel()).addFlight(flight);
		// The first spinner in the frame is the one saved and restored here, and 7 is the value it
		// must show again after the restart.
		find(frame, JSpinner.class).get(0).setValue(7);
		frame.saveConfiguration(preferences());

		// A second frame built after saveConfiguration must show the same single flight and
		// spinner value. Equality on Flight is what the check relies on, since the restored flight
		// is a separate object.
		DigiflyFlyerUtilityFrame restarted = startFrame();
		List<Flight> flights = ((FlightsTableModel) find(restarted, JTable.class).get(0).getModel()).getFlights();
		assertEquals(1, flights.size());
		assertEquals(flight, flights.get(0));
		assertEquals(7, find(restarted, JSpinner.class).get(0).getValue());
	}
}
