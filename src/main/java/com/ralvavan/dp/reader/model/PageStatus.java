package com.ralvavan.dp.reader.model;

/**
 * Observable state of a page: whether its resources are on the device (with the download
 * progress), and how many of its layout elements are loaded.
 */
public class PageStatus extends Status {

    /**
     * The page's properties.
     */
    public enum Properties {
        RESOURCESPROGRESS, RESOURCESAVAILABLE, NBLELOADED
    }

    /**
     * A page starts available at 100, so a page with nothing to download needs no update.
     */
    private boolean resourcesAvailable = true;
    private int resourcesProgress = 100;
    private int nbLELoaded;

    public boolean isResourcesAvailable() {
        return resourcesAvailable;
    }

    public void setResourcesAvailable(boolean available) {
        boolean old = resourcesAvailable;
        resourcesAvailable = available;
        support().firePropertyChange(Properties.RESOURCESAVAILABLE.toString(), old, available);
    }

    /**
     * @return the download progress of the resources, 0 to 100
     */
    public int getResourcesProgress() {
        return resourcesProgress;
    }

    /**
     * There is no range check, so values outside 0 to 100 are stored and sent as given.
     */
    public void setResourcesProgress(int progress) {
        int old = resourcesProgress;
        resourcesProgress = progress;
        support().firePropertyChange(Properties.RESOURCESPROGRESS.toString(), old, progress);
    }

    /**
     * The count has no getter, so listeners learn it only from this event.
     */
    public void setNbLELoaded(int count) {
        int old = nbLELoaded;
        nbLELoaded = count;
        support().firePropertyChange(Properties.NBLELOADED.toString(), old, count);
    }
}
