/*
 * Stand-in for the context Crosswalk hands to an extension.
 */
package org.xwalk.app.runtime.extension;

import android.app.Activity;

public interface XWalkExtensionContextClient {
    Activity getActivity();
}
