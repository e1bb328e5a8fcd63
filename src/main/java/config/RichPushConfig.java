/*
 * Wraps the button style; the loader gives it a null style when the asset's richPush object has no
 * buttonStyle.
 */
package config;

/** Settings of the rich-push screen. */
public final class RichPushConfig {
    private final ButtonStyle buttonStyle;

    public RichPushConfig(ButtonStyle buttonStyle) {
        this.buttonStyle = buttonStyle;
    }

    public ButtonStyle getButtonStyle() {
        return buttonStyle;
    }
}
