package com.melrarex.multiusers.packagelist;

import android.support.v4.view.ViewPager;

/**
 * Any visual element that provides an indication of which fragment is currently displayed and the number of available fragments.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
}
