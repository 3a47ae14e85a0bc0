package com.elberex.core.data.db

import javax.inject.Inject

/** The local store of the user's profile data that the dashboard reads offline. */
class ProfileDataProvider @Inject constructor()
