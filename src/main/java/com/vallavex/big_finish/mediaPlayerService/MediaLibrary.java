/*
 * Builds the browse tree for a media browser: getMediaItems maps a requested media id to a list of
 * MediaItem entries, and getRoot gives the id to start from. The root lists four browsable nodes,
 * each of whose ids leads back into getMediaItems to list device boxsets by title or newest
 * purchase date, ranges, or recently played content. Any other id that MediaIDHelper accepts is
 * split into a database id and a kind, and yields a boxset's tracks, a bonus's audio content or a
 * range's boxsets. Data comes from the DBHandler singleton, and getMediaContainerCompletionState
 * folds per-item completion states into one value for a container.
 */
package com.vallavex.big_finish.mediaPlayerService;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import com.vallavex.big_finish.database.DBHandler;
import com.vallavex.big_finish.model.Bonus;
import com.vallavex.big_finish.model.BonusContent;
import com.vallavex.big_finish.model.Boxset;
import com.vallavex.big_finish.model.DownloadableContent;
import com.vallavex.big_finish.model.PlayableContent;
import com.vallavex.big_finish.model.Range;
import com.vallavex.big_finish.model.Track;
import com.vallavex.big_finish.utils.MediaIDHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaLibrary {

    /**
     * Browse node ids; each is set as the media id of a root item, so browsing that item passes it
     * back into getMediaItems.
     */
    private static final String NAV_ROOT_ID = "ROOT";
    private static final String NAV_RECENT_ID = "BY_RECENT";
    private static final String NAV_TITLE_ID = "BY_TITLE";
    private static final String NAV_PURCHASE_DATE_ID = "BY_PURCHASE_DATE";
    private static final String NAV_RANGE_ID = "BY_RANGE";

    private static final String NAV_RECENT_NAME = "Recently Played";
    private static final String NAV_TITLE_NAME = "Title";
    private static final String NAV_PURCHASE_DATE_NAME = "Purchase Date";
    private static final String NAV_RANGE_NAME = "Range";

    public static String getRoot() {
        return NAV_ROOT_ID;
    }

    /**
     * Returns null when the id is neither a nav node nor accepted by MediaIDHelper, and also when
     * MediaIDHelper accepts it but no kind check matches.
     */
    public static List<MediaBrowserCompat.MediaItem> getMediaItems(Context context, String mediaId) {
        int index;
        // The id is first mapped to an index, then the index chooses the builder; the index values
        // are local to this method.
        switch (mediaId) {
            case NAV_ROOT_ID:
                index = 0;
                break;
            case NAV_TITLE_ID:
                index = 1;
                break;
            case NAV_PURCHASE_DATE_ID:
                index = 2;
                break;
            case NAV_RANGE_ID:
                index = 3;
                break;
            case NAV_RECENT_ID:
                index = 4;
                break;
            default:
                index = -1;
                break;
        }

        switch (index) {
            case 0:
                return getRootMediaItems();
            case 1:
                return getTitleMediaItems(context);
            case 2:
                return getPurchaseDateMediaItems(context);
            case 3:
                return getRangeMediaItems(context);
            case 4:
                return getRecentMediaItems(context);
            default:
                // Unknown strings fall through here, e.g. a boxset id is resolved by
                // getAudioMediaItems to that boxset's tracks.
                if(MediaIDHelper.isMediaId(mediaId)) {
                    return getAudioMediaItems(context, mediaId);
                } else {
                    return null;
                }
        }
    }

    private static List<MediaBrowserCompat.MediaItem> getRootMediaItems() {
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

        // Recently Played is listed first even though its index in getMediaItems is 4; list order
        // here is the order clients show.
        mediaItems.add(getNavRecentMediaItem());
        mediaItems.add(getNavTitleMediaItem());
        mediaItems.add(getNavPurchaseDateMediaItem());
        mediaItems.add(getNavRangeMediaItem());

        return mediaItems;
    }

    private static List<MediaBrowserCompat.MediaItem> getTitleMediaItems(final Context context) {
        // Sorts by the title with leading articles removed, as compared by that value's compareTo.
        return getSortedDeviceMediaItems(context,
                (boxset, otherBoxset) -> boxset.getTitleWithoutArticles().compareTo(otherBoxset.getTitleWithoutArticles()));
    }

    private static List<MediaBrowserCompat.MediaItem> getPurchaseDateMediaItems(final Context context) {
        // Arguments are swapped, so the result is descending: the most recent purchase date comes
        // first.
        return getSortedDeviceMediaItems(context,
                (boxset, otherBoxset) -> otherBoxset.getPurchaseDate().compareTo(boxset.getPurchaseDate()));
    }

    private static List<MediaBrowserCompat.MediaItem> getRangeMediaItems(Context context) {
        // Only ranges that have albums on the device are listed; one extras bundle is shared by
        // every range item.
        List<Range> ranges = DBHandler.getInstance(context).getRangesForDeviceAlbums();

        // Content style hints: 2 = grid items
        Bundle extras = new Bundle();
        extras.putInt(
                "android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 2);
        extras.putInt(
                "android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 2);

        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        for(Range r : ranges) {
            mediaItems.add(r.getMediaItem(extras));
        }

        return mediaItems;
    }

    private static List<MediaBrowserCompat.MediaItem> getRecentMediaItems(Context context) {
        // Copied into a new list before iterating, so the loop works on its own list and not on
        // the one DBHandler returned.
        List<PlayableContent> recentlyPlayed = new ArrayList<>(DBHandler.getInstance(context).getRecentlyPlayed());

        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

        for(PlayableContent pc : recentlyPlayed) {
            mediaItems.add(pc.getMediaItem(new Bundle()));
        }

        return mediaItems;
    }

    private static List<MediaBrowserCompat.MediaItem> getSortedDeviceMediaItems(Context context, Comparator<Boxset> comparator) {
        DBHandler db = DBHandler.getInstance(context);

        // Only boxsets of type DEVICE are listed by the title and purchase-date views.
        List<Boxset> boxsets = db.getBoxsets(DownloadableContent.Type.DEVICE);

        // Sorts in place, so the list returned by getBoxsets must be mutable.
        Collections.sort(boxsets, comparator);

        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

        for(Boxset bs : boxsets) {
            mediaItems.add(bs.getMediaItem(new Bundle()));
        }

        return mediaItems;
    }

    private static List<MediaBrowserCompat.MediaItem> getAudioMediaItems(final Context context, String mediaId) {
        // The numeric id is taken out first; the checks below only decide which table it refers
        // to.
        int id = MediaIDHelper.extractDatabaseId(mediaId);

        // Checked in order boxset, bonus, range; the first match wins, and an id matching none
        // yields null.
        if(MediaIDHelper.isBoxsetId(mediaId)) {
            return getTrackMediaItems(context, id);
        } else if(MediaIDHelper.isBonusId(mediaId)) {
            return getBonusMediaItems(context, id);
        } else if(MediaIDHelper.isRangeId(mediaId)) {
            return getBoxsetMediaItems(context, id);
        }

        return null;

    }

    private static List<MediaBrowserCompat.MediaItem> getTrackMediaItems(final Context context, int boxsetId) {
        DBHandler db = DBHandler.getInstance(context);

        Boxset boxset = db.getBoxset(boxsetId);

        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

        for(Track track : boxset.getTracks()) {
            mediaItems.add(track.getMediaItem(new Bundle()));
        }

        return mediaItems;
    }

    private static List<MediaBrowserCompat.MediaItem> getBoxsetMediaItems(final Context context, int rangeId) {

        // Range id 0 is treated as every device boxset, listed the same way as the title view.
        if(rangeId == 0) {
            return getTitleMediaItems(context);
        }

        DBHandler db = DBHandler.getInstance(context);
        // A Range with only the id set serves as the query key; the empty name is not used for
        // matching here.
        List<Boxset> boxsets = db.getBoxsets(new Range(rangeId, ""), DownloadableContent.Type.DEVICE);

        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        for(Boxset bs : boxsets) {
            mediaItems.add(bs.getMediaItem(new Bundle()));
        }

        return mediaItems;
    }

    private static List<MediaBrowserCompat.MediaItem> getBonusMediaItems(final Context context, int bonusId) {
        DBHandler db = DBHandler.getInstance(context);

        Bonus bonus = db.getBonus(bonusId);

        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

        for(BonusContent bc : bonus.getAudioContent()) {
            mediaItems.add(bc.getMediaItem(new Bundle()));
        }

        return mediaItems;
    }

    private static MediaBrowserCompat.MediaItem getNavTitleMediaItem() {
        Bundle extras = new Bundle();
        extras.putInt(
                "android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 2);
        extras.putInt(
                "android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 2);

        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId(NAV_TITLE_ID)
                .setTitle(NAV_TITLE_NAME)
                .setExtras(extras)
                .build();

        // FLAG_BROWSABLE makes clients open the node through getMediaItems with NAV_TITLE_ID
        // instead of playing it.
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    private static MediaBrowserCompat.MediaItem getNavPurchaseDateMediaItem() {
        Bundle extras = new Bundle();
        extras.putInt(
                "android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 2);
        extras.putInt(
                "android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 2);

        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId(NAV_PURCHASE_DATE_ID)
                .setTitle(NAV_PURCHASE_DATE_NAME)
                .setExtras(extras)
                .build();

        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    private static MediaBrowserCompat.MediaItem getNavRangeMediaItem() {
        // Content style hints: 1 = list items
        Bundle extras = new Bundle();
        extras.putInt(
                "android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1);
        extras.putInt(
                "android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 1);

        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId(NAV_RANGE_ID)
                .setTitle(NAV_RANGE_NAME)
                .setExtras(extras)
                .build();

        // The Range node itself uses list style (1), while the range items it lists carry grid
        // hints (2) from getRangeMediaItems.
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    private static MediaBrowserCompat.MediaItem getNavRecentMediaItem() {
        Bundle extras = new Bundle();
        extras.putInt(
                "android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 2);
        extras.putInt(
                "android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 2);

        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId(NAV_RECENT_ID)
                .setTitle(NAV_RECENT_NAME)
                .setExtras(extras)
                .build();

        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    /**
     * Aggregates per-item states: null or empty gives 0, a single item returns its own state, and
     * otherwise 2 only if every item is 2, 0 only if every item is 0, and 1 for any mix.
     */
    public static int getMediaContainerCompletionState(List<? extends PlayableContent> mediaItems) {
        if(mediaItems == null || mediaItems.size() == 0) {
            return 0;
        } else if(mediaItems.size() == 1) {
            return mediaItems.get(0).getMediaItemCompletionState();
        } else {
            int completed = 0;
            int notStarted = 0;

            // Example: states 2, 2, 0 give completed 2 and notStarted 1; neither equals the size
            // 3, so 1 is returned.
            for(PlayableContent pc : mediaItems) {
                int itemState = pc.getMediaItemCompletionState();

                if(itemState == 2) completed++;
                if(itemState == 0) notStarted++;
            }

            if(completed == mediaItems.size()) return 2;
            if(notStarted == mediaItems.size()) return 0;

            return 1;
        }
    }
}
