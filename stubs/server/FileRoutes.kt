// Stand-in of the company REST server (not the real server): uploads of users' files, and the
// files the data names, served as plain placeholders.
package com.elberex.stubserver

import com.google.gson.JsonObject
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.UUID
import javax.imageio.ImageIO

/**
 * POST users/{user_id}/files (multipart, part "file"): keeps the file's name and size in "files"
 * and answers its url and token. Only the caller may upload as itself.
 * GET files/{path}: a file whose url ("/files/..." or ending so) the data names: a placeholder of
 * its type (a one-colour PNG image, a one-page PDF with the file's name, else its name as text).
 */
class FileRoutes(private val store: StubStore) {
    val routes = listOf(
        StubRoute("POST", "users/{user_id}/files", auth = true) { call ->
            val userId = call.path.getValue("user_id").toIntOrNull()
            if (userId != call.session.userId) return@StubRoute StubReply.fail(1007, "Not the caller's user id")
            val part = filePart(call) ?: throw IllegalArgumentException("A multipart \"file\" part is expected")
            val token = UUID.randomUUID().toString()
            val file = JsonObject().apply {
                addProperty("user_id", userId)
                addProperty("name", part.first)
                addProperty("size", part.second)
                addProperty("token", token)
                addProperty("url", "/files/$token/${part.first}")
            }
            store.add("files", file)
            StubReply.ok(JsonObject().apply {
                addProperty("url", file.string("url"))
                addProperty("token", token)
            })
        },
        StubRoute("GET", "files/{path*}", auth = false) { call ->
            val path = "/files/" + call.path.getValue("path")
            if (!store.names { it.endsWith(path) }) StubReply(404, StubReply.envelope(null, 404, "No such file: $path"))
            else placeholder(path)
        }
    )

    private fun placeholder(path: String): StubReply {
        val out = ByteArrayOutputStream()
        val type = when (path.substringAfterLast('.').lowercase()) {
            "png", "jpg", "jpeg" -> "image/png".also {
                val image = BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB)
                image.createGraphics().run { color = Color(0x3F51B5); fillRect(0, 0, 320, 200); dispose() }
                ImageIO.write(image, "png", out)
            }
            "pdf" -> "application/pdf".also {
                PDDocument().use { document ->
                    val page = PDPage().also(document::addPage)
                    PDPageContentStream(document, page).use { content ->
                        content.beginText()
                        content.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 24f)
                        content.newLineAtOffset(72f, page.mediaBox.height - 96f)
                        content.showText(path.substringAfterLast('/'))
                        content.endText()
                    }
                    document.save(out)
                }
            }
            else -> "text/plain".also { out.write(path.toByteArray()) }
        }
        return StubReply(200, JsonObject(), out.toByteArray(), type)
    }

    /** The file name and byte count of the multipart part named "file", or null when there is none. */
    fun filePart(call: StubCall): Pair<String, Int>? {
        val boundary = call.contentType?.substringAfter("boundary=", "")?.trim('"')?.takeIf { it.isNotEmpty() }
            ?: return null
        // ISO-8859-1 maps each byte to one char, so string offsets are byte offsets.
        val text = String(call.raw, Charsets.ISO_8859_1)
        return text.split("--$boundary").firstNotNullOfOrNull { part ->
            val headerEnd = part.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return@firstNotNullOfOrNull null
            val headers = part.substring(0, headerEnd)
            if (!headers.contains("name=\"file\"")) return@firstNotNullOfOrNull null
            val name = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: "file"
            val content = part.substring(headerEnd + 4).removeSuffix("\r\n")
            name to content.length
        }
    }
}
