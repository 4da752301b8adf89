/*
 * Tracks every media player the game creates through Robolectric's shadow, so that music and
 * effects can be checked by their raw resource id and playback state. The player list fills as the
 * game creates players, and the helper methods scan it by resource id. Settings toggles are
 * checked both on the playing music and in the game state's "music" and "sfx" properties.
 * Level-ups drive an effect that can be heard or stay silent.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldarix.cigbasis.R;

import definitions.LevelDefinition;

import gui.LevelUp;
import gui.Settings;
import gui.Tutorial;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Play starts the music, a pause stops it and resuming plays it again; in Settings music and
 * sound effects switch off and on, kept in the game state, and a switched-off effect stays silent.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	/**
	 * Filled by the create listener in creation order and read by created and playing; it is never
	 * cleared.
	 */
	private static final ArrayList<ShadowMediaPlayer> players = new ArrayList<>();

	@Test
	public void musicAndEffectsPlayAndSwitchInSettings() throws Exception {
		// Gives every source a 60-second length and no preparation delay, so players prepare and
		// start without waiting.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		Player.start();
		assertTrue(playing(R.raw.music));

		Player.controller.pause();
		assertFalse(playing(R.raw.music));
		Player.controller.resume();
		assertTrue(playing(R.raw.music));

		Player.waitFor(Tutorial::isOpen, 60000);
		// The tutorial window is open after the start and is closed here before the settings
		// button is clicked.
		Player.click(R.id.tutorial_button);
		Player.click(R.id.button_settings);
		assertTrue(Settings.isOpen());
		Player.click(R.id.button_music);
		assertFalse(playing(R.raw.music));
		assertEquals("off", Game.dcm.getGameStateProperty("music"));
		assertEquals(Player.game.getString(R.string.option_music_off), Player.text(R.id.button_music));
		Player.click(R.id.button_sfx);
		assertEquals("off", Game.dcm.getGameStateProperty("sfx"));
		assertEquals(Player.game.getString(R.string.option_sfx_off), Player.text(R.id.button_sfx));
		Player.click(R.id.close);

		// A level-up applauds only while effects are on.
		levelUp(2);
		// Checks that no applause player was even created, not only that none is playing.
		assertFalse(created(R.raw.applause));
		Player.click(R.id.button_settings);
		Player.click(R.id.button_sfx);
		Player.click(R.id.button_music);
		assertEquals("on", Game.dcm.getGameStateProperty("sfx"));
		assertTrue(playing(R.raw.music));
		Player.click(R.id.close);
		levelUp(3);
		assertTrue(playing(R.raw.applause));
	}

	private static void levelUp(int level) {
		// Adds just the XP still missing for the level; with 100 needed and 30 held, it adds 70.
		GameState.addXP(LevelDefinition.getXpNeededForLevel(level) - GameState.getAmountXP());
		Player.waitFor(LevelUp::isOpen, 60000);
		Player.idle(1300);
		Player.click(R.id.close_message);
	}

	private static boolean created(int raw) {
		for (ShadowMediaPlayer p : players)
			if (p.getSourceResId() == raw)
				return true;
		return false;
	}

	/**
	 * True when any player for this resource is in the STARTED state; a paused or stopped one does
	 * not count.
	 */
	private static boolean playing(int raw) {
		for (ShadowMediaPlayer p : players)
			if (p.getSourceResId() == raw && p.getState() == ShadowMediaPlayer.State.STARTED)
				return true;
		return false;
	}
}
