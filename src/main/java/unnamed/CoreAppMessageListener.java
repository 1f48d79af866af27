/*
 * Routes core messages to the app: message 1 marks a handler ready, message 2 shows a toast, and
 * other values are ignored.
 */
package unnamed;

import fentario.h5.CoreApp;

/**
 * CoreApp main message listener.
 */
public class CoreAppMessageListener implements CoreEventListener {
    final CoreApp app;

    public CoreAppMessageListener(CoreApp app) {
        this.app = app;
    }

    @Override
    public void onEvent(int what, int arg1, int arg2, Object msgContent) {
        switch (what) {
            case 1:
                // msgContent must be a Byte here, or the cast throws.
                CoreApp.markHandlerReady(app, (Byte)msgContent);
                break;
            case 2:
                ToastUtils.createToast( CoreApp.instance, (String) msgContent, arg1 ).show();
                break;
        }
    }
}
