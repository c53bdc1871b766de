/*
 * Draws and measures text either with a device Font described by a packed 64-bit spec or with a
 * bitmap atlas whose glyph metrics come from a data resource. When font is null the bitmap path
 * runs. In that case loadFont fills parallel metric arrays and a sorted charCodes table, and
 * findGlyph maps a character to a signed index into them. charWidth, measureWidth, drawChars and
 * wrapText all build on that lookup. wrapText splits text into lines no wider than a limit and
 * returns them as parallel char arrays.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;

public final class BitmapFont {
    private Atlas image;
    private int glyphCount;
    private int[] charCodes;
    /**
     * Signed glyph references parallel to charCodes: a value n > 0 points at entry n-1 of the main
     * metric arrays, and n < 0 at entry -n-1 of the extra arrays.
     */
    private int[] charIndices;
    /**
     * Position of each main glyph inside the atlas image; drawChars subtracts it so the wanted
     * glyph lands under its clip rectangle.
     */
    private short[] offsetX;
    private short[] offsetY;
    private byte[] glyphWidth;
    private byte[] glyphHeight;
    private byte[] bearingX;
    private byte[] bearingY;
    private byte[] glyphAdvance;
    private byte[] extraOffset;
    private byte[] extraAdvance;
    private Font font;
    private int lineHeight;
    private int spacing;
    private int padding;
    /**
     * Only set for device fonts; drawChars treats 16777214 as keeping the painter's current color.
     */
    private int color;
    private int baseline;
    private boolean shadow;

    public BitmapFont(long spec) {
        // All top 24 bits set: packed system font spec; otherwise image and data resource ids
        if ((spec & 0xFFFFFF0000000000L) == 0xFFFFFF0000000000L) {
            // Bits 0-2 (style), 3-4 (size) and 5-6 (face) go to Font.getFont without shifting, so
            // they must already hold the Font constant values.
            int style = (int) (spec & 7L);
            int face = (int) (spec & 96L);
            int size = (int) (spec & 24L);
            
            this.font = Font.getFont(face, style, size);
            
            // Bits 16-39 give a 24-bit color, bits 12-15 the padding, bits 8-11 extra leading and
            // bit 7 the shadow flag.
            this.color = (int) ((spec & 0xFFFFFF0000L) >> 16);
            this.padding = (int) ((spec & 0xF000L) >> 12);
            int leading = (int) ((spec & 3840L) >> 8);
            this.shadow = (spec & 128L) != 0L;
            
            // Example: leading 2, font height 14 and padding 1 give a line height of 17. The
            // baseline is the padding plus the font's baseline position, both measured from the
            // top of the line.
            this.lineHeight = leading + font.getHeight() + padding;
            this.baseline = padding + font.getBaselinePosition();
            return;
        } else {
            // Any other spec splits into an image resource id in the upper 32 bits and a data
            // resource id in the lower 32.
            int imageId = (int) (spec >>> 32);
            int dataId = (int) spec;
            loadFont(imageId, dataId);
        }
    }

    private void loadFont(int imageId, int dataId) {
        DataInputStream dis;
        try {
            image = new Atlas(ResourceLoader.load(imageId), (byte) 0);
            
            // Data layout as read: four ignored bytes, baseline, line height, signed spacing and
            // an ignored byte, then the main and extra glyph counts as unsigned shorts.
            dis = new DataInputStream(Strings.open(dataId));
            dis.readUnsignedByte();
            dis.readUnsignedByte();
            dis.readUnsignedByte();
            dis.readUnsignedByte();
            
            baseline = dis.readUnsignedByte();
            lineHeight = dis.readUnsignedByte();
            spacing = dis.readByte();
            dis.readByte();

            int count = dis.readUnsignedShort();
            int extraCount = dis.readUnsignedShort();
            glyphCount = count + extraCount;

            charCodes = new int[glyphCount];
            charIndices = new int[glyphCount];
            offsetX = new short[count];
            offsetY = new short[count];
            glyphWidth = new byte[count];
            glyphHeight = new byte[count];
            bearingX = new byte[count];
            bearingY = new byte[count];
            glyphAdvance = new byte[count];
            extraOffset = new byte[extraCount];
            extraAdvance = new byte[extraCount];

            // The main characters come as one readUTF string, and character i of it owns metric
            // record i. Each record is 8 bytes: atlas x and y, width, height, bearing x and y,
            // advance, and an ignored byte.
            char[] mainChars = dis.readUTF().toCharArray();

            for (int i = 0; i < count; i++) {
                offsetX[i] = dis.readShort();
                offsetY[i] = dis.readShort();
                glyphWidth[i] = dis.readByte();
                glyphHeight[i] = dis.readByte();
                bearingX[i] = dis.readByte();
                bearingY[i] = dis.readByte();
                glyphAdvance[i] = dis.readByte();
                dis.readByte();
            }
            
            // Extra characters follow as a second string, each with a 2-byte record.
            char[] extraChars = dis.readUTF().toCharArray();

            for (int i = 0; i < extraCount; i++) {
                extraOffset[i] = dis.readByte();
                extraAdvance[i] = dis.readByte();
            }
            
            dis.close();

            // Merge both sorted character lists; main glyphs get positive indices, extra ones negative
            int i = 0;
            int j = 0;
            int k = 0;
            while (j < glyphCount) {
                // Both strings must be in ascending order for charCodes to come out sorted for the
                // binary search. Example: main "AC" and extra " " give codes 32, 65, 67 with
                // indices -1, 1, 2.
                if ((k == extraCount) || ((i < count) && (mainChars[i] < extraChars[k]))) {
                    charIndices[j] = i + 1;
                    charCodes[j++] = mainChars[i++];
                } else {
                    charIndices[j] = (-k - 1);
                    charCodes[j++] = extraChars[k++];
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Returns 0 when the character has no glyph, which callers treat as drawing nothing and
     * advancing nothing; the search depends on charCodes being sorted.
     */
    private int findGlyph(char c) {
        int i;
        if ((i = ArrayUtil.binarySearch(charCodes, c, glyphCount - 1)) >= 0) {
            return charIndices[i];
        }
        return 0;
    }

    public final int getLineHeight() {
        return lineHeight;
    }

    public final int stringWidth(String s) {
        return measureWidth(s, 0, s.length());
    }

    /**
     * With a device font the width comes from Font.substringWidth. Otherwise it is the sum of
     * charWidth over len characters from start, and a null string measures 0.
     */
    public final int measureWidth(String s, int start, int len) {
        if (font != null) {
            return font.substringWidth(s, start, len);
        }

        int w = 0;

        if (s != null) {
            int end = start + len;

            for (int i = start; i < end; i++) {
                w += charWidth(s.charAt(i));
            }
        }

        return w;
    }

    private int charWidth(char c) {
        if (font != null) {
            return font.charWidth(c);
        }

        // Character 1 is a zero-width marker and character 2 a one-pixel gap, matching how
        // drawChars treats them.
        if (c == 1) {
            return 0;
        } else if (c == 2) {
            return 1;
        }
        int glyph = 0;
        int idx;

        // Main glyphs add the spacing to their advance and extra glyphs do not: advance 5 with
        // spacing 1 gives 6, while an extra advance of 4 stays 4. Unknown characters measure 0.
        if ((idx = findGlyph(c)) > 0) {
            glyph = glyphAdvance[idx - 1] + spacing;
        } else if (idx < 0) {
            glyph = extraAdvance[-1 - idx];
        }

        return glyph;
    }

    /**
     * Sums charWidth over a char array range, which still defers to the device font when one is
     * set.
     */
    private int measureChars(char[] arr, int chOffset, int size) {
        int w = 0;
        size = chOffset + size;
        for (int i = chOffset; i < size; i++) {
            w += charWidth(arr[i]);
        }
        return w;
    }

    /**
     * Draws inside the painter's current clip with alignment 20, which sets none of the bits
     * drawChars tests, so x and y are the top-left corner.
     */
    public final void drawString(String str, int x, int y) {
        drawChars(str.toCharArray(), 0, str.length(), x, y, 
                  Painter.getClipX(), Painter.getClipY(), Painter.getClipWidth(), Painter.getClipHeight(), 20);
    }

    public final void drawStringAt(String str, int x, int y, int alignment) {
        char[] text = str.toCharArray();
        drawChars(text, 0, str.length(), x, y, 
                  Painter.getClipX(), Painter.getClipY(), Painter.getClipWidth(), Painter.getClipHeight(), alignment);
    }

    /**
     * Fonts.begin and Fonts.end bracket every call. Any exception while drawing is caught, so end
     * is still reached.
     */
    public final void drawChars(char[] text, int offset, int len, int x, int y, 
                                int clipX, int clipY, int clipW, int clipH, int alignment) {
        Fonts.begin();
        
        try {
            // Alignment bits shift the anchor. Bit 1 centers on x, bit 8 puts x at the right edge,
            // bit 32 moves up one line height, bit 64 moves up to the baseline and bit 2 moves up
            // half a line. Example: width 40 with bit 1 at x 100 starts drawing at 80.
            int drawY = y + padding;
            int textWidth;

            if (font != null) {
                textWidth = measureChars(text, offset, len);
                
                if ((alignment & 1) > 0) {
                    x -= (textWidth >> 1);
                } else if ((alignment & 8) > 0) {
                    x -= textWidth;
                }
                
                // In the device font path bits 32 and 64 are tested independently, so both
                // subtract when both are set. The bitmap path below uses a single else-if chain.
                if ((alignment & 32) > 0) {
                    drawY -= lineHeight;
                }
                if ((alignment & 64) > 0) {
                    drawY -= baseline;
                } else if ((alignment & 2) > 0) {
                    drawY -= lineHeight >> 1;
                }
                
                Painter.setFont(font);
                
                // The shadow is the same text in color 0, drawn one pixel right and down first.
                // The previous color is then put back for the main text unless color overrides it.
                if (shadow) {
                    int origColor = Painter.getColor();
                    Painter.setColor(0);
                    Painter.drawChars(text, offset, len, x + 1, drawY + 1, 20);
                    Painter.setColor(origColor);
                }
                if (color != 16777214) {
                    Painter.setColor(color);
                }
                
                Painter.drawChars(text, offset, len, x, drawY, 20);
                
            } else {
                textWidth = measureChars(text, offset, len);
                
                if ((alignment & 1) != 0) {
                    x -= textWidth >> 1;
                } else if ((alignment & 8) != 0) {
                    x -= textWidth;
                }
                
                if ((alignment & 32) != 0) {
                    drawY -= lineHeight;
                } else if ((alignment & 64) != 0) {
                    drawY -= baseline;
                } else if ((alignment & 2) > 0) {
                    drawY -= lineHeight >> 1;
                }

                int end = offset + len;

                for (int i = offset; i < end; i++) {
                    // Character 1 draws nothing and leaves the pen in place; character 2 only
                    // moves the pen one pixel.
                    if (text[i] != 1) {
                        if (text[i] == 2) {
                            x++;
                            continue;
                        }

                        int idx;

                        if ((idx = findGlyph(text[i])) > 0) {
                            idx--;
                            
                            byte gWidth = glyphWidth[idx];
                            byte gHeight = glyphHeight[idx];
                            byte bearX = bearingX[idx];
                            byte bearY = bearingY[idx];
                            byte advance = glyphAdvance[idx];
                            
                            // The glyph's screen box starts at the pen plus its bearings and is
                            // intersected with the clip. A negative clip width or height leaves
                            // that side unlimited.
                            int drawX = x + bearX;
                            int glyphY = drawY + bearY;
                            
                            int clampX = Math.max(drawX, clipX);
                            int clampY = Math.max(glyphY, clipY);
                            
                            int endX = clipW < 0 ? (drawX + gWidth) : Math.min(drawX + gWidth, clipX + clipW);
                            int endY = clipH < 0 ? (glyphY + gHeight) : Math.min(glyphY + gHeight, clipY + clipH);
                            
                            int clampW = endX - clampX;
                            int clampH = endY - clampY;
                            
                            if (clampW > 0 && clampH > 0) {
                                // The whole atlas is drawn shifted so the glyph's atlas position
                                // lands on its box, and the clip hides every other glyph. Example:
                                // pen 10, bearing 1 and atlas x 40 draw the atlas at -29, putting
                                // its column 40 at 11.
                                Painter.setClip(clampX, clampY, clampW, clampH);
                                image.draw(x + bearX - offsetX[idx], drawY + bearY - offsetY[idx], 0);
                            }
                            
                            // The pen moves even when the glyph was fully clipped, so later
                            // characters keep their positions.
                            x += (advance + spacing);
                        } else if (idx < 0) {
                            // Extra glyphs draw nothing and only move the pen.
                            x += extraAdvance[-1 - idx];
                        }
                    }
                }
            }
        } catch (Exception e) {}
        
        Fonts.end();
    }

    /**
     * Returns four char arrays: the characters, then each line's start offset, length and pixel
     * width, so those values must fit in a char. A line ends at a newline or when the running
     * width reaches maxWidth, at the last break point if there is one.
     */
    public final char[][] wrapText(String str, int maxWidth) {
        int startIdx = 0;
        int currWidth = 0;
        int lineBreak = 0;
        int len = str.length();
        
        StringBuffer offsets = new StringBuffer(200);
        StringBuffer lengths = new StringBuffer(200);
        StringBuffer widths = new StringBuffer(200);
        char[] chars = str.toCharArray();
        char currChar;

        for (int i = 0; i < len; i++) {
            switch (currChar = chars[i]) {
                // Characters 3, 11 and 12 are skipped without measuring at the start of a line.
                // Elsewhere they fall through and, like a space, mark a possible break before
                // being measured.
                case 3:
                case 11:
                case 12:
                    if (currWidth == 0) continue;
                case 32:
                    lineBreak = i;
                    break;
                // A newline ends the current line without including itself and is never measured.
                case 10:
                    offsets.append((char) startIdx);
                    lengths.append((char) (i - startIdx));
                    widths.append((char) currWidth);
                    currWidth = 0;
                    startIdx = (i + 1);
                    lineBreak = startIdx;
                    continue;
            }
            
            int prevWidth = currWidth;

            // Once this character makes the width reach maxWidth, the line must end. With no break
            // point since the line start, the line is cut before this character, which then begins
            // the next line. Otherwise the line ends at the last break point, a space there is
            // dropped, and the width restarts from the characters after it up to this one.
            if ((currWidth += charWidth(currChar)) >= maxWidth) {
                offsets.append((char) startIdx);
                
                if (startIdx == lineBreak) {
                    widths.append((char) prevWidth);
                    lengths.append((char) (i - startIdx));
                    lineBreak = i;
                    currWidth = charWidth(currChar);
                } else {
                    // Example: maxWidth 20, 6-pixel characters and "ab cd". At c the width is 24,
                    // so the first line is "ab" with width 12, the space is dropped, and the next
                    // line starts at c with width 6.
                    widths.append((char) measureChars(chars, startIdx, lineBreak - startIdx));
                    lengths.append((char) (lineBreak - startIdx));
                    
                    if (chars[lineBreak] == ' ') {
                        lineBreak++;
                    }
                    
                    currWidth = measureChars(chars, lineBreak, i + 1 - lineBreak);
                }
                
                startIdx = lineBreak;
            }
        }

        // Text left after the last break becomes the final line.
        if (len - startIdx > 0) {
            offsets.append((char) startIdx);
            lengths.append((char) (len - startIdx));
            widths.append((char) measureChars(chars, startIdx, len - startIdx));
        }

        return new char[][] { 
            chars, 
            offsets.toString().toCharArray(), 
            lengths.toString().toCharArray(), 
            widths.toString().toCharArray() 
        };
    }
}
