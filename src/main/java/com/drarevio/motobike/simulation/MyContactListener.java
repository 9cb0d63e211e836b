/*
 * Reports a fatal hit to RacingScreen when a group -1 fixture starts touching a group 1 fixture.
 * Only beginContact does any work; the other three callbacks are empty.
 */
package com.drarevio.motobike.simulation;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.drarevio.motobike.screens.RacingScreen;

public class MyContactListener implements ContactListener {

	@Override
	public void beginContact(Contact contact) {
		// After the human is dead, later contacts are ignored, so the death is not reported again.
		if(RacingScreen.humanDead())
			return;
		Filter f0 = contact.getFixtureA().getFilterData();
		Filter f1 = contact.getFixtureB().getFilterData();
		// Whichever side of the contact holds the group -1 fixture, it is that fixture's body that
		// gets passed on.
		if(f0.groupIndex==-1 && f1.groupIndex==1)
			RacingScreen.setDeadByColide(contact.getFixtureA().getBody());
		else if(f1.groupIndex==-1 && f0.groupIndex==1)
			RacingScreen.setDeadByColide(contact.getFixtureB().getBody());
	}

	@Override
	public void endContact(Contact contact) {}

	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {}

	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {}

}
