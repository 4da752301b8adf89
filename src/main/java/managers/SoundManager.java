/*
 * Plays one looping background music player and short-lived sound effect players, with all static
 * state guarded by synchronized methods. pause releases the music and blocks all playback until
 * resume recreates it. Music and effects are switched by the "music" and "sfx" game state
 * properties, where any value but "off", including none, means on. Finished effect players are
 * released and dropped during later playSfx calls.
 */
package managers;

import android.media.MediaPlayer;

import common.F;
import common.Timer;

import engine.SSActivity;

import java.util.ArrayList;

public class SoundManager {
	private static MediaPlayer music;
	private static int lastId = 0;
	private static boolean isPaused = false;
	private static ArrayList<SFX> playing = new ArrayList<SFX>();
	private static Timer timer = new Timer();

	public static synchronized boolean isMusicOn() {
	    String result = SSActivity.dcm.getGameStateProperty("music");
		return result == null || !result.equalsIgnoreCase("off");
	}
	
	public static synchronized boolean isSfxOn() {
	    String result = SSActivity.dcm.getGameStateProperty("sfx");
		return result == null || !result.equalsIgnoreCase("off");
	}
	
	public static synchronized void pause() {
		isPaused = true;
		if (music != null) {
			// Releasing and nulling lets playMusic build a fresh player on resume.
			music.release();
			music = null;
		}
	}
	
	public static synchronized void playMusic() {
	    if (!isPaused) {
    		if (music == null && SSActivity.instance != null) {
    			try {
        			// Failures are swallowed, leaving music null so nothing starts.
        			music = MediaPlayer.create(SSActivity.instance, SSActivity.getRawResourceID("music"));
        			if (music != null) {
        				music.setLooping(true);
        				music.setVolume(0.15f, 0.15f);
        			}
    			} catch (Exception e) {}
    		}
    		// The player may be created while music is off, but it starts only when music is on.
    		if (isMusicOn() && music != null) {
    			music.start();
    		}
    	}
	}
	
	public static synchronized void playSfx(int id) {
	    if (!isPaused) {
        	if (isSfxOn()) {
        		// Repeats of the same id within 100 ms are skipped; for example, id 5 at 0 ms
        		// plays, at 60 ms is dropped, and at 150 ms plays, while a different id plays at
        		// once.
        		if (id != lastId || timer.getProgressMillis() > 100) {
        			try {
        				// SFX is an inner class, so a new SoundManager serves as its enclosing
        				// instance.
        				SFX sfx = (new SoundManager()).new SFX(id);
        				if (sfx != null) {
        					sfx.start();
        					playing.add(sfx);
        					lastId = id;
        					timer.start();
        				}
        			} catch (IllegalStateException e) {
        				F.debug(e);
        			}
        		}
        	}
        	// Effects are released once more than 10 seconds have passed since they started; this
        	// cleanup runs only inside unpaused playSfx calls.
        	for (int i = 0; i < playing.size(); i++) {
        		SFX sfx = playing.get(i);
        		if (sfx != null && sfx.hasExpired()) {
        			if (sfx.player != null) {
        				sfx.player.release();
        				sfx.player = null;
        			}
        			playing.remove(sfx);
        		}
        	}
    	}
	}
	
	public static synchronized void playSfx(String resourceName) {
		playSfx(SSActivity.getRawResourceID(resourceName));
	}
	
	public static synchronized void resume() {
		isPaused = false;
		SoundManager.playMusic();
	}
	
	public static synchronized void toggleMusic() {
		if (isMusicOn()) {
			SoundManager.turnMusicOff();
		} else {
			SoundManager.turnMusicOn();
		}
	}

	public static synchronized void toggleSfx() {
		if (isSfxOn()) {
		    SoundManager.turnSfxOff();
		} else {
		    SoundManager.turnSfxOn();
		}
	}
	
    public static synchronized void turnMusicOff() {
		if (music != null) {
			music.release();
			music = null;
		}
		SSActivity.dcm.setGameStateProperty("music", "off");
	}
	
	public static synchronized void turnMusicOn() {
		SSActivity.dcm.setGameStateProperty("music", "on");
		playMusic();
	}
	
	public static synchronized void turnSfxOff() {
        SSActivity.dcm.setGameStateProperty("sfx", "off");
	}
	
	public static synchronized void turnSfxOn() {
        SSActivity.dcm.setGameStateProperty("sfx", "on");
	}

	/**
	 * Wraps one non-looping player at volume 0.3, twice the music volume, plus a timer that
	 * measures its age.
	 */
	public class SFX {
		private MediaPlayer player;
		private Timer timer;
		
		public SFX(int id) {
			try {
				player = MediaPlayer.create(SSActivity.instance, id);
				if (player != null) {
					player.setLooping(false);
					player.setVolume(0.3f, 0.3f);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public boolean hasExpired() {
		    return timer.getProgressSeconds() > 10;
		}

		public void start() {
			if (player != null) {
				player.start();
			}
			// The timer starts even when the player is null, so a failed effect still expires and
			// leaves the list.
			timer = new Timer();
			timer.start();
		}
	}
}
