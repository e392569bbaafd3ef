/*
 * Factory returning the Fragment to show for a given EnumSet.EventType.
 */
package com.drateto.variable.object;

import androidx.fragment.app.Fragment;

public interface FragmentProvider {

    Fragment createFragment(EnumSet.EventType eventType);
}
