/*
 * Builds the results pager. At construction it asks the interactor which of the KPI and
 * certificate sections are enabled, and fixes the ordered list of tab screen classes, with the
 * material list always first. The tab-name lookup is derived lazily from that same list, so its
 * indices match the pager position of each tab. When arguments arrive, the base class gets them
 * first, and then the filter values are copied into the first child screen's arguments.
 */
package com.elberex.results.screens.main

import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.screens.PagerAndroidScreen
import com.elberex.results.ResultsAndroidRouter
import com.elberex.results.screens.certificate_list.CertificateListScreen
import com.elberex.results.screens.kpi.category.KpiCategoriesScreen
import com.elberex.results.screens.material_list.MaterialListAndroidScreen
import com.elberex.results.screens.material_list.MaterialListArguments
import com.elberex.screens.Screen
import javax.inject.Inject

class MainResultScreen @Inject constructor(
    @IsTablet isTablet: Boolean,
    presenter: MainResultsPresenter,
    view: MainResultsView,
    interactor: MainResultsInteractor
) : PagerAndroidScreen<ResultsAndroidRouter, MainResultsPresenter, MainResultsView, MainResultsInteractor, MainResultsScreenArguments>(presenter, view, interactor) {

    /**
     * Maps a tab name to its pager index, and a disabled tab has no entry. For example, with KPI
     * off and certificates on, the classes are material list then certificates, which gives
     * {"certificates" to 1}.
     */
    val tabStringToScreenIndex: Map<String, Int> by lazy {
        mutableMapOf<String, Int>().apply {
            getScreenClasses().forEachIndexed { index, clazz ->
                if (clazz == KpiCategoriesScreen::class.java || clazz == KpiCategoriesScreen::class.java) {
                    put("kpi", index)
                } else if (
                    clazz == CertificateListScreen::class.java ||
                    clazz == CertificateListScreen::class.java
                ) {
                    put("certificates", index)
                }
            }
        }
    }

    /**
     * Evaluated once per instance, so changing the flags later does not change the tabs. Index 0
     * is the material list in every branch, and setArguments relies on that.
     */
    private val screenClassesArray:
            Array<Class<out Screen<*, *, *, *, *>>> =
        if (interactor.kpiEnabled() && interactor.certificateEnabled()) {
            // tabs: list, kpi, certificates
            arrayOf(
                MaterialListAndroidScreen::class.java,
                KpiCategoriesScreen::class.java,
                CertificateListScreen::class.java
            )
        } else if (interactor.kpiEnabled() && !interactor.certificateEnabled()) {
            // tabs: list, kpi
            arrayOf(
                MaterialListAndroidScreen::class.java,
                KpiCategoriesScreen::class.java,
            )
        } else if (!interactor.kpiEnabled() && interactor.certificateEnabled()) {
            // tabs: list, certificates
            arrayOf(
                MaterialListAndroidScreen::class.java,
                CertificateListScreen::class.java,
            )
        } else if (!interactor.kpiEnabled() && !interactor.certificateEnabled()) {
            // themes only
            arrayOf(
                MaterialListAndroidScreen::class.java
            )
        } else {
            // themes only
            arrayOf(
                MaterialListAndroidScreen::class.java
            )
        }

    override fun getScreenClasses() = screenClassesArray

    /**
     * With null arguments only the base class is updated, and the child keeps whatever arguments
     * it already had.
     */
    override fun setArguments(args: MainResultsScreenArguments?) {
        super.setArguments(args)

        // initializing arguments for first child screen
        args?.let {
            (screens.first() as Screen<*, *, *, *, MaterialListArguments>).arguments =
                MaterialListArguments(args.filter, args.filterModuleId)
        }
    }
}
