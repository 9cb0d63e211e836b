package com.drarevio.resource;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads a body file: {"bodies": [{"name", "origin": [x, y], "polygons": [[x0, y0, x1, y1, ...]],
 * "circles": [[cx, cy, r]]}]}, in units of 1 = the scale later given. Polygons are convex with at
 * most 8 points. A body's fixtures lie relative to its origin.
 */
public class BodyEditorLoader {

	private static class RigidBody {
		Vector2 origin = new Vector2();
		float[][] polygons;
		float[][] circles;
	}

	private final Map<String, RigidBody> bodies = new HashMap<String, RigidBody>();

	public BodyEditorLoader(FileHandle file) {
		JsonValue root = new JsonReader().parse(file);
		for (JsonValue entry : root.get("bodies")) {
			RigidBody rb = new RigidBody();
			// origin is required, and an entry without it fails here. polygons and circles may be
			// left out.
			float[] origin = entry.get("origin").asFloatArray();
			rb.origin.set(origin[0], origin[1]);
			rb.polygons = readArrays(entry.get("polygons"));
			rb.circles = readArrays(entry.get("circles"));
			// If two entries share a name, the later one replaces the earlier.
			bodies.put(entry.getString("name"), rb);
		}
	}

	private static float[][] readArrays(JsonValue list) {
		if (list == null)
			return new float[0][];
		float[][] arrays = new float[list.size][];
		for (int i = 0; i < list.size; i++)
			arrays[i] = list.get(i).asFloatArray();
		return arrays;
	}

	private RigidBody find(String name) {
		RigidBody rb = bodies.get(name);
		if (rb == null)
			throw new GdxRuntimeException("Body '" + name + "' is not in the body file");
		return rb;
	}

	/**
	 * @return a new vector: the origin of the named body times scale
	 */
	public Vector2 getOrigin(String name, float scale) {
		// The copy keeps the stored origin unchanged by callers.
		return find(name).origin.cpy().scl(scale);
	}

	/**
	 * Creates the named body's fixtures on body, each from fd with its shape set, scaled by scale.
	 */
	public void attachFixture(Body body, String name, FixtureDef fd, float scale) {
		RigidBody rb = find(name);
		for (float[] polygon : rb.polygons) {
			Vector2[] points = new Vector2[polygon.length / 2];
			for (int i = 0; i < points.length; i++)
				points[i] = new Vector2(polygon[i * 2], polygon[i * 2 + 1]).sub(rb.origin).scl(scale);
			PolygonShape shape = new PolygonShape();
			shape.set(points);
			fd.shape = shape;
			body.createFixture(fd);
			// Box2D copies the shape into the fixture, so disposing it at once is allowed.
			// fd.shape is left pointing at a disposed shape, so it must be set again before fd is
			// reused.
			shape.dispose();
		}
		for (float[] circle : rb.circles) {
			CircleShape shape = new CircleShape();
			shape.setPosition(new Vector2(circle[0], circle[1]).sub(rb.origin).scl(scale));
			// The radius is scaled like the centre, so circles keep their place relative to the
			// polygons.
			shape.setRadius(circle[2] * scale);
			fd.shape = shape;
			body.createFixture(fd);
			shape.dispose();
		}
	}
}
