package esa.neliota.observation.gui;

import static org.junit.Assert.assertEquals;

import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.Test;

public class ObservGuiPanelPlannerTest {

	// The panel selects today's UTC date in its date lists while it is built:
	// the year list must reach the current year.
	@Test
	public void panelSelectsCurrentYear() {
		ObservGuiPanelPlanner panel = new ObservGuiPanelPlanner();
		// Uses UTC, as the panel does: around New Year the local and UTC years can differ.
		int year = LocalDateTime.now(ZoneId.of("UTC")).getYear();
		assertEquals(year, panel.getDateSelected()[2]);
	}
}
