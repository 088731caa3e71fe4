/*
 * Callback interface with one method asking the implementer to refresh its product list.
 */
package com.welrimex.ST_opamps.utils;

public interface ActionFilter {
    void refreshProductList();
}
