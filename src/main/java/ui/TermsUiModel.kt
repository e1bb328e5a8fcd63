/*
 * Carries the terms screen's optional style settings. TermsUiModelFactory fills each field from
 * the style asset, and a null style or field leaves that part unset.
 */
package ui

/** Styles of the terms screen; each null value keeps the layout's default. Colours are six hex digits. */
data class TermsUiModel(val style: Style?) {

    /**
     * Colours are kept as strings and sizes as integers; nothing here checks their format or
     * range.
     */
    data class Style(
        val titleBgColor: String?,
        val titleTextColor: String?,
        val titleTextSize: Int?,
        val agreeBtnBgColor: String?,
        val agreeBtnTextColor: String?,
        val disagreeBtnBgColor: String?,
        val disagreeBtnTextColor: String?,
        val btnTextSize: Int?,
        val balloonBgColor: String?,
        val balloonTextColor: String?,
        val balloonTextSize: Int?,
        val pageBgColor: String?,
        val pageTextColor: String?,
        val pageTextSize: Int?
    )
}
