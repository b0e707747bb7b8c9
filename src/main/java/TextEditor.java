import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Multi-line editor drawn into an offscreen image. Text is held both whole, in text, and wrapped,
 * in line_text. The cursor is a column within cursorLine, and column 0 of a line is the same spot
 * as the end of the line before. Repaints are incremental: eraseX, eraseY and eraseHeight bound
 * the area to erase, paintLine and paintPosition the first text redrawn.
 */
public final class TextEditor {
    private int bufferX = 0, bufferY = 0;  // position of the buffer image on screen
    private int paneWidth = 0;  // full width of the buffer image
    private int bufferWidth = 0, bufferHeight = 0;  // text area inside the border
    private int inset = 0;
    private int textHeight = 0;
    private Font font;
    private String text = "";
    /**
     * Fixed at 20 entries, the same as lineCap; fitsInLines rejects text needing more.
     */
    private String[] line_text = new String[20];
    private int lineCount = 1;
    private int lineCap = 20;
    private int firstLine = 0;
    private int visibleLines;  // number of visible lines
    private int cursorPosition = 0;
    private int cursorLine = 0;
    // area to erase on the next repaint; it extends from eraseX to the right edge
    private int eraseX = 0;
    private int eraseY = 0;
    private int eraseHeight = 0;
    // first text position that is redrawn
    private int paintPosition = 0;
    private int paintLine = 0;
    // cursor position flag
    private boolean cursorToLeft = true;
    // signal a request to repaint the buffer
    private boolean requestRepaint = true;

    // get the number of characters starting at phys that fit into lineWidth pixels
    // (the caller has to make sure that [phys + numChars] doesn't exceed the string length)
    private int fittingChars(String s, int phys, int numChars, int lineWidth) {
        int size = font.stringWidth(s.substring(phys, phys + numChars));
        if (size > lineWidth) {
            // The ratio guess plus one lands near the answer. Example: 10 chars 150 pixels wide
            // into 99 pixels gives 99 * 10 / 150 + 1 = 7.
            int chars = lineWidth * numChars / size + 1; // guess the number of chars that will fit
            if (chars > numChars) chars = numChars;
            // refine the initial estimate
            while (font.stringWidth(s.substring(phys, phys + chars)) < lineWidth && chars != numChars) {
                chars++;
            }
            // Shrinks until the prefix fits, so the result never exceeds lineWidth.
            while (font.stringWidth(s.substring(phys, phys + chars)) > lineWidth) {
                chars--;
            }
            size = chars;
        } else {
            size = numChars;
        }
        return size;
    }

    /**
     * Wraps s exactly like calculateBreaks but stores nothing; true if it needs at most lineCap
     * lines.
     */
    private boolean fitsInLines(String s) {
        int phys = 0;
        int len = s.length();
        int actchars = len; // number of actual characters remaining to be broken into lines
        int line = 0;
        // Must match the width in calculateBreaks, or the check and the real wrap would disagree.
        int lineWidth = bufferWidth - 1;
        while (phys != len) {
            int size = fittingChars(s, phys, actchars, lineWidth);
            phys += size;
            actchars = len - phys;
            // more lines than the line array can hold signal an overflow
            line++;
            if (line > lineCap) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rewraps s into line_text[0..lineCount-1]. Empty text still gives one empty line, so
     * lineCount is never 0.
     */
    private void calculateBreaks(String s) {
        int phys = 0;
        int len = s.length();
        int actchars = len; // number of actual characters remaining to be broken into lines
        lineCount = 0;
        line_text[0] = "";
        // correct the line count if the string is empty
        if (len == 0) {
            lineCount++;
        }
        int lineWidth = bufferWidth - 1;
        while (len != 0) {
            int size = fittingChars(s, phys, actchars, lineWidth);
            // store the substring into an array element
            line_text[lineCount] = s.substring(phys, phys + size);
            len -= line_text[lineCount].length();
            lineCount++;
            phys += size;
            actchars = len;
        }
    }

    /**
     * Edits change one line, then rejoin here and rewrap.
     */
    private void concatLines() {
        text = "";
        for(int i = 0; i < lineCount; i++) {
            text += line_text[i];
        }
    }

    TextEditor() {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        textHeight = font.getHeight();
        line_text[0] = "";
    }

    /**
     * Rebuilding the image forces a full repaint. The text area is inset 2 pixels per side, so
     * width 100 leaves bufferWidth 96.
     */
    public final void setBounds(int x, int y, int width, int height) {
        bufferX = x;
        bufferY = y;
        paneWidth = width;
        bufferWidth = width;
        bufferHeight = height;
        inset = 2;
        bufferWidth -= 2 * inset;
        bufferHeight -= 2 * inset;
        // create a complete buffer image
        bufferImage = Image.createImage(width, height);
        bufferGraphics = bufferImage.getGraphics();
        // draw the background
        bufferGraphics.setColor(200, 200, 255);
        bufferGraphics.fillRect(0, 0, width, height);
        // draw the border
        bufferGraphics.setColor(0, 0, 255);
        // borders are drawn around rather than inside of a rectangle,
        // so the dimensions are reduced by one
        bufferGraphics.drawRect(0, 0, width-1, height-1);
        // adjust the number of visible lines due to changed size
        visibleLines = bufferHeight / textHeight;
        // keep the line that contains the cursor visible
        if (cursorLine >= firstLine + visibleLines) {
            firstLine = cursorLine - (visibleLines - 1);
        }
        // don't leave empty lines at the bottom when the text could scroll back
        while (firstLine != 0 && lineCount < firstLine + visibleLines) {
            firstLine--;
        }
        // repaint the whole buffer
        requestRepaint = true;
        eraseX = 0;
        eraseY = 0;
        eraseHeight = bufferHeight;
        paintPosition = 0;
        paintLine = 0;
    }

    public final void reset() {
        // the current text is thrown away
        requestRepaint = true;
        eraseX = 0;
        eraseY = 0;
        eraseHeight = bufferHeight;
        paintPosition = 0;
        paintLine = 0;
        firstLine = 0;
        
        text = "";
        calculateBreaks(text);
        cursorPosition = 0;
        cursorLine = 0;
        cursorToLeft = true;
    }

    /**
     * Returns false while busy, or when the result would need more than lineCap lines; the old
     * text and lines are then restored.
     */
    public final boolean insertText(String s) {
        if (busy)
            return false;
        busy = true;
        // these special strings move the cursor
        if(s.equals("{")) {
            moveCursor(-1, true);
            busy = false;
            return true;
        } else
        if(s.equals("}")) {
            moveCursor(1, true);
            busy = false;
            return true;
        }
        // remember the old text
        String oldText = text;
        // special case: if the cursor is at the beginning of a line
        // treat the insertion as if it was done on the previous line
        if (cursorPosition == 0 && cursorLine != 0) {
            cursorLine--;
            cursorPosition = line_text[cursorLine].length();
        }
        // splice the string at the cursor position
        String spliced = line_text[cursorLine].substring(0, cursorPosition);
        spliced += s; // placing the insertion between the halves
        if (line_text[cursorLine].length() != cursorPosition) {
            spliced += line_text[cursorLine].substring(cursorPosition, line_text[cursorLine].length());
        }
        line_text[cursorLine] = spliced;
        concatLines();
        // if the result still fits, place the cursor and return success;
        // otherwise throw away the insertion and return failure
        if (fitsInLines(text)) {
            requestRepaint = true;
            // paint the new text from the former cursor position
            eraseX = font.stringWidth(line_text[cursorLine].substring(0, cursorPosition));
            eraseY = textHeight * (cursorLine - firstLine);
            eraseHeight = bufferHeight - eraseY;
            paintPosition = cursorPosition;
            paintLine = cursorLine;
            // Rewraps only after eraseX is measured, since that needs the line as edited before
            // wrapping.
            calculateBreaks(text);
            cursorPosition += s.length();
            // move the cursor across lines, if necessary
            if (cursorPosition > line_text[cursorLine].length()) {
                cursorPosition -= line_text[cursorLine].length();
                cursorLine++;
            }
            // compensate for the line number becoming too big
            // and lines thus slipping off the bottom of the buffer
            if (cursorLine >= (firstLine + visibleLines)) {
                // move down the top line
                firstLine = cursorLine - (visibleLines - 1);
                // repaint the whole visible area
                eraseX = 0;
                eraseY = 0;
                eraseHeight = bufferHeight;
                paintPosition = 0;
                paintLine = firstLine;
            }
            busy = false;
            return true;
        } else {
            // toss out the changes
            text = oldText;
            calculateBreaks(text);
        }
        busy = false;
        return false;
    }

    public final String getText() {
        return text;
    }

    /**
     * At column 0 removes the last char of the previous line, elsewhere the char before the
     * cursor; at the start of the text nothing changes.
     */
    public final void deleteBackward() {
        // special case: the cursor is at the beginning of a line,
        // so the last character of the previous line is deleted
        if(cursorPosition == 0) {
            if (cursorLine == 0) {
                return;
            }
            // move the cursor to the last position of the previous line
            cursorLine--;
            // The cursor ends at the new end of that line.
            cursorPosition = line_text[cursorLine].length() - 1;
            line_text[cursorLine] = line_text[cursorLine].substring(0, cursorPosition);
            concatLines();
            // re-wrap the text
            calculateBreaks(text);
            requestRepaint = true;
            // if we are at the very top, we may need to scroll up
            // to make the cursor line visible
            if (firstLine != 0 && firstLine == cursorLine + 1) {
                firstLine--;
                // repaint the whole visible area
                eraseX = 0;
                eraseY = 0;
                eraseHeight = bufferHeight;
                paintPosition = 0;
                paintLine = firstLine;
            } else {
                // repaint from the cursor to the bottom
                eraseX = font.stringWidth(line_text[cursorLine].substring(0, cursorPosition));
                eraseY = textHeight * (cursorLine - firstLine);
                eraseHeight = bufferHeight - eraseY;
                paintPosition = cursorPosition;
                paintLine = cursorLine;
            }
        } else {
            cursorPosition--;
            int initline = cursorLine;
            // character deletion case:
            // take the substring ending before the deleted char
            String spliced = line_text[cursorLine].substring(0, cursorPosition);
            // add the suffix of the old string starting after the deleted char
            int oldlen;
            if((oldlen = line_text[cursorLine].length()) > 1 && oldlen != cursorPosition) {
                spliced += line_text[cursorLine].substring(cursorPosition + 1, line_text[cursorLine].length());
            }
            line_text[cursorLine] = spliced;
            // remember the number of lines from the top line to the end of the text
            int linesFromTop = lineCount - firstLine;
            // if the line became empty, the cursor moves to the end of the previous line
            if (cursorLine != 0 && oldlen == 1) {
                cursorLine--;
                cursorPosition = line_text[cursorLine].length();
            }
            // Taken before calculateBreaks, which may change it.
            int prevlinelen = 0;
            if (initline != 0) {
                prevlinelen = line_text[initline-1].length();
            }
            concatLines();
            // re-wrap the text
            calculateBreaks(text);
            // if the previous line changed its length after re-wrapping,
            // the cursor belongs to the end of that line
            if (initline != 0 && prevlinelen != line_text[initline-1].length()) {
                cursorLine--;
                cursorPosition = line_text[cursorLine].length() - 1;
            }
            requestRepaint = true;
            if (firstLine != 0 && oldlen == 1) {
                // a line disappeared: scroll up and repaint the whole visible area
                firstLine--;
                eraseX = 0;
                eraseY = 0;
                eraseHeight = bufferHeight;
                paintPosition = 0;
                paintLine = firstLine;
            } else
            if (firstLine != 0 && lineCount < firstLine + visibleLines) {
                // the text got shorter than the visible area: scroll up
                firstLine--;
                eraseX = 0;
                eraseY = 0;
                eraseHeight = bufferHeight;
                paintPosition = 0;
                paintLine = firstLine;
            } else
            if (cursorLine < firstLine) {
                // scroll up to show the cursor line
                firstLine = cursorLine;
                eraseX = 0;
                eraseY = 0;
                eraseHeight = bufferHeight;
                paintPosition = 0;
                paintLine = firstLine;
            } else {
                // repaint from the cursor down to the former end of the text
                eraseX = font.stringWidth(line_text[cursorLine].substring(0, cursorPosition));
                eraseY = textHeight * (cursorLine - firstLine);
                eraseHeight = textHeight * (linesFromTop);
                if (eraseHeight > bufferHeight) {
                    eraseHeight = bufferHeight;
                }
                // Example: textHeight 10 and 5 lines from firstLine give 50, capped at
                // bufferHeight; at eraseY 20 the erased height is 30.
                eraseHeight -= eraseY;
                paintPosition = cursorPosition;
                paintLine = cursorLine;
            }
        }
    }

    /**
     * Returns char 0 when the text is empty or the cursor is at the very start.
     */
    public final char charBeforeCursor() {
        char ch = 0;
        if(text.length() > 0) {
            int ch_pos = cursorPosition;
            int ch_line = cursorLine;
            if (ch_pos == 0) {
                // take the last character of the previous line
                if (ch_line != 0) {
                    ch_line--;
                    ch_pos = line_text[ch_line].length();
                    ch_pos--;
                    ch = line_text[ch_line].charAt(ch_pos);
                }
            } else {
                // take the character preceding the cursor
                ch_pos--;
                ch = line_text[ch_line].charAt(ch_pos);
            }
        }
        return ch;
    }

    /**
     * step is signed, in characters; passing a line end moves to the adjacent line. With
     * draw false only the position changes.
     */
    public final void moveCursor(int step, boolean draw) {
        int oldPosition = cursorPosition;
        cursorPosition += step;
        // repaint range, applied only if drawing is requested
        int areaX, areaY, areaHeight, fromPosition, fromLine;
        if (cursorPosition < 0) {
            if (cursorLine == 0) {
                // already at the beginning of the text
                cursorPosition = 0;
                areaX = 0;
                areaY = 0;
                areaHeight = textHeight;
                fromPosition = cursorPosition;
                fromLine = cursorLine;
            } else {
                // continue at the end of the previous line
                cursorLine--;
                // cursorPosition is negative here. Example: step -1 at column 0 onto a 7-char line
                // gives column 6.
                cursorPosition += line_text[cursorLine].length();
                if (firstLine > cursorLine) {
                    // scroll up and repaint the whole buffer
                    firstLine--;
                    areaX = 0;
                    areaY = 0;
                    areaHeight = bufferHeight;
                    fromPosition = 0;
                    fromLine = firstLine;
                } else {
                    // repaint the new cursor line and the one below it
                    areaX = font.stringWidth(line_text[cursorLine].substring(0, cursorPosition));
                    areaY = textHeight * (cursorLine - firstLine);
                    areaHeight = textHeight * 2;
                    fromPosition = cursorPosition;
                    fromLine = cursorLine;
                }
            }
        } else
        if (cursorPosition > line_text[cursorLine].length()) {
            fromPosition = oldPosition;
            fromLine = cursorLine;
            if (cursorLine + 1 < lineCount) {
                // The cursor is on the bottom visible line, so going on needs a scroll.
                if (cursorLine >= firstLine + visibleLines - 1) {
                    // scroll down and repaint the whole buffer
                    firstLine++;
                    areaX = 0;
                    areaY = 0;
                    areaHeight = bufferHeight;
                    fromPosition = 0;
                    fromLine = firstLine;
                } else {
                    // repaint the old cursor line and the one below it
                    areaX = font.stringWidth(line_text[cursorLine].substring(0, oldPosition));
                    areaY = textHeight * (cursorLine - firstLine);
                    areaHeight = textHeight * 2;
                }
                // continue at the beginning of the next line
                cursorPosition -= line_text[cursorLine].length();
                cursorLine++;
            } else {
                // stay at the end of the last line
                areaX = font.stringWidth(line_text[cursorLine].substring(0, oldPosition));
                areaY = textHeight * (cursorLine - firstLine);
                areaHeight = textHeight;
                cursorPosition = line_text[cursorLine].length();
            }
        } else {
            // the cursor stays on its line; repaint from the leftmost of both positions
            if (oldPosition > cursorPosition) {
                oldPosition = cursorPosition;
            }
            areaX = font.stringWidth(line_text[cursorLine].substring(0, oldPosition));
            areaY = textHeight * (cursorLine - firstLine);
            areaHeight = textHeight;
            fromPosition = oldPosition;
            fromLine = cursorLine;
        }
        if (draw) {
            requestRepaint = true;
            paintPosition = fromPosition;
            paintLine = fromLine;
            eraseX = areaX;
            eraseY = areaY;
            eraseHeight = areaHeight;
        }
    }

    /**
     * Moves by direction lines, clamped to the first and last line; the column is cut to the new
     * line's length.
     */
    public final void moveLine(int direction) {
        // no action if the cursor already is at the requested border
        int lineInit;
        if (direction < 0) {
            if (cursorLine != 0) {
                lineInit = cursorLine;
                cursorLine += direction;
                if (cursorLine < 0) {
                    cursorLine = 0;
                }
                // keep the column within the new line
                if (cursorPosition > line_text[cursorLine].length()) {
                    cursorPosition = line_text[cursorLine].length();
                }
                requestRepaint = true;
                if (firstLine > cursorLine) {
                    // scroll up to the cursor line and repaint the whole buffer
                    firstLine = cursorLine;
                    eraseX = 0;
                    eraseY = 0;
                    eraseHeight = bufferHeight;
                    paintPosition = 0;
                    paintLine = firstLine;
                } else {
                    // repaint from the new cursor line down to the old one
                    eraseX = font.stringWidth(line_text[cursorLine].substring(0, cursorPosition));
                    eraseY = textHeight * (cursorLine - firstLine);
                    // Covers both lines and those between. Example: line 4 to line 3 erases 2 text
                    // heights.
                    eraseHeight = textHeight * (lineInit - cursorLine + 1);
                    paintPosition = cursorPosition;
                    paintLine = cursorLine;
                }
                return;
            }
        } else
        if (direction > 0 && cursorLine + 1 != lineCount) {
            lineInit = cursorLine;
            cursorLine += direction;
            if (cursorLine >= lineCount) {
                cursorLine = lineCount - 1;
            }
            // keep the column within the new line
            if (cursorPosition > line_text[cursorLine].length()) {
                cursorPosition = line_text[cursorLine].length();
            }
            requestRepaint = true;
            if (cursorLine >= firstLine + visibleLines) {
                // scroll down to the cursor line and repaint the whole buffer
                firstLine = cursorLine - (visibleLines - 1);
                eraseX = 0;
                eraseY = 0;
                eraseHeight = bufferHeight;
                paintPosition = 0;
                paintLine = firstLine;
                return;
            }
            // repaint from the old cursor line down to the new one
            eraseX = font.stringWidth(line_text[lineInit].substring(0, cursorPosition));
            eraseY = textHeight * (lineInit - firstLine);
            eraseHeight = textHeight * (cursorLine - lineInit + 1);
            paintPosition = cursorPosition;
            paintLine = lineInit;
        }
    }

    /**
     * Value from the last buffer redraw; it lags the cursor until paint runs again.
     */
    public final boolean isCursorNearLeft() {
        return cursorToLeft;
    }

    // buffer data
    private Image bufferImage;
    private Graphics bufferGraphics;
    /**
     * Makes insertText refuse calls made while it is running.
     */
    private boolean busy = false;

    /**
     * Redraws only the marked area, then always copies the whole image; with nothing marked it
     * only copies.
     */
    public final void paint(Graphics g) {
        // repaint the text buffer if necessary
        if (requestRepaint) {
            requestRepaint = false;
            // Keeps erasing and drawing off the 2-pixel border.
            bufferGraphics.setClip(inset, inset, bufferWidth, bufferHeight);
            // erase the rest of the first changed line
            bufferGraphics.setColor(200, 200, 255);
            // The first changed line is erased from eraseX to the right edge, later ones across
            // the full width.
            int spaceHor = bufferWidth - eraseX;
            int spaceVer = textHeight;
            bufferGraphics.fillRect(inset + eraseX, inset + eraseY, spaceHor, spaceVer);
            // erase the lines below it that belong to the changed area
            if (eraseHeight > spaceVer) {
                bufferGraphics.setColor(200, 200, 255);
                bufferGraphics.fillRect(inset, inset + eraseY + spaceVer, bufferWidth, eraseHeight - spaceVer);
            }
            // paint the changed section of the first line
            int x1 = paintPosition;
            int y1 = paintLine;

            bufferGraphics.setColor(0, 0, 255);
            int paintX = font.stringWidth(line_text[y1].substring(0, x1));
            int paintY = textHeight * (y1 - firstLine);
            bufferGraphics.drawString(line_text[y1].substring(x1, line_text[y1].length()), inset + paintX, inset + paintY, Graphics.TOP | Graphics.LEFT);
            // repaint the lines appearing after the current one
            y1 += 1;
            // Draws at most two lines below the visible ones; the clip hides them.
            while (y1 != lineCount) {
                bufferGraphics.drawString(line_text[y1], inset, inset + textHeight * (y1 - firstLine), Graphics.TOP | Graphics.LEFT);
                y1++;
                // stop below the visible area
                if (y1 > (firstLine + visibleLines + 1)) {
                    break;
                }
            }
            // draw the caret
            int cursor_x1 = font.stringWidth(line_text[cursorLine].substring(0, cursorPosition));
            int cursor_x = inset + cursor_x1;
            int cursor_y = inset + textHeight * (cursorLine-firstLine);
            bufferGraphics.drawLine(cursor_x, cursor_y, cursor_x, cursor_y + textHeight - 1);
            // remember whether the cursor is in the left half of the buffer
            cursorToLeft = (cursor_x1 < (paneWidth >> 1));
        }
        // get the buffer onto the screen
        g.drawImage(bufferImage, bufferX, bufferY, Graphics.TOP | Graphics.LEFT);
    }
}
