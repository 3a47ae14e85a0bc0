/*
 * Forwards every call unchanged to the one DownloadQueue it wraps, so a client holding this binder
 * works on the same queue and state as every other client. The calls are plain method calls, which
 * works only for a client in the service's own process, and like the queue's they must come from
 * the main thread.
 */
package com.elberex.downloadable;

import android.os.Binder;

/**
 * What {@link DownloadService} offers the screens: queue, pause, delete and the state of
 * downloads. Java, so that callers may take a queued download as nullable or not.
 */
public class DownloadServiceBinder extends Binder {
    private final DownloadQueue queue;

    public DownloadServiceBinder(DownloadQueue queue) {
        this.queue = queue;
    }

    public void addDownloadable(Downloadable downloadable) {
        // Ignored when the item is already downloaded or queued.
        queue.add(downloadable);
    }

    public void downloadImmediately(Downloadable downloadable) {
        queue.downloadImmediately(downloadable);
    }

    public void pause() {
        queue.pause();
    }

    public void delete(Downloadable downloadable) {
        // A null item is ignored.
        queue.delete(downloadable);
    }

    public boolean isDownloaded(Downloadable downloadable) {
        return queue.isDownloaded(downloadable);
    }

    public DownloadStatus getStatus(Downloadable downloadable) {
        return queue.getStatus(downloadable);
    }

    public int getActualProgress(Downloadable downloadable) {
        return queue.getActualProgress(downloadable);
    }

    /** The queued or running download of [type] with [id]; null when there is none. */
    public Downloadable getDownloadableFromQueue(int id, String type) {
        return queue.find(id, type);
    }

    /** The queued or running download of the class [kind] with [id]; null when there is none. */
    public Downloadable getDownloadableFromQueue(int id, Class<?> kind) {
        // Matches with isInstance, so a subclass of kind counts too.
        return queue.find(id, kind);
    }

    public void addProgressListener(ProgressListener listener) {
        queue.addProgressListener(listener);
    }

    public void removeProgressListener(ProgressListener listener) {
        queue.removeProgressListener(listener);
    }
}
