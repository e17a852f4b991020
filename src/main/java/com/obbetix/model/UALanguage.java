/*
 * Resolves the app's user-facing text from a JSON dictionary that maps keys to strings. The
 * dictionary is stored on the device and downloaded from a server. Callers get the shared instance
 * through getInstance, then look strings up by a UALang constant (its name is the JSON key) or by
 * a raw string key, optionally filling [[...]] markers and a currency symbol. makeLanguageStrings
 * compares cached SharedPreferences values with a timestamp and the device locale. When they are
 * stale, it requests the dictionary through ApiRequest, writes it to the data file via write, and
 * passes a new instance back through the caller's Handler. A static debug flag switches every
 * lookup to numbered markers instead of text.
 */
package com.obbetix.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.obbetix.helpers.ApiRequest;
import com.obbetix.logging.UALogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the loaded dictionary and the lookup methods for one context at a time. Instances come
 * only from getInstance or the download handler, and the current one is kept in the static
 * language field.
 */
public class UALanguage {

	/**
	 * Keys for each string the app looks up by constant. A constant's name() is the JSON key in
	 * the dictionary, and its optional number is used only for debug output.
	 */
	public static enum UALang {

        settings_account_retrieve_successful_title,
        settings_account_retrieve_successful_text,
        settings_account_retrieve_successful_button_ok,
        settings_feedback_alert_empty_title,
        settings_feedback_alert_empty_text,
        settings_feedback_alert_empty_button_ok,
        settings_feedback_sent_successful_title,
        settings_feedback_sent_successful_text,
        settings_feedback_sent_successful_button_ok,
        settings_language_alert_change_language_title,
        settings_language_alert_change_language_text,
        settings_language_alert_change_language_cancel,
        settings_language_alert_change_language_ok,
        settings_language_label_automatic,
        settings_language_label_devicelanguage,
        settings_account_removeuser_successful_title,
        settings_account_removeuser_successful_text,
        settings_account_removeuser_successful_button_ok,
        settings_account_label_clientcard_title,
        settings_account_label_clientcard_subtitle,
        settings_account_register_successful_title,
        settings_account_register_successful_text,
        settings_account_register_successful_button_ok,
        settings_account_update_successful_title,
        settings_account_update_successful_text,
        settings_account_update_successful_button_ok,
        settings_account_label_usageinfo,
        settings_account_button_retrieve,
        settings_account_placeholder_retrieve,
        settings_account_label_retrieve,
        clientcard_label_retrieve_clientcode,
        settings_account_title_retrieve,
        settings_account_label_resendcode,
        settings_account_alert_resend_fail_title,
		settings_account_alert_resend_title,
        settings_account_alert_resend_text,
        settings_account_alert_resend_ok,
        settings_account_button_create,
        settings_notifications_label_empty,
        settings_account_label_streetname_title,
        settings_account_label_streetname_subtitle,
        settings_account_label_housenumber_title,
        settings_account_label_housenumber_subtitle,
        settings_account_label_postalcode_title,
        settings_account_label_postalcode_subtitle,
        settings_account_label_city_title,
        settings_account_label_city_subtitle,
        settings_account_label_country_title,
        settings_account_label_country_subtitle,
        settings_main_unittitle,
        settings_main_account_title,
        settings_main_account_label_changeinfo,
        settings_main_account_label_delete,
        settings_main_account_label_add,
        settings_account_retrieveaccount,
        settings_notifications_label_numberofselected,
        settings_main_notifications_title,
        settings_main_notifications_label_switch,
        settings_main_notifications_label_history,
        settings_notifications_button_selectall,
        settings_main_general_title,
        settings_main_general_label_language,
        settings_main_general_label_version,
        settings_main_general_label_feedback,
        settings_main_general_label_share,
        settings_main_general_label_reload,
        settings_main_establishment_title,
        settings_main_establishment_label_establishment,
        settings_main_account_alert_delete_title,
        settings_main_account_alert_delete_text,
        settings_main_account_alert_delete_cancel,
        settings_main_account_alert_delete_ok,
        settings_main_account_alert_reload_title,
        settings_main_account_alert_reload_text,
        settings_main_account_alert_reload_cancel,
        settings_main_account_alert_reload_ok,
        settings_account_button_edit,
        settings_account_button_save,
        settings_account_button_cancel,
        settings_account_button_upload,
        settings_account_label_firstname_title,
        settings_account_label_firstname_title_required,
        settings_account_label_firstname_subtitle,
        settings_account_label_lastname_title,
        settings_account_label_lastname_title_required,
        settings_account_label_lastname_subtitle,
        settings_account_label_email_title,
        settings_account_label_email_title_required,
        settings_account_label_email_subtitle,
        settings_account_label_phone_title,
        settings_account_label_phone_subtitle,
        settings_account_label_address_title,
        settings_account_label_address_subtitle,
        settings_account_alert_back_title,
        settings_account_alert_back_text,
        settings_account_alert_back_cancel,
        settings_account_alert_back_save,
        settings_account_alert_missinginfo_title,
        settings_account_alert_missinginfo_text,
        settings_account_alert_missinginfo_ok,
        settings_account_button_selectphoto,
        settings_account_button_takephoto,
        settings_account_inputmissing_name_text,
        settings_account_inputmissing_lastname_text,
        settings_account_inputmissing_email_text,
        settings_account_inputmissing_image_text,
        settings_account_alert_email_exists_title,
        settings_account_alert_email_exists_text,
        settings_account_alert_email_exists_button_ok,
        settings_account_alert_clientcode_invalid_title,
        settings_account_alert_clientcode_invalid_text,
        settings_account_alert_clientcode_invalid_button_ok,
        settings_account_alert_faultyimage_title,
        settings_account_alert_faultyimage_text,
        settings_account_alert_faultyimage_ok,
        settings_account_label_clientcode,
        settings_account_label_entercode,
        settings_account_button_retrievecode,
        settings_version_label_version,
        settings_version_label_noupdate,
        settings_version_label_update,
        settings_version_button_update,
        settings_feedback_textview_placeholder,
        settings_feedback_button_send,
        settings_notification_button_delete,
        settings_establishment_label_warning,
        settings_establishment_alert_change_establishment_title,
        settings_establishment_alert_change_establishment_text,
        settings_establishment_alert_change_establishment_cancel,
        settings_establishment_alert_change_establishment_ok,
        settings_share_sms_button,
        images_open_title,
        images_toast_save,
        capture_toast_cameraflip,
        documents_toast_save,
        catalog_hexon_toast_email,
        webview_alert_reload,
        list_button_map_title,
        list_button_list_title,
        demo_alert_noconnection_title,
        demo_alert_noconnection_text,
        demo_alert_noconnection_button_ok,
        clientcard_alert_only_loc_img_title,
        clientcard_alert_only_loc_img_text,
        clientcard_alert_only_loc_img_btn,
        demo_title,
        demo_text,
        demo_label_email,
        demo_label_appcode,
        demo_button_download,
        demo_label_loading, list_searchbar_search,
        general_location_alert_save_noaccess_title,
        general_location_alert_save_noaccess_text,
        catalog_order_no_items_label,
        clientcard_voucher_alert_nocredits,
        clientcard_voucher_alert_nocredits_button_ok,
        catalog_order_label_searchresults,
        catalog_order_remove_basket_alert_title,
        catalog_order_remove_basket_alert_text,
        catalog_order_remove_basket_alert_remove,
        catalog_order_label_homeaddress,
        catalog_order_label_mylocation,
        catalog_order_remove_basket_alert_cancel,
        catalog_order_overview_setaddress_alert_title,
        catalog_order_overview_setaddress_alert_text,
        catalog_order_overview_setaddress_alert_set,
        catalog_order_overview_setaddress_alert_cancel,
        catalog_order_contactdetails_alert_street_missing_text,
        catalog_order_contactdetails_alert_zipcode_missing_text,
        catalog_order_contactdetails_alert_zipcode_missing_button_ok,
        catalog_order_contactdetails_alert_phone_missing_text,
        catalog_order_contactdetails_alert_phone_missing_button_ok,
        catalog_order_contactdetails_alert_city_missing_text,
        catalog_order_contactdetails_alert_city_missing_button_ok,
        catalog_order_contactdetails_alert_country_missing_text,
        catalog_order_contactdetails_alert_country_missing_button_ok,
        catalog_order_contactdetails_alert_name_missing_button_ok,
        catalog_order_contactdetails_alert_surname_missing_button_ok,
        catalog_order_contactdetails_alert_email_missing_button_ok,
        catalog_order_contactdetails_alert_email_missing_text,
        catalog_order_contactdetails_alert_surname_missing_text,
        catalog_order_contactdetails_alert_name_missing_text,
        catalog_order_confirm_alert_order_button_confirm,
        catalog_order_contactdetails_label_deliverytime_asap,
        catalog_order_confirmation_payment_success_title,
        catalog_order_confirmation_payment_success_text,
        catalog_order_confirmation_payment_failed_title,
        catalog_order_confirmation_payment_failed_text,
        catalog_order_confirmation_payment_expired_title,
        catalog_order_confirmation_payment_expired_text,
        catalog_order_confirmation_payment_cancelled_title,
        catalog_order_confirmation_payment_cancelled_text,
        catalog_order_confirmation_payment_pending_title,
        catalog_order_confirmation_payment_pending_text,
        catalog_order_contactdetails_label_housenumber,
        catalog_order_basket_option_no_stock,
        catalog_order_overview_title_label,
        catalog_order_options_label,
        catalog_order_overview_payment_label,
        catalog_order_overview_deliverytime_label,
        catalog_order_location_button_ok,
        catalog_order_location_notfound,
        catalog_order_basket_empty,
        clientcard_voucher_alert_buy_title,
        clientcard_voucher_alert_buy_text,
        clientcard_image_file_not_supported,
        catalog_order_no_stock_alert_text,
        catalog_order_no_stock_alert_button_yes,
        catalog_order_no_stock_alert_button_cancel,
        clientcard_voucher_alert_buy_button_OK,
        clientcard_voucher_alert_buy_button_cancel,
        catalog_order_contactdetails_label_city,
        catalog_order_contactdetails_label_deliverytime,
        catalog_order_contactdetails_label_discount,
		capture_share_email_subject_notitle,
		capture_share_email_text,
		capture_image_save_success_alert_text,
        catalog_order_contactdetails_label_email,
        catalog_order_contactdetails_label_name,
        catalog_order_contactdetails_label_paymentmethod,
        catalog_order_contactdetails_label_phone,
        catalog_order_contactdetails_label_remarks,
        catalog_order_contactdetails_label_street,
        catalog_order_contactdetails_label_surname,
        catalog_order_contactdetails_label_zipcode,
        catalog_order_contactdetails_order_title,
        catalog_order_contactdetails_label_country,
        catalog_order_contactdetails_contact_title,
        catalog_order_contactdetails_contact_info_title,
        catalog_order_contactdetails_alert_housenumber_missing_text,
        catalog_order_contactdetails_button_submit,
        catalog_order_contactdetails_alert_deliverytime_missing_button_ok,
        catalog_order_contactdetails_alert_deliverytime_missing_text,
        catalog_order_contactdetails_alert_paymentmethod_missing_text,
        catalog_order_contactdetails_alert_paymentmethod_missing_button_ok,
        catalog_order_overview_payment_costs,
        catalog_order_clientcode_invalid_title,
        catalog_order_clientcode_invalid_text,
        catalog_order_clientcode_invalid_button_ok,
        catalog_order_checkout_update_user_alert_title,
        catalog_order_checkout_update_user_alert_text,
        catalog_order_checkout_update_user_alert_button_yes,
        catalog_order_checkout_update_user_alert_button_no,
        catalog_order_empty_basket_alert_text,
        catalog_order_contactdetails_label_clientcode,
        catalog_order_confirmation_existing_customer_label,
        catalog_order_shop_minimum_costs,
        catalog_order_shop_delivery_fee,
        catalog_order_shop_delivery_free_starting,
        catalog_order_basket_variation_no_stock,
        catalog_order_minimum_basket_alert_title,
        catalog_order_minimum_basket_alert_text,
        catalog_order_minimum_basket_alert_button_ok,
        catalog_order_overview_additional_costs,
        catalog_order_shop_payment_fee,
        general_alert_no_gps_title,
        general_alert_no_gps_text,
        general_alert_no_gps_button,
        catalog_order_button_next,
        home_deal_voucher_cancel,
        list_map_failed_alert_text,
        catalog_order_label_search,
        general_alert_close_app_title,
        general_alert_close_app_text,
        general_alert_close_app_btn_pos,
        general_alert_close_app_btn_neg,
        catalog_order_search_alert_noresults,
        general_alert_downloading,
        general_alert_download_complete,
        catalog_order_alert_product_added_text,
        catalog_order_location_shop_unavailable,
        list_actionbutton_call,
        list_actionbutton_email,
        list_actionbutton_address,
        catalog_order_button_add,
        general_alert_noconnection_button_retry,
        demo_alert_download_error_text_label,
        demo_alert_download_error_title_label,
        catalog_order_basket_title,
        catalog_order_label_information,
        catalog_order_label_details,
        general_alert_share_success_title_label,
        general_alert_share_success_text_label,
        general_alert_share_success_ok_label,
        general_alert_share_failure_title_label,
        general_alert_share_failure_text_label,
        general_alert_share_failure_ok_label,
        general_alert_twitter_duplicate_text,
        general_alert_twitter_duplicate_title,
        general_alert_twitter_duplicate_btn_ok,
        images_share_twitter_text,
        images_share_instagram_text,
        images_share_instagram_alert_exitapp_button_cancel,
        images_share_instagram_alert_exitapp_button_ok,
        images_share_instagram_alert_exitapp_text,
        images_share_instagram_alert_exitapp_title,
        general_alert_share_duplicate_title,
        general_alert_share_duplicate_text,
        general_alert_share_duplicate_btn_ok,
        general_alert_share_error_text,
        home_deal_share_twitter,
        home_deal_share_facebook_text,
        home_deal_share_facebook_title,
        capture_share_twitter_text,
        capture_share_facebook_text,
        general_alert_title,
        general_alert_text,
        general_alert_button_ok,
        capture_camera_functionality_alert_title,
        capture_camera_functionality_alert_text,
        capture_camera_functionality_alert_button_ok,
        contact_maps_alert_route_title,
        contact_maps_alert_route_text,
        contact_maps_alert_route_yes,
        contact_maps_alert_route_cancel,
        contact_alert_request_sent_text,
        contact_alert_request_sent_ok,
        contact_alert_request_sent_title,
        contact_form_alert_fail_button_ok,
        contact_form_alert_fail_title,
        contact_notifications_android_on_text,
        contact_notifcations_fail_title,
        contact_notifcations_on_fail_text,
        contact_notifcations_off_fail_text,
        contact_notifications_on_text_android,
        contact_notifications_off_text_android,
        contact_notifications_on_button_ok,
        contact_notifications_off_title,
        contact_notifications_off_button_ok,
        contact_notifications_fail_text_off,
        contact_notifications_fail_title,
        contact_notifications_fail_text,
        contact_notifications_fail_button_ok,
        contact_form_alert_unknownemail_title,
        contact_form_alert_unknownemail_button_ok,
        home_deal_voucher_terms_agree,
        home_deal_voucher_terms_error_title,
        home_deal_voucher_terms_error_text,
        home_deal_voucher_terms_error_button_ok,
        catalog_order_overview_or_label,
        home_deal_register_button_retrieve,
        home_register_button,
        home_event_alert_register_success_text,
        home_event_alert_register_success_title,
        home_event_alert_register_success_button_ok,
        images_alert_share_title,
        general_alert_share_cancelled_text_label,
        general_alert_download_failed,
        home_deal_timer_second,
        clientcard_preview_title,
        clientcard_activate_title,
        home_deal_share_facebook_title_2,
        images_share_save,
        home_deal_share_twitter_2,
        home_deal_share_email_subject_2,
        home_deal_share_email_text_2,
        error_clientcard_insufficient_credits,
        images_share_twitter,
        images_share_email,
        images_share_facebook, images_button_loadmore,
        general_alert_sms_not_supported_title,
        general_alert_sms_not_supported_text,
        general_alert_sms_not_supported_ok,
        general_sms_title,
        /**
         * From here some constants pass a position number. printAllStrings and debug-mode lookups
         * show it in place of the text, and constants declared without one report 0.
         */
        general_alert_noconnection_text(418),
        general_alert_noconnection_button_ok(416),
        general_alert_update_text(436),
        general_alert_update_button_cancel(434),
        general_alert_update_button_update(435),
        general_alert_loading(415),
        home_deal_timer_day(470),
        home_deal_timer_hour(471),
        home_deal_timer_minute(472),
        home_deal_button_purchase(460),
        home_deal_voucher_title(478),
        home_deal_voucher_terms(477),
        home_deal_voucher_agree(475),
        home_deal_alert_share_facebook(458),
        home_deal_alert_share_twitter(459),
        home_deal_alert_share_email(457),
        home_deal_alert_share_cancel(456),
        home_deal_share_email_subject(465),
        home_deal_share_email_text(466),
        images_share_instagram,
        images_share_alert_no_instagram_title,
        images_share_alert_no_instagram_text,
        images_share_alert_no_instagram_button_ok,
        images_amount(490),
        images_alert_share_facebook(487),
        images_alert_share_Twitter(489),
        images_alert_share_email(486),
        images_alert_share_cancel(485),
        images_alert_save_succeeded(484),
        images_alert_save_failed(480),
        images_share_facebook_text(498),
        images_share_email_subject(492),
        images_share_email_text(494),
        documents_alert_share_email(403),
        documents_alert_share_cancel(402),
        documents_share_email_subject(409),
        documents_share_email_text(410),
        documents_alert_share_title(404),
        documents_alert_open_button_internal(400),
        documents_alert_open_button_external(399),
        documents_alert_open_button_cancel(498),
        contact_form_label_email(287),
        contact_form_label_text(288),
        contact_form_alert_success_text,
        contact_form_alert_fail_text(282),
        contact_form_alert_unknownemail_text(285),
        contact_button_send(266),
        contact_notifications_label_text(304),
        contact_notifications_label(303),
        contact_notifications_on_title(310),
		catalog_face_label_gender(18),
		catalog_face_label_department(14),
		catalog_face_label_function(17),
		catalog_face_label_birthday(12),
		catalog_face_label_bio(11),
		catalog_face_label_email(15),
		catalog_face_label_phonenumber(20),
		catalog_face_label_extension(16),
		catalog_face_label_mobilephonenumber(19),
		catalog_face_label_building(13),
		catalog_face_label_address(10),
		catalog_hexon_button_search(31),
		catalog_hexon_details_title(57),
		catalog_hexon_label_brand(77),
		catalog_hexon_label_model(86),
		catalog_hexon_label_type(92),
		catalog_hexon_label_fuel(84),
		catalog_hexon_label_transmission(91),
		catalog_hexon_label_constructionyear(82),
		catalog_hexon_label_color(80),
		catalog_hexon_label_numberdoors(87),
		catalog_hexon_label_amountcilinders(76),
		catalog_hexon_label_cilindercapacity(79),
		catalog_hexon_label_powerhp(88),
		catalog_hexon_label_powerkw(89),
		catalog_hexon_label_vat(93),
		catalog_hexon_label_weight(94),
		catalog_hexon_label_mileage(85),
		catalog_hexon_label_price(90),
		catalog_hexon_contact_label_title(53),
		catalog_hexon_contact_label_preposition(51),
		catalog_hexon_contact_label_name(49),
		catalog_hexon_contact_label_surname(52),
		catalog_hexon_contact_label_phone(50),
		catalog_hexon_contact_label_email(48),
		catalog_hexon_contact_label_comment(47),
		catalog_hexon_contact_alert_name_missing_text(39),
		catalog_hexon_contact_alert_name_missing_button_ok(38),
		catalog_hexon_contact_alert_surname_missing_text(45),
		catalog_hexon_contact_alert_surname_missing_button_ok(44),
		catalog_hexon_contact_alert_phone_missing_text(42),
		catalog_hexon_contact_alert_phone_missing_button_ok(41),
		catalog_hexon_contact_alert_email_missing_text(36),
		catalog_hexon_contact_alert_email_missing_button_ok(35),
		catalog_hexon_contact_alert_email_invalid_text(33),
		catalog_hexon_contact_alert_email_invalid_button_ok(32),
		catalog_hexon_contact_send(54),
		catalog_hexon_contact_send_succeeded(56),
		catalog_hexon_contact_send_failed(55),
        clientcard_label_create_title(204),
		clientcard_label_name(207),
		clientcard_label_surname(212),
		clientcard_label_email(206),
		clientcard_label_code(203),
        account_label_retrieve_clientcode,
		catalog_order_label_location(157),
		catalog_order_button_location(103),
		catalog_order_button_order(104),
		catalog_order_label_price_total(159),
		images_share_email_subject_notitle(493),
		images_share_facebook_fail(496),
		images_share_facebook_succes(497),
		contact_share_label(316),

        documents_alert_open_title(401),

		demo_signup_info_label(396),
		demo_save_label(377),
		demo_save_code_title_label(375),
		demo_save_share_button_label(379),
		demo_save_save_button_label(378),
		demo_save_tryagain_button_label(380),
		demo_signup_button_label(392),
		demo_signup_field_email_label(393),
		demo_signup_field_password_label(395),
		demo_signup_field_password_confirmation_label(394),
		demo_alert_signup_incorrect_email_text_label(345),
		demo_alert_signup_mismatch_password_text_label(351),
		demo_alert_signup_incorrect_password_text_label(348),
		demo_congrats_title_label(367),
		demo_congrats_info1_label(364),
		demo_congrats_info2_label(365),
		demo_congrats_info3_label(366),
		demo_ok_button_label(373),
		demo_alert_functionality_error_title_label(331),
		demo_alert_functionality_error_text_label(330),
		demo_alert_functionality_error_button_label(329),
		demo_share_alert_tryagain_title(383),
		demo_share_alert_tryagain_text(382),


        general_alert_errorserver_title(624),
        general_alert_errorserver_text(625),
        general_alert_errorserver_button_ok(626),
        clientcard_qr_alert_credits_added_title(627),
        clientcard_qr_alert_credits_added_text(628),
        clientcard_qr_alert_credits_added_button_ok(629),

		demo_share_alert_tryagain_yes_button(384),

		clientcard_photo_button_choose_or_take(218),
		clientcard_button_preview(186),
		clientcard_button_retrieve(187),
		clientcard_photo_button_choose(217),
		clientcard_photo_button_take(219),
		clientcard_qr_alert_nocamera_text(235),
		clientcard_button_activate(183),
		clientcard_alert_inputmissing_text(179),
		clientcard_label_retrieve(210),
		clientcard_qr_alert_fail_title(233),
		clientcard_label_credits(205),
		clientcard_voucher_button_purchase(261),
		clientcard_voucher_button_use(262),
		clientcard_voucher_credits_label(263),
		clientcard_voucher_alert_remove_button_yes(255),
		clientcard_voucher_alert_remove_button_no(254),
		clientcard_voucher_alert_remove_text(256),
		clientcard_expire_label(200),
		clientcard_voucher_alert_use_text(259),
		clientcard_voucher_alert_use_button_OK(258),
		clientcard_voucher_alert_use_button_cancel(257),
		clientcard_voucher_alert_buy_fail_title(245),
		clientcard_button_vouchers(189),
		clientcard_label_yourcard(213),
		demo_share_alert_tryagain_cancel_button(381),
		demo_share_email_subject_label(385),
		demo_share_email_text_label(386),
		demo_share_facebook_name(389),
		demo_share_facebook_caption(387),
		demo_share_facebook_description(388),
		demo_share_twitter_label(390),
		demo_alert_signup_existing_email_text_label(342),
		demo_alert_signup_existing_email_title_label(343),
		demo_alert_signup_missing_input_title_label(355),
		demo_alert_signup_missing_input_text_label(354),
		demo_alert_signup_missing_input_button_label(353),
		demo_save_info_label(376),
		demo_alert_save_tryagain_title_label(334),
		demo_alert_save_tryagain_text_label(333),
		demo_alert_save_tryagain_button_label(332),

		home_deal_alert_register_success_button_ok(453),
		home_deal_alert_register_success_text(454),
		home_deal_alert_register_success_title(455),


		clientcard_label_preview(209),
		clientcard_photo_button_change(216),
		clientcard_alert_email_invalid(171),
		clientcard_alert_inputmissing_email_text(175),
		clientcard_alert_inputmissing_image_text(176),
		clientcard_alert_inputmissing_name_text(177),
		clientcard_alert_inputmissing_surname_text(178),

        general_alert_noconnection_title,
        images_empty_text_label,
        images_album_empty_text_label,
        images_tab_images,
        images_tab_albums, videos_tab_videos,
        videos_tab_albums,
        documents_tab_folders,
        documents_tab_documents,
        documents_folder_empty_text_label,
        documents_empty_text_label, videos_empty_text_label,
        videos_folder_empty_text_label,
        clientcard_tab_myclientcard,
        clientcard_tab_deals,
        clientcard_more_credits_label,
        clientcard_vouchers_section_title,
        clientcard_no_vouchers_available_text,
        clientcard_voucher_label_remove,
        clientcard_no_deals_available_text,
        general_button_close, clientcard_alert_inputmissing_clientcode_text, clientcard_alert_inputmissing_button_ok, clientcard_alert_clientcode_invalid_title,
        documents_alert_share_save,
        user_error_email_exists,
        catalog_order_contactdetails_alert_city_missing_title,
        catalog_order_contactdetails_alert_zipcode_missing_title,
        catalog_order_contactdetails_alert_street_missing_title,
        catalog_order_contactdetails_alert_street_missing_button_ok,
        catalog_order_contactdetails_alert_housenumber_missing_title,
        catalog_order_contactdetails_alert_housenumber_missing_button_ok,
        catalog_order_contactdetails_alert_country_missing_title,
        catalog_order_contactdetails_alert_deliverytime_missing_title,
        catalog_order_contactdetails_alert_paymentmethod_missing_title,
        catalog_order_contactdetails_alert_name_missing_title,
        catalog_order_contactdetails_alert_surname_missing_title,
        catalog_order_contactdetails_alert_email_missing_title,
        catalog_order_contactdetails_alert_phone_missing_title;

		/**
		 * Position given in the constant's declaration, or 0 through the no-argument constructor.
		 * It is read only for debug output; dictionary lookups use name().
		 */
		int pos;

		// constants declared without a position get 0
		private UALang(){
			this(0);
		}

		/**
		 * Stores the number from a constant's argument, e.g. 418 for
		 * general_alert_noconnection_text.
		 */
		private UALang(int pos){
			this.pos = pos;
		}

		/**
		 * Private to the enum body but still callable from UALanguage, because nested members
		 * share access within the top-level class.
		 */
		private int position(){
			return pos;
		}
	 }

	/**
	 * Name of the file the dictionary JSON is written to and read from; setLanguageFile combines
	 * it with the path of the private language_data directory.
	 */
	private static final String LANG_DATA_FILE = "langugage_preferences_file.json";
	/**
	 * Shared instance returned by getInstance; the response handler in makeLanguageStrings
	 * replaces it with a newly built object.
	 */
	private static UALanguage language;
	private static final String TAG = UALanguage.class.getName();
	/**
	 * Debug switch shared by all instances: any non-null value makes every getString and
	 * getStringWithPlaceholder call return a marker instead of text. Only withDebugOn sets it, and
	 * nothing here clears it.
	 */
	private static String flag;

	/**
	 * SharedPreferences file and keys that makeLanguageStrings reads to decide whether a new
	 * download is needed; this class only reads the timestamp and locale values, it never stores
	 * them.
	 */
	private static final String LANG_PREF_FILE = "lang_prefs";
	private static final String TIMESTAMP_TAG = "timestamp";
	private static final String LOCALE_TAG = "locale";
	/**
	 * Member of the server response that holds the key-to-text map written to the data file.
	 */
	private static final String DICTIONARY_TAG = "dictionary";

	/**
	 * Only used inside write, where it is opened, written and closed in one call.
	 */
	private Writer writer;
	private File dataFile;
	/**
	 * Parsed dictionary. It is null when no data file existed at construction or the file could
	 * not be read or parsed, and then every lookup falls back to the key itself.
	 */
	private JSONObject jsonData;
	/**
	 * Replaced on every getInstance call, so file paths and SharedPreferences come from the most
	 * recent caller's context.
	 */
	private Context context;

	/**
	 * Private, so instances come only from getInstance or the download handler.
	 */
	private UALanguage(Context ctx){
		setContext(ctx);
		// Must follow setContext, since the storage directory is resolved through the context.
		setLanguageFile();
	}

	/**
	 * Sets the static flag, so the effect reaches every instance, including ones created later.
	 * Returns this for chaining, e.g. getInstance(ctx).withDebugOn().
	 */
	public UALanguage withDebugOn(){
		flag = "P";
		return this;
	}

	/**
	 * Points dataFile at the stored dictionary and parses it if present. When the file is missing,
	 * jsonData is left untouched, so a reused instance keeps whatever dictionary it already held.
	 */
	private void setLanguageFile(){
		// getDir creates the private directory if it does not exist yet.
		File storeDir = context.getDir("language_data", Context.MODE_PRIVATE);
		dataFile = new File(storeDir.getAbsoluteFile() + File.pathSeparator + LANG_DATA_FILE);

		// On a first launch no file exists, so a new instance starts with a null dictionary and
		// lookups return key names.
		if (dataFile.exists()){
			jsonData =  readDataFromFile(dataFile);
		}
	}

	/**
	 * Logs one line per UALang constant as position, name and resolved text, e.g. "418:
	 * general_alert_noconnection_text --> " followed by the dictionary value, or by the key name
	 * when the dictionary lacks it. In debug mode the value shown is the marker itself.
	 */
	public void printAllStrings(){

		UALang[] langs = UALang.values();

		for(UALang lang : langs){
			String debug = lang.position() + ": " + lang.name() + " --> " +getString(lang);
			UALogger.log(TAG, debug);
		}
	}

	/**
	 * Reads the whole file into one string and parses it as a JSON object. readLine strips line
	 * terminators and the pieces are joined with no separator, which valid JSON tolerates because
	 * line breaks only occur between tokens.
	 */
	private JSONObject readDataFromFile(File file){

		String result = new String();
		JSONObject object;

		try {

			BufferedReader buff = new BufferedReader(new FileReader(file));
			String temp = new String();

			while((temp = buff.readLine()) != null){
				result += temp;
			}

			buff.close();

			object = new JSONObject(result);

		} catch (Exception e) {
			UALogger.logException(TAG, e);
			object = null;
		}

		return object;
	}

	private void setContext(Context context){
		this.context = context;
	}


	/**
	 * Looks the constant's name up in the dictionary. A missing dictionary or missing key returns
	 * the name itself, so untranslated text shows as e.g. "general_button_close"; a JSONException
	 * during the read leaves the empty string. In debug mode it returns the position wrapped in
	 * markers, e.g. "))-418-((" for general_alert_noconnection_text, or "))-0-((" for constants
	 * without a position.
	 */
	public String getString(UALang uaKey){

		String s;
		if(flag == null){
			s = new String();

			try {

				String uaLangKey = uaKey.name();

				// has() is checked first, so a missing key takes the fallback branch instead of
				// throwing.
				if(jsonData != null && jsonData.has(uaLangKey)){
					s = jsonData.getString(uaLangKey);
				}else {
					s = uaLangKey;
				}


			} catch (JSONException e) {
				UALogger.logException("UALanguage.class", e);
			}
		}else {
			s = "))-"+uaKey.position()+"-((";
		}
		return s;
	}

	/**
	 * Same lookup as the UALang overload but for any key string, including keys not declared in
	 * UALang. The debug marker wraps the key text, e.g. "))-demo_title-((", since there is no
	 * position to show.
	 */
	public String getString(String uaKey){

		String s;
		if(flag == null){
			s = new String();
			try {

				if(jsonData != null && jsonData.has(uaKey)){
					s = jsonData.getString(uaKey);
				}else {
					s = uaKey;
				}


			} catch (JSONException e) {
				UALogger.logException("UALanguage.class", e);
			}
		}else {
			s = "))-"+uaKey+"-((";
		}
		return s;
	}

	/**
	 * Resolves uaKey like getString(String), then fills its [[...]] markers from subs in order
	 * through makePlaceHolders. The debug branch skips substitution and returns only the marker.
	 */
	public String getStringWithPlaceholder(String uaKey, String[] subs){

		String s;
		if(flag == null){
			String value = new String();
			try {
				if(jsonData != null && jsonData.has(uaKey)){
					value = jsonData.getString(uaKey);
				}else {
					value = uaKey;
				}

			} catch (JSONException e) {
				UALogger.logException("UALanguage.class", e);
			}

			// Runs even when the lookup fell back, so substitution then works on the key name, or
			// on the empty string after a JSONException.
			value = makePlaceHolders(value, subs);
			s = value;
		}else {
			s = "))-"+uaKey+"-((";
		}
		return s;

	}

	/**
	 * UALang variant of the placeholder lookup: the key is the constant's name, and the debug
	 * marker shows the position rather than the name.
	 */
	public String getStringWithPlaceholder(UALang uaKey, String[] subs){

		String s;
		if(flag == null){
			String value = new String();
			try {

				String uaLangKey = uaKey.name();

				if(jsonData != null && jsonData.has(uaLangKey)){
					value = jsonData.getString(uaLangKey);
				}else {
					value = uaLangKey;
				}

			} catch (JSONException e) {
				UALogger.logException("UALanguage.class", e);
			}

			value = makePlaceHolders(value, subs);

			s = value;
		}else {
			s = "))-"+uaKey.position()+"-((";
		}
		return s;
	}

	/**
	 * Adds a currency step before positional substitution. Every occurrence of the fixed
	 * [[currency-symbol]] marker is replaced first; otherwise makePlaceHolders would treat it as
	 * an ordinary marker and fill it with the next entry of subs. Example: "Fee
	 * [[currency-symbol]][[amount]]" with symbol "$" and subs {"2.50"} becomes "Fee $2.50".
	 */
	public String getStringWithPlaceholder(UALang uaKey, String[] subs, String currencySymbol){

		String s;
		if(flag == null){
			String value = new String();
			try {

				String uaLangKey = uaKey.name();

				if(jsonData != null && jsonData.has(uaLangKey)){
					value = jsonData.getString(uaLangKey);
				}else {
					value = uaLangKey;
				}

			} catch (JSONException e) {
				UALogger.logException("UALanguage.class", e);
			}

			String currencyPlaceholderFixed = "[[currency-symbol]]";
			if(value.contains(currencyPlaceholderFixed)){
				// String.replace matches the marker literally, not as a pattern, and replaces
				// every occurrence.
				value = value.replace(currencyPlaceholderFixed, currencySymbol);
			}

			// Positional markers are filled only after the currency marker is gone, so subs[0]
			// lands in the first remaining [[...]].
			value = makePlaceHolders(value, subs);
			s = value;
		}else {
			s = "))-"+uaKey.position()+"-((";
		}
		return s;
	}

	/**
	 * String-key twin of the currency variant with the same replacement order; its debug marker
	 * wraps the key text instead of a position.
	 */
	public String getStringWithPlaceholder(String uaKey, String[] subs, String currencySymbol){

		String s;
		if(flag == null){
			String value = new String();
			try {

				if(jsonData != null && jsonData.has(uaKey)){
					value = jsonData.getString(uaKey);
				}else {
					value = uaKey;
				}

			} catch (JSONException e) {
				UALogger.logException("UALanguage.class", e);
			}

			String currencyPlaceholderFixed = "[[currency-symbol]]";
			if(value.contains(currencyPlaceholderFixed)){
				value = value.replace(currencyPlaceholderFixed, currencySymbol);
			}

			value = makePlaceHolders(value, subs);
			s = value;
		}else {
			s = "))-"+uaKey+"-((";
		}
		return s;

	}

	/**
	 * Replaces bracketed markers in key, one per entry of subs, always taking the first remaining
	 * [[...]] from the left, so marker names are ignored and only their order counts. Example: "Hi
	 * [[name]], [[n]] credits" with {"Ann", "3"} gives "Hi Ann, [[n]] credits" after the first
	 * pass and "Hi Ann, 3 credits" after the second. Extra entries do nothing once no marker
	 * remains, and surplus markers stay in the text.
	 */
	private String makePlaceHolders(String key, String[] subs){

		String s;
		// A null subs array, like an empty one below, produces an empty string rather than the
		// unchanged text.
		if(subs == null){
			s = "";
		}else {
			int subSize = subs.length;
			if(subSize > 0){
				for (int i=0; i<subSize; i++){

					// Both delimiters must be present; otherwise this pass changes nothing and the
					// loop moves on to the next entry.
					if(key.contains("[[")){
						if(key.contains("]]")){
							// end points just past the first "]]"; e.g. in "a[[x]]b" begin is 1
							// and end is 6, giving "a" + sub + "b".
							int begin = key.indexOf("[[");
							int end = key.indexOf("]]")+2;
							key = key.substring(0, begin) + subs[i] + key.substring(end);
						}
					}
				}

				s = key;
			}else {
				s = "";
			}
		}

		return s;
	}

	/**
	 * Creates the shared instance on the first call. Later calls keep the same object but switch
	 * it to the new context and re-read the data file, so a dictionary written since the last call
	 * becomes visible.
	 */
	public static UALanguage getInstance(Context context){

        if(language == null){
        	language = new UALanguage(context);
        }else {
        	language.setContext(context);
        	language.setLanguageFile();
		}
		return language;
	}

	/**
	 * Overwrites dataFile completely, since FileWriter is opened without append. Callers pass the
	 * dictionary JSON text that setLanguageFile later parses. An IOException is only logged, so
	 * callers get no signal of failure.
	 */
	public void write(String data){

		try {
			writer = new BufferedWriter(new FileWriter(dataFile));
			writer.write(data);
			writer.close();
		} catch (IOException ex) {
			UALogger.logException("UALangiage.class", ex);
		}

	}

	/**
	 * Makes sure the dictionary is current for timeStamp and reports back through handler. If the
	 * stored timestamp is at least timeStamp and the stored locale equals the device locale's
	 * display name, handler gets a message with arg1 set to 1 straight away. Otherwise the
	 * dictionary is requested from url, and the reply is written to disk before handler gets a
	 * message whose obj is the new instance.
	 */
	protected void makeLanguageStrings(String url, final long timeStamp, final Handler handler){

		// Mode 0 is Context.MODE_PRIVATE.
		final SharedPreferences prefs = context.getSharedPreferences(LANG_PREF_FILE, 0);

		// A display name such as "English (United States)", not a language code, so the cache only
		// matches if the stored value uses that same form.
		String requestLocale = java.util.Locale.getDefault().getDisplayName();
		String cachedLocale = prefs.getString(LOCALE_TAG, "");

		// A missing timestamp reads as 0, so any positive timeStamp forces a download. A missing
		// locale reads as "" and does not match a non-empty display name.
		if( prefs.getLong(TIMESTAMP_TAG, 0) >= timeStamp && cachedLocale.equals(requestLocale)){

			Message msg = new Message();
			msg.arg1 = 1; // dictionary already loaded
			// dispatchMessage runs the handler's code at once on the calling thread rather than
			// queueing the message.
			handler.dispatchMessage(msg);
		}else {

			// The no-argument Handler constructor binds to the Looper of the thread calling
			// makeLanguageStrings, which must have one. This handler is passed to ApiRequest as
			// the receiver of the response.
			final Handler langHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					// Replaces the shared instance that getInstance returns from now on.
					language = new UALanguage(context);

					// The response arrives as a JSONObject in msg.obj. A null obj makes
					// getJSONObject throw inside the try, which is logged, and handler is still
					// notified.
					JSONObject obj = (JSONObject) msg.obj;
					try {

						JSONObject json = obj.getJSONObject(DICTIONARY_TAG);

						// store json file
						String dictionary = json.toString();
						// Calls write on the instance that started the request, storing only the
						// dictionary member as the file's JSON.
						write(dictionary);

					} catch (Exception e) {
						UALogger.logException(TAG, e);
					}

					// The message object is reused: obj now holds the new UALanguage instead of
					// the response, and its other fields pass on unchanged.
					msg.obj = language;

					handler.dispatchMessage(msg);
				}
			};

			// Request body is {"locale": value}, e.g. {"locale":"en_US"}, with the value taken
			// from getLanguageLocale.
			JSONObject json = new JSONObject();
			try {
				json.put("locale", getLanguageLocale());
			} catch (JSONException e) {
				UALogger.logException(TAG, e);
			}

			ApiRequest.makeRequestForResponse(url, context, json, "basic", langHandler);
		}

	}

	/**
	 * Returns the locale string sent to the server. The user's choice is kept under key
	 * "language_locale" in the SharedPreferences file of the same name, and the value "automatic"
	 * means follow the device. An absent or empty entry is first saved as "automatic" and then
	 * resolved the same way.
	 */
	private String getLanguageLocale(){
		SharedPreferences sPref = context.getSharedPreferences(
				"language_locale", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sPref.edit();

		String locale;

		if (!sPref.contains("language_locale") || sPref.getString("language_locale", "").isEmpty()){
			editor.putString("language_locale", "automatic");
			editor.apply();
			// Builds language_country; e.g. Locale language "en" and configuration country "US"
			// give "en_US", while an empty country gives "en_". The language comes from the
			// default Locale and the country from the resource configuration, so the two can
			// differ.
			locale =Locale.getDefault().getLanguage().toLowerCase() +"_"+ context.getResources().getConfiguration().locale.getCountry();
		} else {
			locale = sPref.getString("language_locale", "");

			// Any stored value other than "automatic" is sent as-is.
			if (locale.equals("automatic")){
				locale = Locale.getDefault().getLanguage().toLowerCase()  + "_" + context.getResources().getConfiguration().locale.getCountry();
			}
		}

		return locale;
	}
}
