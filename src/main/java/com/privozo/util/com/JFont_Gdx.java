/*
 * Renders text in one of two modes chosen by GameCore.buyFlag: a libGDX bitmap font read from
 * /eng.fnt and /eng.png, or a packed one-bit font read from /cha.dat. load sets up the state the
 * other methods read: the renderer in one mode, and the bitmap tables and glyph caches in the
 * other. In packed mode, drawText builds each glyph on first use through buildGlyph. buildGlyph
 * unpacks the bitmap rows into a white Pixmap and Texture, cached by char value. drawText then
 * tints each glyph, clips it to the SpriteCanvas clip rectangle and draws it. charWidth gives the
 * width of one char, and stringWidth sums it over a string.
 */
package com.privozo.util.com;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.privozo.data.ImageData_Gdx;
import com.privozo.data.GameDataLoader;
import com.privozo.game.GameManager;
import com.privozo.util.FontManager;
import com.privozo.util.Graphics;
import com.privozo.util.ResourceManager;

public class JFont_Gdx implements FontBase {
	private GdxFontRenderer gdxFont;

	/**
	 * Caches indexed directly by char value and sized 70000 by load. A null texture means the
	 * glyph is not built yet or has no bitmap.
	 */
	public Pixmap[] glyphPixmaps = null;
	public Texture[] glyphTextures = null;
	/**
	 * Holds two bytes per code point from U+4E00, big-endian, giving the glyph number plus one.
	 * Zero marks a character with no bitmap.
	 */
	public byte[] cjkIndex = null;
	
	/**
	 * Glyph bitmaps use one bit per pixel, most significant bit leftmost, with each row padded to
	 * whole bytes. The size fields hold 12 until load reads the real values.
	 */
	public byte[] asciiBitmaps = null;
	public byte   asciiWidth = 12;
	public byte   asciiHeight = 12;
	/**
	 * Side of the square Pixmap made for each glyph, taken from ImageData_Gdx.textureSizeFor of
	 * the glyph height.
	 */
	public short  asciiTextureSize = 12;
	
	public byte[] cjkBitmaps = null;
	public byte   cjkWidth = 12;
	public byte   cjkHeight = 12;
	public short  cjkTextureSize = 12;
	
	public byte[] punctBitmaps = null;
	public byte   punctWidth = 12;
	public byte   punctHeight = 12;
	public short  punctTextureSize = 12;
	/**
	 * Characters covered by punctBitmaps, in the same order as their bitmaps, so the Nth entry
	 * names glyph N.
	 */
	public byte[] punctChars = null;

	/**
	 * Reads up to four bytes as a big-endian int, e.g. {0,0,1,2} gives 258. Null input or more
	 * than four bytes gives 0.
	 */
	private static int bytesToInt(byte[] b) {
        int addr = 0;
        if (b != null && b.length <= 4) {
            for (int i = 0; i < b.length; i++) {
                addr = addr << 8 | ( b[ i ] & 0xff);
            }
            return addr;
        } else {
        	return 0;
        }
    }
	
	/**
	 * Builds and caches the Pixmap and Texture for one char. Nothing is stored for chars at or
	 * above 0xA000, or for CJK chars the index marks as missing, so drawText sees a null texture
	 * for them.
	 */
	private void buildGlyph(char c)
	{
		int i,j,k;
		int hlen, w, h;
		// 英文字母数字及标点字体
		if (c < 19968) {
			if ( (c >= '0' && c <= '9') 
			||   (c >= 'a' && c <= 'z') 
			||   (c >= 'A' && c <= 'Z')) {
				w = asciiWidth;
				h = asciiHeight;
				
				if ( glyphPixmaps[c] == null ) {
					Pixmap pixmap = new Pixmap(asciiTextureSize, asciiTextureSize, Pixmap.Format.RGBA8888);	
					
					pixmap.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, Color.WHITE.a);
					
					// Bytes per bitmap row, rounded up: a width of 12 gives 1 + 1 = 2.
					hlen = asciiWidth/8 + ((asciiWidth%8 == 0)?0:1);
					
					i = 0;	
					if (c <= '9')
					{
						int baseValue = 0 + 0 - '0';
						i = c +  baseValue;
				
						// ASCII码在二进制格式里面, 从0-9 的值为0 - 9,   大写A,B在 10,11   小写a,b=36,37  
					}
					else if (c <= 'Z')
					{
						int baseValue = 0 + 10 - 'A';
						i = c +  baseValue;
					}
					else if (c <= 'z')
					{
						int baseValue = 0 + 36 - 'a';
						i = c +  baseValue;
					}
					
					for ( j=0 ; j < asciiHeight; j++ ) {
						for ( k=0 ; k < hlen; k++ ) {
							for ( int m = 0; m < 8; m++ ) {
								// Each glyph takes height times hlen bytes. With height 12 and
								// hlen 2, row 3 byte 1 of 'B' (index 11) is at 11*24 + 3*2 + 1 =
								// 271, and bit m of that byte is pixel column 8 + m.
								if ((this.asciiBitmaps[i * asciiHeight * hlen + j * hlen + k] & this.bitMasks[m]) == this.bitMasks[m]) {
									pixmap.drawPixel(m + 0 + k * 8, j + 0);
								}
							}
						}							
					}					
					
					glyphPixmaps[c]  = pixmap;
					glyphTextures[c] = new Texture(pixmap);
					glyphTextures[c].setFilter(TextureFilter.Linear, TextureFilter.Linear);
				}
				else
				{
					// The Pixmap is already cached, so only a new Texture is made from it.
					glyphTextures[c] = new Texture(glyphPixmaps[c]);
					glyphTextures[c].setFilter(TextureFilter.Linear, TextureFilter.Linear);
				}
				
				
			}
			else {		
				w = punctWidth;
				h = punctHeight;
				Pixmap pixmap = new Pixmap(punctTextureSize, punctTextureSize, Pixmap.Format.RGBA8888);		
				
				pixmap.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, Color.WHITE.a);
				
				hlen = punctWidth/8 + ((punctWidth%8 == 0)?0:1);
				
				i = 0;
				// Linear search for the char's position in punctChars, which is also its glyph
				// number in punctBitmaps.
				for (i=0; i < punctChars.length;i++) {
					if (c == punctChars[i])
						break;
				}
				// 找不到时使用第一个标点
				if (i >= punctChars.length)
					i = 0;
				for ( j=0 ; j < punctHeight; j++ ) {
					for ( k=0 ; k < hlen; k++ ) {
						for ( int m = 0;m < 8; m++ ) {
							if ((punctBitmaps[i * punctHeight * hlen + j * hlen + k] & bitMasks[m]) == bitMasks[m]) {
								pixmap.drawPixel(m + 0 + k * 8, j + 0);
							}
						}						
					}					
				}	
				
				glyphPixmaps[c] = pixmap;
				glyphTextures[c] = new Texture(pixmap);
			}
		}
		// 中文字体
		else if (c < 40960) {
			int charCode;

			w = cjkWidth;
			h = cjkHeight;
			hlen = cjkWidth/8 + ((cjkWidth%8 == 0)?0:1);
			// Looks up the glyph number: bytes 0x00,0x05 give 5 - 1 = 4, while an entry of 0,0
			// gives -1 and the char is left unbuilt.
			charCode =  (cjkIndex[ (c - 0x4E00) * 2     ] & 0xFF) * 256 + 
						(cjkIndex[ (c - 0x4E00) * 2 + 1 ] & 0xFF) - 1  ;			
			if (charCode != -1) 
			{
				Pixmap pixmap = new Pixmap(cjkTextureSize, cjkTextureSize, Pixmap.Format.RGBA8888);	
				pixmap.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, Color.WHITE.a);
				for ( i=0;i<cjkHeight;i++ ) {
					for ( j=0;j<hlen;j++ ) {
						for ( k=0;k<8;k++ ) {
							// Same row layout as the ASCII table, indexed by the looked-up glyph
							// number.
							if ((cjkBitmaps[charCode * cjkHeight * hlen + i * hlen + j] & bitMasks[k]) == bitMasks[k]) {
								pixmap.drawPixel(k + 0 + j * 8, i + 0);
							}
						}						
					}					
				}

				glyphPixmaps[c]  = pixmap;
				glyphTextures[c] = new Texture(pixmap);
				glyphTextures[c].setFilter(TextureFilter.Linear, TextureFilter.Linear);
			}
		}
	}

	
	public JFont_Gdx() {
		
	}

	@Override
	public final int charWidth(char ch) {		
		// With the libGDX font, a space counts as half the line height and any other char as its
		// measured bounds width.
		if ( com.privozo.game.com.GameCore.buyFlag )
		{
			if (ch == ' ')
				return (int)gdxFont.getLineHeight()/2;
			else {
				String str = new StringBuilder().append(ch).toString();
				return (int)gdxFont.getBounds(str).width;
			}
		}
		else
		{
			int charWidth = cjkWidth;
			// In packed mode, chars from U+4E00 up to 40960 take the full CJK width. All others
			// take half the ASCII width, e.g. 6 when asciiWidth is 12.
			if (ch >= 19968 && ch <= 40960) {
				if(ch == ' ')  
					charWidth = cjkWidth/2;
				else charWidth = cjkWidth;
			} else {
				charWidth = asciiWidth/2;
			}
			
			return charWidth;
		}
	}

	@Override
	public final int stringWidth(String str) {
		// Sums charWidth over each char. An empty string gives 0, and a null one throws
		// NullPointerException.
		int width = 0;		 
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            width += charWidth(c);
        }    
		return width;
	}

	
	@Override
	public final FontManager load() {
		// The returned FontManager is new and unfilled in both modes; the real work of load is the
		// state it sets on this object.
		FontManager font = new FontManager();
		if ( com.privozo.game.com.GameCore.buyFlag )
		{
			gdxFont = new GdxFontRenderer(JFile_Gdx.getFileHandle("/eng.fnt"), JFile_Gdx.getFileHandle("/eng.png"));
		}
		else
		{
			byte[] data = ResourceManager.readBytes("/cha.dat");
			
			try {
	            // The loaded flag is set before parsing, so it stays set even if parsing below
	            // throws.
	            GameDataLoader.loaded = true;
	
				// Header layout: six single-byte sizes, then four big-endian lengths at offsets 6,
				// 10, 14 and 18, so the data blobs start at 22.
				asciiWidth = data[0];
				asciiHeight = data[1];
				cjkWidth = data[2];
				cjkHeight = data[3];
				punctWidth = data[4];
				punctHeight = data[5];
	
				System.out.println("字体大小 -  " + asciiWidth + "   " + asciiHeight + 
						"  " + cjkWidth + "  " + cjkHeight + "   " + punctWidth + "   " + punctHeight);
				
				asciiTextureSize = (short) ImageData_Gdx.textureSizeFor(asciiHeight);
				punctTextureSize = (short) ImageData_Gdx.textureSizeFor(punctHeight);
				cjkTextureSize = (short) ImageData_Gdx.textureSizeFor(cjkHeight);		
				
				byte[] temp = new byte[4];
				System.arraycopy(data, 6, temp, 0, 4);
				int byte1 = bytesToInt(temp);
				
				System.arraycopy(data, 10, temp, 0, 4);
				int byte2 = bytesToInt(temp);
				
				System.arraycopy(data, 14, temp, 0, 4);
				int byte3 = bytesToInt(temp);
				
				System.arraycopy(data, 18, temp, 0, 4);
				int byte4 = bytesToInt(temp);
				
				asciiBitmaps = new byte[byte1];
				cjkBitmaps = new byte[byte2];
				punctBitmaps = new byte[byte3];
				cjkIndex = new byte[byte4];
				
				// The blobs follow back to back. With lengths 100, 200, 50 and 40 they start at
				// 22, 122, 322 and 372, and the index ends at 412.
				System.arraycopy(data, 22,         asciiBitmaps, 0, byte1);
				System.arraycopy(data, 22 + byte1, cjkBitmaps,   0, byte2);
				System.arraycopy(data, 22 + byte1 + byte2, punctBitmaps, 0, byte3);
				System.arraycopy(data, 22 + byte1 + byte2 + byte3,       cjkIndex, 0, byte4);		
				
				// Everything after the four blobs is the punctuation char list, one byte per char.
				int restLen = 22 + byte1 + byte2 + byte3 + byte4;
				byte[] allPunctuation = new byte[data.length - restLen];
				System.arraycopy(data, restLen, allPunctuation, 0, allPunctuation.length);
				punctChars = allPunctuation;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 70000 slots cover every char value up to 0xFFFF, so glyphs can be indexed by char
			// directly.
			glyphTextures = new Texture[70000];		
			glyphPixmaps = new Pixmap[70000];
		}
		
		return font;
	}
	
	/**
	 * Masks for bits 7 down to 0, so mask m picks pixel column m within a byte.
	 */
	int[] bitMasks = {0x80,0x40,0x20,0x10,0x08,0x04,0x02,0x01}; // 位与
	public final void drawText(Graphics g, String text, int x, int y, int anchor) 
    {    	
		// The Graphics must be a SpriteCanvas; any other type throws ClassCastException.
		SpriteCanvas sprite = (SpriteCanvas) g;
		
		if (com.privozo.game.com.GameCore.buyFlag)
		{

			// The clip's vertical position is passed relative to sprite.anchorY rather than as
			// clipY itself.
			gdxFont.setClipRect(sprite.clipX, sprite.anchorY - sprite.clipY - sprite.clipHeight, sprite.clipWidth, sprite.clipHeight);
			
			for ( int i=0;i<text.length();i++ ) {			 
	            char c = text.charAt(i);
	            
	            if(c == ' ') x+= (int)gdxFont.getLineHeight()/2;
	            else
	            {
	            	SpriteCanvas.setLinearFilter();
					
					int tint = sprite.tint;
					
					// Unpacks 0xRRGGBB from the tint and divides by 256, so 0xFF becomes about
					// 0.996 rather than 1.
					float red   = ((tint & 0x00FF0000) >> 16) / 256f; 
					float green = ((tint & 0x0000FF00) >> 8) / 256f; 
					float blue  = (tint & 0x000000FF) / 256f;
					gdxFont.setColor(red, green, blue);
					
					String str = new StringBuilder().append(c).toString();
					gdxFont.draw(sprite.spriteBatch, str, x, y, anchor);
					x += charWidth(c);
	            }
	        }
			return;
		}
		
		for ( int i=0;i<text.length();i++ ) {			 
            char c = text.charAt(i);
            
            // Spaces only advance the pen, by half the punctuation width.
            if(c == ' ') x+=this.punctWidth/2;
            else
            {
                // 如果字体没有自己创建
            	if (glyphTextures[c] == null)  {
            		buildGlyph( c );
            	}
            	
            	// A texture still null after building means no bitmap exists, and the else branch
            	// moves the pen by punctWidth.
            	if (glyphTextures[c] != null)  {
    	            SpriteCanvas.setLinearFilter();
    				
    				int tint = sprite.tint;
    				float red   = ((tint & 0x00FF0000) >> 16) / 256f; 
    				float green = ((tint & 0x0000FF00) >> 8) / 256f; 
    				float blue  = (tint & 0x000000FF) / 256f;
    				sprite.spriteBatch.setColor(red, green, blue, 1);

					int ax = sprite.clipX;
					int ay = sprite.clipY;
					int awidth = sprite.clipWidth;
					int aheight = sprite.clipHeight;
					int startx = 0;
					int starty = 0;
					int beginx = x;
					int beginy = y;
					int endx = beginx + this.cjkWidth;
					int endy = beginy + this.cjkHeight;
					int offsetW = this.cjkWidth;
					int offsetH = this.cjkHeight;
					// limit is screenHeight minus the clip's top and height. The glyph's vertical
					// span, beginy - asciiTextureSize to endy - asciiTextureSize, is tested
					// against limit to limit + aheight.
					int limit = GameManager.screenHeight - ay - aheight;

					if(c>=19968)
					{
						// Glyphs wholly left or right of the clip still advance x. Glyphs wholly
						// above or below it are skipped without advancing x.
						if (endx < ax)        {x += this.cjkWidth; continue;}
						if (endy - asciiTextureSize < limit)   {continue;}
						if (beginx > ax + awidth)   		{x += this.cjkWidth; continue;}
						if (beginy - asciiTextureSize > limit + aheight) {continue;}
						
						// Left overlap trims startx source columns and starts drawing at ax. For
						// example, x 5, ax 10 and width 12 give startx 5, offsetW 7 and beginx 10.
						if (beginx < ax)       
						{
							startx = ax - beginx;
							offsetW -= startx;
							beginx = ax - beginx + beginx;						
						}
						if (endx > ax + awidth)  
						{
							offsetW -= endx - ax - awidth;
						}
						
						// Bottom overlap shortens the height and raises beginy to limit +
						// asciiTextureSize. Top overlap shortens it and moves starty down the
						// texture so the top rows are skipped.
						if (beginy - asciiTextureSize < limit) 
						{
							offsetH -= limit - beginy + asciiTextureSize;
							beginy = limit - beginy + asciiTextureSize + beginy;    												
						}
						if (endy - asciiTextureSize > limit + aheight) 
						{
							offsetH -= endy - asciiTextureSize - limit - aheight;
							starty = endy - asciiTextureSize - limit - aheight + starty;
						}
										
					}
					else
					{
						// 英文字符按半宽计算右边界
						endx = beginx + this.asciiWidth / 2;
						if (endx < ax)        {x += this.asciiWidth/ 2; continue;}
						if (endy - asciiTextureSize < limit)   {continue;}
						if (beginx > ax + awidth)   		{x += this.asciiWidth / 2; continue;}
						if (beginy - asciiTextureSize > limit + aheight) {continue;}
						
						if (beginx < ax)       
						{
							startx = ax - beginx;
							offsetW -= startx;
							beginx = ax - beginx + beginx;						
						}
						if (endx > ax + awidth)  
						{
							offsetW -= endx - ax - awidth;
						}
						
						if (beginy - asciiTextureSize < limit) 
						{
							offsetH -= limit - beginy + asciiTextureSize;
							beginy = limit - beginy + asciiTextureSize + beginy;    												
						}
						if (endy - asciiTextureSize > limit + aheight) 
						{
							offsetH -= endy - asciiTextureSize - limit - aheight;
							starty = endy - asciiTextureSize - limit - aheight + starty;
						}
					}
				
		          	if ((c>='0' && c<='9') || (c>='a' && c<='z') || (c>='A' && c<='Z'))
		          	{
		             	// draw takes the source region startx, starty, offsetW by offsetH from the
		             	// glyph texture and places it unscaled at beginx, beginy - cjkTextureSize.
		             	sprite.spriteBatch.draw(glyphTextures[c], beginx, beginy - 
		             			cjkTextureSize, startx, starty, offsetW, offsetH);
		                // Alphanumerics and other chars below U+4E00 advance half the ASCII width;
		                // CJK chars advance the full CJK width.
		                x += this.asciiWidth/ 2;		          		
		            }
		            else if (c>=0x4E00 && c<0xA000)
	             	{
	             		sprite.spriteBatch.draw(glyphTextures[c], beginx, beginy - 
	             				cjkTextureSize, startx, starty, offsetW, offsetH);
	                    x += this.cjkWidth; 
	             	} else if (c < 0x4E00) {
	             		
	             		sprite.spriteBatch.draw(glyphTextures[c], beginx, beginy - 
	             				cjkTextureSize, startx, starty, offsetW, offsetH);
	                    x += this.asciiWidth/ 2;
	             	}
            	} else {
            		x += punctWidth;
            	}
            }
        }
		
    }
	
	@Override
	public final int getLineHeight() {
		// libGDX mode adds 5 pixels of spacing to the font's line height, while packed mode uses
		// the ASCII glyph height.
		return com.privozo.game.com.GameCore.buyFlag ? (int) gdxFont.getLineHeight() + 5 : (int)asciiHeight;
	}
}
