package com.elberex.core.view.results_widget

/** An employee of the "team" widget; [image] is the avatar url. */
class User(val id: Int, val name: String?, val image: String?)
