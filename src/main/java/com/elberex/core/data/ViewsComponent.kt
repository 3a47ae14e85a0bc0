package com.elberex.core.data

/** Whether the user has viewed the item ([viewed] 1 or 0) and the number of [views]. */
class ViewsComponent(val viewed: Int, val views: Int) : Component
