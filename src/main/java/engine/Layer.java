/*
 * Holds a layer's settings: visibility, a move speed defaulting to 1, an index and an asset
 * pattern. A null or empty pattern marks the default layer.
 */
package engine;

public class Layer {

	protected boolean visible = true;
	protected float moveSpeed = 1;
	protected int index;
	protected String assetRegExp;

	public Layer(String regExp) {
		this(1, regExp);
	}

	public Layer(float moveSpeed, String regExp) {
		assetRegExp = regExp;
		this.moveSpeed = moveSpeed;
	}

	public String getAssetRegExp() {
		return assetRegExp;
	}

	public float getMoveSpeed() {
		return moveSpeed;
	}

	public boolean isDefault() {
		return assetRegExp == null || assetRegExp.equals("");
	}

	public boolean isVisible() {
		return visible;
	}

}
