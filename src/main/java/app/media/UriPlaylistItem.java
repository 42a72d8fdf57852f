package app.media;

import android.net.Uri;

import com.google.android.exoplayer2.ParserException;

/**
 * Adds a URI to the message. The other ParserException arguments are the same for every item.
 */
public class UriPlaylistItem extends ParserException {

    public final Uri uri;

    public UriPlaylistItem(String id, Uri uri) {
        super(id, null, false, 1);
        this.uri = uri;
    }
}
