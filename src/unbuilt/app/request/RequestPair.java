/*
 * Joins a full request and a thumbnail request into one Request and acts as their coordinator.
 * Each side has an int status guarded by the shared lock. clear sets 3, begin sets 2 on sides
 * RequestState doesn't report as finished, runRequest sets 1, and the success and failure
 * callbacks set 5 and 4. The pair's complete, failed and running state follows only the full
 * request, while a thumbnail outcome changes only thumbnailStatus. Decisions are also checked with
 * the parent coordinator when one exists.
 */
package app.request;

import app.state.RequestState;

public final class RequestPair implements RequestCoordinator, Request {

    public volatile FullRequest fullRequest;
    public volatile Request thumbnailRequest;
    public final RequestCoordinator parent;
    /**
     * All status reads and writes happen under this lock, which comes from the creator, as do all
     * child calls except those in isEquivalentTo.
     */
    public final Object lock;
    public int fullStatus = 3;
    public int thumbnailStatus = 3;
    /**
     * True only while runRequest is running. clear resets it, so a clear made from inside the
     * thumbnail run on the same thread (synchronized is reentrant) keeps the full request from
     * starting.
     */
    public boolean isRunPending;

    public RequestPair(Object lock, RequestCoordinator parent)
    {
        this.lock = lock;
        this.parent = parent;
    }

    @Override
    public boolean isAnyComplete() {
        synchronized (lock) {
            // Both children are used without null checks, so both fields must be assigned before
            // this or the other delegating methods are called.
            return thumbnailRequest.isAnyComplete() || fullRequest.isAnyComplete();
        }
    }

    @Override
    public boolean canSetImage(Request request) {
        synchronized (lock) {
            // Only the full request may set the image, and only if the parent agrees and neither
            // child reports isAnyComplete.
            return (parent == null || parent.canSetImage(this))
                    && request.equals(fullRequest) && !isAnyComplete();
        }
    }

    @Override
    public void begin() {
        synchronized (lock) {
            if (!RequestState.isFinished(thumbnailStatus)) {
                thumbnailStatus = 2;
                thumbnailRequest.begin();
            }

            if (!RequestState.isFinished(fullStatus)) {
                fullStatus = 2;
                fullRequest.begin();
            }
        }
    }

    @Override
    public void clear()
    {
        synchronized (lock) {
            isRunPending = false;
            fullStatus = 3;
            thumbnailStatus = 3;
            thumbnailRequest.clear();
            fullRequest.clear();
        }
    }

    @Override
    public boolean canNotifyComplete(Request request) {
        synchronized (lock) {
            // The full request may always report completion; the thumbnail may report it only
            // while the full request has not failed.
            return (parent == null || parent.canNotifyComplete(this))
                    && (request.equals(fullRequest) || fullStatus != 4);
        }
    }

    @Override
    public boolean canNotifyFailed(Request request) {
        synchronized (lock) {
            // Only the full request may report failure, and not while fullStatus holds 2, the
            // value begin sets.
            return (parent == null || parent.canNotifyFailed(this))
                    && request.equals(fullRequest) && fullStatus != 2;
        }
    }

    @Override
    public RequestCoordinator getRoot() {
        synchronized (lock) {
            return parent != null ? parent.getRoot() : this;
        }
    }

    @Override
    public void onRequestSuccess(Request request) {
        synchronized (lock) {
            if (request.equals(fullRequest)) {
                fullStatus = 5;
                if (parent != null) {
                    parent.onRequestSuccess(RequestPair.this);
                }
            }
            else {
                thumbnailStatus = 5;
            }
        }
    }

    @Override
    public void onRequestFailed(Request request) {
        synchronized (lock) {
            // Any request other than the thumbnail counts as the full request failing: the failure
            // goes to the parent, and a thumbnail that isn't finished is cleared.
            if (!request.equals(thumbnailRequest)) {
                fullStatus = 4;
                if (parent != null) {
                    parent.onRequestFailed(this);
                }
                if (!RequestState.isFinished(thumbnailStatus)) {
                    thumbnailRequest.clear();
                }
            }
            else {
                thumbnailStatus = 4;
            }
        }
    }

    @Override
    public boolean isEquivalentTo(Request request) {
        // Compares both children in turn, with null matching only null; no lock is taken here.
        if (request instanceof RequestPair) {
            RequestPair other = (RequestPair) request;
            return (fullRequest == null
                    ? other.fullRequest == null
                    : fullRequest.isEquivalentTo(other.fullRequest))
                    && (thumbnailRequest == null
                    ? other.thumbnailRequest == null
                    : thumbnailRequest.isEquivalentTo(other.thumbnailRequest));
        }
        return false;
    }

    @Override
    public boolean isComplete() {
        synchronized (lock) {
            return fullStatus == 5;
        }
    }

    @Override
    public boolean isFailed() {
        synchronized (lock) {
            return fullStatus == 4;
        }
    }

    @Override
    public boolean isRunning() {
        synchronized (lock) {
            return fullStatus == 1;
        }
    }

    @Override
    public void runRequest()
    {
        synchronized (lock) {
            isRunPending = true;
            try {
                // Example: after clear, both statuses are 3, so the thumbnail runs first and gets
                // 1, then the full request does. A second call while both are 1 skips both. The
                // thumbnail is also skipped once the full request has failed.
                if (fullStatus != 4 && thumbnailStatus != 1) {
                    thumbnailStatus = 1;
                    thumbnailRequest.runRequest();
                }
                //isRunPending may have been reset while the thumbnail request ran
                if (isRunPending && fullStatus != 1) {
                    fullStatus = 1;
                    //launch requested image only if the request hasn't been already run
                    fullRequest.runRequest();
                }
            }
            finally {
                //no matter what happens we need to reset isRunPending to false
                isRunPending = false;
            }
        }
    }
}
