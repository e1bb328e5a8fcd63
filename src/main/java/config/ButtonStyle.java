/*
 * Immutable value that RichPushConfigLoader fills from the asset's buttonStyle object. textSize is
 * boxed so that an absent key can stay null rather than become 0.
 */
package config;

/** Colours (six hex digits) and text size (sp) of the rich-push close button; null keeps the layout's. */
public final class ButtonStyle {
    private final String backgroundColor;
    private final String textColor;
    private final Integer textSize;

    public ButtonStyle(String backgroundColor, String textColor, Integer textSize) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.textSize = textSize;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public Integer getTextSize() {
        return textSize;
    }
}
