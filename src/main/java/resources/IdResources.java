/*
 * Two fixed integer resource ids, assigned once in a static initializer.
 */
package resources;

public abstract class IdResources {

	public static final int firstResId;
	public static final int secondResId;

	static {
		firstResId = 2131361976;
		secondResId = 2131362039;
	}
}
