/*
 * Helpers for dp conversion, traffic-size text, relative date labels and hiding the soft keyboard;
 * parseLongSafe comes from CoreUtil.
 */
package unnamed;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.util.Calendar;

import fentario.h5.CoreApp;

public class TimeUtils extends CoreUtil
{
  public static int dpToPx(float dp)
  {
    DisplayMetrics metrics = CoreApp.getInstance().getResources().getDisplayMetrics();
    // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, giving 5.
    return (int) (dp * metrics.density + 0.5f);
  }

  public static final String formatFlowSize(int surplus, int total)
  {
    // Integer division keeps one truncated decimal: 1,572,864 bytes times 10 is 15,728,640,
    // divided twice by 1024 gives 15, then /10.0 gives 1.5.
    float surplusSize = surplus * 10 / 1024 / 1024 / 10.0f;
    float totalSize = total * 10 / 1024 / 1024 / 10.0f;

    StringBuilder sb = new StringBuilder();
    sb.append(surplusSize).append("MB/").append(totalSize).append("MB");
    return sb.toString();
  }

  public static final String formatTimeString(String timeString)
  {
    long time = parseLongSafe(timeString);
    // A parsed time of 0 yields an empty string instead of a date.
    if(time==0)
    {
      return "";
    }
    
    return formatDate(time);
  }
  
  /**
   * Yesterday is checked first, as a difference of exactly one in whole days since the epoch (UTC
   * days), so 31 December seen on 1 January shows yesterday. Otherwise same year and day shows
   * HH:mm, same year shows month and day, and anything else shows the full date.
   */
  public static final String formatDate(long mills)
  {
    Calendar calendar = Calendar.getInstance();
    int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
    int currentYear = calendar.get(Calendar.YEAR);
    long currentMills = calendar.getTimeInMillis();
    
    // The current day, year and millis are captured before the calendar is moved to the given
    // time.
    calendar.setTimeInMillis(mills);
    Logger2.logInfo("jdoe mills = ", mills + "");
    Logger2.logInfo("jdoe currentMills = ", currentMills + "");
    if (currentMills / (24 * 60 * 60 * 1000) - mills / (24 * 60 * 60 * 1000) == 1)
    {
      return CoreApp.getInstance().getString(R.string.yesterday);
    }
    else if (currentYear == calendar.get(Calendar.YEAR))
    {
      if (currentDay == calendar.get(Calendar.DAY_OF_YEAR))
      {
        return padTwoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + padTwoDigits(calendar.get(Calendar.MINUTE));
      }
      else
      {
        return CoreApp.getInstance().getString(
            R.string.date_without_year, calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH));
      }
    }
    return CoreApp.getInstance().getString(
        R.string.date, calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    
  }

  public static void hideKeyboard(Activity ac)
  {
    // The keyboard is hidden only when a view has focus; the window is set to keep it hidden
    // either way.
    if (ac != null && ac.getCurrentFocus() != null)
    {
      InputMethodManager inputMethodManager = (InputMethodManager) ac.getSystemService(Activity.INPUT_METHOD_SERVICE);
      if (inputMethodManager != null)
        inputMethodManager.hideSoftInputFromWindow(ac.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    if (ac != null)
    {
      ac.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
  }

  private static String padTwoDigits(int n)
  {
    // Pads to two digits: 7 becomes "07".
    return (n < 10) ? "0" + n : "" + n;
  }
}
