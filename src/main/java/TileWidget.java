/*
 * A menu row that shows a text label and, optionally, a list of values that can be cycled, with
 * arrow icons when focused. The constructor measures the label and the widest value to lay out
 * horizontal offsets. drawFrame paints a background chosen by the owning list's currentIndex and
 * this row's kind, then the label, then the current value centred in its column. stepValue moves
 * valueIndex, skipping disabled entries, and marks the widget dirty.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileWidget extends AbstractEntity
{
	ItemList theme;
	
	private byte[] tileData;
	byte[][] valueLabels;
	
	private int valueCount;
	int valueIndex;
	int imageOffset;
	private int midOffset;
	int endOffset;
	int dataSize;
	
	boolean selectable = true;
	
	boolean[] valueEnabled;
	
	CounterIcon leftArrow, rightArrow;

	private int textOffsetY = -1;
	
	/* ───────────────────── Construction ───────────────────── */
	
	public TileWidget( GameScreen2 screen, int kind, ItemList theme, byte[] tileData, byte[][] valueLabels )
	{
		super( screen, kind );
		
		this.theme = theme;
		this.tileData = tileData;
		this.valueLabels = valueLabels;
		
		// Layout example with a 40px label and values up to 30px wide: gap to 42 (imageOffset),
		// 7px to 49, midOffset 49 + 15 = 64, value column to 79, endOffset 81, total dataSize 86.
		dataSize = this.theme.style.measureText( this.tileData );
		
		if ( this.valueLabels != null )
		{
			valueCount = this.valueLabels.length;
			valueEnabled = new boolean[ valueCount ];
			int maxWidth = 0;
			
			for ( int i = 0; i < valueCount; i++ )
			{
				valueEnabled[ i ] = true;
				int w = this.theme.style.measureText( this.valueLabels[ i ] );
				maxWidth = maxWidth > w ? maxWidth : w;
			}
			
			dataSize += 2;
			imageOffset = dataSize;
			dataSize += 7;
			midOffset = dataSize + ( maxWidth >> 1 );
			dataSize += maxWidth;
			endOffset = dataSize + 2;
			dataSize += 7;
		}
		
		// With the bold font the text is drawn one pixel lower instead of one higher.
		if ( this.theme.style == boldFont )
		{
			textOffsetY = 1;
		}
	}
	
	/* ───────────────────── Render ───────────────────── */
	
	public final void paint()
	{
		drawFrame( false );
	}
	
	public final void drawFrame( boolean isFocused )
	{
		// Stays 0 unless a focused background was drawn, in which case it takes the theme's focus
		// step.
		int focusAnimStep = 0;
		int drawX         = bounds.left;
		int drawY         = bounds.top;
		int textX         = drawX + 6;
		// textOffsetY is -1 by default, lifting text by one pixel, or 1 for the bold font.
		int textY         = drawY + textOffsetY;
		
		switch ( theme.owner.currentIndex )
		{
			case 0:
			{
				// Raises both the row and its text by a quarter of the selector height, less 10px.
				int dropY = (theme.selectorHalfHeight / 2) - 10;
				drawY -= dropY;
				textY -= dropY;
				
				int compactSmall = 5;
				int compactLarge = 6;
				
				// The two compact kinds move with the flags: 4 and 5 in demo mode, 6 and 7 with
				// upsell only, otherwise 5 and 6.
				if ( Component.demoEnabled )
				{
					compactSmall = 4;
					compactLarge = 5;
				}
				
				if ( !Component.demoEnabled && Component.upsellEnabled )
				{
					compactSmall += 1;
					compactLarge += 1;
				}
				
				if ( kind == compactSmall || kind == compactLarge )
				{
					int compactKind = compactLarge;
					int smallKind   = compactSmall;
					
					if ( kind == smallKind )
					{
						// The image holds two strips of selectorHalfHeight each. The clip shows
						// one strip, and when focused the image is drawn one strip higher so the
						// second strip shows.
						if ( theme.selectedImage != null )
						{
							Image selImg = theme.selectedImage;
							int   selY   = 160 - theme.selectorHalfHeight;
							
							graphics.setClip( 0, selY, selImg.getWidth(), theme.selectorHalfHeight );
							
							if ( isFocused )
							{
								graphics.drawImage( selImg, 0, selY - theme.selectorHalfHeight, Graphics.TOP | Graphics.LEFT );
							}
							else
							{
								graphics.drawImage( selImg, 0, selY, Graphics.TOP | Graphics.LEFT );
							}
						}
					}
					else if ( kind == compactKind )
					{
						if ( theme.arrowImage != null )
						{
							Image arrowImg = theme.arrowImage;
							int   arrowX   = 128 - arrowImg.getWidth();
							int   arrowY   = 160 - theme.selectorHalfHeight;
							
							graphics.setClip( arrowX, arrowY, arrowImg.getWidth(), theme.selectorHalfHeight );
							
							if ( isFocused )
							{
								graphics.drawImage( arrowImg, arrowX, arrowY - theme.selectorHalfHeight, Graphics.TOP | Graphics.LEFT );
							}
							else
							{
								graphics.drawImage( arrowImg, arrowX, arrowY, Graphics.TOP | Graphics.LEFT );
							}
						}
					}
					
					break;
				}
				
			}
			// other kinds fall through to the background image
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 13:
			{
				Image bgImage = theme.image;
				int   imgW    = bgImage.getWidth();
				int   imgH    = theme.itemHeight;
				
				// The background starts 12% of its width left of the origin, and the text moves
				// left by 26% of dataSize but never past x = 5. For example, a 100px image starts
				// at -12.
				int slideX = -(imgW * 12) / 100;
				int textDx = (dataSize * 26) / 100;
				
				graphics.setClip( slideX, drawY, imgW, imgH );
				
				// The image stacks the normal and focused states vertically; drawing it up by
				// itemHeight shows the lower, focused strip.
				if ( isFocused )
				{
					focusAnimStep = theme.focusStep;
					graphics.drawImage( bgImage, slideX, drawY - imgH, Graphics.TOP | Graphics.LEFT );
				}
				else
				{
					graphics.drawImage( bgImage, slideX, drawY, Graphics.TOP | Graphics.LEFT );
				}
				
				textX = Math.max( 5, textX - textDx );
				break;
			}
			
			default:
			{
				if ( isFocused )
				{
					// Stretched background: 4px left cap, 15px middle tiles, 7px right cap
					int xStart = drawX;
					int xEnd   = drawX + 4;
					int segment = 4;
					// Example with dataSize 50: remaining is 39, giving two 15px tiles and a 9px
					// piece, so 4 + 30 + 9 + 7 = 50. Middle pieces sample the image from x = 4,
					// and the right cap from x = 19.
					int remaining = dataSize - 11;
					int loopCount = remaining / 15;
					
					Image bgImage = theme.image;
					int   imgH    = theme.itemHeight;
					
					graphics.setClip( xStart, drawY, segment, imgH );
					graphics.drawImage( bgImage, xStart, drawY, Graphics.TOP | Graphics.LEFT );
					
					xStart = xEnd;
					
					for ( int i = 0; i < loopCount; i++ )
					{
						segment = 15;
						graphics.setClip( xStart, drawY, segment, imgH );
						graphics.drawImage( bgImage, xStart - 4, drawY, Graphics.TOP | Graphics.LEFT );
						xStart += segment;
					}
					
					if ( (segment = remaining % 15) > 0 )
					{
						graphics.setClip( xStart, drawY, segment, imgH );
						graphics.drawImage( bgImage, xStart - 4, drawY, Graphics.TOP | Graphics.LEFT );
						xStart += segment;
					}
					
					segment = 7;
					graphics.setClip( xStart, drawY, segment, imgH );
					graphics.drawImage( bgImage, xStart - 15 - 4, drawY, Graphics.TOP | Graphics.LEFT );
					
					focusAnimStep = theme.focusStep;
				}
				
				break;
			}
		}
		
		boolean isWideMode = false;
		
		if ( Component.demoEnabled )
		{
			isWideMode = true;
		}
		
		if ( Component.upsellEnabled )
		{
			isWideMode = true;
		}
		
		// The label is always drawn, except for kind 0 on list index 0 in demo or upsell mode,
		// where it appears only while Component.currentFrame is 0.
		if ( !isWideMode || theme.owner.currentIndex != 0 || kind != 0 )
		{
			theme.style.drawTextFrame( tileData, textX, textY, Graphics.TOP | Graphics.LEFT, false, graphics, focusAnimStep );
		}
		else if ( Component.currentFrame == 0 )
		{
			theme.style.drawTextFrame( tileData, textX, textY, Graphics.TOP | Graphics.LEFT, false, graphics, focusAnimStep );
		}
		
		if ( valueLabels == null )
		{
			return;
		}
		
		// The value is centred on midOffset, the middle of the widest value's column.
		theme.style.drawText( valueLabels[ valueIndex ], textX + midOffset, textY, Graphics.TOP | Graphics.HCENTER, false, graphics );
		
		if ( !isFocused )
		{
			return;
		}
		
		// Only reached when focused with values present, so both arrows must be assigned by then.
		leftArrow.paint();
		rightArrow.paint();
	}
	
	/* ───────────────────── Frame navigation / input ───────────────────── */
	
	public final void stepValue( int direction )
	{
		do
		{
			// Adding valueCount keeps the sum non-negative when stepping back. For example, with 3
			// values, index 0 and direction -1, the result is (0 - 1 + 3) % 3 = 2. This needs
			// valueLabels set and at least one enabled entry.
			valueIndex = (valueIndex + direction + valueCount) % valueCount;
		}
		while ( !valueEnabled[ valueIndex ] );
		
		dirty = true;
	}
	
	/**
	 * Consumes no input; it returns -1.
	 */
	public final int handleInput()
	{
		return -1;
	}
}
