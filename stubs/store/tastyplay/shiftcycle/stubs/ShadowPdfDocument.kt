// Stand-in for the host: Robolectric does not implement android.graphics.pdf.PdfDocument, so this
// shadow gives each page a Canvas over a page-sized Bitmap and writes a minimal PDF with one image
// a page. Only the members that cyclePdf calls.
package store.tastyplay.shiftcycle.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfDocument

import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.util.zip.DeflaterOutputStream

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val pages = mutableListOf<Bitmap>()

    @Implementation
    protected fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        val bitmap = Bitmap.createBitmap(info.pageWidth, info.pageHeight, Bitmap.Config.ARGB_8888)
        pages += bitmap
        val canvas = Canvas(bitmap).apply { drawColor(Color.WHITE) }
        return ReflectionHelpers.callConstructor(
            PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, canvas),
            ClassParameter.from(PdfDocument.PageInfo::class.java, info),
        )
    }

    /**
     * Does nothing here, whereas the platform's finishPage ends the current page and throws if it
     * was not the page last started.
     */
    @Implementation
    protected fun finishPage(page: PdfDocument.Page) = Unit

    @Implementation
    protected fun close() = Unit

    /**
     * Writes each page as one raster image, whereas PdfDocument writes the recorded vector
     * drawing; unlike the platform, it does not throw when called after close.
     */
    @Implementation
    protected fun writeTo(out: OutputStream) {
        val pdf = ByteArrayOutputStream()
        val offsets = mutableListOf<Int>()
        fun add(dictionary: String, stream: ByteArray? = null) {
            offsets += pdf.size()
            pdf.write("${offsets.size} 0 obj\n$dictionary\n".toByteArray())
            if (stream != null) pdf.write("stream\n".toByteArray() + stream + "\nendstream\n".toByteArray())
            pdf.write("endobj\n".toByteArray())
        }
        pdf.write("%PDF-1.4\n".toByteArray())
        add("<< /Type /Catalog /Pages 2 0 R >>")
        add("<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { "${3 + it * 3} 0 R" }}] /Count ${pages.size} >>")
        pages.forEachIndexed { index, bitmap ->
            val (w, h) = bitmap.width to bitmap.height
            val image = 5 + index * 3
            add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $w $h] /Resources << /XObject << /P $image 0 R >> >> /Contents ${image - 1} 0 R >>")
            val draw = "q $w 0 0 $h 0 0 cm /P Do Q".toByteArray()
            add("<< /Length ${draw.size} >>", draw)
            val pixels = IntArray(w * h).also { bitmap.getPixels(it, 0, w, 0, 0, w, h) }
            val rgb = ByteArrayOutputStream().also { bytes ->
                DeflaterOutputStream(bytes).use { z -> pixels.forEach { z.write(it shr 16); z.write(it shr 8); z.write(it) } }
            }.toByteArray()
            add("<< /Type /XObject /Subtype /Image /Width $w /Height $h /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length ${rgb.size} >>", rgb)
        }
        val xref = pdf.size()
        pdf.write("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n".toByteArray())
        offsets.forEach { pdf.write("%010d 00000 n \n".format(it).toByteArray()) }
        pdf.write("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n".toByteArray())
        pdf.writeTo(out)
    }
}
