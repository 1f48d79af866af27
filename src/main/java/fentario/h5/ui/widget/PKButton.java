/*
 * An ImageView subclass that adds only a context-only constructor.
 */
package fentario.h5.ui.widget;

import android.content.Context;
import android.widget.ImageView;

public class PKButton extends ImageView {

    public PKButton(Context context) {
        super(context);

    }
}
