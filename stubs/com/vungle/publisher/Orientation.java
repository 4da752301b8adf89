// Stand-in for com.vungle.publisher.Orientation (Vungle video ads).
package com.vungle.publisher;

/**
 * The orientation an ad is played in.
 */
public enum Orientation {
	autoRotate
}
