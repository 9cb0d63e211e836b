/*
 * Holds shared float limits for the rider's chan_xe, khopgoi, khopdui, khopco and khopvai values.
 * Each has an init value and back and front limits, and most also have a normal low/up pair built
 * from PI. Every field is public static and not final, so any code can reassign them.
 */
package com.drarevio.motobike.simulation;

/**
 * racer pos def
 *
 */
public class RacerPosDef {

	//---------------DO NOT CHANGE THIS ------------------------------------------------
	public static float			PI 	 = (float) Math.PI;
	// chan xe Limit
	public static float 	chan_xe_back_limit = 0.7856574f;
	public static float 	chan_xe_init       = 0.0f;
	public static float 	chan_xe_front_limit = -0.019903718f;

	// khop goi Limit
	public static float  	khopgoi_init 			=0.0f;
	public static float  	khopgoi_back_limit 	    =1.0582314f;
	public static float  	khopgoi_front_limit     =1.2576128f; 
	/**
	 * -PI/3 is about -1.047 and PI/2 about 1.571.
	 */
	public static float khopgoi_normal_low      =-PI/3;
	public static float khopgoi_normal_up 		=PI/2;

	// khop dui limit
	public static float 	khopdui_init 	= 0.0f;
	public static float 	khopdui_back_limit = 0.3876767f;
	public static float 	khopdui_front_limit = -0.7840362f;
	/**
	 * -PI/2 is about -1.571 and PI/7 about 0.449.
	 */
	public static float khopdui_normal_low =-PI/2;
	public static float khopdui_normal_up  =PI/7;

	// khop co limit
	public static float 	khopco_init 		= 0.0f;
	/**
	 * PI/6 is about 0.524 and PI/15 about 0.209; the normal pair below spans about ±0.628.
	 */
	public static float 	khopco_back_limit	= PI/6;
	public static float 	khopco_front_limit	=  PI/15;
	public static float khopco_normal_low   =-PI/5;
	public static float khopco_normal_up    =PI/5;

	//khop vai limit
	public static float 	khopvai_init 		= 0.0f;
	public static float 	khopvai_back_limit  = 0.9785209f;
	public static float 	khopvai_front_limit = -1.0197065f;

}
