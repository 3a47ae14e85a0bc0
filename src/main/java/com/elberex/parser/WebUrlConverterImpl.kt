/*
 * Turns an incoming link into the Url the app should open, preferring a native screen and falling
 * back to the web url. The link is first rewritten by MainLinkMapper, then a leading numeric path
 * segment is taken as a company id, and the first segment is dropped. If the mapped link matches
 * the web url pattern, the next segment selects a converter. Otherwise, or when no converter gives
 * a result, ProfileUrlConverter is tried on the web url, and the web url itself is the last
 * resort, each result with the company id filled in.
 */
package com.elberex.parser

import com.elberex.attestation.deeplinks.AttestationUrlConverter
import com.elberex.core.convertTemplateUrlCompanyId
import com.elberex.core.isNumber
import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.Url
import com.elberex.core.parser.UrlConverter
import com.elberex.core.parser.WebUrlConverter
import com.elberex.discover.deeplinks.DiscoverUrlConverter
import com.elberex.events.deeplinks.EventsUrlConverter
import com.elberex.gift_store.deeplinks.GiftStoreUrlConverter
import com.elberex.info.deeplinks.InfoUrlConverter
import com.elberex.learningprograms.deeplinks.LearningItemUrlConverter
import com.elberex.learningprograms.deeplinks.LearningProgramUrlConverter
import com.elberex.message_chat.deeplinks.MessagesUrlConverter
import com.elberex.myteam.deeplinks.MyTeamUrlConverter
import com.elberex.profile.deeplinks.ProfileUrlConverter
import com.elberex.rating.deeplinks.RatingUrlConverter
import com.elberex.results.deeplinks.ResultsUrlConverter
import com.elberex.tasks.deeplinks.TasksUrlConverter

class WebUrlConverterImpl : WebUrlConverter {

    /**
     * Both are built on first use, not when the converter is constructed.
     */
    private val webUrl: String by lazy { createWebUrl() }
    private val webUrlRegExp: Regex by lazy { createWebUrlRegExp() }
    private val linkMapper = MainLinkMapper()
    /**
     * Order matters: find returns the first converter that accepts the type, so an earlier entry
     * wins when two would match.
     */
    private val deeplinkConverters: List<UrlConverter> = listOf(
            ProfileUrlConverter(),
            LearningItemUrlConverter(),
            LearningProgramUrlConverter(),
            AttestationUrlConverter(),
            DiscoverUrlConverter(),
            ResultsUrlConverter(),
            RatingUrlConverter(),
            MyTeamUrlConverter(),
            EventsUrlConverter(),
            MessagesUrlConverter(),
            GiftStoreUrlConverter(),
            TasksUrlConverter(),
            InfoUrlConverter()
    )

    override fun convert(deeplink: String, state: ApplicationState): Url {
        val mappedLink = linkMapper.map(deeplink)
        // Stays -1 when the link has no numeric first segment, and is still passed to
        // convertTemplateUrlCompanyId in every branch.
        var companyId = -1
        val requestedUrl = Url(mappedLink)

        // Example: path segments ["42", "profile", "5"] give companyId 42, and after the removal
        // below ["profile", "5"], so "profile" selects the converter.
        if (requestedUrl.pathSegments.firstOrNull()?.isNumber() == true) { // проверка на то, что это урл с id компании
            companyId = Integer.parseInt(requestedUrl.pathSegments[0])
        }

        // The first segment is always dropped, company id or not, so the type segment moves to
        // index 0. A link with no path segments is left as is.
        if (requestedUrl.pathSegments.isNotEmpty()) requestedUrl.pathSegments.removeAt(0)

        if (webUrlRegExp.matches(mappedLink)) {
            // проверка на то, что мы мы смогли распознать путь, что бы перейти на нативный путь, в ином случае мы переходим на вебвью
            val type = requestedUrl.pathSegments.firstOrNull()
            // A converter is picked either by its own forType check or by an exact match of its
            // type name.
            val urlConverter = type?.let { deeplinkConverters.find { it.forType(type) || it.type == type } }
            val targetUrl = urlConverter?.convertUrlOrDefault(requestedUrl, state)?.convertTemplateUrlCompanyId(companyId)
            // Null when there is no type segment, no converter matches, or the converter declines
            // the url; all three fall through to the web url.
            if (targetUrl != null) {
                return targetUrl
            }
        }

        val urlConverter = ProfileUrlConverter()
        // The web url gets the same first-segment drop as the requested link before
        // ProfileUrlConverter sees it.
        val url = Url(webUrl).apply { pathSegments.removeAt(0) }
        return urlConverter.convertUrlOrDefault(url, state)?.convertTemplateUrlCompanyId(companyId) ?: Url(webUrl).convertTemplateUrlCompanyId(companyId)
    }
}
