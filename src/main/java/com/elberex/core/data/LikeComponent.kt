package com.elberex.core.data

/** Whether the user likes the item ([liked] 1 or 0) and the number of [likes]. */
class LikeComponent(val liked: Int, val likes: Int) : Component
