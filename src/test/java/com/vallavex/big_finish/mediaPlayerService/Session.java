package com.vallavex.big_finish.mediaPlayerService;

import android.app.Activity;
import android.media.MediaMetadata;
import android.support.v4.media.session.MediaControllerCompat;
import com.vallavex.big_finish.BigFinish;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;

/** What Android's media session carries between controller and service; Robolectric's session carries neither commands nor metadata. */
public final class Session {
    private Session() {
    }

    /** The service's session callback, to which Android hands the controllers' commands. */
    public static MediaSessionListener callback(MediaPlayerService service) {
        return new MediaSessionListener(service);
    }

    /** The metadata of what plays, the queue's head, reaches the activity's controller. */
    public static void showNowPlaying(Activity activity) {
        MediaMetadata metadata = (MediaMetadata) BigFinish.getUpNextRepo().getUpNextContent().get(0).getMetadata(activity).getMediaMetadata();
        ShadowMediaController controller = Shadow.extract(MediaControllerCompat.getMediaController(activity).getMediaController());
        controller.setMetadata(metadata);
        controller.executeOnMetadataChanged(metadata);
    }
}
