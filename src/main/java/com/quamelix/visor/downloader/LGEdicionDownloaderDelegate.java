package com.quamelix.visor.downloader;

import com.quamelix.visor.model.LGLecturaObject;

public interface LGEdicionDownloaderDelegate {

    /**
     * Update information of downloaded images.
     *
     * @param theLoadedPages Current pages loaded.
     * @param theTotalPages  Total pages to be loaded.
     */
    public void loadedImagesUpdated(int theLoadedPages, int theTotalPages);

    /**
     * A new image was loaded.
     *
     * @param theLecturaObject Instance of a LGLecturaObject for the downloaded image.
     * @param thePageNo        Page no. of the loaded image.
     */
    public void imageDownloaded(LGLecturaObject theLecturaObject, int thePageNo);
}
