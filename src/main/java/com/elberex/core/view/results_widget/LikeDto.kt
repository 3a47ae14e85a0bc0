package com.elberex.core.view.results_widget

/** A like (1) or its removal (0) of discover material [id]. */
class LikeDto(val id: Int, val like: Int)
