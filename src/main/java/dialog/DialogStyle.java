/*
 * Holds the styles that LoadingDialog checks before cycling colours.
 */
package dialog;

/**
 * Styles of the loading dialog's progress indicator.
 */
public class DialogStyle {
    public enum Type {
        /** The indicator shows each colour of the builder in turn. */
        MULTI_COLOR
    }
}
