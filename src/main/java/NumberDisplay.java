import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Class representing the display of BigFloat values in different ways:
// Base 10, base 16, base 2, and "real" value.
// Also handles input of values from the editor and display of error messages.
public final class NumberDisplay
{
	// Format of the "real" display.
	static final class Format
	{
		public int radix = 10;
		public int maxDigits = 30;
		public int hexRadix = 16;
		public int exponent = 0;
		public char decimalSeparator = '.';
		public boolean fixedPoint = true;
		public char padChar = 0;
		public int flags = 0;
	}
	
	// Display strings of various kinds.
	private String realText;
	private String decText;
	private String hexText;
	private String binText;
	private String binTextLow;
	
	// User control over which rows to display.
	private boolean hidden = false;
	private boolean showDec = true;
	private boolean showHex = true;
	private boolean showBin = true;
	
	// Rows requested by the user.
	private boolean decRequested = false;
	private boolean hexRequested = false;
	private boolean binRequested = false;
	
	// Real input format.
	private Format inputFormat;
	
	// Real display format.
	private Format outputFormat;
	
	// Character set for hexadecimal representation.
	private char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7',
				     '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	
	// Current font information.
	private int fontFace = Font.FACE_SYSTEM;
	private int fontStyle = Font.STYLE_PLAIN;
	private int fontSize = Font.SIZE_MEDIUM;
	private Font font;
	private int lineHeight;
	private int baseHeight;
	
	// Whether to try splitting the binary display into halves.
	private boolean splitRows = false;
	
	// Width of row labels.
	private int labelWidth;
	
	// The four "real" outline coordinates.
	private int originX = 0, originY = 0, boxWidth = 0, boxHeight = 0;
	
	// Padding of the "real" area.
	private int padX = 0, padY = 0;
	
	// Dimensions of the "real" area excluding padding.
	private int contentWidth = 0, contentHeight = 0;
	
	// Cache for the "real" area here to speed up drawing.
	private Image buffer;
	private Graphics bufferGraphics;
	
	// Whether the contents have changed since last drawing.
	private boolean dirty = false;
	
	// A smaller "Real:" label than usual is required to fit things on screen.
	private boolean narrowLabels = false;
	
	// Abbreviated labels might need to be used too.
	private boolean shortLabels = false;
	
	// Binary digits are shown without spaces between the bytes.
	private boolean compactBin = false;
	
	// Widths in pixels of the labels when using narrow labels.
	private int realLabelWidth = 0, decLabelWidth = 0;
	private int hexLabelWidth = 0, binLabelWidth = 0;
	
	// Converts an int to a hex string.
	private String hexString(int value)
	{
		String result = "";
		
		for (int i = 0; i < 8; ++i)
		{
			// Takes nibbles from the most significant down, so the result is always 8 digits, e.g.
			// 255 gives "000000FF" and -1 gives "FFFFFFFF".
			result += hexDigits[(value >> (7 - i) * 4) & 0xF];
		}
		
		return result;
	}
	
	// Converts an int to a binary string.
	private String binaryString(int value)
	{
		String result = "";
		
		for (int i = 0; i < 32; ++i)
		{
			// A space goes before bits 8, 16 and 24 unless compactBin is set, so the result is 35
			// characters spaced or 32 compact.
			if (!compactBin && i != 0 && (i & 7) == 0)
				result += ' ';
			
			// Bit 31 comes first, so the string reads most significant bit first.
			result += ((value >> (31 - i)) & 1) != 0 ? '1' : '0';
		}
		
		return result;
	}
	
	// Constructs the display for a given screen size.
	NumberDisplay(int screenWidth, int screenHeight)
	{
		// Subtract widget padding from width.
		screenWidth -= 4;
		
		// Initialize various stuff needed for font measurements.
		showMessage("-");
		// showMessage above fills every text field with "-" so nothing is null before the first
		// value arrives. baseHeight keeps the medium font's height even if the font shrinks later,
		// and serves as the spare margin in height checks.
		font = Font.getFont(fontFace, fontStyle, fontSize);
		baseHeight = font.getHeight();
		labelWidth = font.stringWidth("Real:");
		
		// See whether we need a smaller font for the binary strings.
		String str = "00000000 00000000 00000000 00000000";
		int newWidth = labelWidth + font.stringWidth(str);
		
		// The widest row is a spaced 32-bit binary string beside the label, and it must fit in the
		// width minus 4 pixels of widget padding.
		if (newWidth > screenWidth)
		{
			fontSize = Font.SIZE_SMALL;
			font = Font.getFont(fontFace, fontStyle, fontSize);
			labelWidth = font.stringWidth("Real:");
			newWidth = labelWidth + font.stringWidth(str);
			
			// Still too wide at the small font, so the binary value is shown as two rows of 16
			// bits each.
			if (newWidth > screenWidth)
				splitRows = true;		// okay, *two* binary rows!
		}
		
		lineHeight = font.getHeight();
		
		// All rows count as shown here so getPreferredHeight measures the full layout for the font
		// check below; the display is hidden again at the end.
		hidden = false;
		showDec = true;
		showHex = true;
		showBin = true;
		
		// See whether we need a smaller font overall.
		if (screenHeight < getPreferredHeight() + baseHeight + 4
			&& fontSize != Font.SIZE_SMALL)
		{
			// The screen must hold the full layout plus one medium-font line and 4 pixels;
			// otherwise everything uses the small font.
			fontSize = Font.SIZE_SMALL;
			font = Font.getFont(fontFace, fontStyle, fontSize);
			lineHeight = font.getHeight();
		}
		
		// Measured with the final font; paint uses these to keep each row's label out of the area
		// it clears.
		realLabelWidth = font.stringWidth("Real:");
		decLabelWidth = font.stringWidth("Dec:");
		hexLabelWidth = font.stringWidth("Hex:");
		binLabelWidth = font.stringWidth("Bin:");
		
		if (splitRows)
		{
			// Recheck binary display line width, so we can reduce font size
			// further if needed.
			int binWidth = font.stringWidth("00000000 00000000");
			
			// Each half of a split binary row must fit beside the label column.
			if (binWidth > screenWidth - labelWidth)
			{
				// Labels are drawn left-aligned, and each row's value area starts after its own
				// label instead of a shared column.
				narrowLabels = true;
				
				newWidth = font.stringWidth("Bin:" + "00000000 00000000");
				
				if (newWidth > screenWidth)
				{
					// Uses the abbreviated "B:" label; if even that is too wide, the byte spaces
					// are dropped.
					shortLabels = true;
					
					binLabelWidth = font.stringWidth("B:");
					
					newWidth = font.stringWidth("B:" + "00000000 00000000");
					if (newWidth > screenWidth)
						compactBin = true;
				}
			}
		}
		
		// Default format is free.
		inputFormat = new Format();
		// maxDigits starts at 30 here, is reduced by formatInput and is only reset by
		// setVisibleRows.
		inputFormat.fixedPoint = false;
		
		// Output format is fixed-point.
		outputFormat = new Format();
		outputFormat.fixedPoint = true;
		outputFormat.maxDigits = 30;
		
		// Display is hidden initially.
		hidden = true;
	}
	
	// Formats a BigFloat in an input-ready format.
	public final void formatInput(BigFloat value)
	{
		String inputStr;
		
		inputStr = value.format(inputFormat);
		// A value ending in the separator gets a trailing "0", e.g. "12." becomes "12.0".
		if (inputStr.charAt(inputStr.length() - 1) == inputFormat.decimalSeparator)
			inputStr += '0';
		
		// Find out how much space is available.
		int availWidth = contentWidth;
		// Labels are only drawn when rows are shown, so only then do they take width. contentWidth
		// stays 0 until createBuffer runs.
		if (!hidden)
			availWidth -= labelWidth;
		
		// Reduce number of digits if needed.
		while (font.stringWidth(inputStr) > availWidth)
		{
			// This reduction stays in inputFormat, so later calls start from the reduced digit
			// count.
			--inputFormat.maxDigits;
			inputStr = value.format(inputFormat);
			if (inputStr.charAt(inputStr.length() - 1) == inputFormat.decimalSeparator)
				inputStr += '0';
		}
		
		realText = inputStr;
	}
	
	// Changes the "real" display value.
	public final void setRealText(String str)
	{
		// This does not set dirty, so the buffer keeps the old text until another change sets it.
		realText = str;
	}
	
	// Changes the value of all displays except the "real" one.
	public final void setAllText(String str)
	{
		decText = hexText = binText = str;
		binTextLow = "";
		
		dirty = true;
	}
	
	// Indicates that the "real" value overflowed in the calculator.
	public final void showRealError()
	{
		realText = "Error";
		
		dirty = true;
	}
	
	// Changes the value in all other formats in one go.
	public final void setValue(long value)
	{
		// The decimal row uses the full long, while hex and binary use only the low 32 bits, e.g.
		// 2^32 + 5 shows hex "00000005".
		decText = new BigFloat(value).format(outputFormat);
		hexText = hexString((int)value);
		binText = binaryString((int)value);
		
		if (splitRows)
		{
			if (compactBin)
			{
				// A compact string is 32 characters and splits 16/16.
				binTextLow = binText.substring(16, 32);
				binText = binText.substring(0, 16);
			}
			else
			{
				// A spaced string is 35 characters: 0-16 hold the high two bytes, 17 is the middle
				// space and is skipped, and 18-34 hold the low two bytes.
				binTextLow = binText.substring(18, 35);
				binText = binText.substring(0, 17);
			}
		}
		
		dirty = true;
	}
	
	// Displays an error in all formats.
	public final void showError()
	{
		decText = hexText = binText = "Error";
		binTextLow = "";
		
		dirty = true;
	}
	
	// Displays an informational message.
	public final void showMessage(String str)
	{
		realText = decText = hexText = binText = str;
		binTextLow = "";
		
		dirty = true;
	}
	
	// Returns suggested height for the display.
	public final int getPreferredHeight()
	{
		// The "real" row and the padding.
		int height = lineHeight + 4;
		
		if (!hidden)
		{
			if (showDec)
				height += lineHeight;
			
			if (showHex)
				height += lineHeight;
			
			if (showBin)
				height += lineHeight * (splitRows ? 2 : 1);
		}
		
		return height;
	}
	
	// Sets the display area and creates the drawing buffer with the row labels.
	public final void createBuffer(int originX, int originY, int boxWidth, int boxHeight)
	{
		this.originX = originX;
		this.originY = originY;
		this.boxWidth = boxWidth;
		this.boxHeight = boxHeight;
		
		// 2-pixel padding on each side, so the content area is the box minus 4 in each dimension.
		padX = padY = 2;
		contentWidth = this.boxWidth - 4;
		contentHeight = this.boxHeight - 4;
		
		// The labels are drawn into the buffer once, and paint clears only value areas. This must
		// run before paint, and again after row visibility changes, because the labels depend on
		// which rows are shown.
		buffer = Image.createImage(this.boxWidth, this.boxHeight);
		bufferGraphics = buffer.getGraphics();
		
		// Erase the area.
		bufferGraphics.setClip(0, 0, this.boxWidth, this.boxHeight);
		bufferGraphics.setColor(255, 200, 200);
		bufferGraphics.fillRect(0, 0, this.boxWidth, this.boxHeight);
		
		// Draw the border.
		bufferGraphics.setColor(255, 0, 0);
		bufferGraphics.drawRect(0, 0, this.boxWidth - 1, this.boxHeight - 1);
		
		// Draw the row labels.
		if (!hidden)
		{
			bufferGraphics.setColor(255, 0, 0);
			bufferGraphics.setFont(font);
			
			if (narrowLabels)
			{
				// Narrow labels sit left-aligned at padX, while wide labels are right-aligned to
				// the shared labelWidth column.
				bufferGraphics.drawString("Real:", padX,
					padY + lineHeight * 0,
					Graphics.LEFT | Graphics.TOP);
				
				if (!hidden)
				{
					int y = lineHeight;
					
					if (showDec)
					{
						bufferGraphics.drawString("Dec:", padX,
							padY + y,
							Graphics.LEFT | Graphics.TOP);
						
						y += lineHeight;
					}
					
					if (showHex)
					{
						bufferGraphics.drawString("Hex:", padX,
							padY + y,
							Graphics.LEFT | Graphics.TOP);
						
						y += lineHeight;
					}
					
					if (showBin)
					{
						if (shortLabels)
						{
							bufferGraphics.drawString("B:", padX,
								padY + y, Graphics.LEFT | Graphics.TOP);
						}
						else
						{
							bufferGraphics.drawString("Bin:", padX,
								padY + y, Graphics.LEFT | Graphics.TOP);
						}
					}
				}
			}
			else
			{
				bufferGraphics.drawString("Real:", padX + labelWidth,
					padY + lineHeight * 0,
					Graphics.RIGHT | Graphics.TOP);
				
				if (!hidden)
				{
					int y = lineHeight;
					
					if (showDec)
					{
						bufferGraphics.drawString("Dec:", padX + labelWidth,
							padY + y,
							Graphics.RIGHT | Graphics.TOP);
						
						y += lineHeight;
					}
					
					if (showHex)
					{
						bufferGraphics.drawString("Hex:", padX + labelWidth,
							padY + y,
							Graphics.RIGHT | Graphics.TOP);
						
						y += lineHeight;
					}
					
					if (showBin)
					{
						bufferGraphics.drawString("Bin:", padX + labelWidth,
							padY + y,
							Graphics.RIGHT | Graphics.TOP);
					}
				}
			}
		}
	}
	
	// Shows or hides the selected rows.
	public final void setVisibleRows(int availHeight, boolean dec, boolean hex, boolean bin)
	{
		decRequested = dec;
		hexRequested = hex;
		binRequested = bin;
		
		hidden = false;
		showDec = showHex = showBin = false;
		
		// Rows are added in the order dec, hex, bin. Each is kept only if the layout including it
		// still leaves one medium line plus 4 pixels spare, so earlier rows take priority.
		if (dec)
		{
			showDec = true;
			
			if (availHeight < getPreferredHeight() + baseHeight + 4)
				showDec = false;
		}
		
		if (hex)
		{
			showHex = true;
			
			if (availHeight < getPreferredHeight() + baseHeight + 4)
				showHex = false;
		}
		
		if (bin)
		{
			showBin = true;
			
			if (availHeight < getPreferredHeight() + baseHeight + 4)
				showBin = false;
		}
		
		// When no row fits, only the "real" row is drawn, with no labels.
		hidden = !showDec && !showHex && !showBin;
		
		// Reset the number of digits of the input format.
		inputFormat.maxDigits = 30;
	}
	
	// Draws formatted string on screen.
	public final void paint(Graphics g)
	{
		// Redraw contents only if needed.
		if (dirty)
		{
			// When nothing has changed, the buffer is copied to the screen as it stands.
			dirty = false;
			
			int drawX = padX;
			int areaWidth = contentWidth;
			
			if (narrowLabels)
			{
				bufferGraphics.setFont(font);
				
				if (hidden)
				{
					// Set clip to the "Real" row only.
					bufferGraphics.setClip(drawX, padY, areaWidth, lineHeight);
					bufferGraphics.setColor(255, 200, 200);
					bufferGraphics.fillRect(drawX, padY, areaWidth, lineHeight);
					// Print the "Real" row.
					bufferGraphics.setColor(255, 0, 0);
					bufferGraphics.drawString(realText, padX + contentWidth,
						padY,
						Graphics.RIGHT | Graphics.TOP);
				}
				else
				{
					// Set clip to the "Real" row only.
					bufferGraphics.setClip(drawX + realLabelWidth, padY,
						areaWidth - realLabelWidth, lineHeight);
					bufferGraphics.setColor(255, 200, 200);
					bufferGraphics.fillRect(drawX + realLabelWidth, padY,
						areaWidth - realLabelWidth, lineHeight);
					// Print the "Real" row.
					bufferGraphics.setColor(255, 0, 0);
					bufferGraphics.drawString(realText, padX + contentWidth,
						padY,
						Graphics.RIGHT | Graphics.TOP);
					
					int y = lineHeight;
					
					if (showDec)
					{
						// Set clip to the "Dec" row only.
						bufferGraphics.setClip(drawX + decLabelWidth,
							padY + y, areaWidth - decLabelWidth, lineHeight);
						bufferGraphics.setColor(255, 200, 200);
						bufferGraphics.fillRect(drawX + decLabelWidth,
							padY + y, areaWidth - decLabelWidth, lineHeight);
						// Print the "Dec" row.
						bufferGraphics.setColor(255, 0, 0);
						bufferGraphics.drawString(decText,
							padX + contentWidth,
							padY + y,
							Graphics.RIGHT | Graphics.TOP);
						
						y += lineHeight;
					}
					
					if (showHex)
					{
						// Set clip to the "Hex" row only.
						bufferGraphics.setClip(drawX + hexLabelWidth,
							padY + y, areaWidth - hexLabelWidth, lineHeight);
						bufferGraphics.setColor(255, 200, 200);
						bufferGraphics.fillRect(drawX + hexLabelWidth,
							padY + y, areaWidth - hexLabelWidth, lineHeight);
						// Print the "Hex" row.
						bufferGraphics.setColor(255, 0, 0);
						bufferGraphics.drawString(hexText,
							padX + contentWidth,
							padY + y,
							Graphics.RIGHT | Graphics.TOP);
						
						y += lineHeight;
					}
					
					if (showBin)
					{
						// Set clip to the "Bin" rows only.
						bufferGraphics.setClip(drawX + binLabelWidth,
							padY + y, areaWidth - binLabelWidth,
							lineHeight * (splitRows ? 2 : 1));
						bufferGraphics.setColor(255, 200, 200);
						bufferGraphics.fillRect(drawX + binLabelWidth,
							padY + y, areaWidth - binLabelWidth,
							lineHeight * (splitRows ? 2 : 1));
						// Print the first "Bin" row.
						bufferGraphics.setColor(255, 0, 0);
						bufferGraphics.drawString(binText,
							padX + contentWidth,
							padY + y,
							Graphics.RIGHT | Graphics.TOP);
						if (splitRows)
						{
							// Print the second "Bin" row.
							bufferGraphics.drawString(binTextLow,
								padX + contentWidth,
								padY + y + lineHeight,
								Graphics.RIGHT | Graphics.TOP);
						}
					}
				}
			}
			else
			{
				// Modify drawing parameters depending on whether
				// there is a label at the left or not.
				if (!hidden)
				{
					// All labels share one column of labelWidth, so the value area starts after it
					// for every row.
					drawX += labelWidth;
					areaWidth -= labelWidth;
				}
				
				// Set clip to the whole drawing area.
				bufferGraphics.setClip(drawX, padY, areaWidth, contentHeight);
				bufferGraphics.setColor(255, 200, 200);
				bufferGraphics.fillRect(drawX, padY, areaWidth, contentHeight);
				// Print real string.
				bufferGraphics.setColor(255, 0, 0);
				bufferGraphics.setFont(font);
				bufferGraphics.drawString(realText, padX + contentWidth,
					padY + 0 * lineHeight,
					Graphics.RIGHT | Graphics.TOP);
				
				// If the other rows aren't hidden, print additional information.
				if (!hidden)
				{
					int y = lineHeight;
					
					// Print decimal if visible.
					if (showDec)
					{
						bufferGraphics.drawString(decText,
							padX + contentWidth,
							padY + y,
							Graphics.RIGHT | Graphics.TOP);
						
						y += lineHeight;
					}
					
					// Print hexadecimal if visible.
					if (showHex)
					{
						bufferGraphics.drawString(hexText,
							padX + contentWidth,
							padY + y,
							Graphics.RIGHT | Graphics.TOP);
						
						y += lineHeight;
					}
					
					// Print binary if visible.
					if (showBin)
					{
						bufferGraphics.drawString(binText,
							padX + contentWidth,
							padY + y,
							Graphics.RIGHT | Graphics.TOP);
						
						if (splitRows)
						{
							// Print the second "Bin" row.
							bufferGraphics.drawString(binTextLow,
								padX + contentWidth,
								padY + y + lineHeight,
								Graphics.RIGHT | Graphics.TOP);
						}
					}
				}
			}
		}
		
		// Draw internal buffer to screen.
		g.drawImage(buffer, originX, originY, Graphics.LEFT | Graphics.TOP);
	}
}
