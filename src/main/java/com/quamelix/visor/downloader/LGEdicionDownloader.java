/*
 * Downloads the large page images of an edition and of each of its sections one page at a time,
 * and reports progress to a delegate. The constructor stacks the sections and then the edition
 * itself, sums their page counts, and starts at once, so the edition is popped first and the
 * sections follow in reverse list order. loadNextImage starts an image loader while the parallel
 * count is below the limit. Through ImageGallery, each finished load advances the page, reports
 * progress and calls loadNextImage again. The chain runs until every object's pages are done and
 * the edition is marked downloaded, or until stopPageLoading halts it.
 */
package com.quamelix.visor.downloader;

import android.graphics.Bitmap;

import com.pririvel.commons.utils.KJImageLoader;
import com.pririvel.commons.utils.KJImageLoaderDelegate;
import com.quamelix.visor.core.LGApplication;
import com.quamelix.visor.model.LGEdicion;
import com.quamelix.visor.model.LGLecturaObject;
import com.quamelix.visor.model.LGSeccion;
import com.quamelix.visor.utils.LGStringUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Stack;

public class LGEdicionDownloader {

    /**
     * With a limit of 1 the loads are strictly sequential, because the recursive call in
     * loadNextImage returns at once while the counter sits at the limit.
     */
    private static int MAX_PARALLEL_LOADING = 1;

    private LGEdicion edicionSelected;
    private LGEdicionDownloaderDelegate delegate;

    private Stack<LGLecturaObject> lecturaObjectList;
    private LGLecturaObject downloadingEdicion;

    private int currentLoadingPage;
    private int currentParallelLoading;
    private boolean shouldPageLodingStop;
    /**
     * Starts at 1, so with 10 total pages the first report, sent before any load finishes, reads 1
     * of 10; each finished load then adds one and reports again.
     */
    private int downloadedPages = 1;
    private int totalPagesToDownload;

    public LGEdicionDownloader(LGEdicion theEdicion,
            LGEdicionDownloaderDelegate theDelegate) {
        edicionSelected = theEdicion;
        delegate = theDelegate;

        setupDownloadingList();
        startDownloadingEdicion();
    }

    /**
     * Only sets a flag: a load already running still finishes and reports, but loadNextImage
     * starts no further load.
     */
    public void stopPageLoading() {
        shouldPageLodingStop = true;
    }

    private void setupDownloadingList() {
        lecturaObjectList = new Stack<LGLecturaObject>();
        List<LGSeccion> seccionesList = edicionSelected.getSeccionList();
        if (seccionesList.size() > 0) {
            for (LGSeccion seccionAux : seccionesList) {
                lecturaObjectList.push(seccionAux);
            }
        }
        // Pushed last so the edition itself is popped and downloaded before its sections.
        lecturaObjectList.push(edicionSelected);

        // The total covers everything on the stack, so it includes the edition and every section.
        calculateTotalPagesToDownload();
    }

    private void startDownloadingEdicion() {
        currentLoadingPage = 1;
        // The stack is never empty here: the constructor pushes the edition first, and
        // loadNextImage checks the size before calling back.
        downloadingEdicion = lecturaObjectList.pop();

        delegate.loadedImagesUpdated(downloadedPages, totalPagesToDownload);
        loadNextImage();
    }

    private void loadNextImage() {
        if (currentParallelLoading < MAX_PARALLEL_LOADING && !shouldPageLodingStop) {
            // Past the last page of the current object, the next stacked object is started, or the
            // edition is marked downloaded when none remain; an object with 0 pages is skipped at
            // once.
            if (currentLoadingPage > downloadingEdicion.getPaginas()) {
                if (lecturaObjectList.size() > 0) {
                    startDownloadingEdicion();
                } else {
                    edicionSelected.markAsDownloaded();
                }
            } else {
                // The counter is raised before the loader starts, so the recursive call below sees
                // the slot as taken and returns.
                currentParallelLoading++;
                new ImageGallery(this);
                loadNextImage();
            }
        }
    }

    private void calculateTotalPagesToDownload() {
        for (LGLecturaObject objectAux : lecturaObjectList) {
            totalPagesToDownload += objectAux.getPaginas();
        }
    }

    /**
     * Static and holding only a weak reference, so a pending loader does not keep the downloader
     * alive; once it is collected, getImageUrl returns null and onLoadingFinished does nothing.
     */
    private static class ImageGallery implements KJImageLoaderDelegate {

        private KJImageLoader imageLoader;

        private WeakReference<LGEdicionDownloader> mDownloaderReference;

        public ImageGallery(LGEdicionDownloader theDownloader) {
            mDownloaderReference = new WeakReference<LGEdicionDownloader>(theDownloader);
            imageLoader = new KJImageLoader(this, true);
            imageLoader.execute();
        }

        @Override
        public String getImageUrl() {
            LGEdicionDownloader downloader = mDownloaderReference.get();
            String url = null;
            if (downloader != null) {
                // The URL is built from the current object's id, its PDF timestamp and
                // currentLoadingPage, all read when the loader asks for them.
                url = LGStringUtils.getImagenLarge(
                        downloader.downloadingEdicion.getId(),
                        downloader.downloadingEdicion.getFechaPDFTimestamp(),
                        downloader.currentLoadingPage);
            }
            return url;
        }

        @Override
        public float getImageWidth() {
            return 0;
        }

        @Override
        public float getImageHeight() {
            return 0;
        }

        @Override
        public void onLoadingFinished(Bitmap result) {
            LGEdicionDownloader downloader = mDownloaderReference.get();
            if (downloader != null) {
                // Frees the slot first, so the loadNextImage call at the end can start the next
                // load.
                downloader.currentParallelLoading--;

                // In portrait every page is reported, but in landscape only odd pages and the last
                // page are; with 5 pages, for example, pages 1, 3 and 5 are reported.
                if (!LGApplication.isScreenLandscapeOriented()
                        || (downloader.currentLoadingPage % 2 != 0
                        || downloader.currentLoadingPage == downloader.downloadingEdicion
                        .getPaginas())) {
                    int pageLoaded = downloader.currentLoadingPage;

                    if (LGApplication.isScreenLandscapeOriented()
                            && downloader.currentLoadingPage == downloader.downloadingEdicion
                            .getPaginas()) {
                        // In landscape the last page is reported as one past itself, so page 5 of
                        // 5 is reported as 6.
                        pageLoaded += 1;
                    }

                    downloader.delegate
                            .imageDownloaded(downloader.downloadingEdicion, pageLoaded);
                }

                // Page and progress advance whether or not the page was reported to the delegate.
                downloader.currentLoadingPage++;
                downloader.downloadedPages++;

                downloader.delegate.loadedImagesUpdated(
                        downloader.downloadedPages,
                        downloader.totalPagesToDownload);
                downloader.loadNextImage();
            }
        }
    }
}
