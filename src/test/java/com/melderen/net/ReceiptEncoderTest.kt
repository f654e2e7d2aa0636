package com.melderen.net

import android.util.Base64
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlin.random.Random
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ReceiptEncoderTest {
    @get:Rule val folder = TemporaryFolder()

    private fun decoded(base64: String?) = Base64.decode(base64, Base64.NO_WRAP)

    @Test fun smallFileIsSentAsItIs() {
        val bytes = Random(1).nextBytes(2048)
        val file = folder.newFile("small.bin").apply { writeBytes(bytes) }
        assertArrayEquals(bytes, decoded(ReceiptEncoder.encodeFile(file.path, ReceiptEncoder.MAX_BYTES)))
    }

    @Test fun largeImageIsReencodedUnderTheCap() {
        // Noise does not compress, so this PNG is well over the 3 MiB receipt cap.
        val image = BufferedImage(1400, 1000, BufferedImage.TYPE_INT_RGB)
        val random = Random(2)
        for (y in 0 until 1000) for (x in 0 until 1400) image.setRGB(x, y, random.nextInt())
        val file = File(folder.root, "large.png").also { ImageIO.write(image, "png", it) }
        assertTrue(file.length() > ReceiptEncoder.MAX_BYTES)
        val out = ReceiptEncoder.encodeFile(file.path, ReceiptEncoder.MAX_BYTES)
        assertNotNull(out)
        assertTrue(decoded(out).size <= ReceiptEncoder.MAX_BYTES)
    }

    // Robolectric's default (legacy) graphics decode any bytes as an image, so only an unreadable
    // file can show the null here.
    @Test fun unreadableFileGivesNull() {
        assertNull(ReceiptEncoder.encodeFile(File(folder.root, "missing").path))
    }
}
