// Stand-in for androidx.viewbinding:viewbinding, which the registry does not serve: only what the
// app's databinding classes use, compiled with the main code.
package androidx.viewbinding;

import android.view.View;

/**
 * A class that holds the views of one inflated layout.
 */
public interface ViewBinding {
    /** The root view of the layout. */
    View getRoot();
}
