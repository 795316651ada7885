/*
 * Mutable state of a list panel: visibility, selection, scroll offset, and raw lists of items and
 * their ids.
 */
package unnamed;

import java.util.ArrayList;

public final class ListPanelState {
    public boolean visible = false;
    public boolean selected = false;
    public float scrollOffset = 0.0f;
    public ArrayList items = new ArrayList();
    public ArrayList itemIds = new ArrayList();
}
