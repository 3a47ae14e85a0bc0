package com.elberex.info.services.repo

import com.elberex.info.data.local.InfoCategory

/** The info catalogue as kept on the device: the categories asked for, with their subcategories and materials. */
class InfoDatabaseData(val categories: List<InfoCategory>)
