/*
 * Holds the path segment and query names used in internal web URLs, on top of BaseWebUrlConsts.
 * The converters write the track, program and comments segments, and LearningItemParser reads them
 * back.
 */
package com.elberex.learningprograms.deeplinks

import com.elberex.core.parser.BaseWebUrlConsts

public object WebUrlConsts : BaseWebUrlConsts() {

    public const val SEGMENT_TYPE_SCORM: String = "scorm"

    public const val SEGMENT_TRACK: String = "track"
    public const val SEGMENT_PROGRAM: String = "program"
    public const val SEGMENT_CATEGORY: String = "category"
    public const val SEGMENT_ITEM: String = "item"
    public const val SEGMENT_COMMENTS: String = "comments"
    public const val SEGMENT_REVIEWS: String = "reviews"
    public const val SEGMENT_LAST_COMMENT_ID: String = "-1"

    public const val QUERY_REVIEW: String = "review_id"
}
