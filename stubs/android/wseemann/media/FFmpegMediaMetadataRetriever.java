// Stand-in for wseemann.media.FFmpegMediaMetadataRetriever (its native code cannot load here): reads MP3 tags with mp3agic.
package wseemann.media;

import android.content.Context;
import android.net.Uri;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.Mp3File;

public class FFmpegMediaMetadataRetriever {
    private Mp3File mp3;

    public void setDataSource(Context context, Uri uri) {
        setDataSource(uri.getPath());
    }

    /** A plain path or a file: URI string; throws IllegalArgumentException when it is not a readable MP3. */
    public void setDataSource(String path) {
        if (path == null) throw new IllegalArgumentException("No path");
        if (path.startsWith("file:")) path = Uri.parse(path).getPath();
        try {
            mp3 = new Mp3File(path);
        } catch (Exception e) {
            mp3 = null;
            throw new IllegalArgumentException("Cannot read " + path, e);
        }
    }

    /** "title", "artist" or "duration" (milliseconds); null when unknown. */
    public String extractMetadata(String key) {
        if (mp3 == null) throw new IllegalStateException("No data source");
        if (key.equals("duration")) return String.valueOf(mp3.getLengthInMilliseconds());
        String value = mp3.hasId3v2Tag() ? tag(mp3.getId3v2Tag(), key) : null;
        return value == null && mp3.hasId3v1Tag() ? tag(mp3.getId3v1Tag(), key) : value;
    }

    private static String tag(ID3v1 tag, String key) {
        return key.equals("title") ? tag.getTitle() : key.equals("artist") ? tag.getArtist() : null;
    }

    public byte[] getEmbeddedPicture() {
        if (mp3 == null) throw new IllegalStateException("No data source");
        return mp3.hasId3v2Tag() ? mp3.getId3v2Tag().getAlbumImage() : null;
    }

    public void release() {
        mp3 = null;
    }
}
