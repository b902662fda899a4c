/*
 * Static helpers for random ranges, level scaling, loading images and reading row tables from a
 * stream.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class RandomUtil {
    private static final Random random = new Random();

    public static int range(int min, int max) {
        // Math.abs on the remainder keeps the result in min..max inclusive: range(2, 4) takes a
        // remainder of -2..2 and returns 2..4.
        return min + Math.abs(random.nextInt() % (max - min + 1));
    }

    public static int scaleByLevel(int base, int level) {
        // Integer division: base 20 at level 3 gives 20 + 60 / 10 = 26.
        return base + base * level / 10;
    }

    public static Image loadImage(String name) {
        try {
            return Image.createImage(name + ".png");
        } catch (Exception e) {
            // A missing or unreadable image yields null instead of an exception.
            return null;
        }
    }

    // Table layout: s16 rows, then per row: s16 length, length x s16.
    public static short[][] readTable(DataInputStream dis, short[][] reuse) throws IOException {
        short[][] table = new short[dis.readShort()][];
        for (int i = 0; i < table.length; i++) {
            table[i] = new short[dis.readShort()];
            for (int j = 0; j < table[i].length; j++) {
                table[i][j] = dis.readShort();
            }
        }
        return table;
    }
}
