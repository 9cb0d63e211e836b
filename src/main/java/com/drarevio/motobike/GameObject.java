package com.drarevio.motobike;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.drarevio.resource.BodyEditorLoader;

/**
 * One part of the bike or rider: a body built from the body file's fixtures for its name, and
 * the sprite drawn over it. Every part of the file shares one frame, so all parts placed at the
 * same point assemble the racer.
 */
public class GameObject {

	private int id;
	private String name;
	private BodyType type;
	private short group;
	private float density;
	private float friction;
	private float restitution;
	// metres per body file unit
	private float scale;
	private Body body;
	// origin in pixels, at the sprite's size
	private Vector2 origin;
	private Sprite sprite = null;
	private String regionName;

	/**
	 * The origin is taken at size, in sprite pixels, and the fixtures at scale, in metres; the two
	 * values need not match.
	 */
	public GameObject(int id, float x, float y, BodyType type, short group, float density,
			float friction, float restitution, World world, BodyEditorLoader loader, String name,
			float scale, float size) {
		this.id = id;
		this.type = type;
		this.group = group;
		this.density = density;
		this.friction = friction;
		this.restitution = restitution;
		this.name = name;
		this.scale = scale;
		origin = loader.getOrigin(name, size);
		createBody(x, y, loader, world);
	}

	private Body createBody(float x, float y, BodyEditorLoader loader, World world) {
		BodyDef bd = new BodyDef();
		bd.type = type;
		bd.position.set(x, y);
		// The body must exist before attachFixture can add the body file's fixtures to it.
		body = world.createBody(bd);

		FixtureDef fd = new FixtureDef();
		fd.density = density;
		fd.friction = friction;
		fd.restitution = restitution;
		// In Box2D, fixtures sharing the same negative group never collide with each other, and
		// those sharing a positive group always do.
		fd.filter.groupIndex = group;
		loader.attachFixture(body, name, fd, scale);
		return body;
	}

	/**
	 * Destroys the body, and with it its joints, and builds a new one at rest at (x, y).
	 */
	public Body resetBodyPosition(float x, float y, BodyEditorLoader loader, World world, float size) {
		// Any Body reference kept elsewhere is stale after this call; use the returned body or
		// getBody.
		world.destroyBody(body);
		origin = loader.getOrigin(name, size);
		return createBody(x, y, loader, world);
	}

	/**
	 * Until this is called the part has no sprite, and isDraw stays false.
	 */
	public void createSprite(TextureAtlas atlas, String regionName, float w, float h) {
		this.regionName = regionName;
		sprite = atlas.createSprite(regionName);
		sprite.setSize(w, h);
	}

	/**
	 * Rebuilds the sprite from the atlas at its current size; does nothing for parts that never
	 * got a sprite.
	 */
	public void reloadSprite(TextureAtlas atlas) {
		if (sprite != null)
			createSprite(atlas, regionName, sprite.getWidth(), sprite.getHeight());
	}

	/**
	 * The sprite becomes square, size x size, whatever width and height it had before; the origin
	 * is recomputed at the same size.
	 */
	public void resizeSprite(BodyEditorLoader loader, float size) {
		origin = loader.getOrigin(name, size);
		if (sprite != null)
			sprite.setSize(size, size);
	}

	public boolean isDraw() {
		return sprite != null;
	}

	public Sprite getSprite() {
		return sprite;
	}

	public Body getBody() {
		return body;
	}

	/**
	 * @return a copy of the origin, free for the caller to change
	 */
	public Vector2 getOrigin() {
		return origin.cpy();
	}

	public int getID() {
		return id;
	}
}
