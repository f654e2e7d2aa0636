package com.melderen.net

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.math.max

/**
 * Reads a picked image Uri and returns it base64-encoded. Images over the
 * size cap are downscaled and re-encoded as JPEG to fit under it.
 */
object ReceiptEncoder {
    private const val MAX_DIMENSION = 1600
    const val MAX_BYTES = 3 * 1024 * 1024  // receipt cap
    private const val MAX_BYTES_KYC = 6 * 1024 * 1024  // KYC ID photo cap

    fun encode(context: Context, uri: Uri): String? {
        val resolver = context.contentResolver
        return try {
            val original = resolver.openInputStream(uri)?.use { it.readBytes() } ?: return null
            // Originals at or under 3 MiB (3,145,728 bytes) are sent in their own format; only
            // larger ones are re-encoded as JPEG.
            if (original.size <= MAX_BYTES) {
                // Already small enough — send as-is.
                Base64.encodeToString(original, Base64.NO_WRAP)
            } else {
                val bitmap = decodeSampled(original) ?: return null
                compressToBase64(bitmap, MAX_BYTES)
            }
        } catch (_: Exception) {
            null
        }
    }

    /** Encode an image file from disk. Defaults to the KYC ID photo cap. */
    fun encodeFile(path: String, maxBytes: Int = MAX_BYTES_KYC): String? {
        return try {
            val original = File(path).readBytes()
            if (original.size <= maxBytes) {
                Base64.encodeToString(original, Base64.NO_WRAP)
            } else {
                val bitmap = decodeSampled(original) ?: return null
                compressToBase64(bitmap, maxBytes)
            }
        } catch (_: Exception) {
            null
        }
    }

    private fun decodeSampled(raw: ByteArray): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(raw, 0, raw.size, bounds)
        // The bounds pass only reads the header; a non-positive size means the bytes are not a
        // decodable image.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        // Picks the largest power-of-two step that keeps the longer side at or above 1600. A
        // 4000x3000 image gets sample 2 and decodes at 2000x1500.
        while (max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_DIMENSION) sample *= 2
        val opts = BitmapFactory.Options().apply { inSampleSize = sample }
        return BitmapFactory.decodeByteArray(raw, 0, raw.size, opts)
    }

    private fun compressToBase64(bitmap: Bitmap, maxBytes: Int): String? {
        // Lower the JPEG quality step by step until the output fits or quality gets too low.
        var quality = 85
        var out: ByteArray
        // Tries quality 85, 70, 55 and 40 at most. If quality 40 still exceeds maxBytes, the
        // result is null.
        do {
            val stream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
            out = stream.toByteArray()
            quality -= 15
        } while (out.size > maxBytes && quality >= 40)
        return if (out.size > maxBytes) null else Base64.encodeToString(out, Base64.NO_WRAP)
    }
}
