package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.Constants;

import java.io.File;
import java.util.Map;

/**
 * A synopsis: a list of cells (child tags "cell" with a title and a description), each running its
 * actions when tapped.
 */
public class LESynopsisDescription extends LECellListDescription<LESynopsisDescription.Cell> {

    /**
     * A cell of the synopsis; an inner class, as LESynopsis makes its cells with a qualified super().
     */
    public class Cell extends LECellListDescription.Cell {
    }

    private int backgroundColor;
    private boolean scaleText;

    @Override
    public void readAttributes(Map<String, String> a, File documentFolder) {
        super.readAttributes(a, documentFolder);
        // Without a backgroundColor, the synopsis background is transparent.
        backgroundColor = Constants.parseColor(a.get("backgroundColor"), Color.TRANSPARENT);
        scaleText = Constants.parseBoolean(a.get("scaleText"));
    }

    @Override
    protected Cell newCell(Map<String, String> a, File documentFolder) {
        // This override uses neither a nor documentFolder. new Cell() binds the cell to this
        // synopsis as its enclosing instance.
        return new Cell();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean getScaleText() {
        return scaleText;
    }
}
