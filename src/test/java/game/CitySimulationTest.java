package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.soldarix.cigbasis.R;

import engine.GameActivity;

import objects.Residential;
import objects.StaticUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Every second the city counts room, jobs and the happiness of buildings that have a road or
 * need none, stores the figures and shows them in the HUD bars, labels and smiley; a building
 * without a road shows so, and its house loses tenants while a house on the road gains them.
 */
@RunWith(RobolectricTestRunner.class)
public class CitySimulationTest {
	@Test
	public void cityCountsPeopleJobsAndHappinessAndRoadsMatter() throws Exception {
		Player.start(null, () -> Player.save("cash 100000 tutorialReady 1",
				"road gridX 8 gridY 10", "road gridX 9 gridY 10", "road gridX 10 gridY 10", "road gridX 11 gridY 10",
				"smallhouse1 gridX 8 gridY 8 currentTenants 15", "newsstand gridX 10 gridY 11",
				"smallhouse1 gridX 14 gridY 8 currentTenants 15", "church gridX 14 gridY 12", "statue gridX 18 gridY 8"));

		// room 30 + 30, the newsstand's 50 jobs, happiness 40 of the statue: the church has no road
		Player.waitFor(() -> Player.text(R.id.jobs_value).endsWith("/50") && Player.text(R.id.population_value).endsWith("/60"), 60000);
		assertEquals("66%", Player.text(R.id.happiness_value));
		assertEquals(R.drawable.smiley_sad, shadowOf(((ImageView) Player.view(R.id.happiness_image)).getDrawable()).getCreatedFromResId());
		assertEquals("60", GameActivity.dcm.getGameStateProperty("_roomforpeople"));
		assertEquals("50", GameActivity.dcm.getGameStateProperty("_jobs"));
		assertEquals("40", GameActivity.dcm.getGameStateProperty("_envscore"));

		Player.waitFor(() -> noRoad(Player.unit(7)) && noRoad(Player.unit(8)), 60000);
		assertFalse(noRoad(Player.unit(5)));
		assertFalse(noRoad(Player.unit(6)));

		Residential served = (Residential) Player.unit(5);
		Residential cutOff = (Residential) Player.unit(7);
		Player.waitFor(() -> served.getCurrentTenants() > 15 && cutOff.getCurrentTenants() < 15, 60000);
		Player.waitFor(() -> GameState.getPopulation() == Math.max(served.getCurrentTenants() + cutOff.getCurrentTenants(), GameState.getEmployees())
				&& Player.text(R.id.population_value).equals(GameState.getPopulation() + "/60"), 60000);
	}

	private static boolean noRoad(StaticUnit unit) {
		return "images/icon_noroad.png".equals(unit.getIcon().getImagePath());
	}
}
