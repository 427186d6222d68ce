package com.ixrovik.virtuoso.session;

import com.alibaba.fastjson.JSONObject;
import com.ixrovik.virtuoso.AppController;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.models.PPCountryInfoModel;
import com.ixrovik.virtuoso.requests.RequestManager;
import com.ixrovik.virtuoso.settings.AppSettings;

import java.util.ArrayList;
import java.util.Currency;

/**
 * The countries the cloud knows, with their currencies, states and time zones (139, the same
 * request as SessionManager.requestCountryList).
 */
public class CountryManager extends BaseManager {

    private static CountryManager instance = null;

    private final ArrayList<PPCountryInfoModel> countries = new ArrayList<PPCountryInfoModel>();

    private CountryManager() {
        requestManager = new RequestManager(new ResponseHandler(this));
    }

    public static CountryManager getInstance() {
        synchronized (CountryManager.class) {
            if (instance == null) {
                instance = new CountryManager();
            }
        }
        return instance;
    }

    public void requestCountries(String tag) {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("TAG", tag);
        requestManager.sendGet(139, jsonObj, countries);
    }

    /**
     * The countries are also kept in the settings by their place in the list, as "<i>name",
     * "<i>code" (currency code) and "<i>symbol" (currency symbol), where the currency screens read
     * them.
     */
    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object obj, String tag) {
        if (reqid == 139) {
            AppSettings settings = AppController.getInstance().getSettings();
            for (int i = 0; i < countries.size(); i++) {
                PPCountryInfoModel country = countries.get(i);
                settings.putString(country.getCountryName(), i + "name");
                settings.putString(country.getCurrencyCode(), i + "code");
                try {
                    settings.putString(Currency.getInstance(country.getCurrencyCode()).getSymbol(), i + "symbol");
                } catch (RuntimeException e) {
                    // no currency code, or one Java does not know: the screens show their default
                    settings.putString(null, i + "symbol");
                }
            }
        }
        notifyListeners(reqid, arg1, arg2, obj, tag);
    }

    public ArrayList<PPCountryInfoModel> getCountries() {
        return countries;
    }
}
