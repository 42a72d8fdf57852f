package stats;

import java.util.ArrayList;

/**
 * Simple helper class to manage sets of samples
 */
public final class SampleSet {
  public double value = 0.0;
  /**
   * Public and mutable. value starts at 0.0 and is not derived from samples here.
   */
  public final ArrayList samples = new ArrayList();
}
