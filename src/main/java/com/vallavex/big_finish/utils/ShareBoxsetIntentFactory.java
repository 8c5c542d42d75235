package com.vallavex.big_finish.utils;

import android.content.Intent;

import com.vallavex.big_finish.model.Boxset;

/**
 * A plain-text share of a boxset's title and its release page, whose path ends in the release
 * label held in pageUrl.
 */
public class ShareBoxsetIntentFactory {

    public static Intent create(Boxset boxset) {
        String link = releasePage(boxset.getPageUrl());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, boxset.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, boxset.getTitle() + "\n" + link);
        return intent;
    }

    /** The release page of a label, under the content.host setting; Latest Releases opens the same link. */
    public static String releasePage(String label) {
        return System.getProperty("content.host", "https://www.audio-releases.example") + "/releases/v/" + label;
    }
}
