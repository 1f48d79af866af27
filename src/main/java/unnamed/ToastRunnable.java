/*
 * Posted to the main thread by ToastUtils. It builds a single centred Toast with a custom layout,
 * stores it in ToastUtils' statics, and reuses it afterwards, so a new message replaces the
 * current text rather than stacking toasts.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

final class ToastRunnable implements Runnable
{
  final CharSequence text;
  final Context context;
  final int duration;

  ToastRunnable(Context context, int duration, CharSequence text)
  {
    this.context = context;
    this.duration = duration;
    this.text = text;
  }

  @Override
  public void run()
  {
    if (ToastUtils.toast == null)
    {
      // The application context is used so the shared toast holds no activity.
      ToastUtils.toastTextView = (TextView) LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.toast, null);
      ToastUtils.toast = new Toast(context.getApplicationContext());
      ToastUtils.toast.setGravity(Gravity.CENTER, 0, 0);
      ToastUtils.toast.setView(ToastUtils.toastTextView);
    }
    ToastUtils.toast.setDuration(duration);
    ToastUtils.toastTextView.setText(text);
    ToastUtils.toast.show();
  }
}
