package com.elberex.core.screens.presentation.scorm

import com.elberex.core.screens.presentation.PresentationArguments

/**
 * A SCORM course to play: [data] is the learner state saved before (given back to the player);
 * [mobileIncompatibility] offers to share [webLinkToMaterial] instead; [downloadStatus]
 * "download" plays the downloaded copy; [scormDataUpdate] gets each message the player posts.
 */
class ScormArguments(
    override val url: String,
    override val title: String,
    val data: String?,
    val mobileIncompatibility: Boolean,
    val webLinkToMaterial: String,
    val analyticArgs: Map<String, Any?>,
    val downloadStatus: String?,
    val scormDataUpdate: (String) -> Unit
) : PresentationArguments
