/*
 * An Item naming a building, stored as its single BUILDING_KEY parameter.
 */
package items;

public class Blueprint extends Item {
	private static final String BUILDING_KEY = "BUILDING_KEY";

	/**
	 * Builds an unsaved blueprint with id 0; for the key "house" the parameter string is
	 * "BUILDING_KEY=house".
	 */
	public static Blueprint get(String buildingKey) {
		return new Blueprint(0, BUILDING_KEY + "=" + buildingKey);
	}

	public Blueprint(Integer id, String parameters) {
		super(id, Blueprint.class.getSimpleName(), parameters);
	}

	/**
	 * Returns an empty string when the parameter is absent.
	 */
	public String getBuildingKey() {
		return this.getParameter(BUILDING_KEY);
	}

}
