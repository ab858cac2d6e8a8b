import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void opensOnThePromoScreenThenSplash() {
		GameDriver d = GameDriver.start();
		assertEquals(18, d.intf().state);
		d.toMainMenu(false);
		assertEquals(0, d.intf().selectedIndex);
	}
}
