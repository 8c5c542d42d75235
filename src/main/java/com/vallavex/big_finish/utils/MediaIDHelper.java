package com.vallavex.big_finish.utils;

import android.content.Context;

import androidx.annotation.Nullable;

import com.vallavex.big_finish.database.DBHandler;
import com.vallavex.big_finish.model.Bonus;
import com.vallavex.big_finish.model.Boxset;
import com.vallavex.big_finish.model.DownloadableContent;
import com.vallavex.big_finish.model.PlayableContent;
import com.vallavex.big_finish.model.Vortex;
import com.novoda.downloadmanager.DownloadBatchId;
import com.novoda.downloadmanager.DownloadFileId;

import java.util.ArrayList;

/**
 * Helper class for managing media IDs.
 */
public class MediaIDHelper {
    /*
     * The media IDs are constructed from a prefix followed by the integer database ID.
     * The prefix of the ID determines the category of the ID
     */
    public static final String MEDIA_ID_PREFIX_BONUS_CONTENT = "bonus_content=";
    /**
     * No prefix is a prefix of another ("bonus=" is not a prefix of "bonus_content="), so the
     * startsWith checks below do not depend on their order.
     */
    public static final String MEDIA_ID_PREFIX_BONUS = "bonus=";
    public static final String MEDIA_ID_PREFIX_RANGE = "range=";
    public static final String MEDIA_ID_PREFIX_BOXSET = "boxset=";
    public static final String MEDIA_ID_PREFIX_TRACK = "track=";
    public static final String MEDIA_ID_PREFIX_VORTEX = "vortex=";


	/**
	 * Returns a bonus that matches the given mediaId.
	 *
	 * @param context
	 * @param mediaId
     * @return A bonus or null if not found.
	 */
	@Nullable
	public static Bonus getBonus(Context context, String mediaId) {
		// A mediaId that is not a bonus id returns null without querying the database.
		DBHandler handler = DBHandler.getInstance(context);
		if (isBonusId(mediaId)) {
			return handler.getBonus(extractDatabaseId(mediaId));
		}
		return null;
	}

    /**
     * Returns the boxset that contains the given item - regardless of if the item is a boxset or not
     * Will work with boxsets, tracks, bonuses or bonus content
     *
	 * @param context
     * @param mediaId
     */
    @Nullable
    public static Boxset getBoxset(Context context, String mediaId) {
    	DBHandler handler = DBHandler.getInstance(context);
        if(isTrackId(mediaId)) {
            // Tracks and bonus content have no boxset id of their own, so the item is loaded first
            // and its boxset is looked up from it.
            return handler.getBoxset(handler.getTrack(extractDatabaseId(mediaId)));
        }
        if(isBonusContentId(mediaId)) {
	        return handler.getBoxset(handler.getBonusContent(extractDatabaseId(mediaId)));
        }
        if(isBoxsetId(mediaId)) {
            return handler.getBoxset(extractDatabaseId(mediaId));
        }
        if(isBonusId(mediaId)) {
	        Bonus bonus = handler.getBonus(extractDatabaseId(mediaId));
	        return handler.getBoxset(bonus);
        }
        return null;
    }

    @Nullable
    public static Vortex getVortex(Context context, String mediaId) {
    	if (isVortexId(mediaId)) {
    		return DBHandler.getInstance(context).getVortexIssue(extractDatabaseId(mediaId));
	    }
	    return null;
    }

    /**
     * Returns the downloadable content for the given download file ID
     * @param context
     * @param downloadFileId
     */
    @Nullable
    public static DownloadableContent getDownloadableContent(Context context, DownloadFileId downloadFileId) {
        // Download ids carry the media id string as their raw id, so lookup goes through the same
        // prefix checks.
        return getDownloadableContent(context, downloadFileId.rawId());
    }

    @Nullable
    public static DownloadableContent getDownloadableContent(Context context, DownloadBatchId downloadBatchId) {
        return getDownloadableContent(context, downloadBatchId.rawId());
    }

	@Nullable
    public static DownloadableContent getDownloadableContent(Context context, String mediaId) {
        DBHandler handler = DBHandler.getInstance(context);

        // Only boxsets, bonuses and vortex issues are downloadable; tracks, bonus content and
        // ranges return null.
        if(isBoxsetId(mediaId)) {
	        return handler.getBoxset(extractDatabaseId(mediaId));
        }
        if(isBonusId(mediaId)) {
	        return handler.getBonus(extractDatabaseId(mediaId));
        }
	    if(isVortexId(mediaId)) {
		    return handler.getVortexIssue(extractDatabaseId(mediaId));
	    }
        return null;
    }

	@Nullable
	public static PlayableContent getPlayableContent(Context context, String mediaId) {
		return getPlayableContent(DBHandler.getInstance(context), mediaId);
	}

	@Nullable
	public static PlayableContent getPlayableContent(DBHandler handler, String mediaId) {
    	// Only tracks and bonus content are playable; any other prefix returns null.
    	if (isTrackId(mediaId)) {
    		return handler.getTrack(extractDatabaseId(mediaId));
	    }
	    if (isBonusContentId(mediaId)) {
		    return handler.getBonusContent(extractDatabaseId(mediaId));
	    }
	    return null;
	}

	/**
	 * Returns the playlist for the given mediaId: the tracks of its boxset or the audio content of its bonus.
	 *
	 * @param mediaId
     * @return An {@link ArrayList} of {@link PlayableContent} contents
	 */
	@Nullable
	public static ArrayList<PlayableContent> getPlaylist(Context context, String mediaId) {
		DBHandler handler = DBHandler.getInstance(context);

		// A track or bonus-content id yields the whole playlist of its parent, not just the single
		// item.
		if (isTrackId(mediaId)) {
			Boxset boxset = handler.getBoxset(handler.getTrack(extractDatabaseId(mediaId)));
			if (boxset != null) {
				// A new list is returned so callers can change it without touching the boxset's
				// own track list.
				return new ArrayList<>(boxset.getTracks());
			}
		} else if (isBonusContentId(mediaId)) {
			Bonus bonus = handler.getBonus(handler.getBonusContent(extractDatabaseId(mediaId)));
			if (bonus != null) {
				return new ArrayList<>(bonus.getAudioContent());
			}
		} else if (isBoxsetId(mediaId)) {
			Boxset boxset = handler.getBoxset(extractDatabaseId(mediaId));
			if (boxset != null) {
				return new ArrayList<>(boxset.getTracks());
			}
		} else if (isBonusId(mediaId)) {
			Bonus bonus = handler.getBonus(extractDatabaseId(mediaId));
			if (bonus != null) {
				return new ArrayList<>(bonus.getAudioContent());
			}
		}
		// Also reached when the parent is not found, as well as for range, vortex or unknown ids.
		return null;
	}

    @Nullable
    public static String getArtworkUrlMedium(Context context, String mediaId) {
        Boxset boxset = getBoxset(context, mediaId);
        if(boxset != null) {
            return boxset.getArtworkUrlMedium();
        }
        return null;
    }

    @Nullable
    public static String getArtworkUrlLarge(Context context, String mediaId) {
        Boxset boxset = getBoxset(context, mediaId);
        if(boxset != null) {
            return boxset.getArtworkUrlLarge();
        }
        return null;
    }

    /**
     * Takes a non-null id; every is*Id check calls startsWith on it.
     */
    public static boolean isMediaId(String mediaId) {
        return isBoxsetId(mediaId) || isTrackId(mediaId)
		        || isBonusId(mediaId) || isBonusContentId(mediaId) || isRangeId(mediaId) || isVortexId(mediaId);
    }

    // Returns true if the given mediaID is for a boxset
    public static boolean isBoxsetId(String mediaID) {
        return mediaID.startsWith(MEDIA_ID_PREFIX_BOXSET);
    }

    // Returns true if the given mediaID is for a track
    public static boolean isTrackId(String mediaID) {
        return mediaID.startsWith(MEDIA_ID_PREFIX_TRACK);
    }

    // Returns true if the given mediaID is for a bonus
    public static boolean isBonusId(String mediaID) {
        return mediaID.startsWith(MEDIA_ID_PREFIX_BONUS);
    }

	// Returns true if the given mediaID is for a bonus content audio file
    public static boolean isBonusContentId(String mediaID) {
        return mediaID.startsWith(MEDIA_ID_PREFIX_BONUS_CONTENT);
    }

    // Returns true if the given mediaID is for a range
    public static boolean isRangeId(String mediaID) {
        return mediaID.startsWith(MEDIA_ID_PREFIX_RANGE);
    }

	// Returns true if the given mediaID is for a vortex issue
	public static boolean isVortexId(String mediaID) {
		return mediaID.startsWith(MEDIA_ID_PREFIX_VORTEX);
	}

    // Returns the value of the media id
	public static int extractDatabaseId(String mediaID) {
        if(isTrackId(mediaID)) {
            return Integer.valueOf(mediaID.substring(MEDIA_ID_PREFIX_TRACK.length()));
        }
        if(isBonusContentId(mediaID)) {
            return Integer.valueOf(mediaID.substring(MEDIA_ID_PREFIX_BONUS_CONTENT.length()));
        }
		if(isBoxsetId(mediaID)) {
			return Integer.valueOf(mediaID.substring(MEDIA_ID_PREFIX_BOXSET.length()));
		}
		if(isBonusId(mediaID)) {
			return Integer.valueOf(mediaID.substring(MEDIA_ID_PREFIX_BONUS.length()));
		}
		if(isRangeId(mediaID)) {
			return Integer.valueOf(mediaID.substring(MEDIA_ID_PREFIX_RANGE.length()));
		}
		if(isVortexId(mediaID)) {
			return Integer.valueOf(mediaID.substring(MEDIA_ID_PREFIX_VORTEX.length()));
		}
        return -1;
    }
}
