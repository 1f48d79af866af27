/*
 * Starts a full search for a tapped suggestion, reading the name that SuggestAdapter stored as the
 * row's tag and ignoring null or empty names.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

class SuggestClickListener implements AdapterView.OnItemClickListener {

    final SearchController controller;

    SuggestClickListener(SearchController controller) {
        this.controller = controller;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String keyWord = (String) view.getTag();
        if (!TimeUtils.isNullOrEmpty(keyWord)) {
            this.controller.startSearch(keyWord);
        }
    }

}
