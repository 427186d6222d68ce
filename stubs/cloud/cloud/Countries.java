package cloud;

import com.alibaba.fastjson.JSONArray;

/**
 * The countries the cloud stand-in knows, with their currencies.
 */
class Countries {

    static final JSONArray LIST = new JSONArray();

    static {
        add("United States", "US", "USD");
        add("Canada", "CA", "CAD");
        add("United Kingdom", "GB", "GBP");
    }

    private static void add(String name, String code, String currency) {
        LIST.add(AccountCloud.object("countryName", name, "countryCode", code, "currencyCode", currency));
    }
}
