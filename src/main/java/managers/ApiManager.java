package managers;

import android.content.Context;

import common.F;

import data.DataCollection;

import engine.PricePoint;
import engine.SSActivity;

import game.GameState;

import gui.ErrorMessage;
import gui.FriendReward;
import gui.ItemSaleNotification;

import items.Currency;
import items.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

import ssp.SspAccount;
import ssp.SspConfig;

/**
 * Talks to the game API: the player's registration, the server properties (flags and sales, kept in
 * the apidata table), price points, save games, purchase reports, redeem codes and the newsletter.
 * Requests are form posts to the URLs in the strings API_URL and PROPS_URL; replies are Java
 * properties text, with result=ok on success. Every call fails softly when no server answers, and the
 * flags are read back from the stored properties, so they work offline.
 */
public class ApiManager {
	private static final long CHECK_INTERVAL_MILLIS = 5 * 60 * 1000;
	private static final long SAVE_INTERVAL_MILLIS = 5 * 60 * 1000;

	private static long nextCheckMillis = 0;
	private static long nextSaveMillis = 0;

	/**
	 * Object keys on sale and the end of that sale, cached from the apidata table because
	 * isItemOnSale runs on every cost read. Null until read, and again after each download.
	 */
	private static HashSet<String> itemsOnSale = null;
	private static long itemsOnSaleEnd = 0;

	/**
	 * Registers the player when it has no userKey yet, then downloads the server properties and the
	 * price points. Talks to the server at most every 5 minutes, unless forceNextApiCallToServer was
	 * called.
	 */
	public static void check(Context context) {
		if (System.currentTimeMillis() < nextCheckMillis) {
			return;
		}
		nextCheckMillis = System.currentTimeMillis() + CHECK_INTERVAL_MILLIS;

		if (GameState.getUserKey() == null || GameState.getUserKey().trim().equals("")) {
			Properties registration = post("API_URL", "register", null);
			if (registration == null || registration.getProperty("userKey", "").trim().equals("")) {
				return;
			}
			SSActivity.dcm.setGameStateProperty("userKey", registration.getProperty("userKey"));
			SSActivity.dcm.setGameStateProperty("userId", registration.getProperty("userId"));
		}

		// The SSP account needs the friend code, which may only exist from now on.
		if (SspAccount.instance == null || !SspAccount.instance.isRegistered()) {
			SspAccount.init();
		}

		Properties properties = post("PROPS_URL", "props", null);
		if (properties != null) {
			// Rewards for friends who redeemed this player's friend code are handed out once.
			int friendRewardCash = F.toInt((String) properties.remove("friendReward.cash"), 0);
			int friendRewardGold = F.toInt((String) properties.remove("friendReward.gold"), 0);
			if (friendRewardCash > 0 || friendRewardGold > 0) {
				FriendReward.addFriendReward(friendRewardCash, friendRewardGold);
			}
			String sale = apiProperty("sale.items", "") + apiProperty("sale.end", "");
			SSActivity.dcm.saveApiProperties(properties);
			itemsOnSale = null;
			// A sale that is new re-arms the sale window's check.
			if (isItemSale() && !sale.equals(apiProperty("sale.items", "") + apiProperty("sale.end", ""))) {
				ItemSaleNotification.recheck();
			}
		}

		Properties pricePoints = post("API_URL", "pricepoints", null);
		if (pricePoints != null) {
			SSActivity.dcm.savePricePoints(pricePoints);
		}
	}

	public static boolean disableAds() {
		return isPayingUser() || flag("disableAds");
	}

	public static void forceNextApiCallToServer() {
		nextCheckMillis = 0;
	}

	/**
	 * Every stored price point is already in getPricePoints, so no extra ones are needed.
	 */
	public static ArrayList<PricePoint> getGoldRewardPricePoints(Context context) {
		return new ArrayList<PricePoint>();
	}

	public static ArrayList<String> getItemsOnSale() {
		ArrayList<String> result = new ArrayList<String>();
		if (apiSaleSecondsLeft() > 0) {
			for (String key : apiProperty("sale.items", "").split(",")) {
				if (!key.trim().equals("")) {
					result.add(key.trim());
				}
			}
		}
		return result;
	}

	/**
	 * The server's price points, or the default ones of files/default_pricepoints.txt before the
	 * first download. ".sale" packs are included, so a bought sale pack is credited.
	 */
	public static ArrayList<PricePoint> getPricePoints(Context context) {
		ArrayList<PricePoint> pricePoints = SSActivity.dcm.getPricePoints();
		if (pricePoints.isEmpty()) {
			pricePoints = SSActivity.dcm.getDefaultPricePoints();
		}
		return pricePoints;
	}

	public static ArrayList<PricePoint> getPricePointsCash(Context context) {
		return getPricePoints(context, false, isCashSale() || isPrivateSale());
	}

	public static ArrayList<PricePoint> getPricePointsGold(Context context) {
		return getPricePoints(context, true, isGoldSale() || isPrivateSale());
	}

	/**
	 * The gold or the cash packs, smallest first. During a sale the ".sale" packs replace the
	 * others, when the server has any.
	 */
	private static ArrayList<PricePoint> getPricePoints(Context context, final boolean gold, boolean sale) {
		ArrayList<PricePoint> result = new ArrayList<PricePoint>();
		for (PricePoint pp : getPricePoints(context)) {
			boolean isGoldPack = pp.goldAmount > 0 && pp.diamondsAmount == 0;
			boolean isCashPack = pp.cashAmount > 0 && pp.goldAmount == 0 && pp.diamondsAmount == 0;
			if ((gold ? isGoldPack : isCashPack) && !isStartersPack(pp) && pp.name.endsWith(PricePoint.PRICEPOINT_SALE_SUFFIX) == sale) {
				result.add(pp);
			}
		}
		if (sale && result.isEmpty()) {
			return getPricePoints(context, gold, false);
		}
		Collections.sort(result, new Comparator<PricePoint>() {
			public int compare(PricePoint a, PricePoint b) {
				return gold ? a.goldAmount - b.goldAmount : a.cashAmount - b.cashAmount;
			}
		});
		return result;
	}

	/**
	 * Sends the code; an accepted code's reward is a Currency item, used at once, or another item,
	 * stored in the inventory. A refused code shows the server's message.
	 */
	public static boolean getRedeemCodeReward(Context context, String code) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("code", code);
		Properties reply = post("API_URL", "redeem", params);
		if (reply == null) {
			ErrorMessage.show(SSActivity.string("social_code_error"));
			return false;
		}
		if (!"ok".equals(reply.getProperty("result"))) {
			ErrorMessage.show(SSActivity.string(reply.getProperty("message", "social_code_error")));
			return false;
		}
		Item item = reply.getProperty("item") == null ? null : Item.get(null, reply.getProperty("item"), reply.getProperty("parameters"));
		if (item instanceof Currency) {
			((Currency) item).use();
		} else if (item != null) {
			item.storeInInventory();
			ErrorMessage.show(SSActivity.string("social_giftcode_accepted"));
		}
		return true;
	}

	public static boolean isBeta() {
		return SSActivity.isBeta() || flag("beta");
	}

	public static boolean isCashSale() {
		return SaleManager.isCashSale() || isApiSale("cash");
	}

	public static boolean isCheater() {
		return flag("cheater");
	}

	public static boolean isDiamondsSale() {
		return isApiSale("diamonds");
	}

	public static boolean isExpansionSale() {
		return isApiSale("expansion");
	}

	public static boolean isGoldSale() {
		return SaleManager.isGoldSale() || isApiSale("gold");
	}

	public static boolean isItemOnSale(String objectKey) {
		if (itemsOnSale == null) {
			itemsOnSale = new HashSet<String>(getItemsOnSale());
			itemsOnSaleEnd = F.toLong(apiProperty("sale.end", null), 0);
		}
		return System.currentTimeMillis() / 1000 < itemsOnSaleEnd && itemsOnSale.contains(objectKey);
	}

	public static boolean isItemSale() {
		return !getItemsOnSale().isEmpty();
	}

	public static boolean isOfferwallSale() {
		return isApiSale("offerwall");
	}

	public static boolean isPayingUser() {
		return flag("paying");
	}

	public static boolean isPrivateSale() {
		return isApiSale("private");
	}

	public static boolean isStartersPack(PricePoint pp) {
		return pp != null && pp.name != null && pp.name.toLowerCase().contains("starter");
	}

	public static boolean isTransferred() {
		return flag("transferred");
	}

	public static void purchaseIntent(Context context, String sku) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sku", sku);
		post("API_URL", "purchaseintent", params);
	}

	/**
	 * handleOrder has stored the purchase in the purchases table before this call, so it is reported
	 * from there.
	 */
	public static void purchaseSuccess(Context context, String sku, String orderId, String purchaseData, String dataSignature) {
		SSActivity.dcm.setApiProperty("paying", "1");
		sendPurchaseSuccessToServer(context);
	}

	/**
	 * Uses short timeouts, since it runs on the UI thread.
	 */
	public static boolean registerAweber(String email) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		Properties reply = post("API_URL", "newsletter", params);
		return reply != null && "ok".equals(reply.getProperty("result"));
	}

	public static long saleSecondsLeft() {
		long seconds = apiSaleSecondsLeft();
		return seconds > 0 ? seconds : SaleManager.getSaleSecondsLeft();
	}

	public static String saleTimeLeft() {
		return F.timeFormat(saleSecondsLeft());
	}

	/**
	 * Sends the game state at most every 5 minutes, or sooner when the island changed.
	 */
	public static void saveGameToServer(Context context) {
		if (SSActivity.game == null || GameState.getUserKey() == null || GameState.getUserKey().trim().equals("")) {
			return;
		}
		if (System.currentTimeMillis() < nextSaveMillis && !GameState.islandChangedSinceLastSave()) {
			return;
		}
		nextSaveMillis = System.currentTimeMillis() + SAVE_INTERVAL_MILLIS;

		Properties reply = post("API_URL", null, SSActivity.game.getGameStateAsHashMap());
		if (reply != null && "ok".equals(reply.getProperty("result"))) {
			GameState.islandSaved();
		}
	}

	/**
	 * Reports each stored purchase and deletes the ones the server accepted.
	 */
	public static void sendPurchaseSuccessToServer(Context context) {
		ArrayList<DataCollection.Record> purchases = SSActivity.dcm.getPurchases();
		if (purchases == null) {
			return;
		}
		for (DataCollection.Record purchase : purchases) {
			Properties reply = post("API_URL", "purchase", purchase.getData());
			if (reply == null) {
				return;
			}
			if ("ok".equals(reply.getProperty("result"))) {
				SSActivity.dcm.removePurchase(purchase.getId());
			}
		}
	}

	/**
	 * Whether the server's latest version is higher than the installed one, comparing the dotted
	 * numbers from the left (1.10 is higher than 1.9, 0.9 lower than 1.0).
	 */
	public static boolean updateAvailable() {
		String[] latest = apiProperty("latestVersion", "").split("\\.");
		String[] installed = String.valueOf(SSActivity.getVersion()).split("\\.");
		for (int i = 0; i < Math.max(latest.length, installed.length); i++) {
			long difference = F.toLong(i < latest.length ? latest[i] : null, 0) - F.toLong(i < installed.length ? installed[i] : null, 0);
			if (difference != 0) {
				return difference > 0;
			}
		}
		return false;
	}

	private static String apiProperty(String key, String defaultValue) {
		String value = SSActivity.dcm == null ? null : SSActivity.dcm.getApiProperty(key);
		return value == null ? defaultValue : value;
	}

	/**
	 * Seconds until "sale.end" (unix seconds) of the server's sale, 0 when there is none.
	 */
	private static long apiSaleSecondsLeft() {
		return Math.max(0, F.toLong(apiProperty("sale.end", null), 0) - System.currentTimeMillis() / 1000);
	}

	private static boolean flag(String key) {
		return apiProperty(key, "0").equals("1");
	}

	private static boolean isApiSale(String type) {
		return flag("sale." + type) && apiSaleSecondsLeft() > 0;
	}

	/**
	 * Posts the params, with the action, the player and the app, to the URL in the given string, and
	 * returns the reply; null when no server answered.
	 */
	private static Properties post(String urlStringName, String action, Map<String, String> params) {
		try {
			ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
			if (params != null) {
				for (Map.Entry<String, String> param : params.entrySet()) {
					if (param.getValue() != null) {
						pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
					}
				}
			}
			if (action != null) {
				pairs.add(new BasicNameValuePair("action", action));
			}
			if (params == null || !params.containsKey("userKey")) {
				pairs.add(new BasicNameValuePair("userKey", GameState.getUserKey() == null ? "" : GameState.getUserKey()));
			}
			pairs.add(new BasicNameValuePair("appId", SSActivity.getAppId()));
			pairs.add(new BasicNameValuePair("version", SSActivity.getVersion()));
			pairs.add(new BasicNameValuePair("platform", String.valueOf(SSActivity.getPlatform())));

			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			HttpConnectionParams.setSoTimeout(httpParams, 5000);
			HttpPost httpPost = new HttpPost(SspConfig.url(SSActivity.string(urlStringName)));
			httpPost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			DefaultHttpClient client = new DefaultHttpClient(httpParams);
			try {
				HttpResponse response = client.execute(httpPost);
				if (response.getStatusLine().getStatusCode() != 200) {
					return null;
				}
				Properties reply = new Properties();
				reply.load(response.getEntity().getContent());
				return reply;
			} finally {
				client.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			F.debug(e);
			return null;
		}
	}
}
