/*
 * Holds one segment of a download, with its id, address and duration, as a node of a doubly linked
 * list. Its status starts QUEUED, and after construction only the forward link and the status can
 * change.
 */
package app.recording;

import types.SegmentStatus;

public class DownloadNode {
    private String id;
    private String url;
    private double duration;
    private SegmentStatus status;
    private DownloadNode next;
    private DownloadNode previous;

    public DownloadNode(String id, String url, double duration, DownloadNode next, DownloadNode previous) {
        this.id = id;
        this.url = url;
        this.duration = duration;
        this.status = SegmentStatus.QUEUED;
        this.next = next;
        this.previous = previous;
    }

    public String getId() {
        return this.id;
    }

    public DownloadNode getNext() {
        return this.next;
    }

    public String getUrl() {
        return this.url;
    }

    public void setNext(DownloadNode node) {
        this.next = node;
    }

    public void setStatus(SegmentStatus status) {
        this.status = status;
    }
}
