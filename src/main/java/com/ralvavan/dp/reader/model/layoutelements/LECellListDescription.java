package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An element made of cells: child tags "cell" with a title and a description; the actions inside a
 * cell are the ones it runs when tapped.
 */
public abstract class LECellListDescription<C extends LECellListDescription.Cell> extends LayoutElementDescription {

    public static class Cell implements Serializable {
        private String title;
        private String description;
        private List<AveActionDescription> actions = new ArrayList<AveActionDescription>();

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public List<AveActionDescription> getActions() {
            return actions;
        }

        public void setActions(List<AveActionDescription> actions) {
            this.actions = actions;
        }
    }

    private final List<C> cells = new ArrayList<C>();
    /**
     * The cell between its readChild and its endChild; while it is open, actions go to it and not
     * to the element.
     */
    private C currentCell;

    /**
     * @return a new cell for a tag "cell" with these attributes, with what only this element's cells read
     */
    protected abstract C newCell(Map<String, String> a, File documentFolder);

    @Override
    public void readChild(String tag, Map<String, String> a, File documentFolder) {
        // Other tags are ignored here.
        if (tag.equals("cell")) {
            // newCell runs first so the subclass can set its own fields. The shared title and
            // description follow, and cells are kept in document order.
            currentCell = newCell(a, documentFolder);
            currentCell.setTitle(a.get("title"));
            currentCell.setDescription(a.get("description"));
            cells.add(currentCell);
        }
    }

    @Override
    public void endChild(String tag) {
        // Closing a cell sends later actions to the element's own lists again. A cell nested in a
        // cell replaces the open one, and closing it leaves none open.
        if (tag.equals("cell")) currentCell = null;
    }

    @Override
    public void addAction(String list, AveActionDescription action) {
        // Inside a cell the list name is ignored: every action goes to the cell's one tap list.
        if (currentCell != null) currentCell.getActions().add(action);
        else super.addAction(list, action);
    }

    public List<C> getCells() {
        return cells;
    }
}
