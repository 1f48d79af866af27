/*
 * Forwards a tap on the search container to the controller's close callback, and does nothing when
 * setCloseCallback has not supplied one.
 */
package unnamed;

import android.view.View;

class SearchCloseListener implements View.OnClickListener {

    final SearchController controller;

    SearchCloseListener(SearchController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        if (this.controller.closeCallback != null) {
            this.controller.closeCallback.onClose();
        }
    }

}
