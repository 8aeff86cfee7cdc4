/*
 * Grid adapter contract: column count, per-position reorder permission, and moving an item between
 * positions.
 */
package com.wn.cutvideo.widget.dygrid;

public interface DynamicGridAdapterInterface {
    int getColumnCount();

    boolean canReorder(int position);

    void reorderItems(int originalPosition, int newPosition);
}
