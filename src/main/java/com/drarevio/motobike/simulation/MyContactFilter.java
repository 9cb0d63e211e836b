/*
 * Decides whether two Box2D fixtures may collide, using the usual group and category/mask rule
 * plus one extra case. It reads RacingScreen.humanDead() on every call, so the result for group -1
 * against group -2 changes once the human has died.
 */
package com.drarevio.motobike.simulation;

import com.badlogic.gdx.physics.box2d.ContactFilter;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.drarevio.motobike.screens.RacingScreen;

/** 
 * contact filter: once the human is dead, groups -1 and -2 no longer collide
 *
 */
public class MyContactFilter implements ContactFilter {

	@Override
	public boolean shouldCollide(Fixture fixtureA, Fixture fixtureB) {
		Filter f0 = fixtureA.getFilterData();
		Filter f1 = fixtureB.getFilterData();
		if(RacingScreen.humanDead() && ((f0.groupIndex == -1 && f1.groupIndex == -2)||(f1.groupIndex == -1 && f0.groupIndex == -2)))
			return false;
		// Two fixtures in the same nonzero group: positive groups always collide and negative
		// groups never do; for example -1 with -1 gives false and 2 with 2 gives true.
		if (f0.groupIndex == f1.groupIndex && f0.groupIndex != 0) {
			return f0.groupIndex > 0;
		}
		// Otherwise each fixture's mask must include the other's category bits for the pair to
		// collide.
		return (f0.maskBits & f1.categoryBits) != 0 && (f0.categoryBits & f1.maskBits) != 0;
	}
}
