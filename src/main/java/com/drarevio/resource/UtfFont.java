/*
 * Provides a lazily created font holder whose two BitmapFonts are static and shared by every
 * caller. Each font comes from its .fnt file under data/font when that file exists and otherwise
 * from the libGDX default font. Both get linear texture filtering, and setFontScale resizes them
 * together.
 */
package com.drarevio.resource;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

/**
 * Utf font loader
 *
 */
public class UtfFont {

	private static UtfFont _instance = null;
	private static BitmapFont font ; 
	private static BitmapFont timeFont ;
	private static final String normalFontFile = "data/font/normal.fnt";
	private static final String timeFontFile = "data/font/timeFont.fnt";


	public static UtfFont getInstance(){
		if(_instance == null){
			_instance = new UtfFont();
			if(Gdx.files.internal(normalFontFile).exists()){
				font = new BitmapFont(Gdx.files.internal(normalFontFile),false);
			} else {
				font = new BitmapFont();
			}
			if(Gdx.files.internal(timeFontFile).exists()){
				timeFont = new BitmapFont(Gdx.files.internal(timeFontFile),false);
				// White is set only on the font loaded from file, not on the fallback.
				timeFont.setColor(Color.WHITE);
			}else{
				timeFont = new BitmapFont();
			}
			// Linear filtering keeps the glyphs smooth when setFontScale scales them.
			font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			timeFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
		return _instance;
	}
	/**
	 * @return the font
	 */
	public BitmapFont getFont() {
		return font;
	}

	public BitmapFont getScoreFont() {
		return timeFont;
	}

	public void setFontScale(float x, float y){
		// The smaller factor is used for both axes; x 1.5 and y 1.2 give 1.2 for the normal font
		// and 0.72 for the time font.
		float scl = Math.min(x, y);
		timeFont.getData().setScale(0.6f*scl);
		font.getData().setScale(scl);
	}

}
