/*
 * Passes the fixed key "firetruck" to Vehicle and adds no behaviour.
 */
package vehicles;

public class FireTruck extends Vehicle {

	public FireTruck() {
		super("firetruck");
	}
}
