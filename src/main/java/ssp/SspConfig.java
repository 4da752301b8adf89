package ssp;

public class SspConfig {
	/**
	 * Compile-time switch between the production and staging servers, which also decides whether
	 * "_DEV" property keys are used.
	 */
	public static final boolean productionMode = true;
	
	public static final String SERVER_URL_ACCOUNTS =
			productionMode ? "https://usernames.studio.example" : "https://usernames-stage.studio.example";
	public static final String SERVER_URL_LEADERBOARDS =
			productionMode ? "https://leaderboards.studio.example" : "https://leaderboards-stage.studio.example";
	
	public static boolean isDevelopmentEnvironment() {
		return !productionMode;
	}
}
