package com.pelvenor.image.model

import android.net.Uri

/**
 * An image the user picked (from the camera or the gallery), by its uri.
 */
class ImageEntry private constructor(val uri: Uri?) {

    class Builder private constructor(private val uri: Uri?) {

        fun build(): ImageEntry = ImageEntry(uri)

        companion object {
            fun from(uri: Uri?): Builder = Builder(uri)
        }
    }
}
