package com.elberex.core.data

/** Marks a required (compulsory) material. */
object IsNecessarilyComponent : Component
