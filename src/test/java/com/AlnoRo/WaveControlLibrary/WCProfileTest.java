/*
 * Checks that WCProfile slots are stored apart through the context from Host.app(). A profile
 * saved under one index reads back in a new WCProfile with that index, while another index keeps
 * its unset values. The second test ties a slot that was never saved to the command defaults of a
 * freshly built ProximityControl, so changing the defaults on either side makes it fail.
 */
package com.AlnoRo.WaveControlLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WCProfileTest {

	@Test
	public void aSavedSlotLoadsBackInItsOwnSlotOnly() {
		WCProfile saved = new WCProfile(2);
		saved.setAckTone(true);
		saved.setLaunchOnCarDock(true);
		saved.setCmd3WavePhone(3);
		saved.getTargetMediaApp().setTitle("Player");
		saved.getTargetMediaApp().setPackageName("com.example.player");
		saved.getTargetMediaApp().setReceiverName("com.example.player.MediaReceiver");
		saved.save(Host.app());

		// A separate instance reads from storage, so the asserts below prove the values went
		// through save and load and did not just stay in memory.
		WCProfile loaded = new WCProfile(2);
		loaded.load(Host.app());
		assertTrue(loaded.getAckTone());
		assertTrue(loaded.getLaunchOnCarDock());
		assertEquals(3, loaded.getCmd3WavePhone());
		assertEquals("com.example.player.MediaReceiver", loaded.getTargetMediaApp().getReceiverName());

		// Slot 1 was never saved here, so it must still show ack tone off and the "Default" media
		// target, which shows that saving slot 2 wrote nothing under slot 1.
		WCProfile other = new WCProfile(1);
		other.load(Host.app());
		assertFalse(other.getAckTone());
		assertEquals("Default", other.getTargetMediaApp().getTitle());
	}

	@Test
	public void aNeverSavedSlotGivesTheServicesDefaults() {
		WCProfile p = new WCProfile(3);
		p.load(Host.app());
		// The expected commands come from a new service's fields rather than literal numbers, so
		// the test follows whatever values the service starts with.
		ProximityControl fresh = new ProximityControl();
		assertEquals(fresh.cmd_hover, p.getCmdHover());
		assertEquals(fresh.cmd_1wave, p.getCmd1Wave());
		assertEquals(fresh.cmd_2wave, p.getCmd2Wave());
		assertEquals(fresh.cmd_3wave, p.getCmd3Wave());
		assertEquals(fresh.cmd_downWave, p.getCmdDownWave());
		assertEquals(fresh.cmd_hover_phone, p.getCmdHoverPhone());
		assertEquals(fresh.cmd_1wave_phone, p.getCmd1WavePhone());
		assertEquals(fresh.cmd_2wave_phone, p.getCmd2WavePhone());
		assertEquals(fresh.cmd_3wave_phone, p.getCmd3WavePhone());
		assertEquals(fresh.cmd_downWave_phone, p.getCmdDownWavePhone());
		// An unsaved custom app reads back with an empty package name, while the media target
		// falls back to the title "Default".
		assertEquals("", p.getCustomApp().getPackageName());
		assertEquals("Default", p.getTargetMediaApp().getTitle());
	}
}
