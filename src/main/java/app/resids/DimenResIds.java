/*
 * Three consecutive int constants, 2131165422 to 2131165424, inlined into each reader.
 */
package app.resids;

public abstract class DimenResIds {

  public static final int firstResId = 2131165422;
  public static final int secondResId = 2131165423;
  public static final int thirdResId = 2131165424;

}
