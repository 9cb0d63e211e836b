/*
 * Gives each game screen a distinct int id from 1 to 7, so a screen can be chosen with a plain
 * int.
 */
package com.drarevio.motobike.screens;

/**
 * screen definitions
 *
 */
public class ScreenDef {
	public static final int MenuScreen = 1;
	public static final int StageScreen = 2;
	public static final int OptionScreen = 3;
	public static final int RacingScreen = 4;
	public static final int HowtoPlayScreen = 5; 
	public static final int HighScoreScreen = 6;
	public static final int TerrainScreen = 7;
}
