/*
 * Event that wraps one DownloadableContent reference, set at construction and read back through
 * getContent.
 */
package com.vallavex.big_finish.rest.events;

import com.vallavex.big_finish.model.DownloadableContent;

public class DownloadProgressEvent {
    private DownloadableContent mContent;


    public DownloadProgressEvent(DownloadableContent content) {
        mContent = content;
    }

    public DownloadableContent getContent() {
        return mContent;
    }
}
