package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.Constants;

import java.io.File;
import java.util.Map;

/**
 * An animated slider: cells (child tags "cell" with a title, a description and an image) that
 * scroll by themselves, each running its actions when tapped.
 */
public class LEAnimatedSliderDescription extends LECellListDescription<LEAnimatedSliderDescription.Cell> {

    /**
     * Not static, so each cell keeps a reference to the slider that made it. That slider goes
     * along when a cell is serialized.
     */
    public class Cell extends LECellListDescription.Cell {
        private String imagePath;

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }
    }

    private int backgroundColor;

    @Override
    public void readAttributes(Map<String, String> a, File documentFolder) {
        super.readAttributes(a, documentFolder);
        // Transparent when backgroundColor is missing.
        backgroundColor = Constants.parseColor(a.get("backgroundColor"), Color.TRANSPARENT);
    }

    @Override
    protected Cell newCell(Map<String, String> a, File documentFolder) {
        Cell cell = new Cell();
        // The image is stored as an absolute path against the document folder; a cell with no
        // image keeps null. The base class sets title and description after this.
        if (a.get("image") != null) cell.setImagePath(new File(documentFolder, a.get("image")).getAbsolutePath());
        return cell;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
