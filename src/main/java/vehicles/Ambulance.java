/*
 * Passes the fixed key "ambulance" to Vehicle and adds no behaviour.
 */
package vehicles;

public class Ambulance extends Vehicle {

	public Ambulance() {
		super("ambulance");
	}
}
