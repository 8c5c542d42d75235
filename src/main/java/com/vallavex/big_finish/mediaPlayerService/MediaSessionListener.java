package com.vallavex.big_finish.mediaPlayerService;

import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import com.vallavex.big_finish.BigFinish;
import com.vallavex.big_finish.database.DBHandler;
import com.vallavex.big_finish.model.Boxset;
import com.vallavex.big_finish.model.DownloadableContent;
import com.vallavex.big_finish.model.PlayableContent;
import com.vallavex.big_finish.repos.UpNextRepository;
import com.vallavex.big_finish.utils.UpNextManager;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Receives media session transport commands and forwards them to the owning MediaPlayerService;
 * search and media-id requests rebuild the up next queue from the local database.
 */
public class MediaSessionListener extends MediaSessionCompat.Callback {

    public static final String CUSTOM_ACTION_PLAY_UP_NEXT = "com.hackmodford.bigfinish.mediaplayerservice.CUSTOM_ACTION_PLAY_UP_NEXT";
    public static final String CUSTOM_ACTION_INCREMENT_SPEED = "com.hackmodford.bigfinish.mediaplayerservice.CUSTOM_ACTION_INCREMENT_SPEED";
    private static final String ERROR_MESSAGE_DOWNLOAD = "You must download a boxset in the Big Finish app.";
    private static final String ERROR_MESSAGE_NOT_FOUND = "Your query returned no results.";
    private MediaPlayerService service;
    private UpNextRepository upNextRepository = BigFinish.getUpNextRepo();

    MediaSessionListener(MediaPlayerService service) {
        this.service = service;
    }

    @Override
    public void onPlayFromMediaId(String mediaId, Bundle extras) {
        Log.d("BIGFINISH_TAG", "Command - Play from Media Id");

        // A null list means the media id resolved to nothing, so the current queue and playback
        // are left untouched.
        final List<PlayableContent> mediaContent = UpNextManager.contentForMediaId(service, mediaId);
        if(mediaContent == null) return;

        DBHandler.getInstance(service);
        // Snapshot of the queue before replacement, compared below to decide whether playback must
        // restart.
        final List<PlayableContent> upNext = upNextRepository.getUpNextContent();

        // Cleared before the queue changes so the service does not suppress starting the newly
        // prepared content.
        service.setHaltPreparedPlayback(false);
        upNextRepository.replaceUpNextItems(mediaContent);

        // Playback restarts only when the new queue differs; asking again for the item already
        // queued keeps the current position.
        if(!UpNextManager.isIdentical(upNext, upNextRepository.getUpNextContent())){
            service.playUpNextContent();
        }

    }

    @Override
    public void onPlay() {
        Log.e("BIGFINISH_TAG", "Command Play");
        service.setHaltPreparedPlayback(false);
        service.play();
    }

    @Override
    public void onPause() {
        Log.e("BIGFINISH_TAG", "Command Pause");
        service.pause();
    }

    @Override
    public void onSkipToNext() {
        Log.e("BIGFINISH_TAG", "Command Skip to next");
        // Next and previous are mapped to thirty second jumps rather than track changes.
        service.forwardThirtySeconds();
    }

    @Override
    public void onSkipToPrevious() {
        Log.e("BIGFINISH_TAG", "Command Skip to previous");
        service.backwardThirtySeconds();
    }

    @Override
    public void onFastForward() {
        Log.e("BIGFINISH_TAG", "Command Fast Forward");
    }

    @Override
    public void onRewind() {
        Log.e("BIGFINISH_TAG", "Command Rewind");
    }

    @Override
    public void onStop() {
        Log.e("BIGFINISH_TAG", "Command Stop");
        service.stop();
    }

    @Override
    public void onSeekTo(long pos) {
        Log.e("BIGFINISH_TAG", "Command SeekTo");
        // The position is narrowed to int; positions past Integer.MAX_VALUE milliseconds, about
        // 24.8 days, would wrap.
        service.seekTo((int)pos, true);
    }

    @Override
    public void onCustomAction(String action, Bundle extras) {
        // Custom actions for incrementing the playback rate and playing up next
        switch (action) {
            case CUSTOM_ACTION_INCREMENT_SPEED:
                Log.e("BIGFINISH_TAG", "Command Custom - INCREMENT PLAYBACK RATE");

                service.incrementPlaybackRate();
                break;
            case CUSTOM_ACTION_PLAY_UP_NEXT:
                Log.e("BIGFINISH_TAG", "Command Custom - INCREMENT PLAYBACK RATE");

                onPlayUpNext();
                break;
        }
    }

    private void onPlayUpNext(){
        service.setHaltPreparedPlayback(false);
        service.playUpNextContent();
    }

    /**
     * Override to handle requests to play media from a search query. This is called if the user
     * performs a voice search that does not specify an explicit media to be played (for example,
     * "Play music" or "Play music with <<app name>>"). <br></br>
     * @param query The search query
     *              If isEmpty, you can play the most recent or any other logic
     * @param extras Optional extras that can include extra information about the query
     */
    @Override
    public void onPlayFromSearch(String query, Bundle extras) {
        // Strips the spoken app suffix so "doctor who on big finish" matches titles containing
        // "doctor who"; matching ignores case.
        String fixedQuery = query.toLowerCase().replace(" on big finish", "").replace(" with big finish", "");

        final List<Boxset> boxsets = DBHandler.getInstance(service).getBoxsets(DownloadableContent.Type.DEVICE);
        // With no boxsets on the device there is nothing to play, so the session reports an error
        // instead.
        if(boxsets.size() == 0) {
            abortWithError(ERROR_MESSAGE_DOWNLOAD);
            return;
        }

        // An empty query, possibly empty only after stripping, falls back to recent or newest
        // content.
        if(TextUtils.isEmpty(fixedQuery)){
            // Try and play a recently played
            List<PlayableContent> recentlyPlayed = DBHandler.getInstance(service).getRecentlyPlayed();
            if(recentlyPlayed.size() > 0){
                playMostRecentPlayed(recentlyPlayed, boxsets);
            }else {
                // If no recently played exist, play the most recently purchase
                playMostRecentPurchase(boxsets);
            }
            return;
        }

        // Search audios
         Collection<PlayableContent> allContent = DBHandler.getInstance(service).getPlayableContent();
        // Individual items are searched before boxsets, so a title match on an item wins over a
        // boxset with the same words.
        for(PlayableContent content : allContent){
            if(content.getTitle().toLowerCase().contains(fixedQuery)){
                onPlayFromMediaId(content.getMediaId(), null);
                return;
            }
        }

        // Search Boxsets
        for(Boxset boxset : boxsets){
            if(boxset.getTitle().toLowerCase().contains(fixedQuery)){
                onPlayFromMediaId(boxset.getMediaId(), null);
                return;
            }
        }

        abortWithError(ERROR_MESSAGE_NOT_FOUND);
    }

    /**
     * Plays the first entry with a saved position; if none has one, the most recent of the given
     * boxsets plays.
     */
    private void playMostRecentPlayed(List<PlayableContent> playable, List<Boxset> boxsets){
        // Loop through until someone that has progress can be found
        for(PlayableContent content : playable){
            if(content.getBookmarkTime() > 0){
                onPlayFromMediaId(content.getMediaId(), null);
                return;
            }
        }
        playMostRecentPurchase(boxsets);
    }

    private void playMostRecentPurchase(List<Boxset> boxsets){
        // Sort newest first and play the top
        Collections.sort(boxsets, (boxset, boxset2) -> boxset2.getPurchaseDate().compareTo(boxset.getPurchaseDate()));
        // Safe from empty lists only because onPlayFromSearch returns early when there are no
        // boxsets.
        onPlayFromMediaId(boxsets.get(0).getMediaId(), null);
    }

    private void abortWithError(String message){
        // Position 0 and speed 0 go with STATE_ERROR so the controller shows the message and not
        // progress.
        PlaybackStateCompat state = new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_ERROR, 0, 0)
                .setErrorMessage(PlaybackStateCompat.ERROR_CODE_ACTION_ABORTED, message)
                .build();

        service.getMediaSession().setPlaybackState(state);
    }

}
