/*
 * Turns failures into user-facing Message values. The error entry point sorts a Throwable by type:
 * a CodeException goes through a table of numeric codes to string resources, an HttpException gets
 * the internal-server-error resource, and anything else falls to a default the caller can supply.
 * Codes missing from the table fall back to the exception's own message as plain text.
 * NoNetworkError is a separate resource-backed message type.
 */
package com.elberex.core.experemental.screens.notification

import com.elberex.common_utils.notification.Message
import com.elberex.core.R
import com.elberex.core.services.CodeException
import retrofit2.HttpException

/**
 * Holds no state; all mapping lives in the companion, so callers use CommonMessage.error without
 * creating an instance.
 */
class CommonMessage {
    companion object {
        /**
         * Fallback used by error when the caller passes none; it ignores the throwable and yields
         * the internal-server-error resource.
         */
        private val defaultErrorMessage: ((Throwable) -> Message) = {
            Message.Resource(R.string.common_internal_server_error_alert_text)
        }
        /**
         * Both helper lookups return a non-null Message, so the elvis branch runs only for
         * throwables that are neither CodeException nor HttpException; for example an IOException
         * gets default.invoke(t). A custom default changes only that case, never the coded or HTTP
         * ones.
         */
        fun error(t: Throwable, default: ((Throwable) -> Message) = defaultErrorMessage): Message {
            // A CodeException whose message is null passes "" instead, so an unknown code still
            // yields a Text message rather than failing the lookup.
            return when (t) {
                is CodeException -> getErrorByCode(code = t.code, message = t.message ?: "")
                is HttpException -> getErrorByHttpCode(code = t.code())
                else -> null
            } ?: default.invoke(t)
        }

        private fun getErrorByHttpCode(code: Int): Message {
            return Message.Resource(R.string.common_internal_server_error_alert_text)
        }

        /**
         * Several codes share one resource: 3010 gives the same text as 1007, 3026 as 4004, 3028
         * as 4005, and 19019 as 19001. A code absent from the table, such as 9999, returns
         * Message.Text built from the message passed in.
         */
        private fun getErrorByCode(code: Int, message: String): Message {
            return when (code) {
                1000 -> Message.Resource(R.string.common_maintenance_1000_error)
                1006 -> Message.Resource(R.string.common_module_unavailable_1006_error)
                1007 -> Message.Resource(R.string.common_input_data_validation_1007_error)
                2002 -> Message.Resource(R.string.common_company_unavailable_2002_error)
                2004 -> Message.Resource(R.string.auth_not_all_password_conditions_are_met_text)
                2005 -> Message.Resource(R.string.common_pass_same_previous_2005_error)
                2006 -> Message.Resource(R.string.common_pass_as_login_2006_error)
                2007 -> Message.Resource(R.string.auth_login_in_use_error)
                2013 -> Message.Resource(R.string.common_upload_file_not_found_2013_error)
                3002 -> Message.Resource(R.string.common_user_not_found_3002_error)
                3004 -> Message.Resource(R.string.auth_invalid_login_or_pwd_error)
                3005 -> Message.Resource(R.string.auth_wrong_logopass_error_alert_text)
                3010 -> Message.Resource(R.string.common_input_data_validation_1007_error)
                3012 -> Message.Resource(R.string.auth_company_id_incorrect_3012_error)
                3013 -> Message.Resource(R.string.common_your_account_is_blocked_error_text)
                3014 -> Message.Resource(R.string.auth_incorrect_auth_type_error)
                3025 -> Message.Resource(R.string.common_requests_exceeded_from_ip_error)
                3026 -> Message.Resource(R.string.auth_verification_code_expired_4004_error)
                3027 -> Message.Resource(R.string.auth_recover_code_limit_error_text)
                3028 -> Message.Resource(R.string.auth_verification_code_incorrect_4005_error)
                4004 -> Message.Resource(R.string.auth_verification_code_expired_4004_error)
                4005 -> Message.Resource(R.string.auth_verification_code_incorrect_4005_error)
                4006 -> Message.Resource(R.string.auth_resend_code_incorrect_4006_error)
                4007 -> Message.Resource(R.string.auth_verification_phone_is_exist_4007_error)
                4008 -> Message.Resource(R.string.auth_verification_email_is_exist_4008_error)
                4012 -> Message.Resource(R.string.auth_verification_code_incorrect_4012_error)
                4015 -> Message.Resource(R.string.auth_incorrect_data)
                5001 -> Message.Resource(R.string.auth_phone_incorrect_5001_error)
                5002 -> Message.Resource(R.string.auth_email_incorrect_5002_error)
                5003 -> Message.Resource(R.string.auth_verification_phone_not_found_5003_error)
                5004 -> Message.Resource(R.string.auth_verification_email_not_found_5004_error)
                5005 -> Message.Resource(R.string.auth_recover_code_incorrect_5005_error)
                5006 -> Message.Resource(R.string.auth_recover_passwords_no_match_5006_error)
                5007 -> Message.Resource(R.string.auth_recover_code_incorrect_5007_error)
                5008 -> Message.Resource(R.string.auth_recover_code_limit_5008_error)
                19001 -> Message.Resource(R.string.tasks_task_unavailable_refresh_page_19001_error)
                19002 -> Message.Resource(R.string.tasks_field_unavailable_refresh_page_19002_error)
                19009 -> Message.Resource(R.string.tasks_answers_limit_reached_refresh_page_19009_error)
                19019 -> Message.Resource(R.string.tasks_task_unavailable_refresh_page_19001_error)
                19020 -> Message.Resource(R.string.tasks_error_status_changed_text)
                40025 -> Message.Resource(R.string.auth_license_load_error_text)

                50001 -> Message.Resource(R.string.common_internet_connect_error_alert_text)
                50002 -> Message.Resource(R.string.auth_recover_logopass_error_alert_text)
                50003 -> Message.Resource(R.string.auth_phone_shldnot_empty_hint_text)
                50004 -> Message.Resource(R.string.auth_email_shldnot_empty_hint_text)
                50005 -> Message.Resource(R.string.auth_conf_code_shldnot_empty_hint_text)
                50006 -> Message.Resource(R.string.auth_code_send_to_email_hint_text)
                50007 -> Message.Resource(R.string.auth_code_send_to_phone_hint_text)
                50010 -> Message.Resource(R.string.auth_region_city_shldnot_empty_hint_text)
                50011 -> Message.Resource(R.string.auth_region_incorrect_field_hint_text)
                50012 -> Message.Resource(R.string.auth_city_incorrect_field_hint_text)
                50013 -> Message.Resource(R.string.auth_error_load_regions)
                50014 -> Message.Resource(R.string.auth_login_shldnot_empty_hint_text)
                50015 -> Message.Resource(R.string.auth_pass_shldnot_empty_hint_text)
                50016 -> Message.Resource(R.string.auth_instructs_send_email_alert_text)
                50017 -> Message.Resource(R.string.auth_instructs_send_phone_alert_text)
                else -> Message.Text(message)
            }
        }
    }

    /**
     * A named subclass of Message.Resource, so code can recognise it with an is check; the
     * messages built by error are plain Message.Resource instances and cannot be told apart that
     * way.
     */
    class NoNetworkError : Message.Resource(R.string.common_no_network)
}
