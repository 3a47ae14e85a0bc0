package com.elberex.results

import com.elberex.core.parser.Deeplink
import com.elberex.core.screens.BaseRouter
import com.elberex.results.deeplinks.WebUrlConsts
import com.elberex.results.screens.certificate_list.CertificateListScreen
import com.elberex.router.Router
import com.elberex.screens.Screen
import javax.inject.Inject

/**
 * The results module's screens. Of its tabs only the certificates list is in the app so far:
 * the link "results/{moduleId}/certificates" opens it.
 */
class ResultsAndroidRouter @Inject constructor(router: Router<Screen<*, *, *, *, *>>) : BaseRouter(router) {

    override fun start(deeplink: Deeplink?) {
        when (deeplink?.nextSegmentOrNull) {
            WebUrlConsts.SEGMENT_CERTIFICATES -> setRoot(CertificateListScreen::class.java, null)
        }
    }
}
