/*
 * Runs the game's recurring background work and lifecycle hooks. Each call to runThreadedTask
 * first drains the queue that add fills. Once loading is complete, it runs four timer-gated
 * groups: units, stats and the HUD each second; offers, sales, orders and window checks every two
 * seconds; server saves and vehicle spawning at a random interval; and an API check every thirty
 * seconds. gamePaused, gameResumed and the one-second group share timePlayed to count minutes
 * played, and alarmReceived picks at most one push notification.
 */
package game;

import android.content.Context;
import android.content.res.Resources;

import com.soldarix.cigbasis.R;

import common.Constants;
import common.F;
import common.Timer;

import engine.GameActivity;

import gui.AddCurrency;
import gui.DailyReward;
import gui.FriendReward;
import gui.ItemSaleNotification;
import gui.LevelUp;
import gui.MaxedOut;
import gui.RateGame;
import gui.Reward;
import gui.SaleNotification;
import gui.Sorry;
import gui.SparkSocGames;
import gui.SparkSocPromo;
import gui.Tutorial;

import interfaces.Alarm;
import interfaces.Buildable;

import java.util.ArrayList;

import managers.ApiManager;
import managers.DataManager;
import managers.IapOfferManager;
import managers.OrderManager;
import managers.SaleManager;
import managers.WindowManager;

import objects.Cloud;
import objects.MovingUnit;
import objects.PirateChest;
import objects.Road;
import objects.SnowFlake;
import objects.StaticUnit;

import vehicles.Ambulance;
import vehicles.Car;
import vehicles.FireTruck;
import vehicles.PoliceCar;
import vehicles.SantaDriving;
import vehicles.SantaFlying;
import vehicles.Taxi;
import vehicles.Vehicle;

public class Tasks {

	/**
	 * Null while paused; the one-second group recreates it if needed, and each time it reaches 59
	 * seconds it records a played minute and restarts.
	 */
	private static Timer timePlayed;
	/**
	 * Day counts used to build the retention reward property names that clearRetentionRewards
	 * resets.
	 */
	private static final int[] RETENTION_REWARDS = {3, 7, 14, 30};
	/**
	 * Each task timer gates one group in runThreadedTask and is restarted when that group runs, so
	 * each interval counts from the group's last run.
	 */
	private static final Timer task1 = new Timer();
	private static final Timer task2 = new Timer();
	private static final Timer task3 = new Timer();
	private static final Timer task4 = new Timer();
	/**
	 * Work queued through add; runThreadedTask removes and runs the entries in insertion order.
	 */
	private static ArrayList<Runnable> tasks = new ArrayList<Runnable>();
	/** One Santa flies at Christmas: made on the first vehicle tick, sent on a new flight later. */
	private static boolean santaFlying = false;

	public static void add(Runnable task) {
		tasks.add(task);
	}

	/**
	 * Tops the scene up to a target mix of vehicles based on the road count and the service
	 * buildings. It only creates vehicles and never removes extra ones: a negative shortfall makes
	 * the create loop for that type run zero times.
	 */
	private static void addVehicles() {
		ArrayList<Vehicle> allVehicles = new ArrayList<Vehicle>();
		ArrayList<MovingUnit> allMovingUnits = new ArrayList<MovingUnit>();
		try {
			if (Game.isChristmas()) {
				if (santaFlying)
					SantaFlying.animate();
				else
					new SantaFlying();
				santaFlying = true;
			}
			// Counts from a copy of the moving-unit list rather than iterating the live list.
			allMovingUnits.addAll((ArrayList<MovingUnit>) MovingUnit.getAllObjects().clone());
			for (MovingUnit obj : allMovingUnits) {
				if (obj instanceof Vehicle) {
					allVehicles.add((Vehicle) obj);
				}
			}
			
			int nObjects = allVehicles.size();
			int nPoliceCar = GameActivity.dcm.objectCount("policestation");
			int nAmbulance = GameActivity.dcm.objectCount("hospital");
			int nFiretruck = GameActivity.dcm.objectCount("firedepartment");
			
			//add taxi's as well
			int nRequired = Math.min(20, Math.max(0, GameState.countFacilities(Road.class) / 10)) - nPoliceCar - nAmbulance
					- nFiretruck;
			// Example: 250 roads give min(20, 25) = 20 slots. With one police station, hospital
			// and fire department, nRequired is 17, so outside Christmas nTaxi = max(1, 17/8) = 2
			// and nCar = 15. With no roads, nRequired is -3, which gives one taxi and nCar = -4,
			// so no cars are made.
			int nSanta = 0;
			if (Game.isChristmas()) {
				// At Christmas at least one driving Santa is wanted, and it is taken out of the
				// remaining slots before taxis and cars.
				nSanta = Math.max(1, nRequired / 6);
			}
			nRequired -= nSanta;
			int nTaxi = Math.max(1, nRequired / 8);
			nRequired -= nTaxi;
			int nCar = nRequired;
			
			// Each existing vehicle lowers the shortfall for its own type; any vehicle that none
			// of the earlier checks match counts against plain cars.
			for (Vehicle veh : allVehicles) {
				if (veh instanceof PoliceCar) {
					nPoliceCar--;
				} else if (veh instanceof Ambulance) {
					nAmbulance--;
				} else if (veh instanceof FireTruck) {
					nFiretruck--;
				} else if (veh instanceof Taxi) {
					nTaxi--;
				} else if (veh instanceof SantaDriving) {
					nSanta--;
				} else {
					nCar--;
				}
			}
			for (int i = 0; i < nPoliceCar; i++) {
				new PoliceCar();
			}
			for (int i = 0; i < nAmbulance; i++) {
				new Ambulance();
			}
			for (int i = 0; i < nFiretruck; i++) {
				new FireTruck();
			}
			for (int i = 0; i < nTaxi; i++) {
				new Taxi();
			}
			for (int i = 0; i < nSanta; i++) {
				new SantaDriving();
			}
			for (int i = 0; i < nCar; i++) {
				new Car();
			}
		} catch (Exception e) {
			F.debug(e);
		}
		allVehicles.clear();
		allMovingUnits.clear();
	}

	/**
	 * Tries the candidates in priority order: gold sale, cash sale, all profit collectable, then
	 * pirate chest. notificationWasShown holds showNotification's result, so a failed attempt lets
	 * the next candidate try and a success skips the rest.
	 */
	public static void alarmReceived(Alarm alarm, Context c) {
		//the data manager may not exist yet when the alarm arrives
		if (GameActivity.dcm == null) {
			GameActivity.dcm = new DataManager();
			GameActivity.dcm.init(c);
		}

		boolean notificationWasShown = false;

		SaleManager.checkForSale();
		//gold sale
		if (!notificationWasShown && alarm.pushNotificationsEnabled() && SaleManager.isGoldSale() && !SaleManager.isNotificationShown()) {
			Resources res = c.getResources();
			String str = res.getString(R.string.sale_gold_description);
			notificationWasShown = alarm.showNotification(c, 10,
					Constants.NotificationId.ID0, str);
			// The sale is marked as notified after the attempt, whatever showNotification
			// returned.
			SaleManager.onNotificationShow();
		}
		//cash sale
		if (!notificationWasShown && alarm.pushNotificationsEnabled() && SaleManager.isCashSale() && !SaleManager.isNotificationShown()) {
			Resources res = c.getResources();
			String str = res.getString(R.string.sale_cash_description);
			notificationWasShown = alarm.showNotification(c, 11,
					Constants.NotificationId.ID1, str);
			SaleManager.onNotificationShow();
		}
		// commercial buildings are ready for collect
		if (!notificationWasShown && alarm.pushNotificationsEnabled() && GameState.allProfitIsCollectable(30)) {
			Resources res = c.getResources();
			String str = res.getString(R.string.notification_commercial_buildings_ready);
			notificationWasShown = alarm.showNotification(c, 12,
					Constants.NotificationId.ID2, str);
		}
		// pirate chest is available
		if (!notificationWasShown && alarm.pushNotificationsEnabled() && PirateChest.isAvailable()) {
			Resources res = c.getResources();
			String str = res.getString(R.string.notification_pirate_chest);
			notificationWasShown = alarm.showNotification(c,
					13,
					Constants.NotificationId.ID3, str);
		}
	}

	private static void clearRetentionRewards() {
		for (int i = 0; i < RETENTION_REWARDS.length; i++) {
			// For example, 7 gives rewardForReturningInTheGameAfter7Days; every such property is
			// set to 0.
			String key = "rewardForReturningInTheGameAfter" + RETENTION_REWARDS[i] + "Days";
			GameActivity.dcm.setGameStateProperty(key, 0);
		}
	}

	/**
	 * Runs the sweep on the UI thread. Marked roads are removed at once with demolish; other
	 * marked static units begin demolition through startDemolish.
	 */
	public static void demolishMarkedObjects() {
		Game.executeOnUiThread(new Runnable() {

			@Override
			public void run() {
				ArrayList<Buildable> allUnits = GameState.getUnits();
				for (int i = 0, nUnits = allUnits.size(); i < nUnits; i++) {
					if (allUnits.get(i) instanceof StaticUnit) {
						StaticUnit staticUnit = (StaticUnit) allUnits.get(i);
						if (staticUnit != null && staticUnit.isMarkedForDemolishing()) {
							if (staticUnit instanceof Road) {
								staticUnit.demolish();
							} else {
								staticUnit.startDemolish();
							}
						}
					}
				}
			}
		});
	}

	public static void gamePaused() {
		timePlayed = null;
	}

	public static void gameResumed() {
		timePlayed = new Timer();
		timePlayed.start();
	}

	/**
	 * Records the exit time in F.getYYYYMMDDHHSS format before resetting the retention reward
	 * properties.
	 */
	public static void quit() {
		GameActivity.dcm.setGameStateProperty("datetimeOfLastExit", F.getYYYYMMDDHHSS());
		clearRetentionRewards();
	}

	public static void runThreadedTask() {
		//run queued tasks immediately
		if (tasks != null) {
			// The size is checked on every pass, so tasks added while the queue drains also run in
			// this call.
			while (tasks.size() > 0) {
				Runnable task = tasks.remove(0);
				task.run();
			}
		}
		//try time based tasks
		if (Game.isLoadingCompleted()) {
			// Read before Tutorial.check, so every tutorial gate below uses the state from the
			// start of this pass; it must be final to be used inside the UI-thread runnable.
			final boolean tutorialIsFinished = Tutorial.isFinished();
			if (!tutorialIsFinished) {
				Tutorial.check();
			}

			//Task 1 (1 sec)
			if (task1.getProgressMillis() >= 1000) {
				task1.start();
				// Covers the first tick and any tick after gamePaused has cleared the timer.
				if (timePlayed == null) {
					timePlayed = new Timer();
					timePlayed.start();
				}
				if (timePlayed != null && timePlayed.getProgressSeconds() >= 59) {
					timePlayed.start();
					Game.minutePlayedInThisSession();
				}

				GameState.updateAllUnits();

				//update stats
				GameState.updateCityStats();

				GameActivity.hud.update();
			}

			//Task 2 (2 sec)
			if (task2.getProgressMillis() >= 2000) {
				task2.start();

				//check if we need to change offer
				IapOfferManager.check();

				//check if something needs to be done with the sale
				SaleManager.checkForSale();

				//check if orders need to be updated
				OrderManager.update();

				//check if pirate chest is arrived
				PirateChest.check();

				// The window checks stop at the first one that shows a window. So at most one new
				// window appears per two-second pass, and none while another window is already
				// visible. The sale, item sale, rating, daily reward and promotion windows also
				// wait for the tutorial to finish.
				Game.executeOnUiThread(new Runnable() {

					@Override
					public void run() {
						Sorry.check();
						//check if any windows need to be shown, at most one
						boolean windowShown = WindowManager.isAnyWindowVisible();
						if (!windowShown) {
							windowShown = AddCurrency.check();
						}
						if (!windowShown) {
							windowShown = FriendReward.check();
						}
						if (!windowShown && tutorialIsFinished) {
							windowShown = SaleNotification.check();
						}
						if (!windowShown && tutorialIsFinished) {
							windowShown = ItemSaleNotification.check();
						}
						if (!windowShown) {
							windowShown = LevelUp.check();
						}
						if (!windowShown) {
							windowShown = MaxedOut.check();
						}
						if (!windowShown) {
							windowShown = Reward.check();
						}
						if (!windowShown && tutorialIsFinished) {
							//check for rate game window
							windowShown = RateGame.check();
						}
						if (!windowShown && tutorialIsFinished) {
							//check for daily reward window
							windowShown = DailyReward.check();
						}
						if (!windowShown && tutorialIsFinished) {
							windowShown = SparkSocGames.check();
						}
						if (!windowShown && tutorialIsFinished) {
							windowShown = SparkSocPromo.check();
						}
					}
				});
			}

			//Task 3 (random interval)
			int millis = 5000 + F.getRandom(1000, 10000);
			// The threshold is drawn again on each call, so this group runs once the timer passes
			// the random value drawn on that pass.
			if (task3.getProgressMillis() >= millis) {
				task3.start();

				//send progress to server
				ApiManager.sendPurchaseSuccessToServer(GameActivity.instance);
				ApiManager.saveGameToServer(GameActivity.instance);
				//add new vehicles to the scene where necessary
				addVehicles();
				//car mission check if no window is visible
				if (!WindowManager.isAnyWindowVisible()) {
					Car.checkMission();
				}
			}

			//Task 4 (30 sec)
			if (task4.getProgressMillis() >= 30000) {
				task4.start();
				ApiManager.check(Game.instance);
			}
		}
	}

	/**
	 * Snow appears at Christmas or when the enable_snow boolean resource is true. Units get a full
	 * update, with the true argument, before vehicles are added.
	 */
	public static void startUp() {
		clearRetentionRewards();
		Cloud.spawn();
		if (Game.isChristmas() || Game.instance.getResources().getBoolean(R.bool.enable_snow)) {
			for (int i = 0; i < 300; i++) {
				new SnowFlake();
			}
		}
		GameState.updateAllUnits(true);
		addVehicles();
	}
}
