/*
 * Scales by fixed ratios with integer truncation: scaleWidth(100) gives 60, scaleHeight(100) gives
 * 44.
 */
package unnamed;

public class ScaleUtils
{
  public final static int scaleWidth(int value)
  {
    return value * 200 / 332;
  }

  public final static int scaleHeight(int value)
  {
    return value * 320 / 720;
  }
}
