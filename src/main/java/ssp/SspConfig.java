package ssp;

public class SspConfig {
	/**
	 * Compile-time switch between the production and staging servers, which also decides whether
	 * "_DEV" property keys are used.
	 */
	public static final boolean productionMode = true;
	
	public static final String SERVER_URL_ACCOUNTS =
			url(productionMode ? "https://usernames.studio.example" : "https://usernames-stage.studio.example");
	public static final String SERVER_URL_LEADERBOARDS =
			url(productionMode ? "https://leaderboards.studio.example" : "https://leaderboards-stage.studio.example");
	
	/**
	 * Points a game server URL at the server named by the system property "cigbasis.server" (e.g.
	 * "http://127.0.0.1:8080"), which replaces its scheme and host; without it the URL is kept.
	 */
	public static String url(String url) {
		String server = System.getProperty("cigbasis.server");
		return server == null || server.equals("") || url == null ? url : url.replaceFirst("^[a-zA-Z]+://[^/?]+", server);
	}
	
	public static boolean isDevelopmentEnvironment() {
		return !productionMode;
	}
}
