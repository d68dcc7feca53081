package com.mimevo.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import com.pelvenor.image.model.ImageEntry
import java.io.File
import java.io.FileOutputStream

/**
 * Makes picked images small enough to upload: each is scaled to at most MAX_SIDE pixels a side
 * and written as a JPEG in the cache, off the main thread. The result (one file per image, null
 * for one that could not be read) arrives on the main thread; onError when none could be read.
 */
class ImageCompression(private val listener: AsyncResponse, private val activity: Activity?) {

    companion object {
        private const val MAX_SIDE = 1280
        private const val QUALITY = 80
    }

    interface AsyncResponse {
        fun processFinish(response: Array<CompressedImageModel?>?)
        fun onError()
    }

    class CompressedImageModel(val file: File)

    fun execute(vararg images: ImageEntry) {
        val context = activity ?: return
        Thread {
            val results = images.mapIndexed { index, image -> compress(image, File(context.cacheDir, "upload_${System.nanoTime()}_$index.jpg")) }
                .toTypedArray()
            Handler(Looper.getMainLooper()).post {
                if (results.all { it == null }) listener.onError() else listener.processFinish(results)
            }
        }.start()
    }

    private fun compress(image: ImageEntry, out: File): CompressedImageModel? {
        val uri = image.uri ?: return null
        val resolver = activity?.contentResolver ?: return null
        return try {
            val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: return null
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            if (bitmap == null) {
                // Not a picture this device can decode: sent as it is.
                out.writeBytes(bytes)
            } else {
                val scale = minOf(1f, MAX_SIDE.toFloat() / maxOf(bitmap.width, bitmap.height))
                val scaled = if (scale < 1f) Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(),
                    (bitmap.height * scale).toInt(), true) else bitmap
                FileOutputStream(out).use { scaled.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
            }
            CompressedImageModel(out)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
