package com.moosepeterson.wrpdbtj.host;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting (robolectric.properties): lets ViewAnimator (ViewSwitcher) run its own code.
 * Robolectric's default shadow keeps the displayed child in a field of its own and does not wrap
 * an index past the last child, so a switcher whose first child is added at index 0 shows no child.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
