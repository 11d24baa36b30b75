/*
 * Extends Source with download and local-state flags (started, downloading, cancelling, deleting,
 * extracting, readable, downloaded) and two progress counters, all set through plain setters with
 * no checks between them. Both constructors reset every flag to false and both counters to 0 after
 * the superclass constructor runs. Custom serialization hooks append this state to the default
 * stream in a fixed order, and toString summarises the inherited Source fields.
 */
package com.ralvavan.dp.kioskwidgets.model;

import com.ralvavan.dp.kioskkit.model.Source;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SourceKiosk extends Source {

    /**
     * These defaults match reset(), and both constructors call reset() after the initializers run,
     * so changing a default here alone has no effect on constructed objects.
     */
    private boolean downloadStarted =false;
    private boolean downloading = false;
    private boolean downloadCancelling = false;
    private boolean deleting = false;
    private boolean extracting = false;
    private boolean readable = false;
    private boolean downloaded = false;
    /**
     * Progress values are stored exactly as given; no setter clamps them to a range, so callers
     * decide the scale.
     */
    private int firstPartDownloadProgress = 0;
    private int globalDownloadProgress = 0;


    /**
     * Runs the Source constructor first, then clears the download state, so a new instance starts
     * idle whatever source is passed.
     */
    public SourceKiosk(Source source) {
        super(source);
        reset();
    }

    public SourceKiosk() {
        super();
        reset();
    }

    private  void reset(){
        downloadStarted = false;
        downloading = false;
        downloadCancelling = false;
        deleting = false;
        extracting = false;
        readable = false;
        downloaded = false;
        firstPartDownloadProgress = 0;
        globalDownloadProgress = 0;
    }

    public int getGlobalDownloadProgress() {
        return globalDownloadProgress;
    }

    public void setGlobalDownloadProgress(int globalDownloadProgress) {
        this.globalDownloadProgress = globalDownloadProgress;
    }

    public int getFirstPartDownloadProgress() {
        return firstPartDownloadProgress;
    }

    public void setFirstPartDownloadProgress(int firstPartDownloadProgress) {
        this.firstPartDownloadProgress = firstPartDownloadProgress;
    }

    public void setDownloadCancelling(boolean downloadCancelling) {
        this.downloadCancelling = downloadCancelling;
    }

    public boolean isDownloadCancelling() {
        return downloadCancelling;
    }

    public void setReadable(boolean readable) {
        this.readable = readable;
    }

    public boolean isReadable() {
        return readable;
    }

    public void setDeleting(boolean deleting) {
        this.deleting = deleting;
    }

    public boolean isDeleting() {
        return deleting;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloadStarted(boolean downloadStarted) {
        this.downloadStarted = downloadStarted;
    }

    public boolean isDownloadStarted() {
        return downloadStarted;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setExtracting(boolean extracting) {
        this.extracting = extracting;
    }

    public boolean isExtracting() {
        return extracting;
    }

    /**
     * Java serialization hook: after the default field data it writes six flags, then the two
     * progress ints, then readable. readObject must consume them in exactly this order, or values
     * land in the wrong fields or reading runs past the end of the stream.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeBoolean(downloadStarted);
        out.writeBoolean(downloading);
        out.writeBoolean(extracting);
        out.writeBoolean(downloaded);
        out.writeBoolean(downloadCancelling);
        out.writeBoolean(deleting);
        out.writeInt(firstPartDownloadProgress);
        out.writeInt(globalDownloadProgress);
        out.writeBoolean(readable);
    }

    /**
     * Mirror of writeObject: any field added, removed or reordered there must be changed here in
     * the same way.
     */
    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();
        downloadStarted = in.readBoolean();
        downloading = in.readBoolean();
        extracting = in.readBoolean();
        downloaded = in.readBoolean();
        downloadCancelling = in.readBoolean();
        deleting = in.readBoolean();
        firstPartDownloadProgress = in.readInt();
        globalDownloadProgress = in.readInt();
        readable = in.readBoolean();
    }

    @Override
    public String toString() {
        // The parts count falls back to the text null when either _parts or its getZaveParts()
        // list is null; a three-element list yields parts:3.
        return "{SourceKiosk - id:" + _id + " version:" + _version + " url:" + _url + " type:" + _type + " kind:" + _kind + " parts:" + (_parts != null && _parts.getZaveParts() != null ? _parts.getZaveParts().size() : "null") + "}";
    }
}
