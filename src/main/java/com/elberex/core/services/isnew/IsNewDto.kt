package com.elberex.core.services.isnew

/** Entities of one [type] ("test", "interview"...) whose "new" or "checked" mark the user has cleared. */
class IsNewDto(val type: String, val ids: List<Long>)
