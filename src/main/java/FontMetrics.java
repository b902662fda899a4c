import javax.microedition.lcdui.Font;

public final class FontMetrics {
    public static Font font = Font.getDefaultFont();
    public static int charWidth = font.charWidth('M');
    public static int lineHeight = font.getHeight();
    public static int textOffset = 0;
    public static int[] rarityColors = {0x555555, 0x2a6e2a, 0x2a4a8e, 0x7a2a8e, 0x9e7a1a};
}
