package com.ixrovik.virtuoso.util.html;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Puts page content into an HTML template from the assets, at the template's "{{content}}" mark.
 */
public class HtmlTemplateUtils {

    /**
     * The template with the content in it, or the content alone if the template can't be read.
     */
    public static String applyTemplate(Context context, String templateAsset, String content) {
        String html = content != null ? content : "";
        try {
            InputStream in = context.getAssets().open(templateAsset);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8").replace("{{content}}", html);
        } catch (IOException e) {
            return html;
        }
    }
}
