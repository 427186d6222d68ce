/*
 * Loads four glyph maps (JSON objects keyed by icon name) and four matching typefaces from assets,
 * then answers which typeface and which code string draw a given icon. resolveFontType searches
 * the maps in a fixed order, first for the name and then for the default name that
 * getIconNameForType gives for a device type, and returns a numeric font type. getIconCode and
 * getTypeface both resolve that number and map it to a glyph map or a typeface. The ForType
 * variants take the font type from the caller instead. lookupCode does the per-map lookup, with
 * the same default-name fallback.
 */
package com.ixrovik.virtuoso.icons;

import android.content.Context;
import android.graphics.Typeface;

import com.ixrovik.virtuoso.settings.Logger;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class IconFontLoader {

    private static final String TAG = IconFontLoader.class.getSimpleName();

    /**
     * Must be set before loadJson runs, because readAsset opens assets through it.
     */
    private Context context = null;

    /**
     * Each map is null if its asset could not be parsed as JSON. resolveFontType and lookupCode
     * both react to a null map.
     */
    private JSONObject weatherGlyphs = null;
    private JSONObject ppcIotGlyphs = null;
    private JSONObject awesomeGlyphs = null;

    private JSONObject brandGlyphs = null;

    private Typeface weatherTypeface = null;
    private Typeface ppcIotTypeface = null;
    private Typeface awesomeTypeface = null;
    private Typeface brandTypeface = null;



    public IconFontLoader(Context context){
        this.context = context;

        // Maps are loaded before the typefaces, and both sets are loaded eagerly, so every later
        // lookup reads these fields without touching assets again.
        ppcIotGlyphs = this.loadJson("font/glyphs/ppcioticonglyphs.json");
        weatherGlyphs = this.loadJson("font/glyphs/weathericonglyphs.json");
        awesomeGlyphs = this.loadJson("font/glyphs/fontawesomeglyphs.json");
        brandGlyphs = this.loadJson("font/glyphs/fontawesomebrands.json");


        ppcIotTypeface = Typeface.createFromAsset(context.getAssets(), "font/PPCIOTIconsRegular.ttf");
        weatherTypeface = Typeface.createFromAsset(context.getAssets(), "font/WeatherIconsRegular.ttf");
        awesomeTypeface = Typeface.createFromAsset(context.getAssets(), "font/fa_regular_400.ttf");
        brandTypeface = Typeface.createFromAsset(context.getAssets(), "font/fa_brands_400.ttf");
    }

    /**
     * Chooses the map from the resolved font type and passes iconType on as the device type for
     * lookupCode's fallback. Example: a name that is absent from ppcIot but present in the awesome
     * map resolves to 20, and its code is read from awesomeGlyphs.
     */
    public String getIconCode(String iconName, int iconType){
        int fontType = this.resolveFontType(iconName, iconType);
        String unicodeString = null;
        switch (fontType) {
            // Font types come in groups: 0 and 1 use ppcIot, 10 and 11 use weather, 20 to 22 use
            // awesome, and 23 uses brands. resolveFontType itself only returns 0, 10, 20, 23 or
            // -1.
            case 0: {
                unicodeString = this.lookupCode(ppcIotGlyphs, iconName, iconType);
                break;
            }
            case 1: {
                unicodeString = this.lookupCode(ppcIotGlyphs, iconName, iconType);
                break;
            }
            case 10: {
                unicodeString = this.lookupCode(weatherGlyphs, iconName, iconType);
                break;
            }
            case 11: {
                unicodeString = this.lookupCode(weatherGlyphs, iconName, iconType);
                break;
            }
            case 20: {
                unicodeString = this.lookupCode(awesomeGlyphs, iconName, iconType);
                break;
            }
            case 21: {
                unicodeString = this.lookupCode(awesomeGlyphs, iconName, iconType);
                break;
            }
            case 22: {
                unicodeString = this.lookupCode(awesomeGlyphs, iconName, iconType);
                break;
            }
            case 23: {
                unicodeString = this.lookupCode(brandGlyphs, iconName, iconType);
                break;
            }
            // This branch covers -1, meaning no map holds the name or the type's default name, so
            // the ppcIot lookup then yields null.
            default:{
                unicodeString =  this.lookupCode(ppcIotGlyphs, iconName, iconType);
                break;
            }
        }

        Logger.logDebug(TAG, "ICON CODE = " + unicodeString);
        return unicodeString;
    }

    /**
     * Tries iconName, then the default name for iconType, and returns the first code found or
     * null. Example: a name missing from the map with iconType 24 tries "camera-ios", and returns
     * null if that is missing too. When jsonData is null, iconName itself comes back unchanged. On
     * a JSONException the result is still iconName, because the assignment below is never reached.
     */
    public String lookupCode(JSONObject jsonData, String iconName, int iconType){

        String unicodeString = iconName;

        try {
            if(jsonData != null) {
                String iconCode = null;
                if (jsonData.has(iconName)) {
                    iconCode = jsonData.getString(iconName);

                }
                if(iconCode == null) {
                    String defaultIconName = getIconNameForType(iconType);

                    if (jsonData.has(defaultIconName)) {
                        iconCode = jsonData.getString(defaultIconName);
                    }
                }
                unicodeString = iconCode;
            }
        }catch(JSONException ex){
            ex.printStackTrace();
        }


        return unicodeString;
    }

    /**
     * Gives the same map grouping as getIconCode, but the caller supplies the font type instead of
     * it being resolved from the name.
     */
    public String resolveCodeForType(String iconName, int iconType, int fontType){
        String unicodeString = null;
        JSONObject jsonData = null;
        boolean resolveCode = false;
        // The map is chosen by fontType, and iconType is what lookupCode receives for its
        // default-name fallback.
        switch (fontType) {
            case 0: {
                unicodeString = this.lookupCode(ppcIotGlyphs, iconName, iconType);
                break;
            }
            case 1: {
                unicodeString = this.lookupCode(ppcIotGlyphs, iconName, iconType);
                break;
            }
            case 10: {
                unicodeString = this.lookupCode(weatherGlyphs, iconName, iconType);
                break;
            }
            case 11: {
                unicodeString = this.lookupCode(weatherGlyphs, iconName, iconType);
                break;
            }
            case 20: {
                unicodeString = this.lookupCode(awesomeGlyphs, iconName, iconType);
                break;
            }
            case 21: {
                unicodeString = this.lookupCode(awesomeGlyphs, iconName, iconType);
                break;
            }
            case 22: {
                unicodeString = this.lookupCode(awesomeGlyphs, iconName, iconType);
                break;
            }
            case 23: {
                unicodeString = this.lookupCode(brandGlyphs, iconName, iconType);
                break;
            }
            default:{
                unicodeString = this.lookupCode(ppcIotGlyphs, iconName, iconType);
                break;
            }
        }


		//
		// LOOK UP UNICODE STRING BY ICON NAME IF RESOLVE == TRUE
		//
		if(resolveCode){
			try {

				unicodeString = null;
				if (jsonData.has(iconName)) {
					unicodeString = jsonData.getString(iconName);
				}
				if(unicodeString == null){

					String defaultIconName = getIconNameForType(iconType);

					if (jsonData.has(defaultIconName)) {
						unicodeString = jsonData.getString(defaultIconName);
					}
				}

			}catch(JSONException ex){
				ex.printStackTrace();
			}
		}



        return unicodeString;
    }

    /**
     * Uses the same grouping as getIconCode, except that -1 or any unlisted number gives a null
     * typeface rather than a ppcIot fallback.
     */
    public Typeface getTypeface(String iconName, int iconType){

        int fontType = this.resolveFontType(iconName, iconType);

        Typeface typeface = null;
        switch (fontType) {
            case 0: {
                typeface = ppcIotTypeface;
                break;
            }
            case 1: {
                typeface = ppcIotTypeface;
                break;
            }
            case 10: {
                typeface = weatherTypeface;
                break;
            }
            case 11: {
                typeface = weatherTypeface;
                break;
            }
            case 20: {
                typeface = awesomeTypeface;
                break;
            }
            case 21: {
                typeface = awesomeTypeface;
                break;
            }
            case 22: {
                typeface = awesomeTypeface;
                break;
            }
            case 23: {
                typeface = brandTypeface;
                break;
            }
            default:
                break;
        }

        return typeface;
    }


    /**
     * Returns the font type of the first map that contains the name, checked in the order ppcIot
     * (0), awesome (20), brands (23), weather (10). A name found in several maps therefore
     * resolves to the earliest one. If a map reached during the search is null, the thrown
     * exception is caught and -1 is returned.
     */
    public int resolveFontType(String iconName, int iconType){

        int fontType = -1;
        Logger.logDebug(TAG, "Load asseet 1");
        try{

            JSONObject ppcIot = ppcIotGlyphs;
            JSONObject awesomeFont = this.awesomeGlyphs;
            JSONObject awesomeFontBrands = this.brandGlyphs;
            JSONObject weatherIcon = this.weatherGlyphs;

            //
            // SEARCH FOR TARGET ICON IN FONT MAPS
            //
            if(iconName == null){
                //
                // GET DEFAULT ICON FOR TYPE
                //
                iconName = getIconNameForType(iconType);

            }
            // A null iconName has already been replaced by the type's default name, so has()
            // always receives a string.
            if(ppcIot.has(iconName)){
                // PPCIOT FONT
                fontType = 0;
            }else if(awesomeFont.has(iconName)){
                // AWESOME FONT
                fontType = 20;
            }else if(awesomeFontBrands.has(iconName)){
                // AWESOME BRANDS FONT
                fontType = 23;
            }else if(weatherIcon.has(iconName)){
                // WEATHER FONT
                fontType = 10;
            }

            // Only runs when the name is in no map. Example: an unknown name with type 10014
            // searches for "entry" in the same order. If that also fails, the result stays -1.
            if(fontType == -1){
                //
                // CHECK FOR DEFAULT ICON OF THE TYPE
                //
                String infoIconName = getIconNameForType(iconType);
                if(ppcIot.has(infoIconName)){
                    // PPCIOT FONT
                    fontType = 0;
                }else if(awesomeFont.has(infoIconName)){
                    // AWESOME FONT
                    fontType = 20;
                }else if(awesomeFontBrands.has(infoIconName)){
                    // AWESOME BRANDS FONT
                    fontType = 23;
                }else if(weatherIcon.has(infoIconName)){
                    // WEATHER FONT
                    fontType = 10;
                }
            }


        }catch(Exception ex){
            ex.printStackTrace();
        }

        return  fontType;
    }

    /**
     * Reads the whole asset into a buffer sized by available() with one read, and decodes the
     * bytes as UTF-8. Returns null on any IOException, including when the asset is missing.
     */
    public String readAsset(String path){
        String jsonString = null;
        try{
            InputStream is = context.getAssets().open(path);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            jsonString = new String(buffer, "UTF-8");
        }catch (IOException ex){
            ex.printStackTrace();
            return  null;
        }

        return jsonString;
    }

    /**
     * Returns null when the text cannot be parsed as JSON, and each constructor field takes that
     * null.
     */
    public JSONObject loadJson(String path){
        JSONObject jsonObject = null;
        try{

            jsonObject = new JSONObject(this.readAsset(path));
        }catch (JSONException ex){
            ex.printStackTrace();
        }
        return jsonObject;
    }


    // Default icon name for a device type
    public String getIconNameForType(int deviceTypeId) {

        // Checks run top to bottom and the first match wins. Ranges are inclusive, so 1003 falls
        // in 1000–1005 and gives "tachometer-alt". The returned strings are keys looked up in the
        // glyph maps by resolveFontType and lookupCode.
        if (deviceTypeId == 24 || deviceTypeId == 26) {
            return "camera-ios";
        }
        if (deviceTypeId == 23) {
            return "camera-android";
        }
        if (deviceTypeId >= 1000 && deviceTypeId <= 1005) {
            return "tachometer-alt";
        }
        if (deviceTypeId == 1100) {
            return "tachometer-alt";
        }
        if (deviceTypeId == 10031 || deviceTypeId == 31) {
            return "wifi";
        }
        if (deviceTypeId == 10014) {
            return "entry";
        }
        if (deviceTypeId == 10016) {
            return "motion";
        }
        if (deviceTypeId == 10019) {
            return "touch";
        }
        if (deviceTypeId == 10038) {
            return "motion";
        }
        if (deviceTypeId == 10017) {
            return "water";
        }
        if (deviceTypeId == 10033) {
            return "temperature";
        }
        if (deviceTypeId == 10034) {
            return "temp-humidity";
        }
        if (deviceTypeId == 9003 || deviceTypeId == 9004) {
            return "temp-humidity";
        }
        if (deviceTypeId == 10036) {
            return "lightbulb";
        }
        if (deviceTypeId == 15) {
            return "plug";
        }
        if (deviceTypeId == 10035 || deviceTypeId == 12 || deviceTypeId == 9017) {
            return "plug";
        }
        if (deviceTypeId == 130) {
            return "dryer";
        }
        if (deviceTypeId == 10037 || deviceTypeId == 4230 || deviceTypeId == 4240) {
            return "thermostat";
        }
        if (deviceTypeId == 7001 || deviceTypeId == 7002 || deviceTypeId == 4204 || deviceTypeId == 7003
                || deviceTypeId == 7004 || deviceTypeId == 7000) {
            return "camera-ip";
        }
        if (deviceTypeId == 3101) {
            return "camera-galileo";
        }
        if (deviceTypeId == 200 || deviceTypeId == 9016) {
            return "tachometer-alt";
        }
        if (deviceTypeId == 120) {
            return "crosshairs";
        }
        if (deviceTypeId == 16) {
            return "geofencing";
        }
        if (deviceTypeId == 9001) {
            return "switch";
        }
        if (deviceTypeId == 9002 || deviceTypeId == 9009) {
            return "bullhorn";
        }
        if (deviceTypeId == 3103) {
            return "360";
        }
        if (deviceTypeId == 32) {
            return "wifi";
        }
        if (deviceTypeId == 31) {
            return "wifi";
        }
        if (deviceTypeId == 4200) {
            return "air";
        }
        if (deviceTypeId == 4201 || deviceTypeId == 4202) {
            return "weather";
        }
        if (deviceTypeId == 4220) {
            return "ac";
        }
        if (deviceTypeId == 25) {
            return "touchpad";
        }
        if (deviceTypeId == 9010) {
            return "smartlock";
        }
        if (deviceTypeId == 9014) {
            return "push-button";
        }
        // Any id matched by no check above, including zero and negative ids, falls back to
        // "presence".
        return "presence";

    }

    /**
     * Maps a font type that the caller already knows to its typeface, using the same grouping as
     * getTypeface. Any unlisted value, including -1, gives null.
     */
    public Typeface getTypefaceForType(int fontType){
        Typeface typeface = null;
        switch (fontType) {
            case 0: {
                typeface = ppcIotTypeface;
                break;
            }
            case 1: {
                typeface = ppcIotTypeface;
                break;
            }
            case 10: {
                typeface = weatherTypeface;
                break;
            }
            case 11: {
                typeface = weatherTypeface;
                break;
            }
            case 20: {
                typeface = awesomeTypeface;
                break;
            }
            case 21: {
                typeface = awesomeTypeface;
                break;
            }
            case 22: {
                typeface = awesomeTypeface;
                break;
            }
            case 23: {
                typeface = brandTypeface;
                break;
            }
            default:
                break;
        }


        return typeface;
    }

    /**
     * Passes fontType in lookupCode's device-type slot, so the fallback name comes from
     * getIconNameForType(fontType). Example: fontType 23 with a missing name looks up
     * "camera-android" in brandGlyphs, and fontType 20 looks up "presence" in awesomeGlyphs.
     */
    public String getIconCodeForType(String iconName, int fontType){
        String unicodeString = null;
        switch (fontType) {
            case 0: {
                unicodeString = this.lookupCode(ppcIotGlyphs, iconName, fontType);
                break;
            }
            case 1: {
                unicodeString = this.lookupCode(ppcIotGlyphs, iconName, fontType);
                break;
            }
            case 10: {
                unicodeString = this.lookupCode(weatherGlyphs, iconName, fontType);
                break;
            }
            case 11: {
                unicodeString = this.lookupCode(weatherGlyphs, iconName, fontType);
                break;
            }
            case 20: {
                unicodeString = this.lookupCode(awesomeGlyphs, iconName, fontType);
                break;
            }
            case 21: {
                unicodeString = this.lookupCode(awesomeGlyphs, iconName, fontType);
                break;
            }
            case 22: {
                unicodeString = this.lookupCode(awesomeGlyphs, iconName, fontType);
                break;
            }
            case 23: {
                unicodeString = this.lookupCode(brandGlyphs, iconName, fontType);
                break;
            }
            default:{
                unicodeString = this.lookupCode(ppcIotGlyphs, iconName, fontType);
                break;
            }
        }



        return unicodeString;
    }
}
