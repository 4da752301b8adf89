/*
 * Runs a port building that owns one Boat and pays out only when that boat is back in port. The
 * boat is created lazily by update or when the state becomes active, and dropped whenever the
 * state leaves STATE_ACTIVE. mayBeUsed caches whether the port's key is unlocked and rechecks only
 * when the player's level changes. Profit collection, the boat's permission to sail and the
 * summary all depend on it.
 */
package objects;

import com.soldarix.cigbasis.R;

import engine.GameActivity;

import game.GameState;

import java.util.ArrayList;

import managers.ObjectManager;
import managers.RewardManager;

import vehicles.Boat;

public class Port extends Commercial{
	public static final String KEY = "port";
	private boolean mayBeUsed = false;
	/**
	 * This starts at 1 and mayBeUsed starts false, so at level 1 the lock is never queried and the
	 * port stays unusable.
	 */
	private int levelAtLastCheck = 1;
	public static void reset(){
	}
	/**
	 * Each constructed port is appended here.
	 */
	public static ArrayList<Port> ports = new ArrayList<Port>();
	private Boat boat;

	public Port(Integer id, int state){
		super(id, KEY, state);
		this.disableOptionsUntilUnlocked = true;
		ports.add(this);
	}
	
	@Override
	public boolean collectProfit() {
		// Collection needs a boat, an unlocked port and a successful base collection. Only then is
		// the fish reward counted and the boat allowed to sail again.
		if (boat == null || mayBeUsed() == false || super.collectProfit() == false){
			return false;
		}
		
		RewardManager.fishCaught();
		boat.setAllowToSail(true);
		return true;
	}

	@Override
	public void demolish() {
		super.demolish();
		if (boat != null){
			boat.setSprite(null);
			boat.setVisible(false);
		}
	}

	@Override
	public String getSummary() {
		if (this.mayBeUsed() == false)
			return GameActivity.instance.getResources().getString(R.string.building_can_be_used_at_level, KEY, this.getUnlockLevel());
		
		return super.getSummary();
	}
	@Override
	public boolean isProfitCollectable() {
		return mayBeUsed() && this.boat != null && this.boat.getState() == Boat.State.IN_PORT;
	}
	
	public boolean mayBeUsed(){
		if (levelAtLastCheck != GameState.getLevel()){
			mayBeUsed = !ObjectManager.isLocked(this.getKey());
			levelAtLastCheck = GameState.getLevel();
		}
		return mayBeUsed;
	}
	@Override
	public void mirror() {
		// can't mirror a port.
	}
	@Override
	public void onRemoveFromScene() {
		super.onRemoveFromScene();
		if (this.boat != null){
			this.boat.setSprite(null);
			this.boat.setVisible(false);
		}
	}

	@Override
	public void putInWareHouse() {
		super.putInWareHouse();
		if (this.boat != null)
			this.boat.setSprite(null);
	}
	@Override
	public void setState(int state) {
		super.setState(state);
		
		// Leaving the active state hides and discards the boat, and returning to it creates a boat
		// if none exists.
		if (this.getState() != STATE_ACTIVE){
			if (boat != null){
				boat.setSprite(null);
				boat.setVisible(false);
			}
			boat = null;
		}
		else {
			if (boat == null)
				boat = new Boat(this);
			boat.setAllowToSail(true);
		}
	}
	@Override
	public void setZindex(){
		// While dragged, the port is drawn above everything; otherwise its depth follows its grid
		// X.
		this.setZindex(getState() == STATE_DRAGGING ? 99999999 : getGridX());
	}
	
	@Override
	public String timeUntilProfit() {
		return GameActivity.instance.getResources().getString(R.string.port_wait_for_boat);
	}
	@Override
	public void update(boolean all) {
		// A boat created here may sail only if the port is unlocked and active, and an existing
		// boat is left unchanged.
		if (this.boat == null){
			this.boat = new Boat(this);
			boat.setAllowToSail(mayBeUsed() && getState() == STATE_ACTIVE);
		}
		
		super.update(all);
	}
}
