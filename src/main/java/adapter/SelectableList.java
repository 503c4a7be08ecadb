package adapter;

import java.util.List;

/**
 * A list adapter whose rows can all be ticked at once.
 */
public interface SelectableList {
    void selectAll();

    List<?> getItems();
}
