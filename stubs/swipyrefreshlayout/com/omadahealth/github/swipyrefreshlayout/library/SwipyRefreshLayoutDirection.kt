// Stand-in for com.omadahealth.github:swipyrefreshlayout (not served by Maven Central): the edge
// a refresh is pulled from.
package com.omadahealth.github.swipyrefreshlayout.library

enum class SwipyRefreshLayoutDirection { TOP, BOTTOM, BOTH }
