package com.elberex.profile.screens.profile

import com.elberex.core.data.ComponentData
import com.elberex.profile.screens.dashboard.adapter.month_focus.MonthFocusItemHolder

/** The like of a month-focus material was saved: its row shows [data] again. */
internal fun monthFocusLikeChanged(pair: MonthFocusItemHolder.InfoPair, data: ComponentData) = pair.refresh(data)
