package app.media;

import android.net.Uri;

import playback.BaseMediaChunk;

/**
 * Adds a URI to the chunk id. The other BaseMediaChunk arguments are the same for every item.
 */
public class UriPlaylistItem extends BaseMediaChunk {

    public final Uri uri;

    public UriPlaylistItem(String id, Uri uri) {
        super(id, null, false, 1);
        this.uri = uri;
    }
}
