package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldarix.cigbasis.R;

import common.F;

import definitions.ObjectDefinition;

import gui.CityAdvisor;
import gui.ConstructionOption;
import gui.Tutorial;

import java.util.Arrays;

import managers.ObjectManager;

import objects.GridObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The advisor asks an empty city for decorations and its button offers the suggestion for
 * construction; with enough decorations it asks for jobs, and with more jobs than room for
 * people it asks for houses, each time an unlocked building that covers the need.
 */
@RunWith(RobolectricTestRunner.class)
public class CityAdvisorTest {
	@Test
	public void advisorSuggestsWhatTheCityLacks() throws Exception {
		Player.start();
		Player.waitFor(Tutorial::isOpen, 60000);
		Player.click(R.id.tutorial_button);

		String key = advice(GridObject.DECORATION, "envPoints", 0);
		assertEquals(Player.game.getString(R.string.city_advisor_build_decorations, name(key)), text);

		// A house for 30 people and a statue worth 40: jobs are missing.
		Player.place("smallhouse1", 12, 12, 3);
		Player.place("statue", 14, 12, 3);
		Player.waitFor(() -> GameState.getRoomForPeople() == 30 && GameState.getEnvironmentalScore() == 40, 60000);
		key = advice(GridObject.COMMERCIAL, "maxEmployees", 30);
		assertEquals(Player.game.getString(R.string.city_advisor_make_money, name(key)), text);

		// Two farms with 30 jobs each: 30 more people are needed.
		Player.place("farm", 12, 14, 3);
		Player.place("farm", 14, 14, 3);
		Player.waitFor(() -> GameState.getJobs() == 60, 60000);
		key = advice(GridObject.RESIDENTIAL, "maxTenants", 30);
		assertEquals(Player.game.getResources().getQuantityString(R.plurals.city_advisor_more_people_needed, 30, 30, name(key)), text);
	}

	private static String text;

	/**
	 * Opens the advisor from the HUD, keeps its advice, and takes its offer: the construction
	 * window opens for an unlocked building of the kind that reaches the needed value.
	 */
	private static String advice(String[] kind, String property, long needed) {
		Player.click(R.id.button_mayor);
		assertTrue(CityAdvisor.isOpen());
		text = Player.text(R.id.advice);
		Player.click(R.id.button_thankyou);
		String key = ConstructionOption.getActiveKey();
		assertTrue(key, Arrays.asList(kind).contains(key) || kind == GridObject.DECORATION && Arrays.asList(GridObject.COMMUNITY).contains(key));
		assertTrue(key, !ObjectManager.isLocked(key) && F.toLong(ObjectDefinition.getProperty(key, property), 0) >= needed);
		Player.click(R.id.button_cancel);
		return key;
	}

	private static String name(String key) {
		return ObjectDefinition.getProperty(key, "name");
	}
}
