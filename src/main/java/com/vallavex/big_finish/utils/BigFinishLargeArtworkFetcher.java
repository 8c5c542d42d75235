/*
 * Fetches the large boxset image from the content host and caches it as the high-quality entry.
 */
package com.vallavex.big_finish.utils;

import com.vallavex.big_finish.model.Boxset;

public class BigFinishLargeArtworkFetcher extends BigFinishArtworkFetcher {

    BigFinishLargeArtworkFetcher(Boxset model) {
        super(model, System.getProperty("content.host", "https://www.releases.example") + "/img/release/" + model.getArtworkUrlLarge(), true);
    }
}
