/*
 * Checks that BodyEditorLoader reads a body-editor JSON file and scales its origins and its
 * fixtures, placing fixtures relative to the body's origin.
 */
package com.drarevio.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.drarevio.HeadlessGdx;
import org.junit.jupiter.api.Test;

public class BodyEditorLoaderTest {

	@Test
	public void readsOriginsPolygonsAndCirclesAtAScale() throws Exception {
		HeadlessGdx.start(800, 480);
		FileHandle file = Gdx.files.absolute(java.io.File.createTempFile("body", ".json").getPath());
		file.writeString("{\"bodies\": [{\"name\": \"part.png\", \"origin\": [0.5, 0],"
				+ " \"polygons\": [[0.5, 0, 1, 0, 1, 0.5]], \"circles\": [[0.5, 0.5, 0.25]]},"
				+ " {\"name\": \"joint.png\", \"origin\": [0.25, 0.75]}]}", false);
		BodyEditorLoader loader = new BodyEditorLoader(file);
		// Origin (0.25, 0.75) times scale 2 gives (0.5, 1.5).
		assertEquals(new Vector2(0.5f, 1.5f), loader.getOrigin("joint.png", 2));

		World world = new World(new Vector2(), false);
		Body body = world.createBody(new BodyDef());
		FixtureDef fd = new FixtureDef();
		fd.filter.groupIndex = -2;
		// The one polygon and one circle of part.png become two fixtures, with the polygon first.
		loader.attachFixture(body, "part.png", fd, 2);
		assertEquals(2, body.getFixtureList().size);
		PolygonShape polygon = (PolygonShape) body.getFixtureList().get(0).getShape();
		Vector2 v = new Vector2();
		float maxX = 0, maxY = 0;
		for (int i = 0; i < polygon.getVertexCount(); i++) {
			polygon.getVertex(i, v);
			maxX = Math.max(maxX, v.x);
			maxY = Math.max(maxY, v.y);
		}
		// Vertices are shifted by origin (0.5, 0) and then doubled. So (0.5,0), (1,0) and (1,0.5)
		// become (0,0), (1,0) and (1,1), and both maxima are 1.
		assertEquals(1f, maxX, 1e-5f);
		assertEquals(1f, maxY, 1e-5f);
		CircleShape circle = (CircleShape) body.getFixtureList().get(1).getShape();
		// The same shift and scale turn the circle at (0.5, 0.5) with radius 0.25 into centre (0,
		// 1) with radius 0.5.
		assertEquals(0.5f, circle.getRadius(), 1e-5f);
		assertEquals(new Vector2(0, 1), circle.getPosition());
		// The FixtureDef's group index carries over to the circle fixture as well.
		assertEquals(-2, body.getFixtureList().get(1).getFilterData().groupIndex);
		// An unknown body name throws instead of returning null.
		assertThrows(GdxRuntimeException.class, () -> loader.getOrigin("missing.png", 1));
		world.dispose();
	}
}
