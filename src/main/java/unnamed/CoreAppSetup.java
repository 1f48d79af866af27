/*
 * AppConfigs subclass whose only addition is a constructor passing the context up.
 */
package unnamed;

import android.content.Context;

public class CoreAppSetup extends AppConfigs {

    public CoreAppSetup(Context context) {
        super(context);
    }
}
