/*
 * Loads the style asset and builds a TermsUiModel from its "terms" object, one Style field per
 * key. A missing key becomes null.
 */
package ui

import android.content.Context
import config.AppConstants
import org.json.JSONObject

/** Reads the "terms" part of the style asset; null (no asset or no part) means all defaults. */
object TermsUiModelFactory {

    fun create(context: Context): TermsUiModel? {
        val json = try {
            // use closes the reader. An IOException gives null, but malformed JSON throws
            // JSONException, which is not caught here.
            context.assets.open(AppConstants.styleAssetFile).bufferedReader().use { JSONObject(it.readText()) }
        } catch (_: java.io.IOException) {
            return null
        }
        val terms = json.optJSONObject("terms") ?: return null
        // A key that is absent gives null. getString and getInt throw on a value of the wrong
        // type, for example "titleTextSize": "big".
        fun text(name: String) = if (terms.has(name)) terms.getString(name) else null
        fun number(name: String) = if (terms.has(name)) terms.getInt(name) else null
        return TermsUiModel(
            TermsUiModel.Style(
                text("titleBgColor"), text("titleTextColor"), number("titleTextSize"),
                text("agreeBtnBgColor"), text("agreeBtnTextColor"),
                text("disagreeBtnBgColor"), text("disagreeBtnTextColor"), number("btnTextSize"),
                text("balloonBgColor"), text("balloonTextColor"), number("balloonTextSize"),
                text("pageBgColor"), text("pageTextColor"), number("pageTextSize")
            )
        )
    }
}
