import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GliderCanvas extends Canvas implements Runnable {
    int[] slots = new int[29];
    int choice;
    X_Glider glider;
    Thread mainThread;
    Random random = new Random();
    int scrollX;
    int cursor;
    int screenWidth;
    int screenHeight;
    int offsetX;
    int offsetY;
    byte mode;
    byte animStage = 0;
    int timer;
    byte animFrame = 0;
    byte direction;
    int flashState;
    int lockedLevel;
    int itemCount;
    int pendingState;
    int counter;
    int combo;
    int[] bgX;
    int timeLimit = 300;
    int[] levelIds;
    int[] counts = {0, 0, 0, 0};
    int[] bestByLevel = {0, 0, 0, 0, 0, 0};
    int[] holdTimes = {0, 0, 0, 0, 0, 0};
    int difficulty = 1;
    int frameDelayMs = 100;
    int lastScore;
    int maxLevel;
    int bonus;
    boolean soundOn;
    boolean isIntroDone;
    boolean isStarted;
    boolean ready;
    Image[] gaugeIcons;
    Image[] menuBgImgs;
    boolean isInputLocked;
    public int bgX2;
    public int bgY2;
    static byte currentChar;
    /**
     * Shared wrap buffer filled by paginate and read by the draw methods.
     */
    public static byte[][] pageText = new byte[30][];
    public int fadeStep;
    public static int lineGap = 15;
    int bestDistance;
    int columnIndex;
    byte hudMode;
    RecordStore recordStore;
    int[] options;
    Image fontImage;
    byte[] glyphData;
    byte[][][] gliderSprites;
    private static boolean isSaveLoaded = false;
    private static boolean isSaveDirty = false;
    private static boolean isAudioReady = false;
    private static boolean isNetworkReady = false;

    private static int digitCount(int value) {
        int digits = 0;
        int limit = 10;
        int count = 1;
        if (value <= 0) {
            value = 0;
        }
        // Counts decimal digits of the value clamped at zero: 0 and 9 give 1, 10 gives 2, 999
        // gives 3.
        while (value < digits || value >= limit) {
            digits = limit;
            limit *= 10;
            count++;
        }
        return count;
    }

    /**
     * Returns 10^(exponent-1). For example, powerOfTen(3) = 100, and both 1 and 0 give 1.
     */
    private static int powerOfTen(int exponent) {
        int result = 1;
        for (int k = 1; k < exponent; k++) {
            result *= 10;
        }
        return result;
    }

    private void drawNumber(Graphics graphics, int value, Image[] digitImages, int x, int y, int digitWidth,
                            int digits, boolean leftToRight) {
        if (value <= 0) {
            value = 0;
        }
        for (int d = 0; d < digits; d++) {
            if (leftToRight) {
                if (d == 0) {
                    // The leading digit is value / 10^(digits-1). For value 345 and 3 digits: 345
                    // / 100 = 3, then 345 % 100 / 10 = 4, then 345 % 10 = 5. Smaller values are
                    // zero-padded, so 7 draws as 0, 0, 7. The value must fit in the given digit
                    // count to index 0-9.
                    graphics.drawImage(digitImages[value / powerOfTen(digits)],
                            x + d * (digitWidth + 1), y, 20);
                } else if (d == digits - 1) {
                    graphics.drawImage(digitImages[value % 10],
                            x + d * (digitWidth + 1), y, 20);
                } else {
                    graphics.drawImage(
                            digitImages[value % powerOfTen(digits - (d - 1)) / powerOfTen(digits - d)],
                            x + d * (digitWidth + 1), y, 20);
                }
            } else if (d == 0) {
                // Right to left, x is the right edge: the last digit is placed at x - (digitWidth
                // + 1).
                graphics.drawImage(digitImages[value / powerOfTen(digits)],
                        x - (digits - d) * (digitWidth + 1), y, 20);
            } else if (d == digits - 1) {
                graphics.drawImage(digitImages[value % 10],
                        x - (digits - d) * (digitWidth + 1), y, 20);
            } else {
                graphics.drawImage(
                        digitImages[value % powerOfTen(digits - (d - 1)) / powerOfTen(digits - d)],
                        x - (digits - d) * (digitWidth + 1), y, 20);
            }
        }
    }

    private void resetClip(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    // The resource starts with a line count, followed by "\r"-separated lines.
    private static String[] loadStringTable(Object owner, String name,
                                            boolean selectRow, int index, int count) {
        Object marker = null;
        String separator = "\r";
        String[] picked = new String[count];
        int zero = 0;
        try {
            Class cls;
            InputStream resourceAsStream = (cls = owner.getClass()).getResourceAsStream(name);
            byte[] buffer = new byte[2100];
            resourceAsStream.read(buffer, 0, buffer.length);
            resourceAsStream.close();
            String text;
            if ((text = new String(buffer)) != "") {
                String[] table = null;
                int prevLineStart = -1;
                int segmentStart = 0;
                Object unusedRef = null;
                int row = -1;
                int end;
                // Each step moves past the separator plus one more character, skipping the
                // character that follows every "\r". The loop stops when no start is found or when
                // the start does not advance.
                for (int lineStart = 0; lineStart != -1 && prevLineStart != lineStart;
                     lineStart = end + (separator.length() + 1)) {
                    prevLineStart = lineStart;
                    if ((end = text.indexOf(separator, prevLineStart)) != -1) {
                        try {
                            if (row == -1) {
                                int lineCount;
                                // The first line holds the number of lines that follow, and it
                                // sizes the table.
                                table = new String[lineCount = Integer.parseInt(text.substring(prevLineStart, end))];
                                row = 0;
                            } else {
                                if (row > table.length) {
                                    break;
                                }
                                table[row] = text.substring(prevLineStart, end);
                                row++;
                            }
                        } catch (Exception e) {
                        }
                    } else if (end <= text.length() - 1) {
                        // A final line with no trailing separator goes into the last table slot.
                        table[table.length - 1] = text.substring(prevLineStart, text.length());
                        break;
                    }
                }
                if (selectRow) {
                    for (int k = 0; k < count; k++) {
                        // Returns count consecutive entries starting at index * count. For
                        // example, index 2 and count 3 give table[6] to table[8].
                        picked[k] = table[index * count + k];
                    }
                    return picked;
                }
                return table;
            }
            return null;
        } catch (IOException e) {
            IOException failure = e;
            e.printStackTrace();
            return null;
        }
    }

    // Records hold the values as "/"-separated integers; only the latest record is kept.
    private boolean accessRecordStore(boolean save, String name) {
        Object unused = null;
        int[] values;
        if (name.equals("XHANG")) {
            values = new int[29];
        } else {
            values = new int[5];
        }
        recordStore = null;
        done:
        {
            try {
                try {
                    recordStore = RecordStore.openRecordStore(name, true);
                } catch (Exception e) {
                }
                if (save) {
                    int[] source;
                    if (name.equals("XHANG")) {
                        source = slots;
                    } else {
                        source = options;
                    }
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < source.length; i++) {
                        buffer.append(source[i]);
                        // Every value, the last one included, is followed by "/", because loading
                        // cuts each value at the next "/". For example, {10, 11, 12, 0, 0} is
                        // stored as "10/11/12/0/0/".
                        buffer.append("/");
                    }
                    byte[] bytes = buffer.toString().getBytes();
                    if (recordStore.getNumRecords() == 0) {
                        recordStore.addRecord(bytes, 0, bytes.length);
                    } else {
                        // Only the newest record is kept: the record with ID getNextRecordID() - 1
                        // is deleted before the new one is added. Loading reads that same ID, so
                        // both sides rely on the last added record having that ID.
                        recordStore.deleteRecord(recordStore.getNextRecordID() - 1);
                        recordStore.addRecord(bytes, 0, bytes.length);
                    }
                    isStarted = true;
                } else if (recordStore.getNumRecords() != 0) {
                    String text = new String(recordStore.getRecord(recordStore.getNextRecordID() - 1));
                    int start = 0;
                    int unusedOffset = 0;
                    // Values are parsed into a fresh array and assigned only once all of them have
                    // parsed. If parsing fails partway, the catch below leaves slots or options as
                    // they were.
                    for (int k = 0; k < values.length; k++) {
                        int indexOf = text.indexOf("/", start);
                        values[k] = Integer.parseInt(text.substring(start, indexOf));
                        start = indexOf + 1;
                    }
                    if (name.equals("XHANG")) {
                        slots = values;
                    } else {
                        options = values;
                    }
                    isStarted = true;
                } else {
                    isStarted = false;
                }
                recordStore.closeRecordStore();
                recordStore = null;
            } catch (Exception e) {
                try {
                    if (recordStore != null) {
                        recordStore.closeRecordStore();
                        recordStore = null;
                    }
                    break done;
                } catch (Exception e1) {
                    break done;
                }
            } catch (Throwable e) {
                try {
                    if (recordStore != null) {
                        recordStore.closeRecordStore();
                        recordStore = null;
                    }
                } catch (Exception e1) {
                }
                throw e;
            }
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                    recordStore = null;
                }
            } catch (Exception e) {
            }
        }
        // True after a save, or after a load that found a record. False when the store is empty.
        // If an exception is thrown, the previous value of isStarted is returned unchanged.
        return isStarted;
    }

    private boolean loadGameState() {
        boolean loaded;
        if (accessRecordStore(false, "XHANG")) {
            loaded = true;
        } else {
            loaded = false;
        }
        // Slot layout: 0-3 counts, 4-9 bestByLevel, 10-15 levelIds, 16-21 holdTimes, then 22
        // timeLimit through 28 choice, 29 in all. saveGameState writes the same positions, so
        // change both together. The copy runs even when nothing was loaded, taking whatever slots
        // already holds.
        for (int i = 0; i < 4; i++) {
            counts[i] = slots[i];
        }
        for (int i = 0; i < 6; i++) {
            bestByLevel[i] = slots[i + 4];
            levelIds[i] = slots[i + 10];
            holdTimes[i] = slots[i + 16];
        }
        timeLimit = slots[22];
        scrollX = slots[23];
        lockedLevel = slots[24];
        maxLevel = slots[25];
        bonus = slots[26];
        lastScore = slots[27];
        choice = slots[28];
        return loaded;
    }

    private boolean newGame() {
        // A new game resets choice to 1 and saves the current counts as well.
        choice = 1;
        return saveGameState(true);
    }

    private boolean saveGameState(boolean copyCounts) {
        // With copyCounts false, slots 0-3 keep the counts from the last load or save.
        if (copyCounts) {
            for (int i = 0; i < 4; i++) {
                slots[i] = counts[i];
            }
        }
        for (int i = 0; i < 6; i++) {
            slots[i + 4] = bestByLevel[i];
            slots[i + 10] = levelIds[i];
            slots[i + 16] = holdTimes[i];
        }
        slots[22] = timeLimit;
        slots[23] = scrollX;
        slots[24] = lockedLevel;
        slots[25] = maxLevel;
        slots[26] = bonus;
        slots[27] = lastScore;
        slots[28] = choice;
        accessRecordStore(true, "XHANG");
        return true;
    }

    private boolean loadOptions() {
        int zero = 0;
        cursor = 0;
        boolean loaded;
        if (accessRecordStore(false, "XHOPTION")) {
            loaded = true;
        } else {
            loaded = false;
        }
        int soundValue;
        // 10 means on and 11 means off. Any other stored value leaves the current field unchanged.
        if ((soundValue = options[0]) == 10) {
            soundOn = true;
        } else if (soundValue == 11) {
            soundOn = false;
        }
        int introValue;
        if ((introValue = options[1]) == 10) {
            isIntroDone = true;
        } else if (introValue == 11) {
            isIntroDone = false;
        }
        int diffValue;
        // Codes 10, 11 and 12 map to difficulty 2, 1 and 0, with frame delays of 0, 100 and 200
        // ms. saveOptions writes the reverse mapping.
        if ((diffValue = options[2]) == 10) {
            difficulty = 2;
            frameDelayMs = 0;
        } else if (diffValue == 11) {
            difficulty = 1;
            frameDelayMs = 100;
        } else if (diffValue == 12) {
            difficulty = 0;
            frameDelayMs = 200;
        }
        columnIndex = options[3];
        bestDistance = options[4];
        return loaded;
    }

    private boolean saveOptions() {
        if (!soundOn) {
            options[0] = 11;
        } else {
            options[0] = 10;
        }
        if (!isIntroDone) {
            options[1] = 11;
        } else {
            options[1] = 10;
        }
        if (difficulty == 2) {
            options[2] = 10;
        } else if (difficulty == 1) {
            options[2] = 11;
        } else if (difficulty == 0) {
            options[2] = 12;
        }
        options[3] = columnIndex;
        options[4] = bestDistance;
        accessRecordStore(true, "XHOPTION");
        return true;
    }

    private void drawText(Graphics graphics, String text, int x, int y, int align) {
        int index = 0;
        int length = text.length();
        int x0 = 0;
        int y0 = 0;
        if (text == null) {
            return;
        }
        // 17 centres the text on the screen width and ignores x: 10 characters on a 176-pixel
        // screen start at 58. 20 starts at x. 30 ends at x. Any other value draws from 0, 0.
        if (align == 17) {
            x0 = (screenWidth - length * 6) / 2;
            y0 = y;
        } else if (align == 20) {
            x0 = x;
            y0 = y;
        } else if (align == 30) {
            x0 = x - length * 6;
            y0 = y;
        }
        // Together with the +4 below, the glyph top sits 5 pixels under y.
        y0++;
        int unused = 0;
        for (; index < length; index++) {
            char charAt;
            int glyph = charToGlyphIndex(charAt = text.charAt(index));
            drawImageClipped(graphics, x0 + index * 6, y0 + 4,
                    fontImage, (glyph & 0xFF) * 6, (glyph >> 8) * 8, 6, 8);
        }
        resetClip(graphics);
    }

    private void drawChar(Graphics graphics, byte b, int x, int y) {
        int unused = 0;
        char c;
        // Masking turns the signed byte into 0-255, so bytes above 127 reach the Latin-1 rows.
        int glyph = charToGlyphIndex(c = (char)(b & 0xFF));
        drawImageClipped(graphics, x, y + 4, fontImage,
                (glyph & 0xFF) * 6, (glyph >> 8) * 8, 6, 8);
        resetClip(graphics);
    }

    public final void showNotify() {
        // Input is locked again every time the canvas becomes visible.
        isInputLocked = true;
    }

    public final void hideNotify() {
    }

    private void drawHud(Graphics graphics) {
        drawPanel(graphics, 0, 0, screenWidth, screenHeight, 279191);
        drawOptionRow(graphics, 3, 35, 35, screenWidth >> 1, screenHeight - 120, 17);
        drawLabel(graphics, 4, 14, 14, 6, screenHeight - 8 - 12, 20);
        drawLabel(graphics, 4, 11, 11, screenWidth - 6, screenHeight - 8 - 12, 30);
    }

    // Splits text into lines at spaces or '|' so that each fits into maxWidth pixels.
    private void wrapText(byte[][] lines, byte[] text, int maxWidth, boolean reset) {
        if (reset) {
            fadeStep = 0;
        }
        int lastSpace = 0;
        int pos = 0;
        int lineLen = 0;
        int lineStart = 0;
        int maxChars = maxWidth / 6;
        while (pos < text.length) {
            if (text[pos] == 32 || text[pos] == 124) {
                lastSpace = pos;
            }
            // A line breaks once it passes maxWidth / 6 characters, or at '|'. The text is cut at
            // the last space or '|', and that character is dropped. fadeStep holds the number of
            // lines written so far.
            if (lineLen > maxChars || text[pos] == 124) {
                int len = lastSpace - lineStart;
                // The lines array must have room for every line of one paginate call; pageText
                // holds 30.
                lines[fadeStep] = new byte[len];
                java.lang.System.arraycopy(text, lineStart, lines[fadeStep], 0, len);
                lineStart = lastSpace + 1;
                fadeStep++;
                lineLen = pos - lineStart;
            }
            pos++;
            lineLen++;
        }
        int len = pos - lineStart;
        lines[fadeStep] = new byte[len];
        java.lang.System.arraycopy(text, lineStart, lines[fadeStep], 0, len);
        fadeStep++;
    }

    private void paginate(int first, int last, int margin, int height, int rowHeight) {
        for (int row = first; row <= last; row++) {
            if (row == first) {
                wrapText(pageText, getGlyphData(row), screenWidth - margin, true);
            } else {
                wrapText(pageText, getGlyphData(row), screenWidth - margin, false);
            }
        }
        // bgY2 is lines per page and bgX2 the index of the last page. With 10 lines per page, 23
        // lines give 2 (pages 0-2). 20 lines also give 2, so it is lowered to 1. height must be at
        // least rowHeight.
        bgY2 = height / rowHeight;
        bgX2 = fadeStep / bgY2;
        if (bgX2 * bgY2 == fadeStep) {
            bgX2--;
        }
    }

    private void drawPage(Graphics graphics, int set, int first, int last, int x, int y, int align) {
        int unused = 0;
        selectGlyphSet(set);
        paginate(first, last, 10, screenHeight - 90, 15);
        for (int row = 0; row < bgY2; row++) {
            // flashState selects the page, so row 0 draws line bgY2 * flashState.
            if (row + bgY2 * flashState < fadeStep) {
                int length = pageText[row + bgY2 * flashState].length;
                int lineX;
                if (align == 17) {
                    lineX = x - (length * 6) / 2;
                } else {
                    lineX = x;
                }
                for (int col = 0; col < length; col++) {
                    currentChar = pageText[row + bgY2 * flashState][col];
                    drawChar(graphics, currentChar, lineX + col * 6, y + row * lineGap);
                }
            }
        }
    }

    private void drawLabel(Graphics graphics, int set, int first, int last, int x, int y, int align) {
        int unused = 0;
        int margin = 10;
        if (set == 0 && first == 7) {
            margin = 28;
        }
        selectGlyphSet(set);
        paginate(first, last, margin, screenHeight - 36, 15);
        for (int row = 0; row < bgY2; row++) {
            if (row < fadeStep) {
                int length = pageText[row].length;
                int lineX;
                if (align == 17) {
                    lineX = x - (length * 6) / 2;
                } else if (align == 30) {
                    // 30 treats x as the right edge of the line.
                    lineX = x - length * 6;
                } else {
                    lineX = x;
                }
                for (int col = 0; col < length; col++) {
                    currentChar = pageText[row][col];
                    drawChar(graphics, currentChar, lineX + col * 6, y + row * lineGap);
                }
            }
        }
    }

    private void drawPageAt(Graphics graphics, int set, int first, int last, int x, int y, int align, int page) {
        int unused = 0;
        selectGlyphSet(set);
        paginate(first, last, 10, screenHeight - 75, 15);
        for (int row = 0; row < bgY2; row++) {
            if (row + bgY2 * page < fadeStep) {
                int length = pageText[row + bgY2 * page].length;
                int lineX;
                if (align == 17) {
                    lineX = x - (length * 6) / 2;
                } else {
                    lineX = x;
                }
                for (int col = 0; col < length; col++) {
                    currentChar = pageText[row + bgY2 * page][col];
                    drawChar(graphics, currentChar, lineX + col * 6, y + row * lineGap);
                }
            }
        }
    }

    private void drawOptionRow(Graphics graphics, int set, int first, int last, int x, int y, int align) {
        int unused = 0;
        int gap = lineGap;
        int margin = 40;
        if (set == 0 && first > 15 && first < 20) {
            margin = 85;
        } else if (set == 1) {
            if (first >= 10 && first <= 15) {
                margin = 56;
            } else if (first == 19 || first == 23) {
                margin = 72;
            } else if (first == 20) {
                margin = 15;
            } else if (first == 24 || first == 8 || first == 9) {
                margin = 57;
            }
        } else if (set == 2 && first == 23) {
            margin = 0;
        }
        selectGlyphSet(set);
        paginate(first, last, margin, screenHeight - 36, gap);
        for (int row = 0; row < bgY2; row++) {
            if (row + bgY2 * hudMode < fadeStep) {
                int length = pageText[row + bgY2 * hudMode].length;
                int lineX;
                if (align == 17) {
                    lineX = x - (length * 6) / 2;
                } else {
                    lineX = x;
                }
                for (int col = 0; col < length; col++) {
                    currentChar = pageText[row + bgY2 * hudMode][col];
                    // Uses hudMode as the page and leaves one empty line gap above the first row.
                    drawChar(graphics, currentChar, lineX + col * 6, y + (row + 1) * lineGap);
                }
            }
        }
    }

    private void drawOptionsMenu(Graphics graphics) {
        int unused = 0;
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        drawImageClipped(graphics,
                (screenWidth - menuBgImgs[0].getWidth()) >> 1, 0,
                menuBgImgs[0], 0, 0,
                menuBgImgs[0].getWidth(), menuBgImgs[0].getHeight());
        drawLabel(graphics, 4, 26, 26, 10, offsetY + 10, 20);
        for (int i1 = 0; i1 < 6; i1++) {
            drawLabel(graphics, 4, 27 + i1, 27 + i1, offsetX + 64,
                    offsetY + 30 + i1 * 20, 17);
        }
        graphics.setColor(9355517);
        // The highlight box follows the 20-pixel row pitch of the six labels above, so columnIndex
        // is expected in 0-5.
        graphics.drawRect((screenWidth - 80) >> 1,
                offsetY + 35 + columnIndex * 20 - 4, 80, 15);
    }

    // High byte selects the row in the font image, low byte the column.
    private static int charToGlyphIndex(char c) {
        int index = 0;
        int page = 0;
        int unused = 0;
        // Each font row holds 32 glyphs of 6x8 pixels. For example, 'A' gives row 1, column 1
        // (0x101), which is source position 6, 8. Characters outside these ranges map to 0, the
        // space cell.
        if (c >= ' ' && c <= '?') {
            index = c - 32;
            page = 0;
        } else if (c >= '@' && c <= '_') {
            index = c - 64;
            page = 1;
        } else if (c >= '`' && c <= '\u007f') {
            index = c - 96;
            page = 2;
        } else if (c >= '\u00a0' && c <= '\u00bf') {
            index = c - 160;
            page = 3;
        } else if (c >= '\u00c0' && c <= '\u00df') {
            index = c - 192;
            page = 4;
        } else if (c >= '\u00e0' && c <= '\u00ff') {
            index = c - 224;
            page = 5;
        } else if (c >= '\u20a0' && c <= '\u20bf') {
            index = c - 8352;
            page = 6;
        }
        int shifted;
        int result;
        return result = (shifted = page << 8) + index;
    }

    // The data starts with a table of little-endian 16-bit offsets, one per entry.
    private byte[] getGlyphData(int row) {
        int pos = row * 2;
        // Offsets are read as little-endian bytes, so 0x10, 0x00 gives 16. Entry row spans from
        // its own offset to the next one, so the table holds one more offset than there are
        // entries.
        int start = (glyphData[pos] & 0xFF)
                | ((glyphData[pos + 1] & 0xFF) << 8);
        int end = (glyphData[pos + 2] & 0xFF)
                | ((glyphData[pos + 3] & 0xFF) << 8);
        byte[] data = null;
        try {
            int len;
            // A negative length from bad offsets leaves data null.
            data = new byte[len = end - start];
            java.lang.System.arraycopy(glyphData, start, data, 0, len);
        } catch (Exception e) {
        }
        return data;
    }

    private void selectGlyphSet(int set) {
        // columnIndex, stored as options[3], picks the outer index and set the inner one.
        glyphData = gliderSprites[columnIndex][set];
    }

    private void drawImageClipped(Graphics graphics, int x, int y, Image image,
                                  int srcX, int srcY, int w, int h) {
        // Clipping to the destination cell and shifting the image by the source offset shows only
        // that one glyph. The clip is then reset to the full screen for later drawing.
        graphics.setClip(x, y, w, h);
        graphics.drawImage(image, x - srcX, y - srcY, 20);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    private static void setHudFlags(boolean saveDirty, boolean saveLoaded,
                                    boolean audioReady, boolean networkReady) {
        GliderCanvas.isSaveLoaded = saveLoaded;
        GliderCanvas.isSaveDirty = saveDirty;
        GliderCanvas.isAudioReady = audioReady;
        GliderCanvas.isNetworkReady = networkReady;
    }

    private void drawHudIcons(Graphics graphics) {
        int unused = 0;
        int y = screenHeight - 8 - 6;
        if (isSaveLoaded) {
            drawLabel(graphics, 4, 11, 11, screenWidth - 2 + 0, y, 30);
        }
        if (isNetworkReady) {
            // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT in MIDP Graphics.
            graphics.drawImage(gaugeIcons[3], 20, screenHeight - 3, 36);
        }
        if (isAudioReady) {
            graphics.drawImage(gaugeIcons[2], 18, screenHeight - 3, 40);
        }
        if (isSaveDirty) {
            drawLabel(graphics, 4, 14, 14, 2, y, 20);
        }
    }
}
