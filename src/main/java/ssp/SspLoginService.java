/*
 * Signs a player in to a token-based account server and caches the resulting tokens on the device.
 * Grants are posted as forms to serverUrl, and each reply is parsed into a JSONArray. Access
 * token, refresh token, lifetime and issue time are kept in SSActivity.dcm game-state properties,
 * keyed per service through dbPropertySuffix. isLoggedIn and loginAsGuest try the stored refresh
 * token first. loginAsSspPlayer needs a live session unless sspUsersOnly is set, and
 * createUsername uses the current access token to create an account whose SAUID and username it
 * stores. Username and SAUID keys carry no service suffix, so every instance shares them.
 */
package ssp;

import android.annotation.SuppressLint;
import android.util.Log;

import com.soldarix.sslib.R;

import common.F;

import engine.SSActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the toLowerCase calls without a locale, which match server messages
 * case-insensitively.
 */
@SuppressLint("DefaultLocale")
public class SspLoginService
{
	/* Server error messages */
	private static final String ERROR_SAGID_IN_USE			= "SAGID already bound to an account";
	private static final String ERROR_DUPLICATE_USER		= "Duplicate user name";
	private static final String ERROR_INVALID_TOKEN			= "Invalid token";
	
	/**
	 * In a development environment every key gains "_DEV", so development and production values
	 * never overwrite each other.
	 */
	private static final String dbPropertyUsername			= "SSU_Username" + (SspConfig.isDevelopmentEnvironment() ? "_DEV" : "");
	private static final String dbPropertySAUID				= "SSU_SAUID" + (SspConfig.isDevelopmentEnvironment() ? "_DEV" : "");
	/**
	 * The token keys are always used with dbPropertySuffix appended, giving one set of tokens per
	 * service.
	 */
	private static final String dbPropertyRefreshToken		= "SSU_RefreshToken" + (SspConfig.isDevelopmentEnvironment() ? "_DEV" : "");
	private static final String dbPropertyAccessToken		= "SSU_AccessToken" + (SspConfig.isDevelopmentEnvironment() ? "_DEV" : "");
	private static final String dbPropertyExpiresIn			= "SSU_ExpiresIn" + (SspConfig.isDevelopmentEnvironment() ? "_DEV" : "");
	private static final String dbPropertyTimestamp			= "SSU_Timestamp" + (SspConfig.isDevelopmentEnvironment() ? "_DEV" : "");
	
	/**
	 * These in-memory copies are reloaded from the store before each use, so the store, not these
	 * fields, is the source of truth.
	 */
	private String accessToken;
	private Long accessTokenExpirationSeconds;
	/**
	 * Holds a YYYYMMDDHHSS-style value from F.getYYYYMMDDHHSS, compared with F.getSecondsDiff
	 * rather than by subtraction.
	 */
	private Long accessTokenTimestamp;
	private String refreshToken;
	
	/**
	 * When true, loginAsSspPlayer posts credentials even without a valid session.
	 */
	private boolean sspUsersOnly;
	
	private String serviceName;
	private String dbPropertySuffix;
	private String serverUrl;
	
	public SspLoginService(String serviceName, String serverUrl, boolean sspUsersOnly)
	{
		// For example, service "x" gives keys such as "SSU_AccessToken_x", or
		// "SSU_AccessToken_DEV_x" in development.
		this.dbPropertySuffix = "_" + serviceName;
		this.serviceName = serviceName;
		this.serverUrl = serverUrl;
		this.sspUsersOnly = sspUsersOnly;
	}
	
	private String getApiResponse(String serverUrl, ArrayList<NameValuePair> nameValuePairs) throws UnsupportedEncodingException
	{
		// The app and v pairs are appended to the caller's own list, which therefore grows on each
		// call.
		nameValuePairs.add(new BasicNameValuePair("app", SSActivity.getSsuGameId()));
		nameValuePairs.add(new BasicNameValuePair("v", SSActivity.getVersion()));
		
		l("Calling URL: " + serverUrl);
		
		HttpPost httppost = new HttpPost(serverUrl);
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		
		return getApiResponse(httppost);
	}
	
	/**
	 * Returns the trimmed body on any HTTP status, so error replies reach callers as text too. It
	 * returns null when the request throws, the reply is null or the body stream is null. Connect
	 * and read each time out after 60 s, and a new client is built and shut down on every call.
	 */
	private String getApiResponse(HttpPost httppost)
	{
		BasicHttpParams basicHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(basicHttpParams, 60000);
		HttpConnectionParams.setSoTimeout(basicHttpParams, 60000);
		DefaultHttpClient httpclient = new DefaultHttpClient(basicHttpParams);
		
		String result = null;
		
		try
		{
			HttpResponse httpResponse = httpclient.execute(httppost);
			if(httpResponse != null)
			{
				int httpStatusCode = httpResponse.getStatusLine().getStatusCode();
				InputStream resultStream = httpResponse.getEntity().getContent();
				
				if(resultStream != null)
				{
					InputStreamReader streamReader = new InputStreamReader(resultStream);
					if(streamReader != null)
					{
						BufferedReader bufferedReader = new BufferedReader(streamReader);
						StringBuilder resultStringBuilder = new StringBuilder();
						String line = null;
						try
						{
							// Lines are joined with no separator, so the line breaks in the body
							// are lost.
							while ((line = bufferedReader.readLine()) != null)
								resultStringBuilder.append(line);
						}
						catch(IOException e)
						{
							e.printStackTrace();
							throw e;
						}
						
						result = resultStringBuilder.toString().trim();
						
						l("  --> HTTP STATUS CODE: " + httpStatusCode);
						
						// This block only logs. A body that is not JSON falls back to logging the
						// raw text, and any key containing "token" is masked.
						try
						{
							l("  --> SERVER JSON RESPONSE: ");
							JSONArray jsonResponse = toJSONArray(result);
							for(int ii = 0; ii < jsonResponse.length(); ii++)
							{
								JSONObject object = jsonResponse.getJSONObject(ii);
								for(Iterator<String> iterator = object.keys(); iterator.hasNext();)
								{
									String key = iterator.next();
									/* Token values are masked */
									l("  \t\t* " + key + ": " + (key.contains("token") ? "***" : object.getString(key)));
								}
							}
						}
						catch(Exception e)
						{
							l("  --> SERVER RESPONSE: " + result);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			httpclient.getConnectionManager().shutdown();
		}
		
		return result;
	}
	
	/**
	 * Reloads the three cached values from the store. Missing values become 0 and make the check
	 * fail. Example: with expires_in 3600, a token issued 3500 s ago passes (3500 < 3570), but one
	 * issued 3580 s ago fails.
	 */
	private boolean hasValidAccessToken()
	{
		accessToken = SSActivity.dcm.getGameStateProperty(dbPropertyAccessToken + dbPropertySuffix, null);
		accessTokenExpirationSeconds = F.toLong(SSActivity.dcm.getGameStateProperty(dbPropertyExpiresIn + dbPropertySuffix, null), 0);
		accessTokenTimestamp = F.toLong(SSActivity.dcm.getGameStateProperty(dbPropertyTimestamp + dbPropertySuffix, null), 0);
		
		long currentTimestamp = F.getYYYYMMDDHHSS();
		
		/* We give it a 30 second pad area */
		return accessToken != null && !accessToken.trim().equals("") && accessTokenExpirationSeconds > 0 && accessTokenTimestamp > 0 && F.getSecondsDiff(accessTokenTimestamp, currentTimestamp) < accessTokenExpirationSeconds - 30;
	}
	
	/**
	 * Posts the grant and either stores the new tokens or wipes the stored ones. The parsed reply
	 * is returned in both cases, so callers check it again. It is null when the request failed or
	 * the body did not parse.
	 */
	private JSONArray login(ArrayList<NameValuePair> nameValuePairs)
	{
		l("login");
		
		JSONArray jsonResponse = null;
		
		try
		{
			jsonResponse = toJSONArray(getApiResponse(serverUrl, nameValuePairs));
			String message = getString(jsonResponse, "message");
			Long expiresIn = getLong(jsonResponse, "expires_in");

			// Unless the message reports an invalid token, a null expires_in throws on unboxing
			// here and is caught below. Nothing is then cleared or stored, but the parsed response
			// is still returned.
			if((message != null && message.toLowerCase().contains(ERROR_INVALID_TOKEN.toLowerCase())) || expiresIn <= 0)
			{
				// An invalid-token reply or a non-positive lifetime wipes this service's tokens,
				// including a guest session that was valid before the call.
				accessToken = null;
				refreshToken = null;
				SSActivity.dcm.setGameStateProperty(dbPropertyRefreshToken + dbPropertySuffix, "");
				SSActivity.dcm.setGameStateProperty(dbPropertyAccessToken + dbPropertySuffix, "");
				SSActivity.dcm.setGameStateProperty(dbPropertyExpiresIn + dbPropertySuffix, "");
				SSActivity.dcm.setGameStateProperty(dbPropertyTimestamp + dbPropertySuffix, "");
			}
			else
			{
				/* Lets cache these values */
				accessToken = getString(jsonResponse, "access_token");
				refreshToken = getString(jsonResponse, "refresh_token");
				// accessTokenTimestamp is not set here; only the stored timestamp is written, and
				// hasValidAccessToken reads it back from there.
				accessTokenExpirationSeconds = expiresIn;
				SSActivity.dcm.setGameStateProperty(dbPropertyRefreshToken + dbPropertySuffix, refreshToken);
				SSActivity.dcm.setGameStateProperty(dbPropertyAccessToken + dbPropertySuffix, accessToken);
				SSActivity.dcm.setGameStateProperty(dbPropertyExpiresIn + dbPropertySuffix, accessTokenExpirationSeconds);
				SSActivity.dcm.setGameStateProperty(dbPropertyTimestamp + dbPropertySuffix, F.getYYYYMMDDHHSS());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return jsonResponse;
	}
	
	/**
	 * A bare object is wrapped only when the text neither starts with "[" nor ends with "]", so
	 * {"a":1} becomes [{"a":1}]. Null input or text that fails to parse gives null.
	 */
	protected static JSONArray toJSONArray(String jsonArrayString)
	{
		if(jsonArrayString != null)
		{
			jsonArrayString = jsonArrayString.trim();
			if(!jsonArrayString.startsWith("[") && !jsonArrayString.endsWith("]"))
				jsonArrayString = "[" + jsonArrayString + "]";
			try
			{
				return new JSONArray(jsonArrayString);
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Returns null on success or a localized error string. If the credentials already log in, it
	 * returns null without creating an account. Otherwise it creates one with the stored access
	 * token, which normally comes from a guest login.
	 */
	public String createUsername(String sspUsername, String sspPassword)
	{
		l("createUsername");
		
		boolean loggedInSuccessfully = loginAsSspPlayer(sspUsername, sspPassword);
		if(loggedInSuccessfully == true)
		{
			l("loginAsSspPlayer == true");
		}
		else
		{
			String accessToken = getAccessToken();
			
			if(accessToken == null || accessToken.trim().equals(""))
			{
				l("accessToken == null");
				return SSActivity.instance.getApplicationContext().getString(R.string.SSP_ERROR);
			}
			else
			{
				// Values go through JSONObject.quote so quotes and backslashes in them are
				// escaped; the tabs are only JSON whitespace.
				String sspUsernameRequest = "{\t\t\t\t\t" +
					"\t\t\t\t\t\t  \"username\": " + JSONObject.quote(sspUsername) + "\t\t" +
					", \"password\": " + JSONObject.quote(sspPassword) + "\t\t" +
					", \"aweberSubscription\": false\t\t}";
				
				try
				{
					// The access token travels as a query parameter, which is why
					// getApiResponseWithJSON logs only the base address.
					String responseString = getApiResponseWithJSON(SspConfig.SERVER_URL_ACCOUNTS + "/accounts?access_token="+accessToken, sspUsernameRequest);
					if(responseString == null)
					{
						l("getApiResponseWithJSON == null");
						return SSActivity.instance.getApplicationContext().getString(R.string.SSP_ERROR);
					}
					else
					{
						JSONArray jsonResponse = toJSONArray(responseString);
						
						String message = getString(jsonResponse, "message");
						if(message != null && message.toLowerCase().contains(ERROR_SAGID_IN_USE.toLowerCase()))
						{
							// The wipe empties the stored access token. The nested call then
							// either succeeds through loginAsSspPlayer or, with no new token
							// stored, returns SSP_ERROR.
							forceCleanInstall();
							return createUsername(sspUsername, sspPassword);
						}
						else if(message != null && message.toLowerCase().contains(ERROR_DUPLICATE_USER.toLowerCase()))
						{
							return SSActivity.instance.getApplicationContext().getString(R.string.SSP_DUPLICATE_USER);
						}
						else
						{
							// Both sauId and the username from the reply must be non-blank; the
							// server's username, not the one typed, is what gets stored.
							String sauId = getString(jsonResponse, "sauId");
							if(sauId == null || sauId.trim().equals(""))
							{
								l("sauId == null");
								return SSActivity.instance.getApplicationContext().getString(R.string.SSP_ERROR);
							}
							else
							{
								sspUsername = getString(jsonResponse, "username");
								if(sspUsername == null || sspUsername.trim().equals(""))
								{
									l("sspUsername == null");
									return SSActivity.instance.getApplicationContext().getString(R.string.SSP_ERROR);
								}
								else
								{
									// Both values go to unsuffixed keys, so every service instance
									// sees this account.
									setSAUID(sauId);
									setUsername(sspUsername);
									return null;
								}
							}
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					
					return SSActivity.instance.getApplicationContext().getString(R.string.SSP_ERROR);
				}
			}
		}
		
		// Reached only when loginAsSspPlayer succeeded.
		return null;
	}
	
	/**
	 * Clears the shared username and SAUID plus this service's token keys. Unlike logout, it
	 * leaves the in-memory fields as they are.
	 */
	protected void forceCleanInstall()
	{
		SSActivity.dcm.setGameStateProperty(dbPropertyUsername, "");
		SSActivity.dcm.setGameStateProperty(dbPropertySAUID, "");
		SSActivity.dcm.setGameStateProperty(dbPropertyRefreshToken + dbPropertySuffix, "");
		SSActivity.dcm.setGameStateProperty(dbPropertyAccessToken + dbPropertySuffix, "");
		SSActivity.dcm.setGameStateProperty(dbPropertyExpiresIn + dbPropertySuffix, "");
		SSActivity.dcm.setGameStateProperty(dbPropertyTimestamp + dbPropertySuffix, "");
	}
	
	/**
	 * Reads the stored value without checking expiry, so it may return an expired token or an
	 * empty string.
	 */
	public String getAccessToken()
	{
		return SSActivity.dcm.getGameStateProperty(dbPropertyAccessToken + dbPropertySuffix, null);
	}
	
	/**
	 * Appends app and v with "&" or "?" as needed. Each line is prefixed with "\n", so a non-empty
	 * result starts with a newline, and any failure yields "" rather than null.
	 */
	protected String getApiResponseGET(String url)
	{
		String requestUrl = url + (url.contains("?") ? "&" : "?") + "app=" + SSActivity.getSsuGameId() + "&v=" + SSActivity.getVersion();
		
		l("Calling URL: " + requestUrl);
		String responseString = "";
		BufferedReader in = null;
		try
		{
			URL responseURL = new URL(requestUrl);
			in = new BufferedReader(new InputStreamReader(responseURL.openStream()));
			String inputLine;
			while ((inputLine = in.readLine()) != null)
				responseString += "\n" + inputLine;
			in.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			responseString = "";
		}
		finally
		{
			if(in != null)
			{
				try
				{
					in.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return responseString;
	}
	
	protected String getApiResponseWithJSON(String url, String jsonData) throws UnsupportedEncodingException
	{
		// After this line the URL always contains "?", so the substring below cannot fail.
		url = url + (url.contains("?") ? "&" : "?") + "app=" + SSActivity.getSsuGameId() + "&v=" + SSActivity.getVersion();
		/* The query may carry an access token, so only the base address is logged */
		l("Calling URL: " + url.substring(0, url.indexOf('?')));
		
		HttpPost httpPost = new HttpPost(url);
		StringEntity input = new StringEntity(jsonData,"UTF-8");
		
		httpPost.setHeader("Content-type", "application/json");

		httpPost.setEntity(input);
		
		return getApiResponse(httpPost);
	}
	
	public String getGameId()
	{
		return SSActivity.getSsuGameId();
	}
	
	/**
	 * Scans the objects in order and returns the value from the first one holding the key. It
	 * returns null when the key is missing, the value is not a number or the array is null; the
	 * exception is caught inside.
	 */
	protected Long getLong(JSONArray jsonResponse, String jsonKey)
	{
		try
		{
			for(int ii = 0; ii < jsonResponse.length(); ii++)
			{
				JSONObject object = jsonResponse.getJSONObject(ii);
				if(object.has(jsonKey))
				{
					return object.getLong(jsonKey);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	public String getSAUID()
	{
		return SSActivity.dcm.getGameStateProperty(dbPropertySAUID, null);
	}
	
	/**
	 * Same first-match scan as getLong. Android's org.json returns non-string values such as
	 * numbers as text, which loginWithRefreshToken relies on when testing expires_in.
	 */
	protected String getString(JSONArray jsonResponse, String jsonKey)
	{
		try
		{
			for(int ii = 0; ii < jsonResponse.length(); ii++)
			{
				JSONObject object = jsonResponse.getJSONObject(ii);
				if(object.has(jsonKey))
				{
					return object.getString(jsonKey);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	public String getUsername()
	{
		return SSActivity.dcm.getGameStateProperty(dbPropertyUsername, null);
	}
	
	/* Hook for subclasses to handle server specific fields */
	protected boolean handleResponse(JSONArray jsonResponse)
	{
		return true;
	}
	
	/**
	 * Makes at most one refresh attempt, then re-reads the store to decide.
	 */
	public boolean isLoggedIn()
	{
		if(!hasValidAccessToken())
		{
			loginWithRefreshToken();
		}
		
		return hasValidAccessToken();
	}
	
	/**
	 * Depends only on the stored username, not on whether any token is still valid.
	 */
	public boolean isLoggedInAsSsp()
	{
		return getUsername() != null && !getUsername().trim().equals("");
	}
	
	protected void l(String logString)
	{
		// Logs appear only in debuggable builds, under the tag "SSP_" plus the service name.
		if(SSActivity.isDebuggable() && logString != null)
		{
			Log.i("SSP_" + serviceName, logString);
		}
	}
	
	/**
	 * A no-op hook, called after a successful player login with the name that was passed in.
	 */
	public void loggedInSuccessfullyWithSspName(String name)
	{
		
	}
	
	/**
	 * A working refresh token returns true at once, without a guest login. Otherwise it performs a
	 * password grant with the given sagid and secret. Success also requires handleResponse to
	 * accept the reply and an access_token to be present.
	 */
	public boolean loginAsGuest(String sagid, String secret)
	{
		boolean result = true;
		
		if(!loginWithRefreshToken())
		{
			// These loads are superseded by login, which either stores fresh tokens or wipes them.
			refreshToken = SSActivity.dcm.getGameStateProperty(dbPropertyRefreshToken + dbPropertySuffix, null);
			accessToken = SSActivity.dcm.getGameStateProperty(dbPropertyAccessToken + dbPropertySuffix, null);
			accessTokenExpirationSeconds = F.toLong(SSActivity.dcm.getGameStateProperty(dbPropertyExpiresIn + dbPropertySuffix, null), 0);
			accessTokenTimestamp = F.toLong(SSActivity.dcm.getGameStateProperty(dbPropertyTimestamp + dbPropertySuffix, null), 0);
			
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("username", sagid));
			nameValuePairs.add(new BasicNameValuePair("password", secret));
			nameValuePairs.add(new BasicNameValuePair("grant_type", "password"));
			nameValuePairs.add(new BasicNameValuePair("scope", "read-write"));
			
			JSONArray jsonResponse = login(nameValuePairs);
			
			if(jsonResponse == null || handleResponse(jsonResponse) == false || getString(jsonResponse, "access_token") == null)
			{
				result = false;
				l("loginAsGuest: failed");
			}
			else
			{
				l("loginAsGuest: success");
			}
		}
		return result;
	}
	
	/**
	 * Blank username or password makes no request and returns false. A successful grant replaces
	 * the stored guest tokens with the player's, through login.
	 */
	public boolean loginAsSspPlayer(String username, String password)
	{
		l("loginAsSspPlayer");
		
		boolean result = false;
		
		if(sspUsersOnly || isLoggedIn())
		{
			accessToken = SSActivity.dcm.getGameStateProperty(dbPropertyAccessToken + dbPropertySuffix, null);
			accessTokenExpirationSeconds = F.toLong(SSActivity.dcm.getGameStateProperty(dbPropertyExpiresIn + dbPropertySuffix, null), 0);
			accessTokenTimestamp = F.toLong(SSActivity.dcm.getGameStateProperty(dbPropertyTimestamp + dbPropertySuffix, null), 0);
			JSONArray jsonResponse = null;
			if(username != null && !username.trim().equals("") && password != null && !password.trim().equals(""))
			{
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("username", username));
				nameValuePairs.add(new BasicNameValuePair("password", password));
				nameValuePairs.add(new BasicNameValuePair("grant_type", "password"));
				nameValuePairs.add(new BasicNameValuePair("scope", "read-write"));
				jsonResponse = login(nameValuePairs);
			}
			
			if(jsonResponse != null && getString(jsonResponse, "access_token") != null)
			{
				loggedInSuccessfullyWithSspName(username);
				result = true;
			}
		}
		else
		{
			l("login first as guest");
		}
		return result;
	}
	
	/**
	 * Returns true whenever the reply carries a refresh_token. The tokens are saved here only if
	 * access_token and expires_in are present as well, and this saving repeats what login already
	 * stored, but with a fresh timestamp and the in-memory fields updated.
	 */
	public boolean loginWithRefreshToken()
	{
		boolean result = false;
		refreshToken = SSActivity.dcm.getGameStateProperty(dbPropertyRefreshToken + dbPropertySuffix, null);
		JSONArray jsonResponse = null;
		if(refreshToken != null && !refreshToken.trim().equals(""))
		{
			l("loginWithRefreshToken");
			
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("refresh_token", refreshToken));
			nameValuePairs.add(new BasicNameValuePair("grant_type", "refresh_token"));
			nameValuePairs.add(new BasicNameValuePair("scope", "read-write"));
			
			jsonResponse = login(nameValuePairs);
		}
		
		if(jsonResponse != null && getString(jsonResponse, "refresh_token") != null)
		{
			if(getString(jsonResponse, "access_token") != null && getString(jsonResponse, "expires_in") != null)
			{
				refreshToken = getString(jsonResponse, "refresh_token");
				accessToken = getString(jsonResponse, "access_token");
				accessTokenExpirationSeconds = getLong(jsonResponse, "expires_in");
				accessTokenTimestamp = F.getYYYYMMDDHHSS();
				
				SSActivity.dcm.setGameStateProperty(dbPropertyRefreshToken + dbPropertySuffix, refreshToken);
				SSActivity.dcm.setGameStateProperty(dbPropertyAccessToken + dbPropertySuffix, accessToken);
				SSActivity.dcm.setGameStateProperty(dbPropertyExpiresIn + dbPropertySuffix, accessTokenExpirationSeconds);
				SSActivity.dcm.setGameStateProperty(dbPropertyTimestamp + dbPropertySuffix, accessTokenTimestamp);
			}
			// jsonResponse is always non-null at this point, so this branch always sets the
			// result.
			if(jsonResponse != null)
			{
				result = true;
			}
		}
		else
		{
			l("loginWithRefreshToken failed");
			// Only the stored refresh token is cleared; a stored access token is left for
			// hasValidAccessToken to judge.
			SSActivity.dcm.setGameStateProperty(dbPropertyRefreshToken + dbPropertySuffix, "");
		}
		return result;
	}
	
	/**
	 * Returns null on success, or a localized message naming the blank field or the failed login.
	 */
	public String loginWithUsernameAndPassword(String username, String password)
	{
		l("loginWithUsernameAndPassword");
		
		if(username == null || username.trim().equals(""))
		{
			return SSActivity.instance.getApplicationContext().getString(R.string.SSP_USERNAME_EMPTY);
		}
		
		if(password == null || password.trim().equals(""))
		{
			return SSActivity.instance.getApplicationContext().getString(R.string.SSP_PASSWORD_EMPTY);
		}
		
		boolean loggedInSuccessfully = loginAsSspPlayer(username, password);
		if(!loggedInSuccessfully)
		{
			return SSActivity.instance.getApplicationContext().getString(R.string.SSP_INVALID_USERNAME_OR_PASSWORD);
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Clears this service's tokens, the shared username and the in-memory fields, but keeps the
	 * stored SAUID.
	 */
	public void logout()
	{
		SSActivity.dcm.setGameStateProperty(dbPropertyRefreshToken + dbPropertySuffix, "");
		SSActivity.dcm.setGameStateProperty(dbPropertyAccessToken + dbPropertySuffix, "");
		SSActivity.dcm.setGameStateProperty(dbPropertyExpiresIn + dbPropertySuffix, "");
		SSActivity.dcm.setGameStateProperty(dbPropertyTimestamp + dbPropertySuffix, "");
		
		setUsername("");
		refreshToken = null;
		accessToken = null;
		accessTokenExpirationSeconds = null;
		accessTokenTimestamp = null;
	}
	
	public void setSAUID(String sauid)
	{
		l("setSAUID: " + sauid);
		// The key has no service suffix, so the value is shared by all service instances.
		SSActivity.dcm.setGameStateProperty(dbPropertySAUID, sauid);
	}
	
	public void setUsername(String username)
	{
		l("setUsername: " + username);
		// Writing "" here, as logout does, makes isLoggedInAsSsp return false.
		SSActivity.dcm.setGameStateProperty(dbPropertyUsername, username);
	}
}
