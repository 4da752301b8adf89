package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldarix.cigbasis.R;

import common.F;

import engine.Scene;

import java.lang.reflect.Field;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import managers.ObjectManager;

import objects.MovingUnit;
import objects.SnowFlake;
import objects.SpriteHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import vehicles.SantaDriving;
import vehicles.SantaFlying;

/**
 * F2: on the first day of the Christmas window the game starts with snow, a flying Santa that
 * crosses the map, a driving Santa and the Christmas buildings in the shop; the window's last day
 * is still Christmas, the days just outside it are not and the shop drops those buildings. The
 * dates come from the window's integers, not the calendar.
 */
@RunWith(RobolectricTestRunner.class)
public class ChristmasTest {
	@Test
	public void christmasWindowBringsSnowSantasAndBuildings() throws Exception {
		int first = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.CHRISTMAS_FIRSTDAY_MMDD);
		int last = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.CHRISTMAS_LASTDAY_MMDD);
		today(first);
		Player.start();
		assertTrue(Game.isChristmas());
		int snow = 0;
		SantaFlying santa = null;
		for (SpriteHolder holder : Scene.getHolders()) {
			if (holder instanceof SnowFlake)
				snow++;
			if (holder instanceof SantaFlying)
				santa = (SantaFlying) holder;
		}
		assertEquals(300, snow);
		SantaFlying flying = santa;
		int x = flying.getX();
		// The scene stands still under the tutorial's first step, which the player closes.
		Player.waitClosingPopups(() -> flying.getX() != x, 60000);
		assertTrue(MovingUnit.getAllObjects().stream().anyMatch(u -> u instanceof SantaDriving));
		assertTrue(ObjectManager.isAvailableInShopMenu("christmastree"));

		today(last);
		assertTrue(Game.isChristmas());
		today(last + 1);
		assertFalse(Game.isChristmas());
		assertFalse(ObjectManager.isAvailableInShopMenu("christmastree"));
		today(first - 1);
		assertFalse(Game.isChristmas());
	}

	/**
	 * Makes the game's date of today the given month and day.
	 */
	private static void today(int mmdd) throws Exception {
		Field format = F.class.getDeclaredField("yyyyMMdd");
		format.setAccessible(true);
		format.set(null, new SimpleDateFormat("yyyyMMdd") {
			@Override
			public StringBuffer format(Date date, StringBuffer buffer, FieldPosition position) {
				return buffer.append(String.format("2030%04d", mmdd));
			}
		});
	}
}
