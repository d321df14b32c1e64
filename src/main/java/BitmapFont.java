import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// bitmap font drawn from a glyph strip image
public final class BitmapFont
{
	// width of an individual character, the last entry is the width used for a space
	private byte[] charWidths;
	
	// Glyph height (uniform)
	private int glyphHeight;
	
	// User defined char spacing
	private int spacing = 1;
	
	// x location of each char in the font frame
	private short[] glyphOffsetX;
	
	// y location (0 + charheight * row) of each char in the font frame
	private short[] glyphOffsetY;
	
	// widest glyph, only written
	private int maxCharWidth;
	
	// image of the glyph list
	private Image[] glyphImages;
	
	// character code of the first glyph in the strip
	private char firstChar;
	// number of glyphs in the strip
	private int charCount;
	
	// size factor
	public float scale;
	
	
	// ACCESSOR METHODS
	
	// return total height of one char
	public final int getLineHeight()
	{
		return this.glyphHeight + this.spacing;
	}
	
	public final int measureHeight(byte[][] text)
	{
		return text.length * this.getLineHeight();
	}
	
	// calculates the total width of the longest string in an array
	public final int measureMaxWidth(byte[][] strings)
	{
		int maxWidth = 0;
			
		for(int i = strings.length-1; i >= 0; --i)
		{
			int currentWidth = this.measureText(strings[i]);
			maxWidth = maxWidth > currentWidth ? maxWidth : currentWidth;
		}
		
		return maxWidth;
	}
	
	// measure text size in pixels
	public final int measureText(byte[] text)
	{
		if (text != null)
		{
			return measureSubstring(text, 0, text.length);
		}
		return 0;
	}
	
	// draw text starting from position (x,y)
	public final int drawText(byte[] text, int x, int y, int alignFlags, boolean clip, Object surface)
	{
		// only draw if we have some text
		if(text != null)
		{
			return this.drawSubstring(text, 0, text.length,x,y,alignFlags,clip,surface);
		}
		else
		{
			return x;
		}
	}
	
	// extra specifier for frame change value
	public int frameIndex;
	// same as above, but specify a different frame for the glyph strip
	public final int drawTextFrame(byte[] text, int x, int y, int alignFlags, boolean clip, Object surface, int frame)
	{
		this.frameIndex = frame;
		// only draw if we have some text
		if(text != null)
		{
			return this.drawSubstring(text, 0, text.length,x,y,alignFlags,clip,surface);
		}
		else
		{
			return x;
		}
	}
	
	public BitmapFont(Image[] images, char startChar, byte[] widths, int height, float scaleUnused)
	{
		this.glyphImages = images;
		// The last width entry is not a glyph but the space width, so a strip of N glyphs needs
		// N+1 widths.
		this.charCount = widths.length - 1;
		this.glyphHeight = height;
		this.scale = scaleUnused;
		
		this.charWidths = widths; // same reference as the caller's array
		
		this.glyphOffsetX = new short[this.charCount];
		this.glyphOffsetY = new short[this.charCount];
		
		short xOffset = 0;
		short yOffset = 0;
		this.maxCharWidth = 0;
		
		// Layout uses only the first frame's width, so every frame in the array must share the
		// same glyph arrangement.
		short frameWidth = (short)images[0].getWidth();
		// loop over each character, read offset to prevent column break in middle of char
		// and store x, y location of each char in the glyph image
		for(int i = 0; i < this.charCount; ++i)
		{
			// get width of current character
			int currentCharWidth = this.charWidths[i];
			// check if we would read past the width of image if we read the whole char
			// if this is true, we've processed the first line of chars and the next one starts at y++
			if(xOffset + currentCharWidth > frameWidth)
			{
				xOffset = 0;
				yOffset += this.glyphHeight; // jump to next line down
			}
			
			// set offsets
			this.glyphOffsetX [i] = xOffset;
			this.glyphOffsetY [i] = yOffset;
			
			// set max
			if(currentCharWidth > this.maxCharWidth)
			{
				this.maxCharWidth = currentCharWidth;
			}
			// increase local x
			xOffset += currentCharWidth;
		}
		
		// The startChar argument is ignored; glyph lookup always starts at '!', which puts space
		// at index -1.
		this.firstChar = '!';
	}
	
	
	private int measureSubstring(byte[] text, int start, int end)
	{
		//cache
		int totalWidth = 0;
		// Index charCount holds the space width, used for code -1 below.
		int defaultMissingCharWidth = this.charWidths[this.charCount];
		
		// This string is built but never read.
		String parsedText = new String(text);
		
		
		for( ; start < end; start++)
		{
			// get char offset relative to firstChar
			int currentChar = (text[start] & 0xFF) - firstChar;
			
			// check if char is within range of ones we can handle
			if(currentChar >= 0 && currentChar < this.charCount)
			{
				totalWidth += this.charWidths[currentChar];
			}
			else if(currentChar == -1) 
			{
				// space
				totalWidth += defaultMissingCharWidth;
			}
		}
		
		return totalWidth;
	}
	
	private int drawSubstring(byte[] text, int start, int end, int posX, int posY, int anchor, boolean clip, Object surface)
	{
		if(text != null)
		{
			int charIndex;
			// frameIndex is the field set by drawTextFrame and stays in effect for later drawText
			// calls too.
			Image glyphImg = this.glyphImages[this.frameIndex];
			int defaultMissingCharWidth = this.charWidths[this.charCount];
			
			// Bit 32 lifts the text by a full glyph height so the given y is the bottom; bit 2
			// centres it vertically.
			if((anchor & 32) != 0)
			{
				posY -= this.glyphHeight;
			}
			else if((anchor & 2) != 0)
			{
				posY -= this.glyphHeight >> 1;
			}
			// Bit 8 right-aligns and bit 1 centres horizontally, measured from index 0 to end,
			// whatever start is.
			if((anchor & 8) != 0)
			{
				posX -= this.measureSubstring(text, 0, end);
			}
			else if((anchor & 1) != 0)
			{
				// Example: a 41 pixel wide text at x=100 starts at 100-20=80.
				posX -= this.measureSubstring(text, 0, end) >> 1;
			}
			
			if(surface instanceof Graphics)
			{
				Graphics g = (Graphics)surface;
				// check if we have to clip at all
				if(clip)
				{
					int clipX = g.getClipX();
					int clipY = g.getClipY();
					int clipW = g.getClipWidth();
					int clipH = g.getClipHeight();
					int clipRight = clipX + clipW;
					
					// check if char posy + height is within the current clip range
					if(posY < clipY + clipH && posY + this.glyphHeight > clipY)
					{
						// draw one char at a time, stop once past the right edge of the clip
						for( ; start < end && posX < clipRight; start++)
						{
							// The loop stops at the clip's right edge, so the returned x can be
							// less than the full text width.
							charIndex = (text[start] & 0xFF) - this.firstChar; // specific font image is just the requested ascii - a given offset
							boolean validChar = (charIndex >= 0 && charIndex < this.charCount); // check if char is out of bounds
							if(validChar)
							{
								int charX = posX;
								posX += this.charWidths[charIndex];
								// only draw chars that reach into the clip
								if(posX > clipX)
								{
									// The saved clip is restored before each narrowing because
									// clipRect only intersects with the current clip.
									g.setClip(clipX, clipY, clipW, clipH);
									g.clipRect(charX, posY, this.charWidths[charIndex], this.glyphHeight); // clip current target to the segment of the string
									// Shifting by the glyph's strip offset makes the clipped
									// window show just that glyph.
									g.drawImage(glyphImg, charX - this.glyphOffsetX[charIndex], posY - this.glyphOffsetY[charIndex], Graphics.LEFT | Graphics.TOP); // draw the char image (position relative to source image offset)
								}
							}
							else if(charIndex >= -1)
							{
								posX += defaultMissingCharWidth;
							}
						}
						// Puts the caller's clip back after the per-glyph narrowing.
						g.setClip(clipX, clipY, clipW, clipH);
					}
				}
				else
				{
					for( ; start < end; start++)
					{
						charIndex = (text[start] & 0xFF) - this.firstChar; // specific font image is just the ascii + offset
						boolean validChar = (charIndex >= 0 && charIndex < this.charCount); // check if char is out of bounds
						if(validChar)
						{
							// Without clipping the caller's clip is overwritten and left set to
							// the last glyph's cell.
							g.setClip(posX, posY, this.charWidths[charIndex], this.glyphHeight);
							g.drawImage(glyphImg, posX - this.glyphOffsetX[charIndex], posY - this.glyphOffsetY[charIndex], Graphics.LEFT | Graphics.TOP);
							posX += this.charWidths[charIndex];
						}
						else
						{
							// Here any code outside the strip, not just space, advances by the
							// space width.
							posX += defaultMissingCharWidth;
						}
					}
				}
			}
			else // Surface
			{
				// Any surface that is not a Graphics is cast to Surface, so other types throw
				// ClassCastException.
				Surface surf = (Surface)surface;
				// check if we have to clip at all
				if(clip)
				{
					int clipX = surf.clip.left;
					int clipY = surf.clip.top;
					int clipW = surf.width;
					int clipH = surf.height;
					int clipRight = clipX + clipW;
					
					// check if char posy + height is within the current clip range
					if(posY < clipY + clipH && posY + this.glyphHeight > clipY)
					{
						// draw one char at a time, stop once past the right edge of the clip
						for( ; start < end && posX < clipRight; start++)
						{
							charIndex = (text[start] & 0xFF) - this.firstChar; // specific font image is just the requested ascii - a given offset
							boolean validChar = (charIndex >= 0 && charIndex < this.charCount); // check if char is out of bounds
							if(validChar)
							{
								int charX = posX;
								posX += this.charWidths[charIndex];
								// only draw chars that reach into the clip
								if(posX > clipX)
								{
									surf.setBounds(clipX, clipY, clipW, clipH);
									surf.clipTo(charX, posY, this.charWidths[charIndex], this.glyphHeight); // clip current target to the segment of the string
									surf.drawImage(glyphImg, charX - this.glyphOffsetX[charIndex], posY - this.glyphOffsetY[charIndex], Graphics.LEFT | Graphics.TOP); // draw the char image (position relative to source image offset)
								}
							}
							else
							{
								// Unlike the Graphics branch, every out-of-range code advances by
								// the space width.
								posX += defaultMissingCharWidth;
							}
						}
						surf.setBounds(clipX, clipY, clipW, clipH);
					}
				}
				else
				{
					for( ; start < end; start++)
					{
						charIndex = (text[start] & 0xFF) - this.firstChar; // specific font image is just the ascii + offset
						boolean validChar = (charIndex >= 0 && charIndex < this.charCount); // check if char is out of bounds
						if(validChar)
						{
							surf.setBounds(posX, posY, this.charWidths[charIndex], this.glyphHeight);
							surf.drawImage(glyphImg, posX - this.glyphOffsetX[charIndex], posY - this.glyphOffsetY[charIndex], Graphics.LEFT | Graphics.TOP);
							posX += this.charWidths[charIndex];
						}
						else
						{
							posX += defaultMissingCharWidth;
						}
					}
				}
			}
		}
		// Returns the x just after the last advanced glyph, usable for chaining another draw.
		return posX;
	}
}
