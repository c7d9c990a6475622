package uk.org.cyronix.digifly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Checks the model's tick column. Rows are added ticked, so unticking row 0 and deleting leaves
 * only that row. selectNone makes a delete remove nothing, and selectAll makes it remove every
 * row. contains matches by equality, since a Flight built anew from the same values is found.
 */
public class FlightsTableModelTest {
	@Test
	public void ticksSelectsAndDeletesFlightsAndKnowsThoseItHolds() {
		FlightsTableModel model = new FlightsTableModel();
		Flight kept = new Flight(DigiflyFlyerUtilityFrameTest.FLIGHT);
		Flight ticked = new Flight(DigiflyFlyerUtilityFrameTest.OTHER_FLIGHT);
		model.addFlight(kept);
		model.addFlight(ticked);
		assertTrue(model.contains(new Flight(DigiflyFlyerUtilityFrameTest.FLIGHT)));

		// Column 0 holds the tick; unticking the kept flight leaves the other one as the only
		// ticked row.
		model.setValueAt(false, 0, 0);
		model.deleteSelected();
		assertEquals(1, model.getRowCount());
		assertFalse(model.contains(ticked));
		assertEquals(kept, model.getFlights().get(0));

		model.selectNone();
		model.deleteSelected();
		assertEquals(1, model.getRowCount());
		model.selectAll();
		model.deleteSelected();
		assertEquals(0, model.getRowCount());
	}
}
