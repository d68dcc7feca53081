/*
 * Holds a picked image's Uri as its string form, so the entry stays Serializable even though Uri
 * is not, and parses it back on each read. Entries come only through Builder, whose private
 * constructor forces the from(uri).build() order.
 */
package com.pelvenor.image.model;

import android.net.Uri;

import java.io.Serializable;

/** An image the user picked: where it is. */
public class ImageEntry implements Serializable {

    private final String uri;

    private ImageEntry(Uri uri) {
        // A null uri throws here, because toString is called on it straight away.
        this.uri = uri.toString();
    }

    public Uri getUri() {
        // Each call parses a new Uri that is equal to the one given but is not the same object.
        return Uri.parse(uri);
    }

    public static class Builder {
        private final Uri uri;

        private Builder(Uri uri) {
            this.uri = uri;
        }

        public static Builder from(Uri uri) {
            return new Builder(uri);
        }

        public ImageEntry build() {
            return new ImageEntry(uri);
        }
    }
}
