/*
 * Declares an empty public class with no fields or methods.
 */
package com.drarevio.motobike.simulation;

public class RacerController {
}
