/*
 * A single int constant that javac inlines into each class reading it.
 */
package app.resids;

public abstract class IntegerResIds {

  public static final int resId = 2130969705;

}
