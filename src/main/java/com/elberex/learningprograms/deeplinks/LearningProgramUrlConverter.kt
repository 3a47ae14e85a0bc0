/*
 * Maps learning program links to the internal web URL built on webUrl and type. Links under "lp"
 * carry the ids in the path. Links under the legacy "learning-programs" prefix carry at most the
 * program id, so the first id is taken from supportConfiguration. Unless the state is KILLED_APP,
 * program links get an is-single-screen query and list links get a clear-stack query. A link that
 * matches no pattern yields null.
 */
package com.elberex.learningprograms.deeplinks

import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.Url
import com.elberex.core.parser.UrlConverter

public class LearningProgramUrlConverter :
        UrlConverter("learning_programs") {

    public companion object {
        public const val LEARNING_PROGRAMS_SECTION: String = "lp"
        public const val OLD_LEARNING_PROGRAMS_SECTION: String = "learning-programs"
        public const val MATERIAL_SCORM_SECTION: String = "scorm"
        public const val TARGET_QUERY: String = "target"
        public const val COMMENTS_VALUE: String = "comments"
        public const val COMMENT_ID_QUERY: String = "commentId"
    }

    override fun forType(segment: String): Boolean {
        // The array is rebuilt on every call, and it also accepts a segment equal to the base
        // class's type.
        val types = arrayOf(
            LEARNING_PROGRAMS_SECTION,
            OLD_LEARNING_PROGRAMS_SECTION,
            type
        )
        return types.contains(segment)
    }

    override fun convert(url: Url, state: ApplicationState): Url? {
        return when {
            // /lp/3/8 becomes type/3/program/8, followed by comments/<commentId or -1> when
            // target=comments.
            url.like("/$LEARNING_PROGRAMS_SECTION/{int}/{int}") -> {
                Url(webUrl).apply {
                    addPathSegments(type, url.pathSegments[1], WebUrlConsts.SEGMENT_PROGRAM, url.pathSegments[2])
                    if (url.queries[TARGET_QUERY] == COMMENTS_VALUE) {
                        addPathSegments(WebUrlConsts.SEGMENT_COMMENTS, url.queries[COMMENT_ID_QUERY] ?: WebUrlConsts.SEGMENT_LAST_COMMENT_ID)
                    }
                    if (state != ApplicationState.KILLED_APP) {
                        addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
                    }
                }
            }
            // /lp/3 becomes type/3 and drops any target or commentId query.
            url.like("/$LEARNING_PROGRAMS_SECTION/{int}") -> {
                Url(webUrl).apply {
                    addPathSegments(type, url.pathSegments[1])
                    if (state != ApplicationState.KILLED_APP) {
                        addQuery(WebUrlConsts.QUERY_CLEAR_STACK, true)
                    }
                }
            }
            url.like("/$OLD_LEARNING_PROGRAMS_SECTION/{int}") -> {
                Url(webUrl).apply {
                    // /learning-programs/56 becomes type/<supportConfiguration id>/program/56,
                    // because the legacy link has no id for the first segment.
                    addPathSegments(type, supportConfiguration?.id.toString(), WebUrlConsts.SEGMENT_PROGRAM, url.pathSegments[1])
                    if (state != ApplicationState.KILLED_APP) {
                        addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
                    }
                }
            }
            // The bare legacy prefix opens the list for the supportConfiguration id.
            url.like("/$OLD_LEARNING_PROGRAMS_SECTION") -> {
                Url(webUrl).apply {
                    addPathSegments(type, supportConfiguration?.id.toString())
                    if (state != ApplicationState.KILLED_APP) {
                        addQuery(WebUrlConsts.QUERY_CLEAR_STACK, true)
                    }
                }
            }
            else -> null
        }
    }
}
