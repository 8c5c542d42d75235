/*
 * Fetches the medium boxset image from the content host and caches it as the standard-quality
 * entry.
 */
package com.vallavex.big_finish.utils;

import com.vallavex.big_finish.model.Boxset;

class BigFinishMediumArtworkFetcher extends BigFinishArtworkFetcher {

    BigFinishMediumArtworkFetcher(Boxset model) {
        super(model, System.getProperty("content.host", "https://www.releases.example") + "/img/release/" + model.getArtworkUrlMedium(), false);
    }
}
