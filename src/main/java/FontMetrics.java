import javax.microedition.lcdui.Font;

public final class FontMetrics {
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static int charWidth = font.charWidth('M');
    public static int lineHeight = font.getHeight();
    // a choice's text top sits this far above the button's middle (GameWorld.drawChoiceBox)
    public static int textOffset = lineHeight / 2;
    public static int[] rarityColors = {0x555555, 0x2a6e2a, 0x2a4a8e, 0x7a2a8e, 0x9e7a1a};
}
