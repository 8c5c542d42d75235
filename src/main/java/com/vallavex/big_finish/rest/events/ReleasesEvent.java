/*
 * Groups the releases events: start and stop requests that ApiRequestHandler forwards to the
 * releases repository, two result events, and an error type. Each result event carries a Set of
 * Boxset, so entries that are equal under Boxset's equality appear only once.
 */
package com.vallavex.big_finish.rest.events;

import com.vallavex.big_finish.model.Boxset;

import java.util.Set;

public class ReleasesEvent extends BaseNetworkEvent {

    /**
     * A shared preset error with type -1, kept apart from the 0 used for errors posted in
     * ApiRequestHandler.
     */
    public static final OnError FAILED = new OnError("UNHANDLED_MSG", -1);

    public static class OnError extends BaseNetworkEvent.OnFailed {
        public OnError(String message, int typeOfError) {
            super(message, typeOfError);
        }
    }

    public static class OnReleasesRequest extends BaseNetworkEvent.OnDone<Set<Boxset>> {
        public OnReleasesRequest(Set<Boxset> payload) {
            super(payload);
        }
    }

    /**
     * Kept as a separate class so that subscribers can tell a by-date result from a plain one by
     * event type alone.
     */
    public static class OnReleasesByDateRequest extends BaseNetworkEvent.OnDone<Set<Boxset>> {
        public OnReleasesByDateRequest(Set<Boxset> payload) {
            super(payload);
        }
    }

    /**
     * Carries no parameters, since null is passed to the base class, so subscribers must not read
     * request fields from this event.
     */
    public static class OnStopReleasesRequest extends BaseNetworkEvent.OnStart<Void> {
        public OnStopReleasesRequest() {
            super(null);
        }
    }

    public static class OnStartReleasesRequest extends BaseNetworkEvent.OnStart<ReleasesEvent.ReleaseRequestParameters> {
        public OnStartReleasesRequest(ReleasesEvent.ReleaseRequestParameters params) {
            super(params);
        }
    }

    /**
     * Both flags are passed unchanged to refreshData(inBackground, byDate). Because they are both
     * booleans, swapping them at a call site still compiles and silently changes the request.
     */
    public static class ReleaseRequestParameters {
        private boolean inBackground;
        private boolean byDate;

        public ReleaseRequestParameters(boolean inBackground, boolean byDate) {
            this.inBackground = inBackground;
            this.byDate = byDate;
        }

        public boolean inBackground() { return inBackground; }

        public boolean byDate() {
            return byDate;
        }
    }

}
