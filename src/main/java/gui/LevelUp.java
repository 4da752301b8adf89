/*
 * Shows the level-up window, queues levels that are waiting to be shown, and grants each level's
 * rewards when its window is filled in. Callers queue level ids with add(). check() opens the
 * oldest queued level once no other window is visible. open() creates the single shared instance,
 * runs update() and then shows the window. update() finds the buildings that unlock at that level
 * and shows up to two of them, or a bonus panel when there are none; it then credits cash and gold
 * and rearms the MaxedOut and SaleNotification checks. hide() clears the shared instance, so each
 * showing inflates a fresh window.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.cigbasis.R;

import common.F;

import definitions.LevelDefinition;
import definitions.ObjectDefinition;

import engine.GameActivity;

import game.Game;
import game.GameState;
import game.Sfx;

import gui.component.Button;

import java.util.ArrayList;

import managers.AdManager;
import managers.ObjectManager;
import managers.WindowManager;

import objects.GridObject;

public class LevelUp extends Window {
	
	/**
	 * Pending level ids in arrival order. Duplicates are kept, and each entry is shown once.
	 */
	private static ArrayList<Integer> list = new ArrayList<>();
	
	/**
	 * The single live window, or null while none is shown. hide() resets it.
	 */
	private static LevelUp instance;
	
	private Button close;
	
	private TextView level, earning;
	private TextView building1name, building2name;
	private ImageView building1preview, building2preview;
	
	private View buildings, bonus;
	private ImageView bonusImage;
	private TextView bonusAmount;
	
	private int levelId;
	/**
	 * Epoch milliseconds when update() last ran. The close listener measures its delay against
	 * this value.
	 */
	private long lastShowed = 0;
	
	public static void add(Integer levelId){
		list.add(levelId);
	}
	
	/**
	 * Opens at most one queued level per call, and only when no window is visible. Returns true if
	 * it opened one.
	 */
	public static boolean check(){
		if(list.size() != 0 && !WindowManager.isAnyWindowVisible()){
			int levelId = list.remove(0);
			open(levelId);
			return true;
		} else {
			return false;
		}
	}
	
	public static void checkInstance(){
		if(instance == null){
			instance = new LevelUp();
			instance.inflate();
		}
	}
	
	public static void close(){
		if(instance != null)
			instance.hide();
	}
	
	public static boolean isOpen(){
		return (instance != null && WindowManager.isVisible(LevelUp.class.getName()));
	}
	
	/**
	 * Does nothing while a LevelUp window is visible, so a second call neither replaces the level
	 * nor grants its rewards.
	 */
	public static void open(int levelId){
		if(!LevelUp.isOpen()){
			checkInstance();
			instance.levelId = levelId;
			instance.update();
			instance.show();
		}
	}
	
	/**
	 * Fills the views and applies the level's side effects. open() calls it before show(), so
	 * rewards are credited when the window opens, not when add() queues the level.
	 */
	private void update(){
		checkInstance();
		
		//collect all building types
		ArrayList<String> unlockableObjects = new ArrayList<String>();
		for(int o=0; o<GridObject.RESIDENTIAL.length; o++)
			unlockableObjects.add(GridObject.RESIDENTIAL[o]);
		for(int o=0; o<GridObject.COMMERCIAL.length; o++)
			unlockableObjects.add(GridObject.COMMERCIAL[o]);
		for(int o=0; o<GridObject.COMMUNITY.length; o++)
			unlockableObjects.add(GridObject.COMMUNITY[o]);
		for(int o=0; o<GridObject.DECORATION.length; o++)
			unlockableObjects.add(GridObject.DECORATION[o]);
		
		LevelDefinition levelDef = new LevelDefinition(levelId);
		
		String text = "";
		String resGold = GameActivity.instance.getResources().getString(R.string.gold);
		String resCash = GameActivity.instance.getResources().getString(R.string.cash);
		String resAnd = GameActivity.instance.getResources().getString(R.string.and);
		
		ArrayList<String> buildingIdList = new ArrayList<String>();
		ArrayList<String> buildingNameList = new ArrayList<String>();
		
		// Keeps a building only if its unlockLevel property, read as an int with default 0, equals
		// this level and the shop menu offers it. The id and name lists stay index-aligned.
		for(int n=0, nMax=unlockableObjects.size(); n<nMax; n++){
			String unlockLevel = ObjectDefinition.getProperty(unlockableObjects.get(n), "unlockLevel");
			if(F.toInt(unlockLevel, 0) == levelId && ObjectManager.isAvailableInShopMenu(unlockableObjects.get(n)) ){
				buildingIdList.add(unlockableObjects.get(n));
				buildingNameList.add(ObjectDefinition.getProperty(unlockableObjects.get(n), "name"));
			}
		}
		
		long cash = levelDef.getCash();
		long gold = levelDef.getGold();
		
		//if no buildings are available, then show a gold bonus
		if((buildingIdList == null || buildingIdList.size() == 0) && gold <= 5){
			gold = 5;
		}
		
		// When both amounts are positive, the reward sentence joins cash and gold with the
		// localized "and". When neither is positive, the sentence stays empty and the earning line
		// is blanked.
		if(cash > 0 && gold > 0){
			text += F.numberFormat(cash, false) + " " + resCash + " " + resAnd + " " + F.numberFormat(gold, false) + " " + resGold;
		} else if(cash > 0){
			text += F.numberFormat(cash, false) + " " + resCash;
		} else if(gold > 0){
			text += F.numberFormat(gold, false) + " " + resGold;
		}
		
		level.setText(GameActivity.instance.getResources().getString(R.string.you_have_reached_level, levelId));
		earning.setText((text!=null && !text.equals("")) ? GameActivity.instance.getResources().getString(R.string.you_have_received, text) : "");
		
		// Without buildings, the earning line is cleared and the bonus panel shows a single
		// amount, checking gold before cash.
		if(buildingIdList == null || buildingIdList.size() == 0){
			buildings.setVisibility(View.GONE);
			earning.setText("");
			if(gold > 0){
				bonus.setVisibility(View.VISIBLE);
				bonusImage.setImageResource(R.drawable.gold);
				bonusAmount.setText(F.numberFormat(gold, false) + " " + resGold + "!");
			} else if(cash > 0){
				bonus.setVisibility(View.VISIBLE);
				bonusImage.setImageResource(R.drawable.cash);
				bonusAmount.setText(F.numberFormat(cash, false) + "!");
			} else {
				bonus.setVisibility(View.GONE);
			}
		} else {
			bonus.setVisibility(View.GONE);
			
			// The first slot gets the first unlocked building's preview and name, or a transparent
			// image and an empty name. Buildings past the second are not shown.
			if(buildingIdList != null && buildingIdList.size() > 0 && buildingIdList.get(0) != null && !buildingIdList.get(0).equals("")){
				if(instance != null)
					instance.setDirtyBitmap(building1preview, ObjectManager.getPreviewBitmap(buildingIdList.get(0)));
				else
					building1preview.setImageBitmap(ObjectManager.getPreviewBitmap(buildingIdList.get(0)));
				
				building1name.setText(buildingNameList.get(0));
			} else {
				building1preview.setImageResource(R.drawable.transparent);
				building1name.setText("");
			}
			
			if(buildingIdList != null && buildingIdList.size() > 1 && buildingIdList.get(1) != null && !buildingIdList.get(1).equals("")){
				if(instance != null)
					instance.setDirtyBitmap(building2preview, ObjectManager.getPreviewBitmap(buildingIdList.get(1)));
				else
					building2preview.setImageBitmap(ObjectManager.getPreviewBitmap(buildingIdList.get(1)));
				
				building2name.setText(buildingNameList.get(1));
			} else {
				building2preview.setImageResource(R.drawable.transparent);
				building2name.setText("");
			}
		}
		
		Game.keepAlive(); //reset the afk timer
		
		Sfx.applause();
		
		// Only a positive gold amount is reported to Game, and this happens before the currencies
		// are added.
		if(gold > 0)
			Game.goldReceivedFromUplevelling(gold);
		
		GameState.addCash(cash);
		GameState.addGold(gold);
		// Rewards are credited before Game.levelUp runs and before the tracking event is sent.
		Game.levelUp(levelId);
		lastShowed = System.currentTimeMillis();
		
		Game.trackLevelUpEvent(levelId, Game.getTotalMinutesPlayedStatic());
		
		// Lets MaxedOut and SaleNotification run their next check, so the maxed-out message can
		// follow this window.
		MaxedOut.recheck();
		SaleNotification.recheck();
	}
	
	public void addListeners(){
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				if(hasFocus() && System.currentTimeMillis()-lastShowed > 1200) //ignore input during the first 1.2 seconds after showing the window
					hide();
			}
		});
	}

	public void getElements() {
		View view = this.getView();
		close = (Button)view.findViewById(R.id.close_message);
		
		level = (TextView)view.findViewById(R.id.level);
		earning = (TextView)view.findViewById(R.id.earning);
		
		building1name = (TextView)view.findViewById(R.id.building1_name);
		building1preview = (ImageView)view.findViewById(R.id.building1_preview);
		
		building2name = (TextView)view.findViewById(R.id.building2_name);
		building2preview = (ImageView)view.findViewById(R.id.building2_preview);
		
		buildings = view.findViewById(R.id.buildings);
		bonus = view.findViewById(R.id.bonus);
		
		bonusImage = (ImageView)view.findViewById(R.id.bonus_image);
		bonusAmount = (TextView)view.findViewById(R.id.bonus_amount);
	}
	
	private LevelUp(){
		super(R.layout.levelup, true);
	}
	
	/**
	 * Hiding shows the level-up interstitial and drops the instance, so the next open() inflates a
	 * new window.
	 */
	public void hide(){
		super.hide();
		AdManager.showInterstitial(AdManager.InterstitialType.LEVELUP);
		
		instance = null;
	}
}
