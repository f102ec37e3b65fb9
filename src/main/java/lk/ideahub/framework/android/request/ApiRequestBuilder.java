/*
 * Builds the JSON request bodies the client posts to its backend, one public method per endpoint,
 * each returning a ServiceRequest that pairs a body with a fixed URL. Every method follows the
 * same path: read fields from the bean, copy them into a form object (field by field or through
 * Gson), wrap that form under the single key "request", log the URL and the body, then fill a new
 * ServiceRequest. Any exception while building is logged and turned into a null return, so callers
 * must check for null before using the result. The class keeps no state, so one instance can serve
 * every call in any order.
 */
package lk.ideahub.framework.android.request;

import com.google.gson.Gson;

import java.util.ArrayList;

import lk.ideahub.dapp.module.bean.AppInfo;
import lk.ideahub.dapp.module.bean.CategoryPageRequest;
import lk.ideahub.dapp.module.bean.CustomerIdRequest;
import lk.ideahub.dapp.module.bean.CustomerPageRequest;
import lk.ideahub.dapp.module.bean.CustomerProfile;
import lk.ideahub.dapp.module.bean.DealCommentRequest;
import lk.ideahub.dapp.module.bean.DealCommentsPageRequest;
import lk.ideahub.dapp.module.bean.DealCustomerReference;
import lk.ideahub.dapp.module.bean.DealInfo;
import lk.ideahub.dapp.module.bean.DeviceRegistration;
import lk.ideahub.dapp.module.bean.EventSubscription;
import lk.ideahub.dapp.module.bean.Event2;
import lk.ideahub.dapp.module.bean.JsonArrayHolder;
import lk.ideahub.dapp.module.bean.MobileNumberRequest;
import lk.ideahub.dapp.module.bean.PlaceholderBean;
import lk.ideahub.dapp.module.bean.ReserveVoucherRequest;
import lk.ideahub.dapp.module.bean.TextPair;
import lk.ideahub.dapp.module.bean.TextPairHolder;
import lk.ideahub.dapp.module.bean.TextTriple;
import lk.ideahub.dapp.module.bean.VerifyOtpRequest;
import lk.ideahub.dapp.module.bean.VoucherGiftRequest;
import lk.ideahub.dapp.module.bean.VoucherPurchaseRequest;
import lk.ideahub.dapp.module.bean.banner.BannerDealRequest;
import lk.ideahub.dapp.module.bean.payment.VoucherPackRequest;
import lk.ideahub.dapp.module.bean.payment.VoucherReleaseRequest;
import lk.ideahub.dapp.module.bean.payment.VoucherReserveRequest;
import lk.ideahub.dapp.module.bean.payment.VoucherTransactionRequest;
import lk.ideahub.dapp.module.bean.search.SearchRequest;
import lk.ideahub.dapp.module.event.EventSearchRequest;
import lk.ideahub.framework.android.common.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no fields; every method builds and returns a fresh ServiceRequest, and nothing in this class
 * sends it, which is left to whoever receives the result.
 */
public class ApiRequestBuilder {

    /**
     * There is no state to set up, so the constructor does nothing.
     */
    public ApiRequestBuilder() {
    }

    /**
     * Serialises the whole bean with Gson instead of naming fields, so the keys under "request"
     * follow BannerDealRequest's own field names, and a field added to that bean is sent without
     * any change here.
     */
    public ServiceRequest bannerDealSearch(BannerDealRequest bannerDealRequest) {
        ServiceRequest serviceRequest = null;

        try {
            Logger.log("I", "Send banner deal search request");

            JSONObject jsonRequest = new JSONObject();
            Gson gson = new Gson();
            // Gson produces a JSON string that is reparsed into a JSONObject so it can nest inside
            // the org.json envelope; Gson leaves out null fields by default, so a field left null
            // never appears in the body.
            jsonRequest.put("request", new JSONObject(gson.toJson(bannerDealRequest, BannerDealRequest.class)));

            // The URL literal is written twice, once for the log and once for setUrl, so changing
            // an endpoint means editing both copies or the log will show the old address.
            Logger.log("I", "URL: " + "http://api.example:4080/sym/rs/catalogue/dashboard/banner/reference");
            Logger.log("I", "REQ: " + jsonRequest.toString());

            serviceRequest = new ServiceRequest();
            serviceRequest.setBody(jsonRequest);
            serviceRequest.setUrl("http://api.example:4080/sym/rs/catalogue/dashboard/banner/reference");
        } catch (Exception e) {
            Logger.log("E", "Send banner deal search request " + e.getMessage());
            // Clears any request already created when a later setter threw, so a half-filled
            // ServiceRequest is never handed back; the caller sees only null.
            serviceRequest = null;
        }

        return serviceRequest;
    }

    /**
     * Copies the five device-registration fields under fixed keys, giving
     * {"request":{"uid":…,"registrationToken":…,"customerDeviceStatusId":…,"customerDeviceOsTypeId":…,"customerId":…}}.
     */
    public ServiceRequest addToken(DeviceRegistration deviceRegistration) {
        ServiceRequest _request = null;
        try {
            Logger.log("I", "addToken");
            JSONObject jRequest = new JSONObject();
            JSONObject jForm = new JSONObject();
            // With org.json a put whose object value is null removes the key, so an object getter
            // returning null leaves that key out of the body rather than sending a JSON null; the
            // same holds in every hand-built method below.
            jForm.put("uid", deviceRegistration.getUid());
            jForm.put("registrationToken", deviceRegistration.getRegistrationToken());
            jForm.put("customerDeviceStatusId", deviceRegistration.getCustomerDeviceStatusId());
            jForm.put("customerDeviceOsTypeId", deviceRegistration.getCustomerDeviceOsTypeId());
            jForm.put("customerId", deviceRegistration.getCustomerId());
            jRequest.put("request", jForm);

            Logger.log("I", "URL: " + "http://api.example:4080/sym/rs/dapp/device/add/token");
            Logger.log("I", "REQ: " + jRequest.toString());

            _request = new ServiceRequest();
            _request.setBody(jRequest);
            _request.setUrl("http://api.example:4080/sym/rs/dapp/device/add/token");
        } catch (Exception e) {
            Logger.log("E", "AddToken make json request error :" + e.toString());
            _request = null;
        }

        return _request;
    }

    /**
     * The pair's first value is sent as geofenceId and its second as transitionType, so callers
     * must fill the TextPair in exactly that order.
     */
    public ServiceRequest geofenceNotification(TextPair textPair) {
        ServiceRequest serviceRequest = null;
        try {
            Logger.log("I", "getGeofenceNotificationList");
            JSONObject jRequest = new JSONObject();
            JSONObject jForm = new JSONObject();
            jForm.put("geofenceId", textPair.getFirst());
            jForm.put("transitionType", textPair.getSecond());
            jRequest.put("request", jForm);

            Logger.log("I", "URL: " + "http://api.example:4080/sym/rs/dapp/geofences/notifications");
            Logger.log("I", "REQ: " + jRequest.toString());
            serviceRequest = new ServiceRequest();
            serviceRequest.setBody(jRequest);
            serviceRequest.setUrl("http://api.example:4080/sym/rs/dapp/geofences/notifications");
        } catch (Exception e) {
            Logger.log("E", "Get getGeofenceNotification make json request error:" + e.toString());
            serviceRequest = null;
        }

        return serviceRequest;
    }

    /**
     * The holder's first value becomes latitude and its second longitude; a caller that swaps them
     * gets a valid request for a different point, with no error raised here.
     */
    public ServiceRequest listOfGeofences(TextPairHolder textPairHolder) {
        ServiceRequest serviceRequest = null;
        try {
            Logger.log("I", "getPushNotificationDealList");
            JSONObject jRequest = new JSONObject();
            JSONObject jForm = new JSONObject();
            jForm.put("latitude", textPairHolder.getFirst());
            jForm.put("longitude", textPairHolder.getSecond());
            jRequest.put("request", jForm);

            Logger.log("I", "URL: " + "http://api.example:4080/sym/rs/dapp/geofences");
            Logger.log("I", "REQ: " + jRequest.toString());
            serviceRequest = new ServiceRequest();
            serviceRequest.setBody(jRequest);
            serviceRequest.setUrl("http://api.example:4080/sym/rs/dapp/geofences");
        } catch (Exception e) {
            Logger.log("E", "Get getListOfGeofences make json request error:" + e.toString());
            serviceRequest = null;
        }

        return serviceRequest;
    }

    /**
     * Builds {"request":{"dealId":…,"customerId":…}}; unlike most builders it writes no opening
     * log line, only the URL and the body.
     */
    public ServiceRequest likeDeal(DealCustomerReference dealCustomerReference) {
        ServiceRequest _request = null;
        try {
            JSONObject jRequest = new JSONObject();
            JSONObject jForm = new JSONObject();

            jForm.put("dealId", dealCustomerReference.getDealId());
            jForm.put("customerId", dealCustomerReference.getCustomerId());
            jRequest.put("request", jForm);

            Logger.log("I", "URL: " + "http://api.example:4080/sym/rs/dapp/deals/like");
            Logger.log("I", "REQ: " + jRequest.toString());
            _request = new ServiceRequest();
            _request.setBody(jRequest);
            _request.setUrl("http://api.example:4080/sym/rs/dapp/deals/like");
        } catch (Exception e) {
            Logger.log("E", "Like deal make json request error :" + e.toString());
            _request = null;
        }

        return _request;
    }

    /**
     * Nothing is read from the bean, so the body is always the empty form {"request":{}} and even
     * a null argument still yields a request.
     */
    public ServiceRequest menuList(PlaceholderBean placeholderBean) {
        ServiceRequest sr = null;
        try {
            Logger.log("I", "menu list request");
            JSONObject jRequest = new JSONObject();
            JSONObject jForm = new JSONObject();
            jRequest.put("request", jForm);

            Logger.log("I", "URL: " + "http://api.example:4080/sym/rs/catalogue/labels/menu/list");
            Logger.log("I", "REQ: " + jRequest.toString());

            sr = new ServiceRequest();
            sr.setBody(jRequest);
            sr.setUrl("http://api.example:4080/sym/rs/catalogue/labels/menu/list");
        } catch (Exception e) {
            Logger.log("E", "Get menu list make json request error:" + e.toString());
            sr = null;
        }

        return sr;
    }

    /**
     * Sends a single beacon as a one-element list,
     * {"request":{"beaconIdList":[{"proximityUuid":first,"major":second,"minor":third}]}}, taking
     * the three values from the triple in that order.
     */
    public ServiceRequest beaconNotification(TextTriple textTriple) {
        ServiceRequest serviceRequest = null;
        try {
            Logger.log("IR", "beaconNotification");
            JSONObject jRequest = new JSONObject();
            JSONObject jForm1 = new JSONObject();
            jForm1.put("proximityUuid", textTriple.getFirst());
            jForm1.put("major", textTriple.getSecond());
            jForm1.put("minor", textTriple.getThird());

            // The beacon object is wrapped in an array because beaconIdList holds a list; this
            // builder only ever puts the one beacon from the triple into it.
            JSONArray jArray = new JSONArray();
            jArray.put(jForm1);

            JSONObject jForm2 = new JSONObject();
            jForm2.put("beaconIdList", jArray);
            jRequest.put("request", jForm2);

            Logger.log("IR", "URL: " + "http://api.example:4080/sym/rs/dapp/beacons/notifications");
            Logger.log("IR", "REQ: " + jRequest.toString());
            serviceRequest = new ServiceRequest();
            serviceRequest.setBody(jRequest);
            serviceRequest.setUrl("http://api.example:4080/sym/rs/dapp/beacons/notifications");
        } catch (Exception e) {
            Logger.log("E", "Get beacon notification make json request error :" + e.toString());
            serviceRequest = null;
        }

        return serviceRequest;
    }

    /**
     * Sends both customerId and mobileNumber along with a page window; pageStart and pageEnd are
     * passed through as given, with no check that the start lies before the end.
     */
    public ServiceRequest purchasedVouchers(CustomerPageRequest customerPageRequest) {
        ServiceRequest serviceRequest = null;
        try {
            Logger.log("I", "Purchased voucher listing request");
            JSONObject jRequest = new JSONObject();
            JSONObject jForm = new JSONObject();

            jForm.put("customerId", customerPageRequest.getCustomerId());
            jForm.put("mobileNumber", customerPageRequest.getMobileNumber());
            jForm.put("pageStart", customerPageRequest.getPageStart());
            jForm.put("pageEnd", customerPageRequest.getPageEnd());

            jRequest.put("request", jForm);
            Logger.log("I", "URL: " + "http://api.example:4080/sym/rs/catalogue/customer/list/purchased/vouchers");
            Logger.log("I", "REQ: " + jRequest.toString());

            serviceRequest = new ServiceRequest();
            serviceRequest.setBody(jRequest);
            serviceRequest.setUrl("http://api.example:4080/sym/rs/catalogue/customer/list/purchased/vouchers");
        } catch (Exception e) {
            Logger.log("E", "List Purchased vouchers make json request error:" + e.toString());
            serviceRequest = null;
        }

        return serviceRequest;
    }

    /**
     * The holder's array is placed as-is under dealIdList, so whatever it contains is sent
     * unchanged; an empty array gives {"request":{"dealIdList":[]}}.
     */
    public ServiceRequest dealDetails(JsonArrayHolder jsonArrayHolder) {
        ServiceRequest serviceRequest = null;
        try {
            Logger.log("I", "getPushNotificationDealList");
            JSONObject jRequest = new JSONObject();
            JSONObject jForm = new JSONObject();

            jForm.put("dealIdList", jsonArrayHolder.getArray());

            jRequest.put("request", jForm);

            Logger.log("I", "URL: " + "http://api.example:4080/sym/rs/dapp/deals/details");
            Logger.log("I", "REQ: " + jRequest.toString());
            serviceRequest = new ServiceRequest();
            serviceRequest.setBody(jRequest);
            serviceRequest.setUrl("http://api.example:4080/sym/rs/dapp/deals/details");
        } catch (Exception e) {
            Logger.log("E", "Get getPushNotificationDealList make json request error:" + e.toString());
            serviceRequest = null;
        }

        return serviceRequest;
    }

    /**
     * Builds a body holding only customerId for the signIn resend endpoint; resendCustomerOtp
     * builds an identical body, so the only difference between the two is the URL.
     */
    public ServiceRequest resendOtp(CustomerIdRequest customerIdRequest) {
        ServiceRequest serviceRequest = null;
        try {
            Logger.log("I", "re-send otp request");
            JSONObject jRequest = new JSONObject();
            JSONObject jForm = new JSONObject();

            jForm.put("customerId", customerIdRequest.getCustomerId());

            jRequest.put("request", jForm);

            Logger.log("I", "URL: " + "http://api.example:4080/sym/rs/catalogue/customer/signIn/resendOtp");
            Logger.log("I", "REQ: " + jRequest.toString());
            serviceRequest = new ServiceRequest();
            serviceRequest.setBody(jRequest);
            serviceRequest.setUrl("http://api.example:4080/sym/rs/catalogue/customer/signIn/resendOtp");
        } catch (Exception e) {
            Logger.log("E", "Get re-send otp make json request error:" + e.toString());
            serviceRequest = null;
        }

        return serviceRequest;
    }

    /**
     * Always sends searchText, the page window and dealCategory; the two list keys are added only
     * when their lists are non-null, so a missing list and an empty list reach the server
     * differently, as an absent key versus [].
     */
    public ServiceRequest searchByTextAndLabel(SearchRequest searchRequest) {
        ServiceRequest _request = null;
        try {
            Logger.log("I", "searchByTxtAndLabel");
            JSONObject jRequest = new JSONObject();
            JSONObject jForm = new JSONObject();

            jForm.put("searchText", searchRequest.getSearchText());
            jForm.put("pageStart", searchRequest.getPageStart());
            jForm.put("pageEnd", searchRequest.getPageEnd());
            jForm.put("dealCategory", searchRequest.getDealCategory());

            // The label list is wrapped in a JSONArray only when set; a list of two labels adds
            // searchLabelList:[label1,label2] to the form.
            if (null != searchRequest.getSearchLabelList()) {
                jForm.put("searchLabelList", new JSONArray(searchRequest.getSearchLabelList()));
            }

            // Ids the caller already holds follow the same rule; with three ids the form gains
            // currentIdList:[id1,id2,id3], and with none the key is left out.
            if (null != searchRequest.getCurrentIdList()) {
                jForm.put("currentIdList", new JSONArray(searchRequest.getCurrentIdList()));
            }

            jRequest.put("request", jForm);

            Logger.log("I", "URL: " + "http://api.example:4080/sym/rs/catalogue/dashboard/search");
            Logger.log("I", "REQ: " + jRequest.toString());
            _request = new ServiceRequest();
            _request.setBody(jRequest);
            _request.setUrl("http://api.example:4080/sym/rs/catalogue/dashboard/search");
        } catch (Exception e) {
            Logger.log("E", "Get deal list by search in label and text json request error:" + e.toString());
            _request = null;
        }

        return _request;
    }

    /**
     * DealInfo's fields carry other values here: name holds pageStart, category holds pageEnd,
     * code the category, date the latitude, title the longitude, description maxDistance and
     * location searchText, so callers must fill the bean by this mapping, not by its field names.
     */
    public ServiceRequest aroundMeDeals(DealInfo dealInfo) {
        ServiceRequest _request = null;
        try {
            Logger.log("I", "aroundMeAll");
            JSONObject jRequest = new JSONObject();
            JSONObject jForm = new JSONObject();

            jForm.put("pageStart", dealInfo.getName());
            jForm.put("pageEnd", dealInfo.getCategory());
            jForm.put("category", dealInfo.getCode());

            jForm.put("latitude", dealInfo.getDate());
            jForm.put("longitude", dealInfo.getTitle());
            jForm.put("maxDistance", dealInfo.getDescription());

            jForm.put("searchText", dealInfo.getLocation());

            // The id list goes in only when set, so a first page with no ids yet sends no
            // currentIdList key at all.
            if (dealInfo.getIds() != null) {
                jForm.put("currentIdList", new JSONArray(dealInfo.getIds()));
            }

            jRequest.put("request", jForm);

            Logger.log("I", "URL: " + "http://api.example:4080/sym/rs/dapp/deals");
            Logger.log("I", "REQ: " + jRequest.toString());

            _request = new ServiceRequest();
            _request.setBody(jRequest);
            _request.setUrl("http://api.example:4080/sym/rs/dapp/deals");
        } catch (Exception e) {
            Logger.log("E", "Get deal list make json request error :" + e.toString());
            _request = null;
        }

        return _request;
    }

    /**
     * Sign-in sends only the mobile number, whereas signUpOtpSend sends names and email as well,
     * and verifyOtp's body keys on customerId and otp instead.
     */
    public ServiceRequest signInOtpSend(MobileNumberRequest mobileNumberRequest) {
        ServiceRequest serviceRequest = null;
        try {
            Logger.log("I", "sign in otp send request");
            JSONObject jRequest = new JSONObject();
            JSONObject jForm = new JSONObject();

            jForm.put("mobileNumber", mobileNumberRequest.getMobileNumber());

            jRequest.put("request", jForm);

            Logger.log("I", "URL: " + "http://api.example:4080/sym/rs/catalogue/customer/signIn/otpSend");
            Logger.log("I", "REQ: " + jRequest.toString());
            serviceRequest = new ServiceRequest();
            serviceRequest.setBody(jRequest);
            serviceRequest.setUrl("http://api.example:4080/sym/rs/catalogue/customer/signIn/otpSend");
        } catch (Exception e) {
            Logger.log("E", "Get sign in otp send make json request error:" + e.toString());
            serviceRequest = null;
        }

        return serviceRequest;
    }

    /**
     * Copies four profile fields, firstName, lastName, mobileNumber and email, into the form; any
     * that are null are left out of the body.
     */
    public ServiceRequest signUpOtpSend(CustomerProfile customerProfile) {
        ServiceRequest serviceRequest = null;
        try {
            Logger.log("I", "otp send request");
            JSONObject jRequest = new JSONObject();
            JSONObject jForm = new JSONObject();

            jForm.put("firstName", customerProfile.getFirstName());
            jForm.put("lastName", customerProfile.getLastName());
            jForm.put("mobileNumber", customerProfile.getMobileNumber());
            jForm.put("email", customerProfile.getEmail());

            jRequest.put("request", jForm);

            Logger.log("I", "URL: " + "http://api.example:4080/sym/rs/catalogue/customer/signUp/otpSend");
            Logger.log("I", "REQ: " + jRequest.toString());
            serviceRequest = new ServiceRequest();
            serviceRequest.setBody(jRequest);
            serviceRequest.setUrl("http://api.example:4080/sym/rs/catalogue/customer/signUp/otpSend");
        } catch (Exception e) {
            Logger.log("E", "Get getGeofenceNotification make json request error:" + e.toString());
            serviceRequest = null;
        }

        return serviceRequest;
    }

    /**
     * Unlike the other builders it never logs the real body: a masked copy goes to the log, while
     * the unmasked jRequest is what the ServiceRequest carries.
     */
    public ServiceRequest verifyOtp(VerifyOtpRequest verifyOtpRequest) {
        ServiceRequest serviceRequest = null;
        try {
            Logger.log("I", "sign in otp send request");
            JSONObject jRequest = new JSONObject();
            JSONObject jForm = new JSONObject();

            jForm.put("customerId", verifyOtpRequest.getCustomerId());
            jForm.put("otp", verifyOtpRequest.getOtp());

            jRequest.put("request", jForm);

            Logger.log("I", "URL: " + "http://api.example:4080/sym/rs/catalogue/customer/verifyOtp");
            // Mask the one-time password in the logged copy of the request
            JSONObject jLogRequest = new JSONObject(jRequest.toString());
            // The log copy is made by serialising and reparsing, so writing the mask into it
            // leaves jForm and the sent body untouched; the check reads jForm because a null otp
            // was never stored, leaving nothing to mask.
            if (jForm.has("otp")) {
                jLogRequest.getJSONObject("request").put("otp", "****");
            }
            Logger.log("I", "REQ: " + jLogRequest.toString());
            serviceRequest = new ServiceRequest();
            serviceRequest.setBody(jRequest);
            serviceRequest.setUrl("http://api.example:4080/sym/rs/catalogue/customer/verifyOtp");
        } catch (Exception e) {
            Logger.log("E", "Get sign in otp send make json request error:" + e.toString());
            serviceRequest = null;
        }

        return serviceRequest;
    }

    /**
     * Follows the Gson path of bannerDealSearch, so VoucherGiftRequest's field names become the
     * keys under "request" and its null fields are omitted.
     */
    public ServiceRequest voucherGift(VoucherGiftRequest voucherGiftRequest) {
        ServiceRequest serviceRequest = null;
        try {
            Logger.log("I", "Send Voucher Gift request");

            JSONObject jRequest = new JSONObject();
            Gson gson = new Gson();
            jRequest.put("request", new JSONObject(gson.toJson(voucherGiftRequest, VoucherGiftRequest.class)));
            Logger.log("I", "URL: " + "http://api.example:4080/sym/rs/catalogue/customer/gift/purchased/voucher");
            Logger.log("I", "REQ: " + jRequest.toString());

            serviceRequest = new ServiceRequest();
            serviceRequest.setBody(jRequest);
            serviceRequest.setUrl("http://api.example:4080/sym/rs/catalogue/customer/gift/purchased/voucher");
        } catch (Exception e) {
            Logger.log("E", "Send Voucher Gift request error:" + e.getMessage());
            serviceRequest = null;
        }

        return serviceRequest;
    }

    /**
     * Requests voucher packs for an app over a page window; category is optional.
     */
    public ServiceRequest voucherPacks(CategoryPageRequest categoryPageRequest) {
        ServiceRequest serviceRequest = null;
        try {
            Logger.log("I", "voucher pack request");
            JSONObject jRequest = new JSONObject();
            JSONObject jForm = new JSONObject();

            jForm.put("appId", categoryPageRequest.getAppId());
            jForm.put("pageStart", categoryPageRequest.getPageStart());
            jForm.put("pageEnd", categoryPageRequest.getPageEnd());

            // Leaving category null sends only appId, pageStart and pageEnd, with no category key
            // at all, which the server sees differently from an empty string.
            if (categoryPageRequest.getCategory() != null) {
                jForm.put("category", categoryPageRequest.getCategory());
            }

            jRequest.put("request", jForm);

            Logger.log("I", "URL: " + "http://api.example:4080/sym/rs/vouchers/1.0/voucher/packs");
            Logger.log("I", "REQ: " + jRequest.toString());
            serviceRequest = new ServiceRequest();
            serviceRequest.setBody(jRequest);
            serviceRequest.setUrl("http://api.example:4080/sym/rs/vouchers/1.0/voucher/packs");
        } catch (Exception e) {
            Logger.log("E", "Get voucher pack make json request error:" + e.toString());
            serviceRequest = null;
        }

        return serviceRequest;
    }

    /**
     * Carries both reserveId and transactionCode, the same keys used by
     * initiateVoucherTransaction, checkTransactionStatus and releaseVoucher; the buyer's mobile
     * number goes under the key buyerMSISDN rather than a name matching its getter.
     */
    public ServiceRequest voucherPurchase(VoucherPurchaseRequest voucherPurchaseRequest) {
        ServiceRequest serviceRequest = null;
        try {
            Logger.log("I", "Voucher purchase request");
            JSONObject jRequest = new JSONObject();
            JSONObject jForm = new JSONObject();

            jForm.put("voucherPackId", voucherPurchaseRequest.getVoucherPackId());
            jForm.put("appId", voucherPurchaseRequest.getAppId());
            jForm.put("reserveId", voucherPurchaseRequest.getReserveId());
            jForm.put("buyerMSISDN", voucherPurchaseRequest.getBuyerMobileNumber());
            jForm.put("paymentOption", voucherPurchaseRequest.getPaymentOption());
            jForm.put("transactionCode", voucherPurchaseRequest.getTransactionCode());

            jRequest.put("request", jForm);

            Logger.log("I", "URL: " + "http://api.example:4080/sym/rs/vouchers/1.0/voucher/purchase");
            Logger.log("I", "REQ: " + jRequest.toString());
            serviceRequest = new ServiceRequest();
            serviceRequest.setBody(jRequest);
            serviceRequest.setUrl("http://api.example:4080/sym/rs/vouchers/1.0/voucher/purchase");
        } catch (Exception e) {
            Logger.log("E", "Voucher purchase make json request error:" + e.toString());
            serviceRequest = null;
        }

        return serviceRequest;
    }

    /**
     * Sends only the pack id and the payment option; no customer id or reserveId appears in this
     * body.
     */
    public ServiceRequest reserveVoucher(ReserveVoucherRequest reserveVoucherRequest) {
        ServiceRequest serviceRequest = null;
        try {
            Logger.log("I", "reserve voucher request");
            JSONObject jRequest = new JSONObject();
            JSONObject jForm = new JSONObject();

            jForm.put("voucherPackId", reserveVoucherRequest.getVoucherPackId());
            jForm.put("paymentOption", reserveVoucherRequest.getPaymentOption());

            jRequest.put("request", jForm);

            Logger.log("I", "URL: " + "http://api.example:4080/sym/rs/vouchers/1.0/voucher/reserve");
            Logger.log("I", "REQ: " + jRequest.toString());
            serviceRequest = new ServiceRequest();
            serviceRequest.setBody(jRequest);
            serviceRequest.setUrl("http://api.example:4080/sym/rs/vouchers/1.0/voucher/reserve");
        } catch (Exception e) {
            Logger.log("E", "Get voucher pack make json request error:" + e.toString());
            serviceRequest = null;
        }

        return serviceRequest;
    }

    /**
     * Joins customerId, voucherPackId and reserveId with purchaseValue in one form, under the same
     * reserveId key that voucherPurchase and releaseVoucher send.
     */
    public ServiceRequest initiateVoucherTransaction(VoucherReserveRequest voucherReserveRequest) {
        ServiceRequest serviceRequest = null;
        try {
            Logger.log("I", "Voucher purchase request");
            JSONObject jRequest = new JSONObject();
            JSONObject jForm = new JSONObject();

            jForm.put("customerId", voucherReserveRequest.getCustomerId());
            jForm.put("voucherPackId", voucherReserveRequest.getVoucherPackId());
            jForm.put("reserveId", voucherReserveRequest.getReserveId());
            jForm.put("purchaseValue", voucherReserveRequest.getPurchaseValue());

            jRequest.put("request", jForm);

            Logger.log("I", "URL: " + "http://api.example:4080/sym/rs/vouchers/1.0/voucher/initiate/transaction");
            Logger.log("I", "REQ: " + jRequest.toString());
            serviceRequest = new ServiceRequest();
            serviceRequest.setBody(jRequest);
            serviceRequest.setUrl("http://api.example:4080/sym/rs/vouchers/1.0/voucher/initiate/transaction");
        } catch (Exception e) {
            Logger.log("E", "Voucher init txn make json request error:" + e.toString());
            serviceRequest = null;
        }

        return serviceRequest;
    }

    /**
     * Asks for payment methods with voucherPackId, appId and customerId; a null customerId simply
     * drops that key.
     */
    public ServiceRequest paymentMethods(VoucherPackRequest voucherPackRequest) {
        ServiceRequest serviceRequest = null;
        try {
            Logger.log("I", "payment methods request");
            JSONObject jRequest = new JSONObject();
            JSONObject jForm = new JSONObject();

            jForm.put("voucherPackId", voucherPackRequest.getVoucherPackId());
            jForm.put("appId", voucherPackRequest.getAppId());
            jForm.put("customerId", voucherPackRequest.getCustomerId());
            jRequest.put("request", jForm);

            Logger.log("I", "URL: " + "http://api.example:4080/sym/rs/vouchers/1.0/voucher/payment-methods");
            Logger.log("I", "REQ: " + jRequest.toString());
            serviceRequest = new ServiceRequest();
            serviceRequest.setBody(jRequest);
            serviceRequest.setUrl("http://api.example:4080/sym/rs/vouchers/1.0/voucher/payment-methods");
        } catch (Exception e) {
            Logger.log("E", "Get payment methods make json request error:" + e.toString());
            serviceRequest = null;
        }

        return serviceRequest;
    }

    /**
     * Sends only transactionCode; since each call builds a fresh request, it can be called again
     * and again with the same code.
     */
    public ServiceRequest checkTransactionStatus(VoucherTransactionRequest voucherTransactionRequest) {
        ServiceRequest serviceRequest = null;
        try {
            Logger.log("I", "Voucher purchase request");
            JSONObject jRequest = new JSONObject();
            JSONObject jForm = new JSONObject();

            jForm.put("transactionCode", voucherTransactionRequest.getTransactionCode());

            jRequest.put("request", jForm);

            Logger.log("I", "URL: " + "http://api.example:4080/sym/rs/vouchers/1.0/voucher/transaction/status/check");
            Logger.log("I", "REQ: " + jRequest.toString());
            serviceRequest = new ServiceRequest();
            serviceRequest.setBody(jRequest);
            serviceRequest.setUrl("http://api.example:4080/sym/rs/vouchers/1.0/voucher/transaction/status/check");
        } catch (Exception e) {
            Logger.log("E", "Voucher init txn make json request error:" + e.toString());
            serviceRequest = null;
        }

        return serviceRequest;
    }

    /**
     * Sends only reserveId, the key shared with the purchase and transaction bodies.
     */
    public ServiceRequest releaseVoucher(VoucherReleaseRequest voucherReleaseRequest) {
        ServiceRequest serviceRequest = null;
        try {
            Logger.log("I", "Voucher release request");
            JSONObject jRequest = new JSONObject();
            JSONObject jForm = new JSONObject();

            jForm.put("reserveId", voucherReleaseRequest.getReserveId());

            jRequest.put("request", jForm);

            Logger.log("I", "URL: " + "http://api.example:4080/sym/rs/vouchers/1.0/voucher/release");
            Logger.log("I", "REQ: " + jRequest.toString());
            serviceRequest = new ServiceRequest();
            serviceRequest.setBody(jRequest);
            serviceRequest.setUrl("http://api.example:4080/sym/rs/vouchers/1.0/voucher/release");
        } catch (Exception e) {
            Logger.log("E", "Voucher release make json request error:" + e.toString());
            serviceRequest = null;
        }

        return serviceRequest;
    }

    /**
     * Builds {"request":{"dealId":…,"author":…,"commentText":…,"customerId":…}}; like likeDeal it
     * writes no opening log line.
     */
    public ServiceRequest addDealComment(DealCommentRequest dealCommentRequest) {
        ServiceRequest _request = null;
        try {
            JSONObject jRequest = new JSONObject();
            JSONObject jForm = new JSONObject();

            jForm.put("dealId", dealCommentRequest.getDealId());
            jForm.put("author", dealCommentRequest.getAuthor());
            jForm.put("commentText", dealCommentRequest.getCommentText());
            jForm.put("customerId", dealCommentRequest.getCustomerId());
            jRequest.put("request", jForm);

            Logger.log("I", "URL: " + "http://api.example:4080/sym/rs/dapp/deals/comments/add");
            Logger.log("I", "REQ: " + jRequest.toString());

            _request = new ServiceRequest();
            _request.setBody(jRequest);
            _request.setUrl("http://api.example:4080/sym/rs/dapp/deals/comments/add");
        } catch (Exception e) {
            Logger.log("E", "Add comment make json request error :" + e.toString());
            _request = null;
        }

        return _request;
    }

    /**
     * Pages a deal's comments by dealId with pageStart and pageEnd, and also sends customerId.
     */
    public ServiceRequest dealComments(DealCommentsPageRequest dealCommentsRequest) {
        ServiceRequest _request = null;
        try {
            JSONObject jRequest = new JSONObject();
            JSONObject jForm = new JSONObject();

            jForm.put("dealId", dealCommentsRequest.getDealId());
            jForm.put("pageStart", dealCommentsRequest.getPageStart());
            jForm.put("pageEnd", dealCommentsRequest.getPageEnd());
            jForm.put("customerId", dealCommentsRequest.getCustomerId());
            jRequest.put("request", jForm);

            Logger.log("I", "URL: " + "http://api.example:4080/sym/rs/dapp/deals/comments");
            Logger.log("I", "REQ: " + jRequest.toString());

            _request = new ServiceRequest();
            _request.setBody(jRequest);
            _request.setUrl("http://api.example:4080/sym/rs/dapp/deals/comments");
        } catch (Exception e) {
            Logger.log("E", "Get comments list make json request error :" + e.toString());
            _request = null;
        }

        return _request;
    }

    /**
     * Identifies the app by appId and appType; both are copied straight from AppInfo with no
     * checks.
     */
    public ServiceRequest dashboard(AppInfo appInfo) {
        ServiceRequest serviceRequest = null;
        try {
            Logger.log("I", "dash board request");
            JSONObject jRequest = new JSONObject();
            JSONObject jForm = new JSONObject();

            jForm.put("appId", appInfo.getAppId());
            jForm.put("appType", appInfo.getAppType());

            jRequest.put("request", jForm);

            Logger.log("I", "URL: " + "http://api.example:4080/sym/rs/catalogue/dashboard");
            Logger.log("I", "REQ: " + jRequest.toString());
            serviceRequest = new ServiceRequest();
            serviceRequest.setBody(jRequest);
            serviceRequest.setUrl("http://api.example:4080/sym/rs/catalogue/dashboard");
        } catch (Exception e) {
            Logger.log("E", "Get dash board make json request error:" + e.toString());
            serviceRequest = null;
        }

        return serviceRequest;
    }

    /**
     * Each Event2 is converted through its own toJsonObject, so an event's keys are decided by
     * Event2, not here; an empty list gives eventList:[], while a null list throws inside the try
     * and the method returns null.
     */
    public ServiceRequest eventCapture(EventSubscription eventSubscription) {
        ServiceRequest serviceRequest = null;
        try {
            Logger.log("I", "eventCaptureRequest");
            ArrayList<Event2> eventList = eventSubscription.getEventList();
            JSONArray jsonArray = new JSONArray();

            // Walks the list by index, so events are sent in list order; an exception from any one
            // event's conversion drops the whole request.
            for (int i=0; i<eventList.size(); i++) {
                jsonArray.put(eventList.get(i).toJsonObject());
            }

            JSONObject jRequest = new JSONObject();
            JSONObject jForm = new JSONObject();
            jForm.put("eventList", jsonArray);
            jForm.put("customerId", eventSubscription.getCustomerId());
            jRequest.put("request", jForm);

            Logger.log("I", "URL: " + "http://api.example:4080/sym/rs/dapp/event/add");
            Logger.log("I", "REQ: " + jRequest.toString());
            serviceRequest = new ServiceRequest();
            serviceRequest.setBody(jRequest);
            serviceRequest.setUrl("http://api.example:4080/sym/rs/dapp/event/add");
        } catch (Exception e) {
            Logger.log("E", "Event capture make json request error:" + e.toString());
            serviceRequest = null;
        }

        return serviceRequest;
    }

    /**
     * Serialises the EventSearchRequest with Gson, so its field names become the keys under
     * "request".
     */
    public ServiceRequest eventList(EventSearchRequest eventSearchRequest) {
        ServiceRequest serviceRequest = null;

        try {
            Logger.log("I", "Send Event list request");

            JSONObject jRequest = new JSONObject();
            Gson gson = new Gson();
            jRequest.put("request", new JSONObject(gson.toJson(eventSearchRequest, EventSearchRequest.class)));

            Logger.log("I", "URL: " + "http://api.example:4080/sym/rs/dapp/event/list");
            Logger.log("I", "REQ: " + jRequest.toString());

            serviceRequest = new ServiceRequest();
            serviceRequest.setBody(jRequest);
            serviceRequest.setUrl("http://api.example:4080/sym/rs/dapp/event/list");
        } catch (Exception e) {
            Logger.log("E", "Send EVENT LIST request error:" + e.getMessage());
            serviceRequest = null;
        }

        return serviceRequest;
    }

    /**
     * Same body as resendOtp, {"request":{"customerId":…}}, but aimed at the customer resend
     * endpoint instead of the signIn one.
     */
    public ServiceRequest resendCustomerOtp(CustomerIdRequest customerIdRequest) {
        ServiceRequest serviceRequest = null;
        try {
            Logger.log("I", "re-send otp request");
            JSONObject jRequest = new JSONObject();
            JSONObject jForm = new JSONObject();

            jForm.put("customerId", customerIdRequest.getCustomerId());

            jRequest.put("request", jForm);

            Logger.log("I", "URL: " + "http://api.example:4080/sym/rs/catalogue/customer/resendOtp");
            Logger.log("I", "REQ: " + jRequest.toString());
            serviceRequest = new ServiceRequest();
            serviceRequest.setBody(jRequest);
            serviceRequest.setUrl("http://api.example:4080/sym/rs/catalogue/customer/resendOtp");
        } catch (Exception e) {
            Logger.log("E", "Get re-send otp make json request error:" + e.toString());
            serviceRequest = null;
        }

        return serviceRequest;
    }

    /**
     * Reuses DealInfo with yet another mapping: name is pageStart, category pageEnd, date
     * latitude, title longitude, imageUrl labelId and code dealCategory; note that code goes to
     * dealCategory here but to category in aroundMeDeals.
     */
    public ServiceRequest menuLabelDeals(DealInfo dealInfo) {
        ServiceRequest _request = null;
        try {
            Logger.log("I", "menuLableListDeals");
            JSONObject jRequest = new JSONObject();
            JSONObject jForm = new JSONObject();

            jForm.put("pageStart", dealInfo.getName());
            jForm.put("pageEnd", dealInfo.getCategory());

            jForm.put("latitude", dealInfo.getDate());
            jForm.put("longitude", dealInfo.getTitle());

            jForm.put("labelId", dealInfo.getImageUrl());
            jForm.put("dealCategory", dealInfo.getCode());

            // Already-loaded ids are sent only when set, as in aroundMeDeals; with no ids the form
            // has no currentIdList key.
            if (dealInfo.getIds() != null) {
                jForm.put("currentIdList", new JSONArray(dealInfo.getIds()));
            }

            jRequest.put("request", jForm);

            Logger.log("I", "URL: " + "http://api.example:4080/sym/rs/catalogue/labels/menu/deal/list");
            Logger.log("I", "REQ: " + jRequest.toString());
            _request = new ServiceRequest();
            _request.setBody(jRequest);
            _request.setUrl("http://api.example:4080/sym/rs/catalogue/labels/menu/deal/list");
        } catch (Exception e) {
            Logger.log("E", "Get deal list by menu lable make json request error:" + e.toString());
            _request = null;
        }

        return _request;
    }

    /**
     * Uses the same bean and the same Gson path as eventList; only the endpoint differs, so one
     * EventSearchRequest can feed either method.
     */
    public ServiceRequest eventSearch(EventSearchRequest eventSearchRequest) {
        ServiceRequest serviceRequest = null;

        try {
            Logger.log("I", "Send Event search request");

            JSONObject jRequest = new JSONObject();
            Gson gson = new Gson();
            jRequest.put("request", new JSONObject(gson.toJson(eventSearchRequest, EventSearchRequest.class)));

            Logger.log("I", "URL: " + "http://api.example:4080/sym/rs/dapp/event/search");
            Logger.log("I", "REQ: " + jRequest.toString());

            serviceRequest = new ServiceRequest();
            serviceRequest.setBody(jRequest);
            serviceRequest.setUrl("http://api.example:4080/sym/rs/dapp/event/search");
        } catch (Exception e) {
            Logger.log("E", "Send EVENT LIST request error:" + e.getMessage());
            serviceRequest = null;
        }

        return serviceRequest;
    }
}
