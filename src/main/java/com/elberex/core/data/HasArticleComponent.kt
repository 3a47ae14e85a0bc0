package com.elberex.core.data

/** Marks a message that has an article to open. */
object HasArticleComponent : Component
