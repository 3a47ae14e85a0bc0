/*
 * Reads a learning-item deeplink by walking its remaining path segments, and collects the ids that
 * follow the track, program, category and comments markers into a Result. Each marker consumes the
 * next segment as its value. Any other segment is skipped, so the markers may appear in any order.
 */
package com.elberex.learningprograms.deeplinks

import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.LinkParser
import com.elberex.core.parser.ParsedData

public class LearningItemParser : LinkParser<LearningItemParser.Result> {

    override fun parse(deeplink: Deeplink): Result {
        var trackId: Int? = null
        var learningProgramId: Int? = null
        var categoryId: Int? = null
        var commentId: Int? = null
        var segment = deeplink.nextSegmentOrNull
        while(segment != null) {
            // A missing value segment keeps the previously parsed id
            when(segment) {
                // The value segment must be an integer, otherwise toInt throws
                // NumberFormatException; if a marker repeats, the later id wins.
                WebUrlConsts.SEGMENT_TRACK -> deeplink.nextSegmentOrNull?.let { trackId = it.toInt() }
                WebUrlConsts.SEGMENT_PROGRAM -> deeplink.nextSegmentOrNull?.let { learningProgramId = it.toInt() }
                WebUrlConsts.SEGMENT_CATEGORY -> deeplink.nextSegmentOrNull?.let { categoryId = it.toInt() }
                // A converter builds comments/-1 when the link has no commentId, so commentId
                // becomes -1 in that case.
                WebUrlConsts.SEGMENT_COMMENTS -> deeplink.nextSegmentOrNull?.let { commentId = it.toInt() }
            }
            segment = deeplink.nextSegmentOrNull
        }
        return Result(deeplink, trackId, learningProgramId, categoryId, commentId)
    }

    public class Result(
        deeplink: Deeplink,
        public val trackId: Int? = null,
        public val programId: Int? = null,
        public val categoryId: Int? = null,
        public val commentId: Int? = null
    ): ParsedData(deeplink)
}
