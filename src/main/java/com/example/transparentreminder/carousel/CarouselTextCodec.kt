/*
 * Packs a list of strings into one URL-safe Base64 string without padding and unpacks it, using
 * length prefixes so item text may contain any separator character. decode returns an empty list
 * for null, blank or malformed input instead of throwing.
 */
package com.example.transparentreminder.carousel

import java.util.Base64

object CarouselTextCodec {

    // Payload format: "<count>;" followed by "<length>:<text>" for each item, then URL-safe Base64.
    @JvmStatic
    fun encode(items: List<String>): String {
        return buildString {
            append(items.size)
            append(';')
            items.forEach { item ->
                append(item.length)
                append(':')
                append(item)
            }
        }.toByteArray(Charsets.UTF_8).let { bytes ->
            Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
        }
    }

    @JvmStatic
    fun decode(encoded: String?): List<String> {
        if (encoded.isNullOrBlank()) return emptyList()
        // Bad Base64, non-numeric counts or failed requires are all caught here and turned into an
        // empty list.
        return runCatching {
            val payload = Base64.getUrlDecoder()
                .decode(encoded)
                .toString(Charsets.UTF_8)
            val countSeparator = payload.indexOf(';')
            // The separator must not be first, so an empty count is rejected.
            require(countSeparator > 0)
            val count = payload.substring(0, countSeparator).toInt()
            require(count >= 0)

            var cursor = countSeparator + 1
            buildList(count) {
                repeat(count) {
                    val lengthSeparator = payload.indexOf(':', startIndex = cursor)
                    require(lengthSeparator >= cursor)
                    val length = payload.substring(cursor, lengthSeparator).toInt()
                    require(length >= 0)
                    val start = lengthSeparator + 1
                    val end = start + length
                    require(end <= payload.length)
                    add(payload.substring(start, end))
                    cursor = end
                }
            }.also {
                // Any data left after the last item makes the whole payload invalid.
                require(cursor == payload.length)
            }
        }.getOrDefault(emptyList())
    }
}
