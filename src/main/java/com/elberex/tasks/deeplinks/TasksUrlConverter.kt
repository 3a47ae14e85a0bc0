/*
 * Turns in-app tasks deep links into web URLs: each recognized path is rebuilt under webUrl as
 * type, the support configuration id and a tasks or history segment. Unless the state is
 * KILLED_APP, a flag is added, clear-stack for the list screens and single-screen for single
 * items. Any other link returns null.
 */
package com.elberex.tasks.deeplinks

import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.Url
import com.elberex.core.parser.UrlConverter

class TasksUrlConverter : UrlConverter(TASKS) {
    companion object {
        const val TASKS = "tasks"
        const val HISTORY = "history"
        const val ANSWERS = "answers"
    }

    /**
     * Accepts only the tasks first segment, the same constant handed to the superclass
     * constructor.
     */
    override fun forType(segment: String): Boolean {
        return segment == TASKS
    }

    override fun convert(url: Url, state: ApplicationState): Url? {
        val result = when {
            // The when takes the first branch whose pattern matches the link.
            url.like("$TASKS/$HISTORY") -> {
                Url(webUrl).also {
                    it.addPathSegments(type, supportConfiguration?.id.toString(), HISTORY)
                    if (state != ApplicationState.KILLED_APP) {
                        it.addQuery(WebUrlConsts.QUERY_CLEAR_STACK, true)
                    }
                }
            }
            // An answer link opens on the history screen with the answer number from segment 3 and
            // drops the task number, so tasks/5/answers/7 becomes type/id/history/7.
            url.like("$TASKS/{int}/$ANSWERS/{int}") -> {
                Url(webUrl).also {
                    it.addPathSegments(type, supportConfiguration?.id.toString(), HISTORY, url.pathSegments[3])
                    if (state != ApplicationState.KILLED_APP) {
                        it.addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
                    }
                }
            }
            // Segment 1 is the task number, so tasks/5 becomes type/id/tasks/5.
            url.like("$TASKS/{int}") -> {
                Url(webUrl).also {
                    it.addPathSegments(type, supportConfiguration?.id.toString(), TASKS, url.pathSegments[1])
                    if (state != ApplicationState.KILLED_APP) {
                        it.addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
                    }
                }
            }
            url.like("$TASKS") -> {
                Url(webUrl).also {
                    it.addPathSegments(type, supportConfiguration?.id.toString(), TASKS)
                    if (state != ApplicationState.KILLED_APP) {
                        it.addQuery(WebUrlConsts.QUERY_CLEAR_STACK, true)
                    }
                }
            }
            else -> null
        }

        return result
    }
}
