/*
 * Recolours pixels in fixed point: each RGB triple goes through a 3x3 matrix in 1/1024 units, then
 * a bias and scale, then is re-centred and clamped to 0..255. tint does this to an Image's ARGB
 * pixels keeping alpha; tintBytes rewrites a packed RGB byte array in place.
 */
import javax.microedition.lcdui.Image;

public final class TintFilter extends Component
{
	/**
	 * 1<<17 equals 128 in channel units shifted by 10, so the bias moves values to centre on
	 * mid-grey.
	 */
	private int bias = -(1<<17);
	
	
	private int scale = 1 << 10;
	
	/**
	 * Field initializers run in order, so each diagonal reads scale as 1024, giving an identity
	 * matrix.
	 */
	private int m00 = scale;
	private int m01 = 0;
	private int m02 = 0;
	private int m10 = 0;
	private int m11 = scale;
	private int m12 = 0;
	private int m20 = 0;
	private int m21 = 0;
	private int m22 = scale;
	
	// create filter with 1D transform
	public TintFilter(int value)
	{
		bias = -(1<<17) + value;// shift bias to negative
		// The matrix is already the 1024 identity here; 614/1024 shrinks distance from mid-grey to
		// about 0.6.
		scale = 614;
	}

	// create filter with 3D transform
	public TintFilter(int m00, int m01, int m02, int m10, int m11, int m12, int m20, int m21, int m22)
	{
		this.m00 = m00;
		this.m01 = m01;
		this.m02 = m02;
		
		this.m10 = m10;
		this.m11 = m11;
		this.m12 = m12;
		
		this.m20 = m20;
		this.m21 = m21;
		this.m22 = m22;
	}
	
	// create filter with 1D transform and 3D transform
	public TintFilter(int bias, int scale, int m00, int m01, int m02, int m10, int m11, int m12, int m20, int m21, int m22)
	{
		this.bias = -(1<<17) + bias; // shift bias to negative
		this.scale = scale;
		
		this.m00 = m00;
		this.m01 = m01;
		this.m02 = m02;
		
		this.m10 = m10;
		this.m11 = m11;
		this.m12 = m12;
		
		this.m20 = m20;
		this.m21 = m21;
		this.m22 = m22;
	}
	
	public final Image tint(Image source)
	{
		int width = source.getWidth();
		int height = source.getHeight();
		
		int[] pixels = new int[width * height];
		source.getRGB(pixels, 0, width, 0, 0, width, height);
		
		for(int i = 0; i < pixels.length; ++i)
		{
			int pixel = pixels[i];
			int alpha = pixel & 0xFF000000;
			
			int r = (pixel >>> 16) & 0xFF;
			int g = (pixel >>> 8) & 0xFF;
			int b = pixel & 0xFF;
			
			int rgb = this.transformColor(r, g, b);
			
			pixels[i] = alpha | rgb;
		}
		
		return Image.createRGBImage(pixels, width, height, true);
	}
	
	public final void tintBytes(byte[] pixelBytes)
	{
		// Assumes a length that is a multiple of three, one byte per channel.
		for(int i = 0, len = pixelBytes.length; i < len; )
		{
			int r = pixelBytes[i++] & 0xFF;
			int g = pixelBytes[i++] & 0xFF;
			int b = pixelBytes[i++] & 0xFF;
			
			int rgb = this.transformColor(r, g, b);

			pixelBytes[i - 3] = (byte)(rgb >>> 16);
			pixelBytes[i - 2] = (byte)(rgb >>> 8);
			pixelBytes[i - 1] = (byte)(rgb);
		}
	}
	
	private int transformColor(int r, int g, int b)
	{
		r <<= 10;
		g <<= 10;
		b <<= 10;
		
		int tr  = (r * this.m00 + g * this.m01 + b * this.m02 + 512) >> 10;
		int tg  = (r * this.m10 + g * this.m11 + b * this.m12 + 512) >> 10;
		int tb  = (r * this.m20 + g * this.m21 + b * this.m22 + 512) >> 10;

		// Example with identity and defaults, r=200: tr=204800, (204800-131072)*1024 then adding
		// 128<<20 and half of 1<<20 before >>20 gives 200.
		r  = (tr + bias) * this.scale;
		g  = (tg + bias) * this.scale;
		b  = (tb + bias) * this.scale;
		
		// re-center on 128 with rounding
		r  = ((r + (1<<27) + (1<<19)) >> 20);
		g  = ((g + (1<<27) + (1<<19)) >> 20);
		b  = ((b + (1<<27) + (1<<19)) >> 20);

		r = r > 255 ? 255 : r; 
		r = r < 0 ?  0 : r; 
		
		g = g > 255 ? 255 : g; 
		g = g < 0 ?  0 : g; 
		
		b = b > 255 ? 255 : b; 
		b = b < 0 ?  0 : b; 

		int rgb = (r << 16) + (g << 8) + b;
		return rgb;
	}
}
