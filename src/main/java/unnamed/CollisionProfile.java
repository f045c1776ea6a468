/*
 * Reads one named profile from a level stream: an interned name, a second string that is skipped,
 * a variable-length count and that many attributes resolved against the level's property table.
 * Attributes whose property names match the collision and proxy entries fill the box fields and
 * the proxy flag; an IOException is printed and the partly read profile is still returned.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

final class CollisionProfile {
	String name;
	private Attribute[] attributes;
	ImageBuffer image;
	boolean unused = true;

	short collisionType;
	short collisionX;
	short collisionY;
	short collisionWidth;

	short collisionHeight;

	boolean hasCollisionType;
	boolean proxy;

	
	static CollisionProfile read(DataInputStream stream,
			LevelData levelData) {
		CollisionProfile profile = new CollisionProfile();
		try {
			profile.name = stream.readUTF().intern();
			stream.readUTF();
			int i = MathUtil.readVarInt(stream);
			profile.attributes = new Attribute[i];
			profile.hasCollisionType = false;
			profile.proxy = false;
			for (int j = 0; j < i; j++) {
				profile.attributes[j] = Attribute.read(stream,
						levelData.properties);
				String s;
				// Matching is by exact name; hasCollisionType records whether a type was given,
				// since collisionType otherwise stays 0.
				if ((s = (levelData.properties[profile.attributes[j].nameIndex]).name)
						.compareTo("Collision Type") == 0) {
					profile.collisionType = profile.attributes[j].value;
					profile.hasCollisionType = true;
				}
				if (s.compareTo("Collision X") == 0)
					profile.collisionX = profile.attributes[j].value;
				if (s.compareTo("Collision Y") == 0)
					profile.collisionY = profile.attributes[j].value;
				if (s.compareTo("Collision Width") == 0)
					profile.collisionWidth = profile.attributes[j].value;
				if (s.compareTo("Collision Height") == 0)
					profile.collisionHeight = profile.attributes[j].value;
				if (s.compareTo("Proxy") == 0) {
					profile.proxy = profile.attributes[j].enabled;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return profile;
	}
}
