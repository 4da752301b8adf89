package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.cigbasis.R;

import gui.ShopMenu;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The HUD build button opens the shop on its six categories; a category lists its buildings
 * by unlock level, with the price of an unlocked one and the level and lock of a locked one; back
 * returns to the categories and close shuts the shop. A building at its strict maximum (the port)
 * and a premium one (the gold mine) are not offered, Christmas ones only at Christmas.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopBrowseTest {
	@Test
	public void browseTheShop() {
		Player.start();
		Player.skipTutorial();

		// The tutorial's first step leaves the shop on a category; closing it returns to the main page.
		Player.click(R.id.button_build);
		Player.click(R.id.close_shopmenu);
		Player.click(R.id.button_build);
		assertTrue(ShopMenu.isOpen());
		assertTrue(Player.shown(R.id.options_row1) != null && Player.shown(R.id.options_row2) != null && Player.shown(R.id.grid) == null);

		Player.click(R.id.option2);
		assertEquals("Residential", Player.text(R.id.title));
		List<View> cells = Player.cells();
		View small = Player.cell("smallhouse1"), medium = Player.cell("mediumhouse1");
		assertEquals("1 000", ((TextView) small.findViewById(R.id.building_currency_value)).getText().toString());
		assertEquals("Level 4", ((TextView) medium.findViewById(R.id.building_currency_value)).getText().toString());
		assertTrue(((ImageView) medium.findViewById(R.id.building_lock)).getDrawable() != null);
		assertTrue(cells.indexOf(small) < cells.indexOf(medium));
		assertEquals(Game.isChristmas(), Player.cell("santashouse") != null);

		Player.click(R.id.button_back);
		assertTrue(Player.shown(R.id.options_row1) != null && Player.shown(R.id.grid) == null);
		Player.click(R.id.option3);
		assertEquals("Commercial", Player.text(R.id.title));
		assertTrue(Player.cell("farm") != null);
		assertEquals(null, Player.cell("port"));
		assertEquals(null, Player.cell("gold_mine"));

		Player.click(R.id.close_shopmenu);
		assertFalse(ShopMenu.isOpen());
		assertTrue(Player.view(R.id.button_build).isShown());
	}
}
