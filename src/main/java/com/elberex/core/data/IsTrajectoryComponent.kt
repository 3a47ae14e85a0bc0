package com.elberex.core.data

/** Marks a learning trajectory (a program of several materials). */
object IsTrajectoryComponent : Component
