/*
 * Manages this device's account with the accounts server: it registers the install once, keeps the
 * returned identifiers in game-state properties and logs in through the parent login service. init
 * creates the single instance, and its constructor runs the whole sign-in path: register if
 * needed, then try the refresh token and fall back to a guest login with the stored SAGID and
 * install secret. A server reply reporting an unknown account wipes the stored identifiers and
 * repeats registration and guest login. Logging out also returns to a guest login.
 */
package ssp;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;

import common.Timer;

import engine.SSActivity;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class SspAccount extends SspLoginService {
	private static final String ERROR_ACCOUNT_NOT_FOUND = "account not found";
	private static final String SERVICE_NAME = "Account";
	public static SspAccount instance;
	private static final int secondsBetweenTwoLoginAttempts = 5;
	/**
	 * Static, so a new instance created within 5 seconds of the previous attempt skips the login
	 * work.
	 */
	private static Timer attempt;
	/**
	 * Outside production each key gets a _DEV suffix, so development and production credentials
	 * are stored apart.
	 */
	private static final String dbPropertyInstallSecret = "SSU_installSecret" + (SspConfig.isDevelopmentEnvironment() ? "_DEV" : "");
	private static final String dbPropertySAGID = "SSU_SAGID" + (SspConfig.isDevelopmentEnvironment() ? "_DEV" : "");
	private static final String dbPropertySalt = "SSU_Salt" + (SspConfig.isDevelopmentEnvironment() ? "_DEV" : "");

	private SspAccount() {
		super(SERVICE_NAME, SspConfig.SERVER_URL_ACCOUNTS + "/login/accounts", false);

		// Without a friend code and a game id there is nothing to register with, so the instance
		// stays logged out.
		if (getFriendcode() == null || getFriendcode().trim().equals("") || getGameId() == null || getGameId().trim().equals("")) {
			return;
		}

		if (isRegistered() && isLoggedIn()) {
			l("Already logged in");
			return;
		}

		// For example, a second init 3 seconds after the last attempt returns here; the timer is
		// restarted only when an attempt goes ahead.
		if (attempt != null && attempt.getProgressSeconds() < secondsBetweenTwoLoginAttempts) {
			return;
		}
		attempt = new Timer();
		if (!isRegistered()) {
			registerInstall();
		}
		// Registration is checked again because registerInstall may have failed; only then is the
		// refresh token tried before the guest login.
		if (isRegistered() && !isLoggedIn()) {
			if (!super.loginWithRefreshToken()) {
				super.loginAsGuest(getSAGID(), getInstallSecret());
			}
		}
	}

	public static String getDeviceHardware() {
		return Build.BOARD + " " + Build.DISPLAY;
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL + " " + Build.DEVICE;
	}

	public static void init() {
		instance = new SspAccount();
	}

	@Override
	protected void forceCleanInstall() {
		l("Calling forceCleanInstall()");

		super.forceCleanInstall();
		SSActivity.dcm.setGameStateProperty(dbPropertySAGID, "");
		SSActivity.dcm.setGameStateProperty(dbPropertyInstallSecret, "");
		SSActivity.dcm.setGameStateProperty(dbPropertySalt, "");
		registerInstall();
		loginAsGuest(getSAGID(), getInstallSecret());
	}

	public String getFriendcode() {
		return SSActivity.game.getUserKey();
	}

	public String getInstallSecret() {
		return SSActivity.dcm.getGameStateProperty(dbPropertyInstallSecret, null);
	}

	/**
	 * Concatenates each non-null Build field, plus Build.SERIAL on API level 9 and above, and
	 * returns the MD5 hash of the result, so the value stays the same for a given device and
	 * build.
	 */
	public String getSADID() {
		String sadid = "";

		if (Build.BOARD != null) {
			sadid += Build.BOARD;
		}
		if (Build.BRAND != null) {
			sadid += Build.BRAND;
		}
		if (Build.CPU_ABI != null) {
			sadid += Build.CPU_ABI;
		}
		if (Build.DEVICE != null) {
			sadid += Build.DEVICE;
		}
		if (Build.DISPLAY != null) {
			sadid += Build.DISPLAY;
		}
		if (Build.FINGERPRINT != null) {
			sadid += Build.FINGERPRINT;
		}
		if (Build.HOST != null) {
			sadid += Build.HOST;
		}
		if (Build.ID != null) {
			sadid += Build.ID;
		}
		if (Build.MANUFACTURER != null) {
			sadid += Build.MANUFACTURER;
		}
		if (Build.MODEL != null) {
			sadid += Build.MODEL;
		}
		if (Build.PRODUCT != null) {
			sadid += Build.PRODUCT;
		}
		if (Build.TAGS != null) {
			sadid += Build.TAGS;
		}
		if (Build.TYPE != null) {
			sadid += Build.TYPE;
		}
		if (Build.USER != null) {
			sadid += Build.USER;
		}

		if (Build.VERSION.SDK_INT >= 9) {
			sadid += Build.SERIAL;
		}

		return sadid == null ? "" : SSActivity.md5(sadid);
	}

	public String getSAGID() {
		return SSActivity.dcm.getGameStateProperty(dbPropertySAGID, null);
	}

	/**
	 * Creates and stores a random UUID on first use or when the stored value is blank; later calls
	 * return the same salt.
	 */
	public String getSalt() {
		String salt = SSActivity.dcm.getGameStateProperty(dbPropertySalt);
		if (salt == null || salt.trim().equals("")) {
			salt = UUID.randomUUID().toString();
			SSActivity.dcm.setGameStateProperty(dbPropertySalt, salt);
		}
		return salt;
	}

	@Override
	protected boolean handleResponse(JSONArray response) {
		String message = getString(response, "message");
		if (message != null && message.toLowerCase().contains(ERROR_ACCOUNT_NOT_FOUND.toLowerCase())) {
			Log.e(SspAccount.class.getSimpleName(), "invalid username or password, clearing all SSP variables");
			forceCleanInstall();
			return false;
		} else {
			String username = getString(response, "username");
			if (username != null && !username.trim().equals("")) {
				setUsername(username);
			}
			String sauid = getString(response, "sauid");
			if (sauid != null && !sauid.trim().equals("")) {
				setSAUID(sauid);
			}
		}

		return true;
	}

	public boolean isRegistered() {
		// Registered means the SAGID and the install secret are both stored and non-blank.
		return getSAGID() != null && !getSAGID().trim().equals("") && getInstallSecret() != null && !getInstallSecret().trim().equals("");
	}

	@Override
	public void loggedInSuccessfullyWithSspName(String sspUsername) {
		l("loggedInSuccessfullyWithSspName");
		setUsername(sspUsername);
		String json = "" //
		+ "{ " //
		+ "\"install_secret\": \"" + getInstallSecret() + "\" " //
		+ " }";

		// A missing key falls through to the next one; any exception is printed and leaves the
		// SAUID unchanged.
		try {
			String result = this.getApiResponseWithJSON(SspConfig.SERVER_URL_ACCOUNTS + "/installs/link/" + getSAGID() + "?access_token=" + super.getAccessToken(), json);
			if (result != null) {
				JSONArray response = toJSONArray(result);
				JSONObject jsonObject = response.getJSONObject(0);
				String sauid = jsonObject.optString("accountUuid", null);
				if (sauid == null) {
					sauid = jsonObject.optString("sauId", null);
				}
				if (sauid == null) {
					sauid = jsonObject.optString("sauid", null);
				}
				if (sauid != null && !sauid.equals("")) {
					this.setSAUID(sauid);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void logout() {
		super.logout();
		loginAsGuest(getSAGID(), getInstallSecret());
	}

	/**
	 * Posts the friend code, game id, hashed device id and device details to the installs
	 * endpoint. When the reply has a non-blank sagId and secret, both are stored and true is
	 * returned. A null reply, blank values or any exception, including a missing key that makes
	 * getString throw, returns false.
	 */
	protected boolean registerInstall() {
		l("Calling registerInstall()");
		String json = ""//
		+ "{" //
		+ "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t  \"legacyFacebookId\": \"\"" //
		+ "\t\t\t, \"legacyFriendCode\": \"" + getFriendcode() + "\"" //
		+ "\t\t\t, \"gameId\": \"" + getGameId() + "\"" //
		+ "\t\t\t\t\t\t, \"deviceVendorId\": \"" + getSADID() + "\"" //
		+ "\t\t\t\t, \"deviceInfo\": {" //
		+ "\t\t\t\t\t\t\t\t\t\t\t\t\t  \"deviceType\": \"" + getDeviceName() + "\"" //
		+ "\t\t\t\t\t\t, \"deviceHardware\": \"" + getDeviceHardware() + "\"" //
		+ "\t\t\t\t, \"deviceOs\": \"" + Build.VERSION.SDK_INT + "\"" //
		+ "\t\t\t\t\t, \"devicePlatform\": \"Android\"" //
		+ "\t\t\t\t\t\t  }" //
		+ "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t}" //
		+ "";
		try {
			String result = getApiResponseWithJSON(SspConfig.SERVER_URL_ACCOUNTS + "/installs", json);
			if (result != null) {
				JSONArray response = toJSONArray(result);
				JSONObject jsonObject = response.getJSONObject(0);
				String sagId = jsonObject.getString("sagId");
				String secret = jsonObject.getString("secret");
				if (sagId != null && !sagId.trim().equals("") && secret != null && !secret.trim().equals("")) {
					SSActivity.dcm.setGameStateProperty(dbPropertySAGID, sagId);
					SSActivity.dcm.setGameStateProperty(dbPropertyInstallSecret, secret);
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
