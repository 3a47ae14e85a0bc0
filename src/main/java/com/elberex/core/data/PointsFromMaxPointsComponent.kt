package com.elberex.core.data

/** The points earned of the most that can be earned. */
class PointsFromMaxPointsComponent(val earnPoints: Int, val maxPoints: Int) : Component
