package cloud;

import com.alibaba.fastjson.JSONArray;

/**
 * The countries the cloud stand-in knows, with their currencies, and the states of a location by
 * id (1 to 51).
 */
class Countries {

    static final JSONArray LIST = new JSONArray();

    private static final String[] STATES = {"Alabama", "Alaska", "Arizona", "Arkansas", "California", "Colorado",
            "Connecticut", "Delaware", "District of Columbia", "Florida", "Georgia", "Hawaii", "Idaho", "Illinois",
            "Indiana", "Iowa", "Kansas", "Kentucky", "Louisiana", "Maine", "Maryland", "Massachusetts", "Michigan",
            "Minnesota", "Mississippi", "Missouri", "Montana", "Nebraska", "Nevada", "New Hampshire", "New Jersey",
            "New Mexico", "New York", "North Carolina", "North Dakota", "Ohio", "Oklahoma", "Oregon", "Pennsylvania",
            "Rhode Island", "South Carolina", "South Dakota", "Tennessee", "Texas", "Utah", "Vermont", "Virginia",
            "Washington", "West Virginia", "Wisconsin", "Wyoming"};

    /** The name of the state with that id, or null for an unknown id. */
    static String state(int id) {
        return id >= 1 && id <= STATES.length ? STATES[id - 1] : null;
    }

    static {
        add("United States", "US", "USD");
        add("Canada", "CA", "CAD");
        add("United Kingdom", "GB", "GBP");
    }

    private static void add(String name, String code, String currency) {
        LIST.add(AccountCloud.object("countryName", name, "countryCode", code, "currencyCode", currency));
    }
}
