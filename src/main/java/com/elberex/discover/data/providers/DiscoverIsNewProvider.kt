package com.elberex.discover.data.providers

import com.elberex.discover.data.beans.DiscoverIsNewBean
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject
import javax.inject.Singleton

/** The discover materials that are new to the user. */
@Singleton
class DiscoverIsNewProvider @Inject constructor(daoProvider: DiscoversDaoProvider) :
    DaoExtender<Int, DiscoverIsNewBean>(daoProvider, DiscoverIsNewBean::class.java)
