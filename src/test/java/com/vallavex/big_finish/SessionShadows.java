/*
 * Links Robolectric's MediaSession and MediaController shadows so that controller commands reach
 * the session callback. Transport controls and media-button events become calls on the callback
 * registered for the controller's token, posted on that callback's handler. Metadata set on the
 * session is copied to every controller of that token and announced to its callbacks on the main
 * looper. All of them meet in the static LINKS map, one Link per token, created on first use by
 * whichever side asks first. A command sent before setCallback finds no callback and is dropped.
 */
package com.vallavex.big_finish;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part that Robolectric leaves out: a MediaController's transport controls and media buttons reach the
 * callback of the MediaSession its token names, on the session's handler, as Android's session service would do.
 */
public final class SessionShadows {
    /**
     * Holds only static helpers and nested shadows, so no instance is made.
     */
    private SessionShadows() {
    }

    /** What the session service knows of one session: its callback and handler, metadata and controllers. */
    static final class Link {
        /**
         * Null until the session's setCallback runs; send drops every command while it is null.
         */
        MediaSession.Callback callback;
        Handler handler;
        MediaMetadata metadata;
        /**
         * Controllers built from this token, in creation order, each told of later metadata.
         */
        final List<Controller> controllers = new ArrayList<>();
    }

    /**
     * Keyed by session token, so a session and each controller built from its token share one
     * Link.
     */
    static final Map<MediaSession.Token, Link> LINKS = new HashMap<>();

    static synchronized Link link(MediaSession.Token token) {
        // computeIfAbsent lets the session or a controller arrive first and still find the same
        // Link.
        return LINKS.computeIfAbsent(token, t -> new Link());
    }

    static void send(MediaController controller, Consumer<MediaSession.Callback> call) {
        Link link = link(controller.getSessionToken());
        if (link.callback != null) {
            // Posted rather than run inline, so the callback runs on the session's looper once
            // that looper is idled, as the real service delivers asynchronously.
            link.handler.post(() -> call.accept(link.callback));
        }
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        /**
         * Direct calls reach the real MediaSession methods past the shadow, so the framework's own
         * state is still set.
         */
        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);

        @Direct
        void setMetadata(MediaMetadata metadata);
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject
        MediaSession session;

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            reflector(SessionReflector.class, session).setCallback(callback, handler);
            Link link = link(session.getSessionToken());
            link.callback = callback;
            // A null handler becomes a Handler on the calling thread's looper, so send always has
            // a handler to post to.
            link.handler = handler == null ? new Handler() : handler;
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            reflector(SessionReflector.class, session).setMetadata(metadata);
            Link link = link(session.getSessionToken());
            link.metadata = metadata;
            // Posted to the main looper so controller callbacks fire when the test idles it; the
            // callbacks are copied so one that unregisters during delivery does not break the
            // loop.
            new Handler(Looper.getMainLooper()).post(() -> {
                for (Controller controller : link.controllers) {
                    controller.setMetadata(metadata);
                    for (MediaController.Callback callback : new ArrayList<>(controller.getCallbacks())) {
                        callback.onMetadataChanged(metadata);
                    }
                }
            });
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject
        MediaController controller;

        @Override
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            Link link = link(token);
            // A controller made after the session set metadata starts with that metadata, then
            // joins the list for later updates.
            setMetadata(link.metadata);
            link.controllers.add(this);
        }

        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent event) {
            // Wraps the key event in an ACTION_MEDIA_BUTTON intent under EXTRA_KEY_EVENT, the form
            // onMediaButtonEvent receives, and reports it handled even when no callback is linked.
            send(controller, c -> c.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event)));
            return true;
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @RealObject
        MediaController.TransportControls controls;

        private void send(Consumer<MediaSession.Callback> call) {
            // Reads the owning MediaController from the controls' outer-instance field, so the
            // command goes to that controller's session.
            SessionShadows.send(ReflectionHelpers.getField(controls, "this$0"), call);
        }

        @Implementation
        protected void play() {
            // Each control calls the callback method of the same name, passing its arguments and
            // extras on unchanged.
            send(MediaSession.Callback::onPlay);
        }

        @Implementation
        protected void pause() {
            send(MediaSession.Callback::onPause);
        }

        @Implementation
        protected void stop() {
            send(MediaSession.Callback::onStop);
        }

        @Implementation
        protected void seekTo(long position) {
            send(c -> c.onSeekTo(position));
        }

        @Implementation
        protected void skipToNext() {
            send(MediaSession.Callback::onSkipToNext);
        }

        @Implementation
        protected void skipToPrevious() {
            send(MediaSession.Callback::onSkipToPrevious);
        }

        @Implementation
        protected void playFromMediaId(String mediaId, Bundle extras) {
            send(c -> c.onPlayFromMediaId(mediaId, extras));
        }

        @Implementation
        protected void playFromSearch(String query, Bundle extras) {
            send(c -> c.onPlayFromSearch(query, extras));
        }

        @Implementation
        protected void sendCustomAction(String action, Bundle args) {
            send(c -> c.onCustomAction(action, args));
        }
    }
}
