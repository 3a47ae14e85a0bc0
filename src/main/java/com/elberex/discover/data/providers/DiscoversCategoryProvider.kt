package com.elberex.discover.data.providers

import com.elberex.discover.data.beans.DiscoverCategoryBean
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject
import javax.inject.Singleton

/** The discover categories kept on the device. */
@Singleton
class DiscoversCategoryProvider @Inject constructor(daoProvider: DiscoversDaoProvider) :
    DaoExtender<Int, DiscoverCategoryBean>(daoProvider, DiscoverCategoryBean::class.java)
