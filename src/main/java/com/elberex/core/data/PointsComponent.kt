package com.elberex.core.data

/** The points of the item (or the user's points). */
class PointsComponent(val points: Int) : Component
