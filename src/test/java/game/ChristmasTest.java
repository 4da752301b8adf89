package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldarix.cigbasis.R;

import common.F;

import engine.SSActivity;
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
 * On the first day of the Christmas window the game starts with snow, a flying Santa that
 * crosses the map and stays the only one, a driving Santa whose present a tap takes, and the
 * Christmas buildings in the shop; the window's last day is still Christmas, the days just outside
 * it are not and the shop drops those buildings. The dates come from the window's integers, not the
 * calendar.
 */
@RunWith(RobolectricTestRunner.class)
public class ChristmasTest {
	@Test
	public void christmasWindowBringsSnowSantasAndBuildings() throws Exception {
		int first = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.CHRISTMAS_FIRSTDAY_MMDD);
		int last = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.CHRISTMAS_LASTDAY_MMDD);
		today(first);
		// A mayor of level 3 with thirty roads, whose vehicles get missions.
		Player.start(null, () -> Player.save("tutorialReady 1 xp 150 cash 400000 gold 50", Player.roads(30)));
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
		// The scene stands still under a window, which the player closes.
		Player.waitClosingPopups(() -> flying.getX() != x, 60000);
		SantaDriving present = (SantaDriving) MovingUnit.getAllObjects().stream().filter(u -> u instanceof SantaDriving).findFirst().get();
		Player.waitClosingPopups(() -> present.isMissionActive() || present.giveRandomMission(), 60000);
		present.onClick();
		assertFalse(present.isMissionActive());

		// Half a minute of play later, on the vehicles' ticks, one Santa still flies.
		long clock = SSActivity.getTimePassedMillis();
		Player.waitClosingPopups(() -> SSActivity.getTimePassedMillis() > clock + 30000, 120000);
		int flyingSantas = 0;
		for (SpriteHolder holder : Scene.getHolders())
			if (holder instanceof SantaFlying)
				flyingSantas++;
		assertEquals(1, flyingSantas);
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
