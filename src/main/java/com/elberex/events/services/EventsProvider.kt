/*
 * Stores events locally and copies a single event into the device calendar. It reads and writes
 * EventDto rows through the EventsDao-backed DaoExtender. getList's filtered reads feed dropPlans
 * and dropEvents, which setEvents uses to replace only the matching undated or dated rows before
 * adding a fresh list. Rows with without_date = 1 count as plans and 0 as events, while the
 * new-item counters use start_date instead. addEventToCalendar builds the entry text with the
 * markdown formatter and the deep link from getLink, and writes it through the platform calendar
 * provider.
 */
package com.elberex.events.services

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.provider.CalendarContract

import com.elberex.core.app.BaseApp
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.removeMarkDownLinks
import com.elberex.core.quantityString
import com.elberex.core.services.events.EventDto
import com.elberex.core.utils.markdown.MarkdownFormatter
import com.elberex.events.R
import com.elberex.events.deeplinks.EventCategory
import com.elberex.events.deeplinks.EventsFormatter
import com.elberex.events.deeplinks.EventsFormatterArguments
import com.elberex.objectstore.DaoExtender
import com.j256.ormlite.stmt.Where

import java.util.Locale
import java.util.TimeZone

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class EventsProvider @Inject constructor(
    dao: EventsDao,
    @BaseUrl baseUrl: String
) : DaoExtender<Int, EventDto>(dao, EventDto::class.java) {

    private var baseUrl: String = ""
    /**
     * Context is looked up eagerly at construction, while the markdown formatter is only looked up
     * on first use.
     */
    private val context: Context = BaseApp.getApplication().assembly.getInstance(Context::class.java)
    private val markdownFormatter: MarkdownFormatter by lazy { BaseApp.getApplication().assembly.getInstance(MarkdownFormatter::class.java) }
    private var companyId = 0

    init {
        this.baseUrl = baseUrl
        companyId = BaseApp.getApplication().assembly.getInstance(CompanyIdProvider::class.java).get()
    }

    /**
     * Check that plan exists
     */
    val hasPlans: Boolean
        get() = try {
            // Plans are rows with without_date = 1; any query failure is reported as having no
            // plans.
            dao.queryBuilder().where().eq("without_date", 1).countOf() > 0
        } catch (throwable: Throwable) {
            false
        }

    /**
     * Filter codes map to 1 offline, 2 online, 3 distance, 4 classroom and 5 practical; a null
     * list returns every row.
     */
    fun getList(filters: List<Int>?): List<EventDto>? {
        if (filters == null) {
            return getList()
        }
        val where = dao.queryBuilder().where()
        val online = filters.contains(2)
        val offline = filters.contains(1)
        val classroom = filters.contains(4)
        val distance = filters.contains(3)
        val practical = filters.contains(5)
        val visitType: Where<EventDto?, Int?>
        // Offline with online gives visit_type 1 or 2, offline alone gives 1, and every other
        // case, including neither code, gives 2.
        visitType = if (offline) {
            if (online) {
                where.eq("visit_type", 1).or().eq("visit_type", 2)
            } else {
                where.eq("visit_type", 1)
            }
        } else {
            where.eq("visit_type", 2)
        }
        // Tracks whether a type clause is already on the builder, so each later type is joined
        // with or() instead of starting a separate clause.
        var or = false
        if (classroom) {
            where.eq("type", 1)
            or = true
        }
        if (distance) {
            if (!or) {
                where.eq("type", 2)
                or = true
            } else {
                where.or()
                where.eq("type", 2)
            }
        }
        if (practical) {
            if (or) {
                where.or()
                where.eq("type", 3)
            } else {
                where.eq("type", 3)
            }
        }
        if (!(classroom || distance || practical)) {
            // With no type code, only the visit-type clause applies; for example, [1] returns rows
            // with visit_type = 1.
            return where.query()
        }
        // ORMLite's and(first, second) joins the two most recent clauses on the builder, giving
        // visit AND types; for example, [1, 2, 5] becomes (visit_type = 1 OR visit_type = 2) AND
        // type = 3.
        return where.and(
            visitType,
            where
        ).query()
    }

    fun dropPlans(filters: List<Int>?) {
        val list = getList(filters)
        // Among the rows matching the filters, only undated ones (without_date = 1) are deleted,
        // so dated events stay.
        val plans = list?.filter { it.withoutDate == 1 }
        deleteListObjects(plans)
    }

    fun dropEvents(filters: List<Int>?) {
        val list = getList(filters)
        val events = list?.filter { it.withoutDate == 0 }
        deleteListObjects(events)
    }

    /**
     * Loads only the end_date column; an unknown id gives 0.
     */
    fun getDate(id: Int): Long {

        val event = dao.queryBuilder()
            .selectColumns("end_date").where().idEq(id).queryForFirst() as EventDto?

        return event?.endDate ?: 0

    }

    /**
     * Needs calendar read and write permission. It returns the new calendar event id as a string,
     * or null when no visible calendar exists.
     */
    fun addEventToCalendar(moduleId: Int, event: EventDto): String? {
        val projection = arrayOf(CalendarContract.Calendars._ID)

        var cursor: Cursor?

        val cr: ContentResolver = BaseApp.getApplication().contentResolver
        val timeZone: TimeZone = TimeZone.getDefault()

        val whereClause = "${CalendarContract.Calendars.VISIBLE} = 1 AND ${CalendarContract.Calendars.IS_PRIMARY}=1"

        cursor = cr.query(CalendarContract.Calendars.CONTENT_URI, projection, whereClause, null, "_id ASC")

        // Falls back to any visible calendar only when the primary-calendar query succeeds but is
        // empty; the lowest _id is taken.
        if (cursor != null && cursor.count <= 0) {

            cursor = cr.query(CalendarContract.Calendars.CONTENT_URI, projection, "visible = 1", null, "_id ASC")
        }

        var calID: Long?

        if (cursor != null && cursor.moveToFirst()) {

            cursor.apply {
                calID = getLong(0)
            }

            val values = ContentValues().apply {
                // Event times are stored in seconds and the provider expects milliseconds, for
                // example 1700000000 becomes 1700000000000.
                put(CalendarContract.Events.DTSTART, event.startDate * 1000L)
                put(CalendarContract.Events.DTEND, event.endDate * 1000L)
                put(CalendarContract.Events.TITLE, event.name)

                val link = getLink(moduleId, event.id)

                // Type 3 or a confirmed visit uses the deep link, type 1 the formatted address,
                // type 2 the URL without markdown links; other types get no location.
                if (event.type == 3 || event.confirmVisit == 1)
                    put(CalendarContract.Events.EVENT_LOCATION, link)
                else if (event.type == 1)
                    put(CalendarContract.Events.EVENT_LOCATION, markdownFormatter.format(event.address).toString())
                else if (event.type == 2)
                    put(CalendarContract.Events.EVENT_LOCATION, removeMarkDownLinks(event.url))

                val type = if (event.type == 1)
                    // The tag text has its first letter capitalized and a newline added: type 1
                    // uses the offline tag, types 2 and 3 the online tag, and any other type gets
                    // no tag line.
                    context.getString(R.string.events_tag_offline_text).replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() } + '\n'
                else if (event.type == 2 || event.type == 3)
                    context.getString(R.string.events_tag_online_text).replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() } + '\n'
                else
                    ""

                val moreAboutEventText = context.getString(R.string.events_more_about_event_text) + " ${link}\n"

                val speakerText = if (event.trainerName.isNotEmpty()) {
                    // Speakers are counted as commas plus one, so "A, B, C" gives 3 for the plural
                    // form.
                    val spCount = event.trainerName.filter { it == ',' }.length + 1//Speakers count

                    context.quantityString(
                        R.plurals.events_speakers_text,
                        spCount,
                        spCount
                    ) + " " + markdownFormatter.format(event.trainerName)
                        .toString().replace("\n\n", "\n") + "\n\n"
                } else {
                    ""
                }

                var addDescriptionText = markdownFormatter.format(event.description ?: "")
                    .toString().replace("\n\n", "\n") + "\n\n"

                var timeText = markdownFormatter.format(event.schedule ?: "").toString().replace("\n\n", "\n").trim('\n')
                // Order: tag, link line, blank line, speakers, description, schedule; doubled
                // newlines inside each part are collapsed.
                var descriptionText = type + moreAboutEventText + "\n" + speakerText + addDescriptionText + timeText
                if (descriptionText.length > CALENDAR_DESCRIPTION_MAX_LENGTH) {
                    // Keeps the first 6000 characters and appends the link line again so the link
                    // survives, so the result can be slightly longer than the limit.
                    descriptionText = descriptionText.take(CALENDAR_DESCRIPTION_MAX_LENGTH) + "... \n$moreAboutEventText"//cut to 6000 chars if needed
                }

                put(CalendarContract.Events.DESCRIPTION, descriptionText)

                put(CalendarContract.Events.CALENDAR_ID, calID)

                put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getDisplayName(Locale.ENGLISH))
            }

            val uri = cr.insert(CalendarContract.Events.CONTENT_URI, values)

            cursor.close()

            // The last path segment of the inserted row's URI is its event id; if the insert
            // returns null, the reminder gets a null id.
            val eventID = uri?.lastPathSegment

            val reminders = ContentValues().apply {
                put(CalendarContract.Reminders.EVENT_ID, eventID)
                // 1440 minutes makes the reminder fire one day before the start.
                put(CalendarContract.Reminders.MINUTES, 1440)
            }


            cr.insert(CalendarContract.Reminders.CONTENT_URI, reminders)


            return eventID
        } else {
            cursor?.close()
        }

        return null
    }

    /**
     * Builds a web URL for the SCHEDULED category from the module and event ids; this URL is used
     * as both the location and the more-about link.
     */
    private fun getLink(moduleId: Int, id: Int): String {
        val formatter = EventsFormatter()
        val args = EventsFormatterArguments(
            moduleId = moduleId,
            category = EventCategory.SCHEDULED,
            eventId = id,
        )
        return formatter.formatWebUrl(args)
    }

    /**
     * Get count of all new events
     */
    val countAllNewEvents: Int
        get() {
            return try {
                // Counts new rows of both kinds, logging any failure and reporting 0.
                dao.queryBuilder().where().eq("is_new", 1).countOf().toInt()
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                0
            }
        }

    /**
     * Get count of all new plans
     */
    fun countNewPlans(): Int {
        return try {
            // Plans here are rows with start_date = 0, not without_date; the rows are loaded and
            // their list size is counted.
            dao.queryBuilder().where().eq("start_date", 0).and().eq("is_new", 1).query().size
        } catch (throwable: Throwable) {
            0
        }
    }

    /**
     * Get count of all new events
     */
    fun countNewEvents(): Int {
        return try {
            // Events here are rows with start_date greater than 0.
            dao.queryBuilder().where().gt("start_date", 0).and().eq("is_new", 1).query().size
        } catch (throwable: Throwable) {
            0
        }
    }

    /**
     * Mark event as watched
     *
     * @param id event id
     */
    fun dropIsNew(id: Int) {

        // Loads the row, clears its new flag and writes it back through addObject.
        val event = dao.queryBuilder().where().idEq(id).queryForFirst() as EventDto?

        event?.setNew(0)

        addObject(event)
    }

    /**
     * Add events
     */
    fun setEvents(it: List<EventDto>, scope: String?, filters: List<Int>?) {
        // my_events and plans replace only the rows matching the filters of that kind before
        // adding the list; all hands the list to set; any other scope, including null, changes
        // nothing.
        when (scope) {
            "my_events" -> {
                dropEvents(filters)
                addList(it)
            }

            "plans" -> {
                dropPlans(filters)
                addList(it)
            }

            "all" -> set(it)
        }
    }


    /**
     * Unlike hasPlans, these counters do not catch query errors, so failures reach the caller.
     */
    val eventsCount: Int
        get() = dao.queryBuilder().where().eq("without_date", 0).countOf().toInt()

    val plansCount: Int
        get() = dao.queryBuilder().where().eq("without_date", 1).countOf().toInt()

    companion object {
        // Upper bound for the calendar description before truncation in addEventToCalendar.
        const val CALENDAR_DESCRIPTION_MAX_LENGTH = 6000
    }
}
