package com.melderen.topup

import android.content.Context
import android.net.Uri
import java.io.File

/** Copies a picked receipt into the app's cache, so it can be read as a file; null when it can't be read. */
fun copyUriToTempFile(context: Context, uri: Uri): File? = runCatching {
    val file = File.createTempFile("receipt", null, context.cacheDir)
    context.contentResolver.openInputStream(uri)!!.use { input ->
        file.outputStream().use { input.copyTo(it) }
    }
    file
}.getOrNull()
