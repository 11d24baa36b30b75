/*
 * Holds two values about a document's resources, whether they are available and how far their
 * download has got, and reports each change to listeners through the support inherited from
 * Status, under the Properties names.
 */
package com.ralvavan.dp.reader.model;

/**
 * Observable download state of a whole document's resources.
 */
public class AVEDocumentStatus extends Status {

    /**
     * The document's properties.
     */
    public enum Properties {
        RESOURCESPROGRESS, RESOURCESAVAILABLE
    }

    /**
     * The defaults describe resources that are present and fully downloaded, so a document whose
     * status is never updated counts as complete.
     */
    private boolean resourcesAvailable = true;
    private int resourcesProgress = 100;

    public boolean isResourcesAvailable() {
        return resourcesAvailable;
    }

    public void setResourcesAvailable(boolean available) {
        // The previous value is kept so listeners receive both the old and the new one.
        boolean old = resourcesAvailable;
        resourcesAvailable = available;
        support().firePropertyChange(Properties.RESOURCESAVAILABLE.toString(), old, available);
    }

    public void setResourcesProgress(int progress) {
        int old = resourcesProgress;
        resourcesProgress = progress;
        support().firePropertyChange(Properties.RESOURCESPROGRESS.toString(), old, progress);
    }
}
