/*
 * Shows toasts from any thread: each showToast overload ends in the int-duration one, which posts
 * a ToastRunnable to a main-looper handler. ToastBuilder keeps the arguments and shows later.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils
{
  /**
   * Created and used by ToastRunnable on the main thread.
   */
  static Toast toast = null;
  static TextView toastTextView;
  private static Handler mainHandler;

  public static class ToastBuilder
  {
    Context context;
    CharSequence text;
    int duration;

    public ToastBuilder(Context context, CharSequence text, int duration)
    {
      this.context = context;
      this.text = text;
      this.duration = duration;
    }

    public void show()
    {
      showToast(context, text, duration);
    }
  }

  public static ToastBuilder createToast(Context context, int textId, int duration)
  {
    // The text is resolved when the builder is created, not when it is shown.
    return new ToastBuilder(context, context.getString(textId), duration);
  }

  public static void showToast(Context context, int messageId)
  {
    showToast(context, context.getString(messageId), false);
  }

  public static void showToast(Context context, CharSequence message)
  {
    showToast(context, message, false);
  }

  public static void showToast(Context context, CharSequence message, int duration)
  {
    if (mainHandler == null)
    {
      // Bound to the main looper, so the runnable runs on the UI thread whichever thread calls.
      mainHandler = new Handler(Looper.getMainLooper());
    }
    mainHandler.post(new ToastRunnable(context, duration, message));
  }

  @SuppressLint("ShowToast")
  public static void showToast(Context context, CharSequence message, boolean longDuration)
  {
    // Maps the flag to LENGTH_LONG or LENGTH_SHORT; the two-argument overloads pass false, so they
    // are short.
    showToast(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
  }
  
  
  public static ToastBuilder createToast(Context context, CharSequence message, int duration)
  {
    return new ToastBuilder(context, message, duration);
  }
}
