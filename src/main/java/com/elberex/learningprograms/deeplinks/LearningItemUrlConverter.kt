/*
 * Rewrites learning links whose first path segment is "lm" or "lp" into the internal web URL,
 * which is built from the webUrl and type supplied by UrlConverter. convert tries the patterns
 * from most to least specific and returns null when none of them match. Links to a single track or
 * program copy the ids into the path, can append a comments segment, and get an is-single-screen
 * query. Links with a single id get a clear-stack query instead. Neither query is added when the
 * state is KILLED_APP.
 */
package com.elberex.learningprograms.deeplinks

import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.Url
import com.elberex.core.parser.UrlConverter

public class LearningItemUrlConverter : UrlConverter("learning_items") {

    public companion object {
        public const val LEARNING_TRACK_SECTION: String = "learning_track"
        public const val LEARNING_PROGRAM_SECTION: String = "learning_program"
        public const val LEARNING_PROGRAMS_MODULE_SECTION: String = "lp"
        public const val LEARNING_ITEMS_SECTION: String = "lm"
        public const val MATERIAL_SCORM_SECTION: String = "scorm"
        public const val TARGET_QUERY: String = "target"
        public const val COMMENTS_VALUE: String = "comments"
        public const val COMMENT_ID_QUERY: String = "commentId"
    }

    /**
     * forType routes a link here only when its first segment is one of these; learning_track and
     * learning_program appear only deeper in the path.
     */
    val types = listOf(LEARNING_ITEMS_SECTION, LEARNING_PROGRAMS_MODULE_SECTION)

    override fun forType(segment: String): Boolean =
        types.contains(segment)

    override fun convert(url: Url, state: ApplicationState): Url? {
        return when {
            // /lm/12/learning_track/34/learning_program/56 becomes type/12/track/34/program/56:
            // the ids sit at indices 1, 3 and 5 because indices 0, 2 and 4 hold the fixed section
            // names.
            url.like("/$LEARNING_ITEMS_SECTION/{int}/$LEARNING_TRACK_SECTION/{int}/${LEARNING_PROGRAM_SECTION}/{int}") -> {
                Url(webUrl).apply {

                    addPathSegments(
                        type,
                        url.pathSegments[1],
                        WebUrlConsts.SEGMENT_TRACK,
                        url.pathSegments[3],
                        WebUrlConsts.SEGMENT_PROGRAM,
                        url.pathSegments[5]
                    )
                    // With target=comments, the path gains comments/<commentId>, or comments/-1
                    // when the commentId query is absent.
                    if (url.queries[TARGET_QUERY] == COMMENTS_VALUE) {
                        addPathSegments(WebUrlConsts.SEGMENT_COMMENTS, url.queries[COMMENT_ID_QUERY] ?: WebUrlConsts.SEGMENT_LAST_COMMENT_ID)
                    }
                    if (state != ApplicationState.KILLED_APP) {
                        addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN,  true)
                    }
                }
            }
            // Only one of these two patterns can match, so pathSegments[2] is learning_track or
            // learning_program. For example, /lm/12/learning_program/56 becomes
            // type/12/program/56.
            url.like("/$LEARNING_ITEMS_SECTION/{int}/$LEARNING_TRACK_SECTION/{int}") ||
            url.like("/$LEARNING_ITEMS_SECTION/{int}/$LEARNING_PROGRAM_SECTION/{int}") -> {
                Url(webUrl).apply {

                    // The else branch is a non-local return: it exits convert with null, not just
                    // the apply block, because apply is inline.
                    addPathSegments(
                        type,
                        url.pathSegments[1],
                        when (url.pathSegments[2]) {
                            LEARNING_TRACK_SECTION -> WebUrlConsts.SEGMENT_TRACK
                            LEARNING_PROGRAM_SECTION -> WebUrlConsts.SEGMENT_PROGRAM
                            else -> return null
                        },
                        url.pathSegments[3]
                    )
                    if (url.queries[TARGET_QUERY] == COMMENTS_VALUE) {
                        addPathSegments(WebUrlConsts.SEGMENT_COMMENTS, url.queries[COMMENT_ID_QUERY] ?: WebUrlConsts.SEGMENT_LAST_COMMENT_ID)
                    }
                    if (state != ApplicationState.KILLED_APP) {
                        addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN,  true)
                    }
                }
            }
            // /lp/7/9 becomes type/7/program/9. This is the same segment layout that
            // LearningProgramUrlConverter builds for its own /lp/{int}/{int} pattern.
            url.like("/$LEARNING_PROGRAMS_MODULE_SECTION/{int}/{int}") -> {
                Url(webUrl).apply {
                    addPathSegments(type, url.pathSegments[1], WebUrlConsts.SEGMENT_PROGRAM, url.pathSegments[2])
                    if (url.queries[TARGET_QUERY] == COMMENTS_VALUE) {
                        addPathSegments(WebUrlConsts.SEGMENT_COMMENTS, url.queries[COMMENT_ID_QUERY] ?: WebUrlConsts.SEGMENT_LAST_COMMENT_ID)
                    }
                    if (state != ApplicationState.KILLED_APP) {
                        addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN,  true)
                    }
                }
            }
            // Links that carry one id keep only that id. They ignore target and commentId, and ask
            // to clear the stack rather than open a single screen.
            url.like("/$LEARNING_ITEMS_SECTION/{int}") || url.like("/$LEARNING_PROGRAMS_MODULE_SECTION/{int}") -> {
                Url(webUrl).apply {
                    addPathSegments(type, url.pathSegments[1])
                    if (state != ApplicationState.KILLED_APP) {
                        addQuery(WebUrlConsts.QUERY_CLEAR_STACK, true)
                    }
                }
            }
            else -> null
        }
    }
}
