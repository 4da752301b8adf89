package items;

/**
 * A plane a friend sent. It has no parameters of its own.
 */
public class Airplane extends Item {

	public Airplane(Integer id, String parameters) {
		super(id, Airplane.class.getSimpleName(), parameters);
	}

}
