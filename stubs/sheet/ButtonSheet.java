package sheet;

/**
 * Stand-in for the office engine's sheet tabs, which a word document has none of.
 */
public class ButtonSheet {

    public void setFocusSheetButton(int index) {
    }
}
