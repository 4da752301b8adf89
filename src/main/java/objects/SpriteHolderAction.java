/*
 * Pairs a SpriteHolder with an ADD or REMOVE action; both are set only in the constructor.
 */
package objects;

public class SpriteHolderAction {

	public enum Action {
		ADD, REMOVE
	}

	private SpriteHolder holder;
	private Action action;

	public SpriteHolderAction(SpriteHolder holder, Action action) {
		this.holder = holder;
		this.action = action;
	}

	public Action getAction() {
		return this.action;
	}

	public SpriteHolder getSpriteHolder() {
		return this.holder;
	}
}
