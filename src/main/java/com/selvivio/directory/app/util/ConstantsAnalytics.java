/*
 * Holds the fixed text labels used for analytics: screen and page names, event categories, event
 * names and parameter keys, grouped under comment headings by screen or flow. Nothing here runs
 * logic, so the only behaviour is the value each static field yields when read. Several
 * differently named fields share one identical string, so any code comparing the strings cannot
 * tell those names apart. Most fields are static final literals and therefore compile-time
 * constants, while a handful are plain static fields read at run time.
 */
package com.selvivio.directory.app.util;

/**
 * Every member is static, so there is no per-instance state. No constructor is declared, so the
 * implicit public one exists, but nothing in the class needs an instance. Because static final
 * String and int literals are compile-time constants, their values are copied into each caller's
 * compiled code, and editing one here has no effect on a caller until that caller is recompiled
 * too.
 */
public class ConstantsAnalytics {

    /**
     * This is the only numeric constant in the class, and it holds the literal 1. Like the final
     * strings, it is inlined into callers at compile time rather than read from this class at run
     * time.
     */
    public static final int GOOGLE_LANGUAGE_DIMENSION_INDEX = 1;
    /*
    * Screen Names
    * */
    public static final String MAIN_SCREEN = "Selvivio Analytics Main Screen";
    /**
     * This value is exactly the same as PAGE_NAME_PAYMENT_METHODS, "Choose Payment Method", so
     * both names produce one identical label. Editing only one of them would split what is now a
     * single reported name into two.
     */
    public static final String PAYMENT_METHOD_SCREEN = "Choose Payment Method";
    /**
     * This screen name is written with a space, "Coupon Partner", while CATEGORY_COUPON_PARTNER is
     * "CouponPartner" with none. The screen and category constants are separate strings, and a
     * match on one form will not find the other.
     */
    public static final String PARTNER_CODE_VALIDATE_MOBILE_SCREEN = "Coupon Partner";


    /*
    *
    * Payment method Screen Events
    *
    * */
    public static final String PAYMENT_METHOD_SCREEN_SUBMIT_COUPON_EVENT_NAME = "Submit_Coupon";
    /**
     * Unlike the later EVENT_NAME_ fields, the values in this block carry no screen prefix. The
     * screen context therefore has to come from a separate screen or category value sent with
     * them.
     */
    public static final String PAYMENT_METHOD_SCREEN_SUBMIT_COUPON_PRESS_ON_PARTNER_SUBSCRIPTION_EVENT_NAME = "Subscription_Partner_Coupon";
    public static final String PAYMENT_METHOD_SCREEN_SUBMIT_COUPON_SUCCESS_EVENT_NAME = "Submit_Coupon_Success";
    public static final String PAYMENT_METHOD_SCREEN_SUBMIT_COUPON_FAILURE_EVENT_NAME = "Submit_Coupon_Failure";


    /**
     * Page Names
     */

    public static final String PAGE_NAME_UNSUBSCRIBE = "Unsubscribe Reasons";
    /**
     * This page name is character-for-character the same as CATEGORY_POST_CALL_REFERRAL, so the
     * same text serves as both a page name and a category.
     */
    public static final String PAGE_NAME_POST_CALL_REFERRAL = "Post Call Rating Referral";
    public static final String PAGE_NAME_RATING_APP = "Rating SelvivioUserApp Reminder";
    /**
     * The rating page names for rate, no thanks and remind later all hold one string. The recorded
     * page name alone therefore cannot distinguish the three choices, and only the
     * EVENT_NAME_RATING_APP* values differ between them.
     */
    public static final String PAGE_NAME_RATING_APP_NO_THANKS = "Rating SelvivioUserApp Reminder";
    public static final String PAGE_NAME_RATING_APP_REMIND_ME_LATER = "Rating SelvivioUserApp Reminder";
    public static final String PAGE_NAME_CALL_DOCTOR_ASK_DOCTOR = "Submit Question";
    public static final String PAGE_NAME_PUBLIC_ASK_DOCTOR = "Submit Question Public";
    /**
     * PAGE_NAME_FREE_QUESTION and PAGE_NAME_SUBMIT_FREE_QUESTION both hold "Submit Free Question",
     * so either name yields the same label.
     */
    public static final String PAGE_NAME_FREE_QUESTION = "Submit Free Question";
    public static final String PAGE_NAME_CREDIT_CARD = "Credit Card";
    public static final String PAGE_NAME_EVALUATION = "Doctor Evaluation";
    public static final String PAGE_NAME_NEWS_FFED = "News Feed Events";
    /**
     * Unlike the other page names, this value is a single run of words with no spaces and is
     * reported exactly as written.
     */
    public static final String PAGE_NAME_NEWS_FFED_ADAPTER = "DashBoardTabActivityAdapter";
    /**
     * The value ends with a trailing space, which is part of the string. An exact comparison
     * against "Knowledge Material" without that space does not match.
     */
    public static final String PAGE_NAME_KNOWLEDGE_MATERIAL = "Knowledge Material ";
    public static final String PAGE_NAME_ASK_QUESTION = "Ask Question Landing";
    public static final String PAGE_NAME_SUBMIT_FREE_QUESTION = "Submit Free Question";
    /**
     * This shares its value with PAYMENT_METHOD_SCREEN, so keep the two in step if either one
     * changes.
     */
    public static final String PAGE_NAME_PAYMENT_METHODS = "Choose Payment Method";
    public static final String PAGE_NAME_INSURANCE_CARD = "Pay With Insurance Card";
    public static final String PAGE_NAME_MOBILE_PAYMENT = "Mobile Payment";
    public static final String PAGE_NAME_T_PAY_ENTER_MOBILE = "T-Pay Enter Mobile";
    public static final String PAGE_NAME_T_PAY_PAY_NOW = "T-Pay Pay Now";
    public static final String PAGE_NAME_MEMBER_REGISTRATION = "App Registration";
    public static final String PAGE_NAME_LOGIN = "Login";
    public static final String PAGE_NAME_ENTER_MOBILE = "Enter-Verify Mobile Number";
    public static final String PAGE_NAME_FACEBOOK_VERIFY_ACCOUNT = "Facebook Verify Account";
    public static final String PAGE_NAME_COMPLETE_PROFILE = "Complete Profile";
    public static final String PAGE_NAME_LANDING = "App Landing";
    public static final String PAGE_NAME_CHOOSE_LANGUAGE = "Choose Language";
    public static final String PAGE_NAME_LOOKING_FOR_AVAILABLE_DOCTOR = "Waiting Page";
    public static final String PAGE_NAME_CONNECT_WITH_DR = "Connect With Doctor";
    public static final String PAGE_NAME_MEMBER_PROFILE = "Member Profile";
    /**
     * The category CATEGORY_MEMBER_PROFILE_PAYMENT_AND_SUBSCRIPTION uses the same word forms
     * joined by underscores. Reports that pair this page with that category depend on both texts
     * staying exactly as they are.
     */
    public static final String PAGE_NAME_PAYMENT_AND_SUBSCRIPTION = "Member Profile Payment And Suscription";
    public static final String PAGE_NAME_DOCTOR_NOTES = "Doctor Notes";
    public static final String PAGE_NAME_TRANSACTION_HISTORY = "Transaction History";
    /**
     * PAGE_NAME_FORGET_PASSWORD and PAGE_NAME_FORGOT_PASSWORD_MOBILE both hold "Mobile Forget
     * Password", while PAGE_NAME_FORGOT_PASSWORD is a separate "Forgot Password". So two of the
     * three names collapse into one label.
     */
    public static final String PAGE_NAME_FORGET_PASSWORD = "Mobile Forget Password";
    public static final String PAGE_NAME_FORGOT_PASSWORD = "Forgot Password";
    public static final String PAGE_NAME_FORGOT_PASSWORD_MOBILE = "Mobile Forget Password";
    public static final String PAGE_NAME_SHOW_PROFILE = "ShowProfile";
    public static final String PAGE_NAME_SUBSCRIPTION_ON_HOLD = "Subscription On Hold";
    public static final String PAGE_NAME_SETTINGS = "Settings";
    public static final String PAGE_NAME_HELP = "Help";

    /**
     * This field is not final, so any code can reassign it and every later read sees the new text.
     * It is also not a compile-time constant, so callers read it at run time instead of inlining
     * it. PAGE_NAME_OUT_OF_COUNTRY and PAGE_NAME_FREE_CALLS below behave the same way.
     */
    public static String PAGE_NAME_CANCEL_CALL_REASON = "Cancel Call Reasons";
    public static String PAGE_NAME_OUT_OF_COUNTRY = "Out Of Country";
    /**
     * The value ends with a trailing space that is kept in the string. Exact matching must include
     * that space.
     */
    public static final String PAGE_NAME_ENTER_WAITING_ROOM_CONFIRM = "Enter Waiting Room Confirm ";
    public static String PAGE_NAME_FREE_CALLS = "Free Calls";

    /**
     * category names
     */


    public static final String CATEGORY_FORGOT_PASSWORD_Mobile = "Phone Number";
    /**
     * This field is not final, so it is read at run time and can be reassigned by any code, just
     * like CATEGORY_VALIDATE and CATEGORY_CANCEL_CALL_REASON below.
     */
    public static String CATEGORY_OUT_OF_COUNTRY = "OutOfCountry";
    public static final String CATEGORY_SUBSCRIPTION_ON_HOLD_RECHARGE = "SubscriptionOnHold_Recharge";
    public static final String CATEGORY_SUBSCRIPTION_ON_HOLD = "Subscription_OnHold";
    public static final String CATEGORY_NEWSFEED = "NewsFeed";
    public static final String CATEGORY_MEMBER_PROFILE_PAYMENT_AND_SUBSCRIPTION = "MemberProfile_Payment_And_Suscription";
    public static final String CATEGORY_MEMBER_PROFILE = "MemberProfile";
    public static final String CATEGORY_T_PAY_ENTER_MOBILE = "T-Pay_EnterMobile";
    /**
     * The value is "T-Pay_EditMobile" rather than anything containing the word unsubscribe. It is
     * the same text that begins EVENT_NAME_T_PAY_UNSUBSCRIBE_NO and
     * EVENT_NAME_T_PAY_UNSUBSCRIBE_YES, so those events carry this category as their prefix.
     */
    public static final String CATEGORY_T_PAY_UNSUBSCRIBE = "T-Pay_EditMobile";
    public static final String CATEGORY_MOBILE_PAYMENT_PAGE = "MobilePaymentPage";
    public static final String CATEGORY_T_PAY_PAY_NOW = "T-Pay_PayNow";
    public static final String CATEGORY_INSURANCE_CARD = "InsuranceCard";
    public static final String CATEGORY_CREDIT_CARD = "Credit_Card";
    public static final String CATEGORY_FREE_QUESTION = "Free_Question";
    public static final String CATEGORY_DOCTOR_NOTES = "DoctorNotes";
    /**
     * This value is shared with CATEGORY_TRANSACTIONـHISTORY below. Either name yields
     * "TransactionHistory".
     */
    public static final String CATEGORY_TRANSACTION_HISTORY = "TransactionHistory";
    public static final String CATEGORY_CALL_DOCTOR_WAITING = "CallDoctor_waiting";
    public static final String CATEGORY_CONNECT_WITH_DR = "ConnectWithDr";
    public static final String CATEGORY_FACEBOOK_VERIFY_ACCOUNT = "FacebookVerifyAccount";
    public static final String CATEGORY_COUPON_PARTNER = "CouponPartner";
    public static final String CATEGORY_ENTER_MOBILE = "EnterMobile";
    /**
     * "VerifyMobile" is the prefix of every VerifyMobile_ event value in this class. Because the
     * field is not final, reassigning it changes the category without changing those event
     * strings.
     */
    public static String CATEGORY_VALIDATE = "VerifyMobile";
    public static String CATEGORY_CANCEL_CALL_REASON = "Cancel_Call_Reasons";
    /**
     * The identifier contains a non-ASCII character between TRANSACTION and HISTORY, so it is a
     * different name from CATEGORY_TRANSACTION_HISTORY and must be typed exactly to reference it.
     * Its value is identical to that constant's.
     */
    public static final String CATEGORY_TRANSACTIONـHISTORY = "TransactionHistory";
    public static final String CATEGORY_FORGET_PASSWORD = "MobileForgetPassword";
    public static final String CATEGORY_PUBLIC_QUESTION = "CallDoctor_AskDoctor_Public";
    public static final String CATEGORY_CALL_DOCTOR_SUBSCRIPTION = "Call_Doctor_subscription";
    public static final String CATEGORY_OTHERS = "others";
    public static final String CATEGORY_DOCTOR_EVALUATION = "Doctor_Evaluation";
    /**
     * CALL_DOCTOR_CATEGORY holds the same "CallDoctor_AskDoctor" value as this field, so the two
     * names are interchangeable in what they produce.
     */
    public static final String CATEGORY_CALL_DOCTOR_ASK_DOCTOR = "CallDoctor_AskDoctor";
    public static final String CATEGORY_ASK_FREE_QUESTION = "AskFreeQuestion";
    public static final String CATEGORY_COMPLETE_PROFILE = "CompleteProfile";
    public static final String CATEGORY_LANGUAGE = "Languege";
    public static final String CATEGORY_CALL_DOCTOR = "Call_Doctor";
    public static final String CALL_DOCTOR_CATEGORY = "CallDoctor_AskDoctor";
    public static final String CATEGORY_LOGIN = "Login";
    public static final String CATEGORY_REGISTRATION = "Registration";
    public static final String CATEGORY_MATERIAL_SLIDER = "KnowledgeMaterialSlider";
    /**
     * Unlike most category values, this one contains a space. Analytics strings are compared case-
     * and space-sensitively, so it must be matched exactly.
     */
    public static final String CATEGORY_SOCIAL_SHARING = "Social Sharing";
    public static final String CATEGORY_POST_CALL_REFERRAL = "Post Call Rating Referral";
    public static final String CATEGORY_FORGOT_PASSWORD = "Forgot_Password";
    public static final String CATEGORY_SETTINGS_LANG = "Settings_Lang";
    /**
     * The value "Help" is the same as PAGE_NAME_HELP, so this category and that page name produce
     * one identical label.
     */
    public static final String CATEGORY_HELP_LANG = "Help";
    public static final String CATEGORY_LOGOUT = "Logout";
    public static final String CATEGORY_UNSUBSCRIBE_REASONS = "Unsubscribe_Reasons";
    //------------------Rating reminder-------------
    public static final String CATEGORY_RATING_APP = "Rating_SelvivioUserApp_Reminder";
    /**
     * All three rating category names hold one string, mirroring the rating page names. The events
     * EVENT_NAME_RATING_APP, EVENT_NAME_RATING_APP_REMIND_ME_LATER and
     * EVENT_NAME_RATING_APP_NO_THANKS are what tell the choices apart.
     */
    public static final String CATEGORY_RATING_APP_NO_THANKS = "Rating_SelvivioUserApp_Reminder";
    public static final String CATEGORY_RATING_APP_REMIND_ME_LATER = "Rating_SelvivioUserApp_Reminder";
    /*
    * ============ Events
    *
    * */

    //=========================Payment
    // mobile
    public static final String EVENT_NAME_ENTER_MOBILE_MENU = "EnterMobile_Menu";
    public static final String EVENT_NAME_ENTER_MOBILE_BACK = "EnterMobile_Back";
    public static final String EVENT_NAME_ENTER_MOBILE_BACK_NO = "EnterMobile_Back_No";
    public static final String EVENT_NAME_ENTER_MOBILE_BACK_YES = "EnterMobile_Back_Yes";
    public static final String EVENT_NAME_ENTER_MOBILE_SUBMIT = "EnterMobile_Submit";
    public static final String EVENT_NAME_ENTER_MOBILE_SUBMIT_FAILURE = "EnterMobile_Submit_Failure";
    public static final String EVENT_NAME_ENTER_MOBILE_SUBMIT_SUCCESS = "EnterMobile_Submit_Success";
    // mobile payment
    public static final String EVENT_NAME_MOBILE_PAYMENT_BACK = "MobilePaymentPage_Back";
    public static final String EVENT_NAME_MOBILE_PAYMENT_BACK_NO = "MobilePaymentPage_Back_No";
    public static final String EVENT_NAME_MOBILE_PAYMENT_BACK_YES = "MobilePaymentPage_Back_Yes";
    /**
     * This value begins with "MobilePayment_" while its neighbours begin with
     * "MobilePaymentPage_". A prefix filter on the longer form would therefore skip this event.
     */
    public static final String EVENT_NAME_MOBILE_PAYMENT_MENU = "MobilePayment_Menu";
    public static final String EVENT_NAME_MOBILE_PAYMENT_TERMS = "MobilePaymentPage_TermsAndConditions";
    // t-pay enter mobile
    public static final String EVENT_NAME_T_PAY_ENTER_MOBILE_SUBMIT = "T-Pay_EnterMobile_Submit";
    public static final String EVENT_NAME_T_PAY_ENTER_MOBILE_SUBMIT_FAILURE = "T-Pay_EnterMobile_Submit_Failure";
    public static final String EVENT_NAME_T_PAY_ENTER_MOBILE_SUBMIT_SUCCESS = "T-Pay_EnterMobile_Submit_Success";
    //t-pay pay now
    public static final String EVENT_NAME_T_PAY_PAY_NOW_BACK = "T-Pay_PayNow_Back";
    /**
     * The answer suffix here is joined without an underscore, as in "BackNo" and "BackYes", unlike
     * EnterMobile_Back_No. Exact matches must use this form.
     */
    public static final String EVENT_NAME_T_PAY_PAY_NOW_BACK_NO = "T-Pay_PayNow_BackNo";
    public static final String EVENT_NAME_T_PAY_PAY_NOW_BACK_YES = "T-Pay_PayNow_BackYes";
    public static final String EVENT_NAME_T_PAY_PAY_NOW_RESEND_CODE = "T-Pay_PayNow_ResendCode";
    public static final String EVENT_NAME_T_PAY_PAY_NOW_RESEND_CODE_FAILURE = "T-Pay_PayNow_ResendCode_Failure";
    public static final String EVENT_NAME_T_PAY_PAY_NOW_RESEND_CODE_SUCCESS = "T-Pay_PayNow_ResendCode_Success";
    public static final String EVENT_NAME_T_PAY_PAY_NOW_SUBMIT = "T-Pay_PayNow_Submit";
    public static final String EVENT_NAME_T_PAY_PAY_NOW_SUBMIT_FAILURE = "T-Pay_PayNow_Submit_Failure";
    public static final String EVENT_NAME_T_PAY_PAY_NOW_SUBMIT_SUCCESS = "T-Pay_PayNow_Submit_Success";
    //t-pay unsubscribe
    public static final String EVENT_NAME_T_PAY_UNSUBSCRIBE_NO = "T-Pay_EditMobile_UnsubscribeNo";
    public static final String EVENT_NAME_T_PAY_UNSUBSCRIBE_YES = "T-Pay_EditMobile_UnsubscribeYes";
    // insurance card
    public static final String EVENT_NAME_INSURANCE_CARD_MENU = "InsuranceCard_Menu";
    public static final String EVENT_NAME_INSURANCE_CARD_LINK_CARD = "InsuranceCard_LinkCardAction";
    public static final String EVENT_NAME_INSURANCE_CARD_CANCEL = "InsuranceCard_Cancel";
    public static final String EVENT_NAME_INSURANCE_CARD_SUCCESS = "InsuranceCard_Success";
    public static final String EVENT_NAME_INSURANCE_CARD_FAILURE = "InsuranceCard_Failure";
    // Credit Card
    public static final String EVENT_NAME_CREDIT_CARD_MENU = "CreditCard_Menu";
    public static final String EVENT_NAME_CREDIT_CARD_SUBMIT_CREDIT_CARD = "CreditCard_SubmitCreditCard";
    public static final String EVENT_NAME_CREDIT_CARD_CANCEL = "CreditCard_Cancel";
    public static final String EVENT_NAME_CREDIT_CARD_SUCCESS = "CreditCard_Success";
    public static final String EVENT_NAME_CREDIT_CARD_FAILURE = "CreditCard_Failure";
    public static final String EVENT_NAME_CREDIT_CARD_CANCEL_YES = "CreditCard_Cancel_Yes";
    public static final String EVENT_NAME_CREDIT_CARD_CANCEL_NO = "CreditCard_Cancel_No";
    // Coupon Partner
    public static final String EVENT_NAME_VERIFY_PARNTER_BACK = "VerifyMobile_Back";
    public static final String EVENT_NAME_VERIFY_PARNTER_SUBMIT = "VerifyMobile_Submit";
    public static final String EVENT_NAME_VERIFY_PARNTER_SUCCESS = "VerifyMobile_Submit_Success";
    public static final String EVENT_NAME_VERIFY_PARNTER_FAILURE = "VerifyMobile_Submit_Failure";
    public static final String EVENT_NAME_VERIFY_PARNTER_RESEND_CODE = "VerifyMobile_ResendCode";
    //News Feed
    public static final String EVENT_NAME_NEWS_FFED_MENU = "NewsFeed_Menu";
    public static final String EVENT_NAME_NEWS_FFED_ARTICLE_ITEM = "NewsFeed_ArticleItem";
    public static final String EVENT_NAME_NEWS_FFED_NEWS_ITEM_READ_MORE = "NewsFeed_NewsItem_ReadMore";
    public static final String EVENT_NAME_NEWS_FFED_ANSWER_ITEM = "NewsFeed_AnswerItem";
    public static final String EVENT_NAME_NEWS_FFED_ARTICLE_ITEM_READ_MORE = "NewsFeed_ArticleItem_ReadMore";
    /**
     * This value starts with "NewFeed_" rather than the "NewsFeed_" used by every other news feed
     * event. Filtering on "NewsFeed_" excludes it.
     */
    public static final String EVENT_NAME_NEWS_FFED_ANSWER_ITEM_READ_MORE = "NewFeed_AnswerItem_ReadMore";
    public static final String EVENT_NAME_NEWS_FFED_CALL_DOCTOR_REQUEST = "NewsFeed_CallDoctorRequest";
    //Knowledge Materials
    public static final String EVENT_NAME_KNOWLEDGE_MATERIAL_SLIDER = "KnowledgeMaterialSlider_Image";
    // Free Question
    public static final String EVENT_NAME_ASK_DOCTOR_MENU = "AskDoctor_Menu";
    public static final String EVENT_NAME_ASK_DOCTOR_BACK = "AskDoctor_Back";
    /**
     * Although it sits under the free question heading, this value starts with
     * "CallDoctor_AskDoctor_", the same text as CATEGORY_CALL_DOCTOR_ASK_DOCTOR, so it groups with
     * the call-doctor events by prefix.
     */
    public static final String EVENT_NAME_ASK_DOCTOR_REQUEST = "CallDoctor_AskDoctor_Request";
    public static final String EVENT_NAME_ASK_DOCTOR_FREE_QUESTION_REQUEST = "AskDoctor_FreeQuestionRequest";
    public static final String EVENT_NAME_ASK_DOCTOR_CALL_DOCTOR_REQUEST = "AskDoctor_CallDoctorRequest";
    // Call Doctor
    public static final String EVENT_NAME_CALL_DOCTOR_ASK_DOCTOR_MENU = "CallDoctor_AskDoctor_Menu";
    public static final String EVENT_NAME_CALL_DOCTOR_ASK_DOCTOR_BACK = "CallDoctor_AskDoctor_Back";
    public static final String EVENT_NAME_CALL_DOCTOR_ASK_DOCTOR_CALL_SUBMIT_QUESTION = "CallDoctor_AskDoctor_SubmitQuestion";
    public static final String EVENT_NAME_CALL_DOCTOR_ASK_DOCTOR_CALL_SUBMIT_QUESTION_SUCCESS = "CallDoctor_AskDoctor_SubmitQuestion_Success";
    public static final String EVENT_NAME_CALL_DOCTOR_ASK_DOCTOR_CALL_SUBMIT_QUESTION_FAILUE = "CallDoctor_AskDoctor_SubmitQuestion_Failure";
    // Public Question
    public static final String EVENT_NAME_PUBLIC_ASK_DOCTOR_REQUEST = "CallDoctor_AskDoctor_Public_Request";
    public static final String EVENT_NAME_PUBLIC_ASK_DOCTOR_CALL_SUBMIT_QUESTION = "CallDoctor_AskDoctor_Public_SubmitQuestion";
    public static final String EVENT_NAME_PUBLIC_CASK_DOCTOR_CALL_SUBMIT_QUESTION_FAILUER = "CallDoctor_AskDoctor_Public_SubmitQuestion_Failure";
    public static final String EVENT_NAME_PUBLIC_ASK_DOCTOR_CALL_SUBMIT_QUESTION_SUCCESS = "CallDoctor_AskDoctor_Public_SubmitQuestion_Success";
    // Free Question
    public static final String EVENT_NAME_ASK_FREE_QUESTION_MENU = "AskFreeQuestion_Menu";
    public static final String EVENT_NAME_ASK_FREE_QUESTION_BACK = "AskFreeQuestion_Back";
    // Evaluation
    public static final String EVENT_NAME_EVALUATION_MENU = "Evaluation_Menu";
    public static final String EVENT_NAME_EVALUATION_BACK = "Evaluation_Back";
    public static final String EVENT_NAME_EVALUATION_RATING_VALUE = "Evaluation_RatingValue";
    public static final String EVENT_NAME_EVALUATION_SEND = "Evaluation_Send";
    // Waiting Room
    public static final String EVENT_NAME_WAITING_PAGE_MENU = "WaitingPage_Menu";
    public static final String EVENT_NAME_WAITING_PAGE_BACK = "WaitingPage_Back";
    public static final String EVENT_NAME_WAITING_PAGE_BACK_YES = "WaitingPage_Back_Yes";
    public static final String EVENT_NAME_WAITING_PAGE_BACK_NO = "WaitingPage_Back_No";
    public static final String EVENT_NAME_WAITING_PAGE_ENTER_PAGE = "WaitingPage_EnterPage";
    /**
     * The retry answers use the prefix "Waiting_Page_" while the other waiting room events use
     * "WaitingPage_". A single prefix match does not cover both.
     */
    public static final String EVENT_NAME_WAITING_RETRY_YES = "Waiting_Page_Retry_Call_Yes";
    public static final String EVENT_NAME_WAITING_RETRY_NO = "Waiting_Page_Retry_Call_No";
    public static final String EVENT_NAME_WAITING_ROOM_ARE_YOU_SURE_YES = "WaitingPage_EnterPage_AreYourReadyYes";
    public static final String EVENT_NAME_WAITING_ROOM_ARE_YOU_SURE_NO = "WaitingPage_EnterPage_AreYourReadyNo";
    /**
     * The value contains a space after the underscore, which is kept in the string.
     */
    public static final String EVENT_NAME_WAITING_PAGE_TIME_EXPIRE = "WaitingPage_ TimeExpired";
    // Connect With Doctor
    public static final String EVENT_NAME_CONNECT_WITH_DR_MENU = "ConnectWithDr_Menu";
    public static final String EVENT_NAME_CONNECT_WITH_DR_BACK = "ConnectWithDr_Back";
    public static final String EVENT_NAME_CONNECT_WITH_DR_TIME_TILL_PHONE_RINGS = "ConnectWithDr_TimeTillPhoneRings";
    /**
     * This value uses the prefix "ConnectWithDoctor_", while its neighbours use "ConnectWithDr_".
     */
    public static final String EVENT_NAME_CONNECT_WITH_DR_ENTER = "ConnectWithDoctor_EnterPage";
    // Registration
    public static final String EVENT_NAME_JOIN_NOW_REQUEST = "JoinNow_Request";
    public static final String EVENT_NAME_JOIN_NOW_SUCCESS = "JoinNow_Success";
    public static final String EVENT_NAME_JOIN_NOW_FAILURE = "JoinNow_Failure";
    public static final String EVENT_NAME_REGISTRATION_REQUEST = "Registration_Request";
    public static final String EVENT_NAME_REGISTRATION_BACK = "Registration_Back";
    // Login
    public static final String EVENT_NAME_LOGIN_REQUEST = "Login_Request";
    public static final String EVENT_NAME_REQUEST_LOGIN = "Request_Login";
    public static final String EVENT_NAME_REQUEST_LOGIN_SUCCESS = "RequestLogin_Success";
    public static final String EVENT_NAME_REQUEST_LOGIN_FAILURE = "RequestLogin_Failure";
    public static final String EVENT_NAME_REGISTRATION_PAGE_FACEBOOK = "RegistrationPage_RegisterWithFacebook";
    public static final String EVENT_NAME_REGISTRATION_PAGE_REQUEST_LOGIN = "RegistrationPage_RequestLogin";
    public static final String EVENT_NAME_LOGIN_LOGIN_WITH_FACEBOOK = "Login_LoginWithFacebook";
    public static final String EVENT_NAME_LOGIN_REQUEST_FORGOT_PASSWORD = "Login_RequestForgetPassword";
    public static final String EVENT_NAME_FACEBOOK_VERIFY_ACCOUNT_SUBMIT = "FacebookVerifyAccount_Submit";
    public static final String EVENT_NAME_FACEBOOK_VERIFY_ACCOUNT_SUBMIT_FAILURE = "FacebookVerifyAccount_Submit_Failure";
    public static final String EVENT_NAME_FACEBOOK_VERIFY_ACCOUNT_SUBMIT_BACK = "FacebookVerifyAccount_Submit_Back";
    public static final String EVENT_NAME_FACEBOOK_VERIFY_ACCOUNT_SUBMIT_SUCCESS = "FacebookVerifyAccount_Success";
    // Complete Profile
    public static final String EVENT_NAME_COMPLETE_PROFILE = "CompleteProfile";
    public static final String EVENT_NAME_COMPLETE_PROFILE_SUCCESS = "CompleteProfile_Submit";
    public static final String EVENT_NAME_COMPLETE_PROFILE_CANCEL = "CompleteProfile_Cancel";
    // Logout
    public static final String EVENT_NAME_LOGOUT_REQUEST = "Logout_Request";
    // Outof Country
    public static final String EVENT_NAME_OUT_OF_COUNTRY_CONTUNUE_TO_SELVIVIO_WEB = "OutOfCountry_ContinueToSelvivioWeb";
    public static final String EVENT_NAME_APP_START = "App_Start";
    public static final String EVENT_NAME_DOWNLOAD_DOC_APP = "Download_DocApp";
    // Forgot Password
    public static final String EVENT_NAME_FORGOT_PASSWORD_BACK = "ForgotPassword_Back";
    public static final String EVENT_NAME_FORGOT_PASSWORD_FAILURE = "ForgotPassword_Failure";
    public static final String EVENT_NAME_FORGOT_PASSWORD_RESET_REQUEST = "ForgotPassword_RequestResetPassword";
    public static final String EVENT_NAME_FORGOT_PASSWORD_SUCCESS = "ForgotPassword_Success";
    // Forgot Password with mobile
    public static final String EVENT_NAME_FORGOT_PASSWORD_RESET_REQUEST_MOBILE = "ForgotPassword_RequestResetPassword_Mobile";
    /**
     * The mobile forgot-password events reuse the generic strings: these VerifyMobile_ values
     * match EVENT_NAME_VERIFY_MOBILE_*, and EVENT_NAME_FORGOT_PASSWORD_MOBILE equals
     * EVENT_NAME_ENTER_MOBILE_SUBMIT. The event name alone cannot tell this flow apart from those.
     */
    public static final String EVENT_NAME_FORGOT_PASSWORD_MOBILE_VERIFY_MOBILE_SUBMIT_FAILURE = "VerifyMobile_Submit_Failure";
    public static final String EVENT_NAME_FORGOT_PASSWORD_MOBILE_VERIFY_MOBILE_BACK = "VerifyMobile_Back";
    public static final String EVENT_NAME_FORGOT_PASSWORD_MOBILE_VERIFY_MOBILE_RESED_CODE = "VerifyMobile_ResendCode";
    public static final String EVENT_NAME_FORGOT_PASSWORD_MOBILE_VERIFY_MOBILE_SUBMIT_SUCCESS = "VerifyMobile_Submit_Success";
    public static final String EVENT_NAME_FORGOT_PASSWORD_MOBILE = "EnterMobile_Submit";
    public static final String EVENT_NAME_RESET_PASSWORD = "ResetPassword_Submit";
    public static final String EVENT_NAME_VERIFY_FORGOT_PASSWORD_MOBILE_MOBILE_SUBMIT = "VerifyMobile_Submit";
    //Language
    public static final String EVENT_NAME_CHOOSE_LANGUAGE_EN = "ChooseLang_EN";
    public static final String EVENT_NAME_CHOOSE_LANGUAGE_AR = "ChooseLang_AR";
    public static final String EVENT_NAME_LANDING_CHANGE_TO_ARABIC = "App_Landing_Switch_To_Arabic";
    public static final String EVENT_NAME_LANDING_CHANGE_TO_English = "App_Landing_Switch_To_Englsih";
    // Social Sharing
    public static final String EVENT_NAME_SOCIAL_SHARING_START = "social_sharing_invite_friends";
    public static final String EVENT_NAME_CONSULTATION_SOCIAL_SHARING_START = "consultation_social_sharing_invite_friends";
    // Post Call Referral
    public static final String EVENT_NAME_POST_CALL_REFERRAL_START = "Post_Call_Rating_Referral_start";
    // Rating Application
    public static final String EVENT_NAME_RATING_APP = "RatingSelvivioUserAppReminder_RateNow";
    public static final String EVENT_NAME_RATING_APP_REMIND_ME_LATER = "RatingSelvivioUserAppReminder_RateLater";
    public static final String EVENT_NAME_RATING_APP_NO_THANKS = "RatingSelvivioUserAppReminder_NoThanks";
    // Profile
    public static final String EVENT_NAME_MEMBER_PROFILE_REQUEST_MY_ACTIVITIES = "MemberProfile_RequestMyActivites";
    public static final String EVENT_NAME_MEMBER_PROFILE_ACCOUNT_INFORMATION_EDIT = "MemberProfile_AccountInformation_Edit";
    public static final String EVENT_NAME_MEMBER_PROFILE_ACCOUNT_INFORMATION_CHANGE_PASSWORD = "MemberProfile_AccountInformation_ChangePassword";
    public static final String EVENT_NAME_MEMBER_PROFILE_ACCOUNT_INFORMATION_TAB = "MemberProfile_AccountInformation_Tab";
    public static final String EVENT_NAME_MEMBER_PROFILE_REQUEST_MEDICAL_RECORD = "MemberProfile_RequestMyMedicalRecord";
    public static final String EVENT_NAME_MEMBER_PROFILE_REQUEST_PAYMENT = "MemberProfile_RequestPayment&Subscription";
    // PAYMENT & Subscription
    public static final String EVENT_NAME_PAYMENT_AND_SUBSCRIPTION_MENU = "Menu";
    public static final String EVENT_NAME_PAYMENT_AND_SUBSCRIPTION_BACK = "Back";
    // Subscription
    public static final String EVENT_NAME_SUBSCRIPTION_BACK = "Subscription_Back";
    public static final String EVENT_NAME_SUBSCRIPTION_MENU = "Subscription_Menu";
    public static final String EVENT_NAME_SUBSCRIPTION_MOBILE_PAYMENT = "Subscription_MobilePayment";
    public static final String EVENT_NAME_SUBSCRIPTION_INSURANCE = "Subscription_Insurance";
    public static final String EVENT_NAME_SUBSCRIPTION_CREDIT_CARD = "Subscription_CreditCard";
    // Subscription On Hold
    public static final String EVENT_NAME_SUBSCRIPTION_ON_HOLD_RETRY = "Subscription_OnHold_ReCharge";
    public static final String EVENT_NAME_SUBSCRIPTION_ON_HOLD_RETRY_MOBILE_PAYMENT = "SubscriptionOnHold_Recharge_MobilePayment";
    public static final String EVENT_NAME_SUBSCRIPTION_ON_HOLD_RETRY_SUCCESS = "Subscription_OnHold_Retry_Success";
    public static final String EVENT_NAME_SUBSCRIPTION_ON_HOLD_MOBILE_PAYMENT = "Subscription_OnHold_MobilePayment";
    public static final String EVENT_NAME_SUBSCRIPTION_ON_HOLD_INSURANCE = "Subscription_OnHold_Insurance";
    public static final String EVENT_NAME_SUBSCRIPTION_ON_HOLD_CREDIT_CARD = "Subscription_OnHold_CreditCard";
    public static final String EVENT_NAME_SUBSCRIPTION_ON_HOLD_RETRY_CREDIT_CARD = "SubscriptionOnHold_Recharge_CreditCard";
    public static final String EVENT_NAME_SUBSCRIPTION_ON_HOLD_RETRY_FAILURE = "Subscription_OnHold_Retry_Failure";
    // Verify Mobile
    public static final String EVENT_NAME_VERIFY_MOBILE_EDIT_MOBILE_NUMBER = "VerifyMobile_EditMobileNumber";
    public static final String EVENT_NAME_VERIFY_MOBILE_RESEND_CODE = "VerifyMobile_ResendCode";
    public static final String EVENT_NAME_VERIFY_MOBILE_RESEND_CODE_SUCCESS = "VerifyMobile_ResendCode_Success";
    public static final String EVENT_NAME_VERIFY_MOBILE_RESEND_CODE_FAILURE = "VerifyMobile_ResendCode_Failure";
    public static final String EVENT_NAME_VERIFY_MOBILE_SUBMIT = "VerifyMobile_Submit";
    public static final String EVENT_NAME_VERIFY_MOBILE_SUBMIT_SUCCESS = "VerifyMobile_Submit_Success";
    public static final String EVENT_NAME_VERIFY_MOBILE_SUBMIT_FAILURE = "VerifyMobile_Submit_Failure";
    // Transaction History
    public static final String EVENT_NAME_TRANSACTION_HISTORY_MENU = "TransactionHistory_Menu ";
    public static final String EVENT_NAME_TRANSACTION_HISTORY_BACK = "TransactionHistory_Back";
    // Doctor Notes
    public static final String EVENT_NAME_DOCTOR_NOTES_MENU = "DoctorNotes_Menu";
    public static final String EVENT_NAME_DOCTOR_NOTES_BACK = "DoctorNotes_Back";
    public static final String EVENT_NAME_RATE_YOUR_EXPERIENCE_DOCTOR_NOTES = "DoctorNotes_RateYourExperience";
    //Settings
    public static final String EVENT_NAME_Settings_TRANSACTION_HISTORY = "Settings_TransactionHistory";
    public static final String EVENT_NAME_SETTINGS_ENGLISH = "Settings_English";
    public static final String EVENT_NAME_SETTINGS_ARABIC = "Settings_Arabic";
    public static final String EVENT_NAME_SETTINGS_UNSBSCRIBE = "Settings_Unsubscribe";
    public static final String EVENT_NAME_SETTINGS_UNSBSCRIBE_ARE_YOU_SURE_YES = "Settings_Unsubscribe_AreYouSureYes";
    public static final String EVENT_NAME_SETTINGS_UNSBSCRIBE_ARE_YOU_SURE_NO = "Settings_Unsubscribe_AreYouSureNo";
    //Unsubscribe
    public static final String EVENT_NAME_UNSUBSCRIBE_BACK = "Unsubscribe_Reasons_Back";
    public static final String EVENT_NAME_UNSUBSCRIBE_SUBMIT = "Unsubscribe_Reasons_Submit";
    //Help
    public static final String EVENT_NAME_HELP_SECTION = "Section\u0640";
    /**
     * The value ends with a trailing space that is part of the reported text.
     */
    public static final String EVENT_NAME_VIDEO_CLICK = "Help_Video ";
    // Cancel Reansos
    public static final String EVENT_NAME_CANCEL_CALL_REASON_SUBMIT = "CancelCallReasons_Submit";
    public static final String EVENT_NAME_CANCEL_CALL_REASON_EXIT = "CancelCallReasons_Exit";


    //Referral Free Calls

    public static final String EVENT_NAME_REFERRAL_FREE_CALLS_SMS_INVITE = "Referal_Free_Calls_SMS_Invite";
    public static final String EVENT_NAME_REFERRAL_FREE_CALLS_EMAIL_INVITE = "Referal_Free_Calls_Email_Invite";
    public static final String EVENT_NAME_REFERRAL_FREE_CALLS_SOCIAL_MEDIA_INVITE = "Referal_Free_Calls_Social_Media_Invite";
    public static final String EVENT_NAME_REFERRAL_FREE_CALLS_DETAILS = "Referal_Free_Calls_Detials";

    /**
     * Unlike the other events, these three are named by their own values and are not final. They
     * are therefore ordinary static fields, read at run time and open to reassignment.
     */
    public static String AskFreeQuestion_SubmitQuestion = "AskFreeQuestion_SubmitQuestion";
    public static String AskFreeQuestion_SubmitQuestion_Success = "AskFreeQuestion_SubmitQuestion_Success";
    public static String AskFreeQuestion_SubmitQuestion_Failure = "AskFreeQuestion_SubmitQuestion_Failure";



    /*
    * General
    * */
    public static final String CLICK_ACTION = "Click Action";
    public static final String CLICK_CATEGORY = "Click Category";
    public static final String CLICK_LABEL = "Click Event";
    /**
     * This category is declared among the general keys rather than with the categories. It is not
     * final, so it is read at run time.
     */
    public static String CATEGORY_REFERRAL = "Referal";
    /**
     * PHONE_NUMBER and PHONE both hold "phoneNumber", so using either one produces the same
     * parameter key.
     */
    public static final String PHONE_NUMBER = "phoneNumber";
    // register user parameters
    public static final String PROVIDER = "provider";
    public static final String EMAIL = "email";
    public static final String PHONE = "phoneNumber";
    //Ask for question
    public static final String QUESTION_ID = "questionId";
    public static final String QUESTION_BODY = "questionBody";
    // rate doctor parameters
    public static final String CONSULTATION_ID = "consultationId";
    public static final String RATING_SCORE = "raitingScore";
    public static final String FEEDBACK = "feedback";
    // Cancel Reasons parameters
    public static final String REASONS = "reasons";
    public static final String OTHER_REASONS = "otherReason";
    // Insurance Parameters
    public static final String INSURANCE_ID = "locationInsuranceId";
    public static final String INSURANCE_NUMBER = "insuranceNumber";
    //Transaction History
    public static final String SUBSCRIPTION_ID = "subscriptionId";
    /**
     * These two keys start with a capital letter, unlike the camel-case keys above. Case matters,
     * so "doctorName" would be a different key.
     */
    public static final String DOCTORNAME = "DoctorName";
    public static final String MESSAGE = "Message";


}
