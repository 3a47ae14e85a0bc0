package com.elberex.learningprograms.data.api.response

import com.google.gson.annotations.SerializedName

/** The nodes of a track. */
class LearningNodesDto(@SerializedName("nodes") val nodes: List<LearningNodeDto>?)
