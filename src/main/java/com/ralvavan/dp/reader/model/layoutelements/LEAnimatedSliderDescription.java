package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An animated slider: cells (child tags "cell" with a title, a description and an image) that
 * scroll by themselves, each running its actions when tapped.
 */
public class LEAnimatedSliderDescription extends LayoutElementDescription {

    public class Cell implements Serializable {
        private String title;
        private String description;
        private String imagePath;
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

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public List<AveActionDescription> getActions() {
            return actions;
        }

        public void setActions(List<AveActionDescription> actions) {
            this.actions = actions;
        }
    }

    private final List<Cell> cells = new ArrayList<Cell>();
    private int backgroundColor;
    private Cell currentCell;

    @Override
    public void readAttributes(Map<String, String> a, File documentFolder) {
        super.readAttributes(a, documentFolder);
        backgroundColor = Constants.parseColor(a.get("backgroundColor"), Color.TRANSPARENT);
    }

    @Override
    public void readChild(String tag, Map<String, String> a, File documentFolder) {
        if (tag.equals("cell")) {
            currentCell = new Cell();
            currentCell.setTitle(a.get("title"));
            currentCell.setDescription(a.get("description"));
            if (a.get("image") != null) currentCell.setImagePath(new File(documentFolder, a.get("image")).getAbsolutePath());
            cells.add(currentCell);
        }
    }

    @Override
    public void endChild(String tag) {
        if (tag.equals("cell")) currentCell = null;
    }

    @Override
    public void addAction(String list, AveActionDescription action) {
        if (currentCell != null) currentCell.getActions().add(action);
        else super.addAction(list, action);
    }

    public List<Cell> getCells() {
        return cells;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
