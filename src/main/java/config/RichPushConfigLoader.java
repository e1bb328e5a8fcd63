/*
 * Builds a RichPushConfig from the style asset's richPush object. Nothing is cached, so each load
 * call reopens and parses the asset. An unreadable or malformed asset yields null, as a missing
 * richPush object does.
 */
package config;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/** Reads the "richPush" part of the style asset. */
public final class RichPushConfigLoader {

    public static final Companion COMPANION = new Companion();

    private RichPushConfigLoader() {
    }

    public static final class Companion {

        private Companion() {
        }

        /** Returns null without the asset or its "richPush" part, so the layout's style stays. */
        public RichPushConfig load(Context context) {
            JSONObject richPush;
            // try-with-resources closes the stream on every path, including a parse failure.
            try (InputStream in = context.getAssets().open(AppConstants.styleAssetFile)) {
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // file as one token.
                richPush = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).optJSONObject("richPush");
            } catch (IOException | JSONException e) {
                return null;
            }
            if (richPush == null) {
                return null;
            }
            JSONObject button = richPush.optJSONObject("buttonStyle");
            // A richPush object without buttonStyle still yields a config, only with a null style.
            if (button == null) {
                return new RichPushConfig(null);
            }
            // Each key is checked with has(), so an absent property stays null instead of becoming
            // "" or 0.
            return new RichPushConfig(new ButtonStyle(
                    button.has("backgroundColor") ? button.optString("backgroundColor") : null,
                    button.has("textColor") ? button.optString("textColor") : null,
                    button.has("textSize") ? button.optInt("textSize") : null));
        }
    }
}
