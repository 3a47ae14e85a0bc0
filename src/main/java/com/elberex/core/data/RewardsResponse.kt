package com.elberex.core.data

import com.elberex.core.services.dto.RewardDto

/** The badges of a user, as the server answers them. */
class RewardsResponse(val badges: List<RewardDto>? = null)
