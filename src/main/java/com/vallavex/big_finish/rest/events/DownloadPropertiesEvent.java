/*
 * Groups the events for fetching download properties: two start requests, one for bonuses and one
 * for boxsets, plus an error event. Both start events carry DownloadPropertiesParameters.
 * ApiRequestHandler casts the content to Bonus or Boxset according to the event type, so whoever
 * posts an event must pair the event class with matching content.
 */
package com.vallavex.big_finish.rest.events;

import com.vallavex.big_finish.model.DownloadableContent;

public class DownloadPropertiesEvent extends BaseNetworkEvent {
    /**
     * A shared preset error with type -1, which differs from the 0 that ApiRequestHandler uses in
     * the errors it posts.
     */
    public static final DownloadPropertiesEvent.OnError FAILED = new DownloadPropertiesEvent.OnError("UNHANDLED_MSG", -1);

    public static class OnError extends BaseNetworkEvent.OnFailed {
        public OnError(String message, int typeOfError) {
            super(message, typeOfError);
        }
    }

    /**
     * The handler for this event casts the content to Bonus and looks it up by persistent id.
     */
    public static class OnStartDownloadBonusPropertiesEvent extends BaseNetworkEvent.OnStart<DownloadPropertiesEvent.DownloadPropertiesParameters> {
        public OnStartDownloadBonusPropertiesEvent(DownloadPropertiesEvent.DownloadPropertiesParameters params) {
            super(params);
        }
    }

    /**
     * The handler for this event casts the content to Boxset and chooses between the m4b and
     * standard endpoints.
     */
    public static class OnStartDownloadBoxsetPropertiesEvent extends BaseNetworkEvent.OnStart<DownloadPropertiesEvent.DownloadPropertiesParameters> {
        public OnStartDownloadBoxsetPropertiesEvent(DownloadPropertiesEvent.DownloadPropertiesParameters params) {
            super(params);
        }
    }

    /**
     * Both fields are set only in the constructor, so the parameters cannot change after the
     * request is posted.
     */
    public static class DownloadPropertiesParameters {
        private DownloadableContent mContent;
        /**
         * Stored with the request; ApiRequestHandler never reads it.
         */
        private boolean mShouldAllowCellular;

        public DownloadPropertiesParameters(DownloadableContent content, boolean shouldAllowCellular) {
            mContent = content;
            mShouldAllowCellular = shouldAllowCellular;
        }

        public DownloadableContent getContent() {
            return mContent;
        }

        public boolean shouldAllowCellular() {
            return mShouldAllowCellular;
        }
    }
}
