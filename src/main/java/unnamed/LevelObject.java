/*
 * Builds and runs fixed objects that are placed in a level. load reads one serialized record from
 * a stream. It turns each named property, looked up in the tile set's property table, into flags,
 * a numeric code in kind3 and an optional subType, and swaps in a DecoratedObject copy when any
 * property sets interactive. draw renders the current sprite frame relative to a view origin:
 * tiled across the object's area, rotated, or plain, with a melee-hit overlay on top. onContact
 * branches on kind3 when an entity of kind 0 touches the object, and changes either the object's
 * state or the world's state. hasProperty and getPropertyValue need tileSet and properties to be
 * set first, which load does.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

class LevelObject extends GameEntity {

    /**
     * Supplies both the sprite frames indexed by spriteIndex and the property-name table that each
     * Attribute.nameIndex points into.
     */
    LevelData tileSet;
    /**
     * A value of -1 means no sprite: draw skips the object, getBottom returns 0, and load uses
     * width and height as the hitbox size.
     */
    int spriteIndex;
    String name;
    /**
     * load sets this to -1, and later matching properties overwrite it, so the last enabled
     * property in the record decides it; onContact and isNearScreen branch on it.
     */
    short kind3;
    boolean collidable;
    boolean underPlayer;
    /**
     * Stays -1 unless an enabled parallax1, parallax2 or parallax3 property sets it to 0, 1 or 2.
     */
    byte parallaxLayer;
    /**
     * When load finishes with this set, it returns a DecoratedObject copy instead of a plain
     * LevelObject.
     */
    boolean interactive;
    boolean tiled;
    /**
     * Stays -1 unless the record's presence flag for it is true; the same holds for altIndex.
     */
    short secondaryIndex;
    short altIndex;
    boolean persistent;
    /**
     * Holds -1, a kind3 code pushed aside by a combined crate, energon or spark property, the
     * "spawn" value, or 47 from an enabled "transform", whichever is written last.
     */
    short subType;
    boolean hard;
    short rangedDamage;
    short meleeDamage;
    /**
     * Read as an unsigned byte (0 to 255); zero draws the frame directly, and any other value is
     * passed to drawRegion.
     */
    private short rotation;
    LevelObject previous;
    /**
     * When this is non-null, onContact hands its position to the level as bossPosition.
     */
    LevelObject linkedObject;
    /**
     * Raw attributes in record order; each nameIndex points into tileSet.properties.
     */
    private Attribute[] properties;

    /**
     * The caller must check that spriteIndex is not -1, because a negative index throws
     * ArrayIndexOutOfBoundsException.
     */
    final CollisionProfile currentFrame() {
        return this.tileSet.sprites[this.spriteIndex];
    }

    /**
     * Tests whether the object's box, offset from the view origin point2, overlaps a view of
     * tilesAcross by tilesDown in unscaled units. For example, with posX 100, point2.posX 90 and
     * width 20, dx is 10, so the object counts horizontally as long as 10 <= tilesAcross. An
     * object in state 4 never counts.
     */
    public final boolean isOnScreen(Point2 point2) {
        boolean visible = false;
        if (this.state != 4) {
            int dx = this.position.posX - point2.posX;
            int dy = this.position.posY - point2.posY;
            // The left and top tests add width and height, so an object that starts left of or
            // above the origin still counts until its far edge passes it.
            if (dx + this.width >= 0 && dx <= this.world.tilesAcross && dy + this.height >= 0 && dy <= ((GameEngine) this.world).tilesDown) {
                visible = true;
            }
        }
        return visible;
    }

    /**
     * Converts the offset from point2 to screen units with scale. Then it draws the frame tiled,
     * plain or rotated, and lays any melee-hit animation over it.
     */
    public void draw(GraphicsContext graphicsContext, Point2 point2) {
        if (this.spriteIndex != -1 && this.state != 4) {
            ImageBuffer picture = currentFrame().image;
            if (isOnScreen(point2)) {
                int screenX = scale(this.position.posX - point2.posX);
                int screenY = scale(this.position.posY - point2.posY);
                // Tiled objects repeat the frame image over their whole width and height, clipped
                // to the object's rectangle relative to the world camera.
                if (this.tiled) {
                    Point2 camera = this.world.getCamera();
                    graphicsContext.setClip(scale(this.position.posX - camera.posX), scale(this.position.posY - camera.posY), scale(this.width), scale(this.height));
                    // off-screen starts are reduced to less than one tile before the edge
                    int startX;
                    // Java's % keeps the sign of the dividend, so a negative start lands in
                    // (-imageWidth, 0]. For example, screenX -70 with a 32-pixel image gives -6,
                    // so tiles stay aligned to the object's origin without drawing the fully
                    // hidden ones.
                    if (screenX >= 0) {
                        startX = screenX;
                    } else {
                        startX = screenX % picture.image.getWidth();
                    }
                    int startY;
                    if (screenY >= 0) {
                        startY = screenY;
                    } else {
                        startY = screenY % picture.image.getHeight();
                    }
                    // Capping the end at mapWidth and mapHeight stops the loops at the drawable
                    // area, not at the object's far edge.
                    int min = Math.min(screenX + scale(this.width), this.world.mapWidth);
                    int min2 = Math.min(screenY + scale(this.height), this.world.mapHeight);
                    int x = startX;
                    // Steps over columns, and then rows within each column, by the image size, so
                    // the last tile may extend past the end and the clip cuts it.
                    while (x < min) {
                        int y = startY;
                        while (y < min2) {
                            graphicsContext.drawImage(picture, x, y, 20);
                            y += picture.image.getHeight();
                        }
                        x += picture.image.getWidth();
                    }
                } else if (this.rotation == 0) {
                    graphicsContext.drawImage(picture, screenX, screenY, 20);
                } else {
                    // Draws the whole image through drawRegion with rotation as its transform
                    // argument.
                    graphicsContext.drawRegion(picture, 0, 0, picture.image.getWidth(), picture.image.getHeight(), this.rotation, screenX, screenY, 20);
                }
                // Restores the full-area clip after every drawn frame, since the tiled branch
                // narrowed it.
                graphicsContext.setClip(0, 0, this.world.mapWidth, this.world.mapHeight);
                // scaledX here indexes world.meleeHits, and -1 means no hit to show. While the hit
                // animation plays, it is drawn at its own position and the method returns. Once it
                // stops, the index is reset so later frames skip the lookup.
                if (this.scaledX >= 0) {
                    Animation animation = this.world.meleeHits[this.scaledX];
                    if (animation.playing) {
                        animation.sprite.draw(graphicsContext, 0, animation.currentFrame(), scale(animation.position.posX - point2.posX), scale(animation.position.posY - point2.posY), 3, 0);
                        return;
                    }
                    this.scaledX = -1;
                }
            }
        }
    }

    public void draw(GraphicsContext graphicsContext, Point2 point2, int i) {
    }

    public void update(long j) {
    }

    /**
     * Returns the bottom edge of the hitbox, posY + hitOffsetY + sizeY, or 0 for a sprite-less
     * object.
     */
    public final int getBottom() {
        if (this.spriteIndex != -1) {
            return this.position.posY + this.hitOffsetY + this.sizeY;
        }
        return 0;
    }

    public final boolean isNearScreen(Point2 point2) {
        // Code 20 comes from the "levelborder" property, so such objects always count as near the
        // screen and skip the base class's check.
        if (this.kind3 == 20) {
            return true;
        }
        return super.isNearScreen(point2);
    }

    /**
     * Used by load to move a parsed object into a DecoratedObject. Object fields such as position,
     * properties and tileSet are assigned by reference, so the copy and the source share the same
     * Point2 and Attribute array.
     */
    public void copyFrom(LevelObject levelObject) {
        this.world = ((GameEntity) levelObject).world;
        this.kind = levelObject.kind;
        this.tileSet = levelObject.tileSet;
        this.name = levelObject.name;
        this.spriteIndex = levelObject.spriteIndex;
        this.position = ((GameEntity) levelObject).position;
        this.secondaryIndex = levelObject.secondaryIndex;
        this.altIndex = levelObject.altIndex;
        this.kind3 = levelObject.kind3;
        this.collidable = levelObject.collidable;
        this.underPlayer = levelObject.underPlayer;
        this.properties = levelObject.properties;
        this.interactive = levelObject.interactive;
        this.parallaxLayer = levelObject.parallaxLayer;
        this.hitOffsetX = levelObject.hitOffsetX;
        this.hitOffsetY = levelObject.hitOffsetY;
        this.sizeX = levelObject.sizeX;
        this.sizeY = levelObject.sizeY;
        this.maxHealth = levelObject.maxHealth;
        this.health = levelObject.health;
        this.persistent = levelObject.persistent;
        this.subType = levelObject.subType;
        this.scaledX = levelObject.scaledX;
        this.speedLimit = levelObject.speedLimit;
        this.hard = levelObject.hard;
        this.rangedDamage = levelObject.rangedDamage;
        this.meleeDamage = levelObject.meleeDamage;
        this.rotation = levelObject.rotation;
    }

    /**
     * Reacts only to entities whose kind is 0. Several branches set this object to state 4, which
     * both hides it in draw and blocks repeats where the branch checks for it.
     */
    public void onContact(GameEntity gameEntity) {
        // Code 14 comes from "cinematic_trigger"; a linked object is optional, and the level moves
        // to state 3 either way.
        if (this.kind3 == 14 && gameEntity.kind == 0) {
            if (this.linkedObject != null) {
                ((GameLevel) this.world).bossPosition = ((GameEntity) this.linkedObject).position;
            }
            ((GameLevel) this.world).setState(3);
        } else if (this.kind3 == 18 && gameEntity.kind == 0 && this.world.state == 2) {
            // subType 47 comes from an enabled "transform" property: the player retreats and the
            // trigger is switched off instead of ending the level.
            if (this.subType == 47) {
                ((MonsterActor) this.world.getPlayer()).startRetreat();
                setState(4);
                return;
            }
            // On level 6 the next level id is forced to 11 before the world enters state 3; on any
            // other level it enters state 7.
            if (((GameEngine) this.world).level == 6) {
                this.world.nextLevelId = 11;
                this.world.setState(3);
                return;
            }
            this.world.setState(7);
            // The player animation is started from frame 0 only on non-boss levels.
            if (!this.world.isBossLevel()) {
                MonsterActor monsterActor = (MonsterActor) this.world.getPlayer();
                monsterActor.animation.play(monsterActor.getAnimFrame(0), 2, -1);
            }
        } else if (this.kind3 == 21 && gameEntity.kind == 0) {
            // Code 21 ("checkpoint") saves the touching entity's position, then sets state 4.
            this.world.saveCheckpoint(gameEntity.position);
            setState(4);
        } else if (this.kind3 == 26 && gameEntity.kind == 0 && this.state != 4) {
            ((GameLevel) this.world).startPursuit(this);
            setState(4);
        } else if (this.kind3 == 32 && gameEntity.kind == 0 && !isDone()) {
            setState(3);
        } else if (this.kind3 == 43 && gameEntity.kind == 0) {
            // Code 43 (either tutorial property) shows the next tutorial and then calls onDeath.
            this.world.showNextTutorial();
            onDeath();
        }
    }

    /**
     * Scans linearly and returns the enabled flag of the first attribute whose resolved name
     * equals str. It returns false when no attribute matches or the array is empty.
     */
    final boolean hasProperty(String str) {
        int i = 0;
        while (i < this.properties.length) {
            if (this.tileSet.properties[this.properties[i].nameIndex].name.compareTo(str) != 0) {
                i++;
            } else {
                return this.properties[i].enabled;
            }
        }
        return false;
    }

    /**
     * Returns the value of the first attribute named str, or 0 if there is none, so a missing
     * property and a zero value look the same to callers.
     */
    final int getPropertyValue(String str) {
        for (int i = 0; i < this.properties.length; i++) {
            if (this.tileSet.properties[this.properties[i].nameIndex].name.compareTo(str) == 0) {
                return this.properties[i].value;
            }
        }
        return 0;
    }

    public void setState(int i) {
        this.state = i;
    }

    /**
     * Reads one object record from the stream in this order: name, sprite index, x, y, one
     * discarded packed int, width, height, rotation, two optional indices, then the attribute
     * count and the attributes. Property names come from placementMap.level, which also becomes
     * tileSet.
     */
    static LevelObject load(DataInputStream dataInputStream, PlacementMap placementMap) {
        LevelObject levelObject = new LevelObject();
        ((GameEntity) levelObject).world = placementMap.game;
        ((GameEntity) levelObject).kind = 4;
        levelObject.tileSet = placementMap.level;
        ((GameEntity) levelObject).scaledX = -1;
        try {
            // Interning makes equal names share one String instance.
            levelObject.name = dataInputStream.readUTF().intern();
            levelObject.spriteIndex = MathUtil.readPackedInt(dataInputStream);
            int x = MathUtil.readPackedInt(dataInputStream);
            int y = MathUtil.readPackedInt(dataInputStream);
            MathUtil.readPackedInt(dataInputStream);
            levelObject.width = MathUtil.toFixed(MathUtil.readPackedInt(dataInputStream));
            levelObject.height = MathUtil.toFixed(MathUtil.readPackedInt(dataInputStream));
            levelObject.rotation = (short) dataInputStream.readUnsignedByte();
            // Without a sprite there is no collision profile to size the hitbox later, so the
            // object's own width and height serve as its hitbox size.
            if (levelObject.spriteIndex == -1) {
                ((GameEntity) levelObject).sizeX = levelObject.width;
                ((GameEntity) levelObject).sizeY = levelObject.height;
            }
            ((GameEntity) levelObject).position = new Point2(x, y);
            levelObject.altIndex = -1;
            levelObject.secondaryIndex = -1;
            // Each optional index comes after a boolean presence flag; when the flag is false, the
            // index stays -1.
            if (dataInputStream.readBoolean()) {
                levelObject.secondaryIndex = (short) MathUtil.readPackedInt(dataInputStream);
            }
            if (dataInputStream.readBoolean()) {
                levelObject.altIndex = (short) MathUtil.readPackedInt(dataInputStream);
            }
            int count = MathUtil.readPackedInt(dataInputStream);
            levelObject.properties = new Attribute[count];
            // These -1 defaults are set before the loop so branches can tell "not yet set" apart
            // from a real code.
            levelObject.kind3 = -1;
            levelObject.subType = -1;
            levelObject.parallaxLayer = -1;
            int i = 0;
            while (i < count) {
                levelObject.properties[i] = Attribute.read(dataInputStream, placementMap.level.properties);
                // Resolves the attribute's name through the level's property table; exact string
                // comparison picks the branch, and unknown names leave the object unchanged.
                String str = placementMap.level.properties[levelObject.properties[i].nameIndex].name;
                if (str.compareTo("Collidable") == 0) {
                    levelObject.collidable = levelObject.properties[i].enabled;
                } else if (str.compareTo("parallax1") == 0) {
                    if (levelObject.properties[i].enabled) {
                        levelObject.parallaxLayer = 0;
                        ((GameEntity) levelObject).position.posX = MathUtil.mul(((GameEntity) levelObject).position.posX, GameConstants.parallaxFactors[((GameEngine) ((GameEntity) levelObject).world).level][0]);
                    }
                } else if (str.compareTo("parallax2") == 0) {
                    if (levelObject.properties[i].enabled) {
                        ((GameEntity) levelObject).position.posX = MathUtil.mul(((GameEntity) levelObject).position.posX, GameConstants.parallaxFactors[((GameEngine) ((GameEntity) levelObject).world).level][1]);
                        levelObject.parallaxLayer = 1;
                    }
                } else if (str.compareTo("parallax3") == 0) {
                    if (levelObject.properties[i].enabled) {
                        levelObject.parallaxLayer = 2;
                    }
                } else if (str.compareTo("Under Player") == 0) {
                    levelObject.underPlayer = levelObject.properties[i].enabled;
                } else if (str.compareTo("health") == 0) {
                    // Sets both current and maximum health from the value; a later "barrier"
                    // property overwrites both with 100.
                    levelObject.maxHealth = levelObject.health = levelObject.properties[i].value;
                } else if (str.compareTo("electricity_collosion") == 0) {
                    // The enabled flag gives code 19. When disabled, kind3 falls back to kind,
                    // which is 4 at this point. Either way the object becomes interactive with
                    // speedLimit 25.
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 19 : (short) levelObject.kind;
                    levelObject.interactive = true;
                    levelObject.speedLimit = 25;
                } else if (str.compareTo("fencepost") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 0 : (short) levelObject.kind;
                } else if (str.compareTo("generator") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 1 : levelObject.kind3;
                    levelObject.interactive = true;
                } else if (str.compareTo("iscrate") == 0) {
                    // A code set by an earlier property moves into subType and persistent is
                    // cleared. For example, "isenergon" then "iscrate" ends with kind3 3, subType
                    // 4 and persistent false.
                    if (levelObject.kind3 != -1) {
                        levelObject.subType = levelObject.kind3;
                        levelObject.persistent = false;
                    }
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 3 : levelObject.kind3;
                    levelObject.interactive = true;
                } else if (str.compareTo("isenergon") == 0 || str.compareTo("energon") == 0) {
                    // Energon takes kind3 only if nothing has set it yet, and then the object is
                    // persistent. Otherwise the code goes to subType, so "iscrate" then
                    // "isenergon" gives kind3 3 and subType 4. The result depends on property
                    // order.
                    short newKind = levelObject.properties[i].enabled ? (short) 4 : levelObject.kind3;
                    if (levelObject.kind3 == -1) {
                        levelObject.kind3 = newKind;
                        levelObject.persistent = true;
                    } else {
                        levelObject.subType = newKind;
                    }
                    levelObject.interactive = true;
                } else if (str.compareTo("stealthenergon") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 5 : levelObject.kind3;
                    levelObject.interactive = true;
                    levelObject.persistent = true;
                } else if (str.compareTo("isship") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 6 : levelObject.kind3;
                } else if (str.compareTo("isdreadbot1") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 25 : levelObject.kind3;
                } else if (str.compareTo("isdreadbot2") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 30 : levelObject.kind3;
                } else if (str.compareTo("isdreadbot3") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 36 : levelObject.kind3;
                } else if (str.compareTo("isdreadbot4") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 35 : levelObject.kind3;
                } else if (str.compareTo("isdreadbot5") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 37 : levelObject.kind3;
                } else if (str.compareTo("isspark") == 0) {
                    // Same order-dependent rule as the energon branch, with code 7.
                    short newKind = levelObject.properties[i].enabled ? (short) 7 : levelObject.kind3;
                    if (levelObject.kind3 == -1) {
                        levelObject.kind3 = newKind;
                        levelObject.persistent = true;
                    } else {
                        levelObject.subType = newKind;
                    }
                    levelObject.interactive = true;
                } else if (str.compareTo("playerspawn") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 8 : levelObject.kind3;
                } else if (str.compareTo("barrier") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 9 : levelObject.kind3;
                    // Picks code 10 instead of 9 by the frame's name. This needs a valid
                    // spriteIndex, because -1 throws ArrayIndexOutOfBoundsException, which the
                    // IOException handler does not catch.
                    if (levelObject.tileSet.sprites[levelObject.spriteIndex].name.compareTo("topdown_barrier_vert") == 0) {
                        levelObject.kind3 = levelObject.properties[i].enabled ? (short) 10 : levelObject.kind3;
                    }
                    levelObject.interactive = true;
                    // Gives barriers a fixed 100 health, which replaces any earlier "health"
                    // property.
                    levelObject.maxHealth = 100;
                    levelObject.health = 100;
                    levelObject.persistent = true;
                } else if (str.compareTo("isgunsuv") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 11 : levelObject.kind3;
                } else if (str.compareTo("issuvspike") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 27 : levelObject.kind3;
                } else if (str.compareTo("isminesuv") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 28 : levelObject.kind3;
                } else if (str.compareTo("isturret") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 17 : levelObject.kind3;
                    levelObject.interactive = true;
                } else if (str.compareTo("isship_topdown") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 22 : levelObject.kind3;
                } else if (str.compareTo("loop_end") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 24 : levelObject.kind3;
                    levelObject.interactive = true;
                    levelObject.persistent = true;
                } else if (str.compareTo("loop_start") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 23 : levelObject.kind3;
                    levelObject.persistent = true;
                } else if (str.compareTo("islamp") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 29 : levelObject.kind3;
                    levelObject.interactive = true;
                } else if (str.compareTo("drum") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 31 : levelObject.kind3;
                    levelObject.interactive = true;
                    levelObject.persistent = true;
                } else if (str.compareTo("isHazard") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 32 : levelObject.kind3;
                    levelObject.persistent = true;
                } else if (str.compareTo("islog") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 33 : levelObject.kind3;
                    levelObject.persistent = true;
                    levelObject.interactive = true;
                } else if (str.compareTo("middle_barrier") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 34 : levelObject.kind3;
                    levelObject.persistent = true;
                    levelObject.interactive = true;
                } else if (str.compareTo("topdown_turn") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 46 : levelObject.kind3;
                    levelObject.persistent = true;
                    levelObject.interactive = true;
                } else if (str.compareTo("issentinelprime1") == 0 || str.compareTo("issentinelprime2") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 12 : levelObject.kind3;
                } else if (str.compareTo("ismegatron") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 38 : levelObject.kind3;
                } else if (str.compareTo("isdriller") == 0 || str.compareTo("isdriller2") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 42 : levelObject.kind3;
                } else if (str.compareTo("electricity") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 13 : levelObject.kind3;
                    levelObject.interactive = true;
                } else if (str.compareTo("cinematic_trigger") == 0) {
                    levelObject.interactive = true;
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 14 : levelObject.kind3;
                } else if (str.compareTo("boss_cinematic_1") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 16 : levelObject.kind3;
                } else if (str.compareTo("boss_cinematic_2") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 15 : levelObject.kind3;
                } else if (str.compareTo("levelend") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 18 : levelObject.kind3;
                    levelObject.persistent = true;
                } else if (str.compareTo("levelborder") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 20 : levelObject.kind3;
                    levelObject.interactive = true;
                    levelObject.persistent = true;
                } else if (str.compareTo("checkpoint") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 21 : levelObject.kind3;
                    levelObject.persistent = true;
                } else if (str.compareTo("enemywall") == 0) {
                    levelObject.persistent = true;
                    ((GameEntity) levelObject).position.posX -= (((GameEntity) levelObject).world.tilesAcross >> 1) - (((GameEntity) levelObject).world.mapWidth >> 1);
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 26 : levelObject.kind3;
                } else if (str.compareTo("spawn") == 0) {
                    // Stores the raw value in subType; a later enabled "transform" replaces it
                    // with 47.
                    levelObject.subType = levelObject.properties[i].value;
                } else if (str.compareTo("bomb_start") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 39 : levelObject.kind3;
                    levelObject.persistent = true;
                } else if (str.compareTo("bomb_end") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 40 : levelObject.kind3;
                    levelObject.persistent = true;
                } else if (str.compareTo("hard") == 0) {
                    levelObject.hard = levelObject.properties[i].enabled;
                } else if (str.compareTo("profile_tutorial") == 0 || str.compareTo("drive_tutorial") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 43 : levelObject.kind3;
                    levelObject.persistent = true;
                } else if (str.compareTo("melee_damage") == 0) {
                    levelObject.meleeDamage = levelObject.properties[i].value;
                } else if (str.compareTo("ranged_damage") == 0) {
                    levelObject.rangedDamage = levelObject.properties[i].value;
                } else if (str.compareTo("transform") == 0) {
                    levelObject.subType = levelObject.properties[i].enabled ? (short) 47 : levelObject.subType;
                } else if (str.compareTo("electro_girder") == 0) {
                    levelObject.kind3 = levelObject.properties[i].enabled ? (short) 50 : levelObject.kind3;
                    levelObject.interactive = true;
                } else {
                    str.compareTo("horizon");
                }
                i++;
            }
            // The returned reference is then the DecoratedObject, not the object created above, so
            // any later change must go through levelObject.
            if (levelObject.interactive) {
                DecoratedObject decoratedObject = new DecoratedObject();
                decoratedObject.copyFrom(levelObject);
                levelObject = decoratedObject;
            }
            // Takes the hitbox shape, offset and size from the current frame's collision profile,
            // in fixed point, and marks the profile as used.
            if (levelObject.spriteIndex >= 0) {
                CollisionProfile collisionProfile = levelObject.currentFrame();
                collisionProfile.unused = false;
                ((GameEntity) levelObject).shape = collisionProfile.collisionType;
                ((GameEntity) levelObject).hitOffsetX = MathUtil.toFixed(collisionProfile.collisionX);
                ((GameEntity) levelObject).hitOffsetY = MathUtil.toFixed(collisionProfile.collisionY);
                ((GameEntity) levelObject).sizeX = MathUtil.toFixed(collisionProfile.collisionWidth);
                ((GameEntity) levelObject).sizeY = MathUtil.toFixed(collisionProfile.collisionHeight);
                // Pickup codes 4, 5 and 7 copy their hitbox into the world's shared pickupBounds,
                // so the last such object loaded decides those values.
                if (levelObject.kind3 == 5 || levelObject.kind3 == 4 || levelObject.kind3 == 7) {
                    ((GameEntity) levelObject).world.pickupBoundsX = ((GameEntity) levelObject).hitOffsetX;
                    ((GameEntity) levelObject).world.pickupBoundsY = ((GameEntity) levelObject).hitOffsetY;
                    ((GameEntity) levelObject).world.pickupBoundsWidth = ((GameEntity) levelObject).sizeX;
                    ((GameEntity) levelObject).world.pickupBoundsHeight = ((GameEntity) levelObject).sizeY;
                }
            }
        } catch (IOException e) {
            // A read failure is only printed, and the partly filled object is still returned with
            // the defaults of any fields not yet read.
            e.printStackTrace();
        }
        return levelObject;
    }
}
