/*
 * Maps game events to sound effects by passing a raw resource id to SoundManager.playSfx;
 * bulldozer plays the demolish sound and construction plays the upgrade sound.
 */
package game;

import com.soldarix.cigbasis.R;

import managers.SoundManager;

public class Sfx {

	public static void applause() {
		SoundManager.playSfx(R.raw.applause);
	}
	
	public static void bulldozer() {
		SoundManager.playSfx(R.raw.demolish);
	}
	
	public static void carHorn() {
		SoundManager.playSfx(R.raw.car_horn);
	}
	
	public static void cashRegister() {
		SoundManager.playSfx(R.raw.cash_register);
	}
	
	public static void construction() {
		SoundManager.playSfx(R.raw.upgrade);
	}
	
	public static void fairy() {
		SoundManager.playSfx(R.raw.fairy);
	}
}
