package com.ralvavan.dp.reader.services.rendering;

/**
 * Told how a page rendering asked of the {@link RendererConnector} ended.
 */
public interface RenderCallback {

    /**
     * @param outputPath the file the page was written to, or null when the service was not
     *                   available
     */
    void onPageRendered(String outputPath);

    /**
     * Called with the exception that ended the rendering.
     */
    void onRenderFailed(Exception e);
}
