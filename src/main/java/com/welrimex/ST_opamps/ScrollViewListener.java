/*
 * Callback for scroll changes of an ObservableScrollView, giving new and old offsets.
 */
package com.welrimex.ST_opamps;

public interface ScrollViewListener {
	  
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);

}
