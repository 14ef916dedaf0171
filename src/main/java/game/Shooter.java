/*
 * Runs the first-person player: a camera-bound actor that walks, turns and pitches, plays a weapon
 * animation state machine, and keeps the heads-up elements of the shared "world" asset in step
 * with health, ammo, score, experience and power-ups. update is the per-tick entry point. It
 * applies effects tied to the current state, such as ammo use, frame skips, recoil and
 * field-of-view steps, and then calls animate, which advances frames, ticks timers, drains the
 * queues and refreshes HUD elements. Every state change goes through setState, which checks
 * whether the request is allowed and then leaves the priority rules to startAnimation.
 * selectWeapon or selectStartingWeapon must run before update, because nearly every path reads
 * weapon and the animation tables they install.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.RayIntersection;

import unnamed.AssetCache;
import unnamed.Camera;
import unnamed.Guide;
import unnamed.LevelData;
import unnamed.ResourceCache;
import unnamed.Vector3;

public final class Shooter extends Actor {
    /**
     * Added to the base health attribute in getMaxHealth when scaled health is on;
     * increaseMaxHealth raises it 5 at a time and stops once it passes 85, so it tops out at 90.
     */
    protected int healthBonus;
    private static AssetCache assets;
    protected Camera camera;
    protected Vector3 groundPosition;
    protected int score;
    // Entries: {points, ticks shown, bonus}
    private static Vector scoreQueue = new Vector();
    // Entries: {ticks left, variant}
    private static Vector throwQueue = new Vector();
    /**
     * Counts down from 18 after a rank-up to drive the banner in updateRankUp, and then rests at
     * -1.
     */
    protected int rankUpTimer;
    protected int extraValue;
    protected int extraIndex;
    protected int rank;
    /**
     * Raw experience; each rank threshold in column 1 of table 10 is multiplied by 100 before it
     * is compared with this value.
     */
    protected long experience;
    protected int extraTimer;
    protected int extraCount;
    protected int extraMode;
    /**
     * Camera roll built up while falling in state 10, 15 degrees per tick until it reaches 90.
     */
    private int deathAngle;
    /**
     * Set to 10 on death and counted down to -1 once the fall has settled.
     */
    protected int deathCountdown;
    /**
     * Remaining ticks for each power-up slot. Slots 0 to 4 hold kinds 0, 1, 2, 6 and 9 of
     * activatePowerUp; a running slot 2 blocks damage and a running slot 3 stops ammo use.
     */
    protected int[] powerUpTimers;
    /**
     * Ticks left in each power-up icon's slide in animatePowerUpIcons.
     */
    private int[] powerUpIconFrames;
    /**
     * Ascending list of frames that the reload animation jumps over, rebuilt for each weapon by
     * buildReloadFrames and walked in order through reloadFrameIndex.
     */
    private short[] reloadFrames;
    /**
     * Last recoil rotation applied to the camera about its x axis. It is kept until the three-step
     * kick of +2, -3, +1 completes, so an interrupted kick can be undone.
     */
    protected int recoilTilt = 0;
    /**
     * Turn rate while aiming; it grows by one on each turn call and is reset to 0 by spawn,
     * respawn and entering the aim state.
     */
    protected byte turnSpeed = 0;
    protected byte pitchSpeed = 0;
    protected int extraX;
    protected int extraY;
    /**
     * Heading in degrees summed from turns and wrapped back into -360..360. It drives the sky
     * scroll, and in game mode 1 it limits turning to ±45.
     */
    private int yaw;
    /**
     * Phase of the damage flash on gu0: 0 to 2 show frame 30, 3 switches to frame 32, and 4 lets
     * damageTrail drain.
     */
    private int healthBarStep;
    /**
     * Extra length, in units of the 82-wide bar, that gu0 shows past current health after a hit;
     * animate shrinks it by one per tick.
     */
    private int damageTrail;
    /**
     * Set to 25 on each hit and counted down to -1 by animate.
     */
    protected int hitTimer = -1;
    /**
     * One timer for each of eight hit-direction markers, chosen in takeDamage, set to 10 and
     * counted down to 0.
     */
    protected int[] hitDirectionTimers;
    protected Weapon weapon;
    protected RayIntersection rayIntersection;
    protected boolean extraFlag;
    /**
     * Inventory index that state 8 switches to when the lowering animation ends.
     */
    private int pendingWeaponIndex;
    /**
     * For weapon types 27 and 28, picks which of two frame paths the next shot takes; each
     * completed shot flips it.
     */
    private boolean alternateCycle;
    protected int extraFrame;
    protected Image[] gunImages;
    protected int gunX;
    protected int gunY;
    protected int aimX;
    protected int aimY;
    protected boolean crosshairVisible;
    protected Image fireImage;
    /**
     * Pixel offsets of the gun sprite, changed each tick in animate and zeroed whenever
     * startAnimation resets.
     */
    protected int gunOffsetX;
    protected int gunOffsetY;
    /**
     * Starting x of each power-up icon, by slot, before it slides up and left.
     */
    private static final short[] POWER_UP_ICON_X = {100, 115, 130, 145, 160};
    private int reloadFrameIndex = 0;
    /**
     * Ticks left in the weapon-icon swap, set to 3 when the switch animation starts.
     */
    private int switchAnimation;

    /**
     * The camera also becomes the inherited view, so position and orientation changes made through
     * camera move the rendered view. The asset cache is static, shared by all instances and
     * fetched once.
     */
    public Shooter() {
        if (camera == null) {
            camera = new Camera((byte) 0);
        }
        rayIntersection = new RayIntersection();
        hitDirectionTimers = new int[8];
        powerUpTimers = new int[5];
        powerUpIconFrames = new int[5];
        view = camera;
        groundPosition = new Vector3();
        if (gunImages == null) {
            gunImages = new Image[2];
        }
        if (assets == null) {
            assets = AssetCache.getInstance();
        }
    }

    /**
     * Releases the camera and drops the per-instance arrays before the base cleanup. The static
     * score and throw queues and the shared asset cache are not touched here.
     */
    public final void dispose() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        if (rayIntersection != null) {
            rayIntersection = null;
        }
        if (groundPosition != null) {
            groundPosition = null;
        }
        if (hitDirectionTimers != null) {
            hitDirectionTimers = null;
        }
        if (powerUpTimers != null) {
            powerUpTimers = null;
        }
        if (powerUpIconFrames != null) {
            powerUpIconFrames = null;
        }
        if (gunImages != null) {
            gunImages[0] = null;
            gunImages[1] = null;
            gunImages = null;
        }
        super.dispose();
    }

    /**
     * Loads saved values into the stats array: savedStats[0] goes to stats[0], savedStats[1..5] to
     * stats[4..8], [6] to score and [7] to experience. The other stats start at zero, and the rank
     * is worked out again from experience. It returns true in every case.
     */
    public final boolean spawn(float[] viewData, short[] savedStats) {
        stats[0] = savedStats[0];
        stats[1] = 0.0F;
        stats[2] = 0.0F;
        stats[3] = 0.0F;
        stats[4] = savedStats[1];
        stats[5] = savedStats[2];
        stats[6] = savedStats[3];
        stats[7] = savedStats[4];
        stats[8] = savedStats[5];
        stats[9] = 0.0F;
        stats[10] = 0.0F;
        stats[11] = 0.0F;
        score = savedStats[6];
        experience = savedStats[7];
        int newRank = 0;
        // Takes the last table row whose threshold, in hundreds, the experience reaches. If none
        // matches, rank stays 0.
        for (int index = 0; index < ResourceCache.tables[10].length; index++) {
            if (experience >= ResourceCache.tables[10][index][1] * 100) {
                newRank = index;
            }
        }
        rank = newRank;
        resetStats();
        camera.place(new Vector3(viewData[0], viewData[1], viewData[2]),
                new Vector3(viewData[3], viewData[4], viewData[5]));
        // The bounding box follows the camera placement, so it is computed only after place.
        boundingBox = computeBoundingBox();
        // State -1 means no animation: animate advances frames only for states of 0 or more, and
        // startAnimation accepts even a priority 0 request from it.
        state = -1;
        hitTimer = -1;
        turnSpeed = 0;
        pitchSpeed = 0;
        yaw = 0;
        healthBarStep = 0;
        damageTrail = 0;
        crosshairVisible = true;
        gunOffsetX = 0;
        gunOffsetY = 0;
        healthBonus = 0;
        // A damage of 0 redraws the health text and bars without adding to the damage trail.
        updateHealthBar(0);
        updateExperienceBar();
        assets.getObject("world").getElement("st17").setText(25, "/" + score, 7, 12);
        return true;
    }

    /**
     * Puts the camera back at a new spot, clearing any leftover recoil and pitch so the new
     * placement starts level, then resets the per-life counters the same way spawn does.
     */
    public final void respawn(Vector3 eye, Vector3 target) {
        camera.place(eye, target);
        // Undoes a half-finished kick. After +2 the tilt holds 2, so -2 is applied; after +2 and
        // -3 it holds -3 with a net of -1, so +1 is applied. Either way the net rotation returns
        // to 0.
        if (recoilTilt != 0) {
            if (recoilTilt == -3) {
                recoilTilt = 1;
            } else if (recoilTilt == 2) {
                recoilTilt = -2;
            }
            camera.getTransform().postRotate(recoilTilt, 1.0F, 0.0F, 0.0F);
            recoilTilt = 0;
        }
        // Pitch is stored in degrees, so rotating by its negative levels the camera before the
        // value is cleared.
        camera.getTransform().postRotate(-pitch, 1.0F, 0.0F, 0.0F);
        pitch = 0.0F;
        aiming = false;
        Weapon.aimState = 0;
        boundingBox = computeBoundingBox();
        state = -1;
        hitTimer = -1;
        turnSpeed = 0;
        pitchSpeed = 0;
        yaw = 0;
        healthBarStep = 0;
        damageTrail = 0;
        updateHealthBar(0);
        updateExperienceBar();
        assets.getObject("world").getElement("st17").setText(25, "/" + score, 7, 12);
    }

    /**
     * Per-tick step. The switch applies effects for the current state; then animate advances
     * frames, the weapon updates and the sky offset follows yaw and pitch. States 10 (death) and
     * 11 return or run animate themselves, as their branches show.
     */
    public final void update() {
        switch (state) {
            case 0:
            case 1:
            case 2:
                // In idle, aim and state 2, an empty clip with reserve left either loads one round
                // straight away for single-load types 19 to 24, or starts the reload state for
                // other types.
                if (weapon.clipAmmo <= 0 && weapon.reserveAmmo > 0) {
                    if (weapon.type >= 19 && weapon.type <= 24) {
                        weapon.clipAmmo = 1;
                        weapon.reserveAmmo--;
                        break;
                    }
                    setState((byte) 5, (byte) 1, (byte) 0, true);
                }
                break;
            case 3:
                // Firing happens on one frame of the range: it raises the fired and recoil flags
                // for the game loop and takes one round, unless slot 3 power-up is running or game
                // mode 1 is on.
                if (frame == weapon.fireFrame) {
                    GameState.fired = true;
                    GameState.recoil = true;
                    if (powerUpTimers[3] <= 0 && GameState.gameMode != 1) {
                        weapon.clipAmmo--;
                        updateAmmoText();
                    }
                }
                // Per-type frame skips: setting frame one ahead here, then the increment in
                // animate, drops a frame. For example, type 9 at frame 5 becomes 6 and animate
                // makes it 7. Type 20 jumps from 404 to 406, which skips two.
                if (weapon.type != 27 && weapon.type != 28) {
                    if (weapon.type == 9) {
                        if (frame == 5) {
                            frame = 6;
                        } else if (frame == 9) {
                            frame = 10;
                        }
                    } else if (weapon.type == 11) {
                        if (frame == 5) {
                            frame = 6;
                        } else if (frame == 7) {
                            frame = 8;
                        } else if (frame == 9) {
                            frame = 10;
                        }
                    } else if (weapon.type != 15 && weapon.type != 17) {
                        if (weapon.type == 20) {
                            if (frame == 404) {
                                frame = 406;
                            } else if (frame == 410) {
                                frame = 411;
                            }
                        }
                    } else {
                        if (frame == 118) {
                            frame = 129;
                        }
                    }
                } else if (alternateCycle) {
                    if (frame == 292) {
                        frame = 295;
                        alternateCycle = false;
                    }
                } else {
                    if (frame == weapon.fireFrame) {
                        frame = 293;
                    } else if (frame == 294) {
                        frame = 295;
                        alternateCycle = true;
                    }
                }
                // Single-load types refill after a shot. With no reserve and frame at 404 or
                // later, the animation is sent to 412 instead of refilling.
                if (weapon.type >= 19 && weapon.type <= 24 && powerUpTimers[3] <= 0 && GameState.gameMode != 1) {
                    if (weapon.reserveAmmo == 0 && frame >= 404) {
                        frame = 412;
                        break;
                    }
                    // Refill when the shot animation ends. Infinite ammo adds ammoStep; otherwise
                    // ammoStep moves from reserve only if the clip is empty, and if less than
                    // ammoStep is left, all of it moves. Example: step 2, reserve 1, so the clip
                    // gets 1 and reserve 0.
                    if (isAnimationFinished()) {
                        if (weapon.infiniteAmmo) {
                            weapon.clipAmmo += weapon.ammoStep;
                        } else if (weapon.reserveAmmo >= weapon.ammoStep) {
                            if (weapon.clipAmmo == 0) {
                                weapon.reserveAmmo -= weapon.ammoStep;
                                weapon.clipAmmo += weapon.ammoStep;
                            }
                        } else {
                            weapon.clipAmmo += weapon.reserveAmmo;
                            weapon.reserveAmmo = 0;
                        }
                        updateAmmoText();
                    }
                }
                break;
            case 4:
                // Same firing rule for the aimed shot, except ammoStep rounds are taken and the
                // clip is clamped at 0.
                if (frame == weapon.aimFireFrame) {
                    GameState.fired = true;
                    // Types 13 to 18 and type 29 fire aimed shots without raising the recoil flag.
                    if ((weapon.type < 13 || weapon.type > 18) && weapon.type != 29) {
                        GameState.recoil = true;
                    }
                    if (powerUpTimers[3] <= 0 && GameState.gameMode != 1) {
                        weapon.clipAmmo -= weapon.ammoStep;
                        if (weapon.clipAmmo < 0) {
                            weapon.clipAmmo = 0;
                        }
                        updateAmmoText();
                    }
                }
                if (weapon.type != 27 && weapon.type != 28) {
                    if (weapon.type == 9) {
                        if (frame == 38) {
                            frame = 39;
                        } else if (frame == 41) {
                            frame = 42;
                        }
                    } else if (weapon.type == 11) {
                        if (frame == 38) {
                            frame = 39;
                        } else if (frame == 41) {
                            frame = 42;
                        } else if (frame == 43) {
                            frame = 44;
                        }
                    } else if (weapon.type == 20) {
                        if (frame == 424) {
                            frame = 426;
                        } else if (frame == 430) {
                            frame = 431;
                        }
                    }
                } else if (alternateCycle) {
                    if (frame == 347) {
                        frame = 350;
                        alternateCycle = false;
                    }
                } else {
                    if (frame == weapon.aimFireFrame) {
                        frame = 348;
                    } else if (frame == 349) {
                        frame = 350;
                        alternateCycle = true;
                    }
                }
                // Weapons that zoom below 30 degrees kick the camera over three frames, +2, -3 and
                // +1, for a net of 0. recoilTilt is kept between steps so setState and respawn can
                // undo a kick cut short.
                if (weapon.zoomFov < 30) {
                    if (weapon.type != 15 && weapon.type != 17) {
                        if (frame == weapon.aimFireFrame) {
                            recoilTilt = 2;
                            camera.getTransform().postRotate(recoilTilt, 1.0F, 0.0F, 0.0F);
                        } else if (frame == weapon.aimFireFrame + 1) {
                            recoilTilt = -3;
                            camera.getTransform().postRotate(recoilTilt, 1.0F, 0.0F, 0.0F);
                        } else if (frame == weapon.aimFireFrame + 2) {
                            recoilTilt = 1;
                            camera.getTransform().postRotate(recoilTilt, 1.0F, 0.0F, 0.0F);
                            recoilTilt = 0;
                        } else if (frame == weapon.aimFireFrame + 3) {
                            crosshairVisible = true;
                            weapon.scoped = false;
                            camera.setFieldOfView(60.0F);
                            camera.applyProjection();
                        } else if (frame == 174) {
                            crosshairVisible = false;
                            weapon.scoped = true;
                            camera.setFieldOfView(weapon.zoomFov);
                            camera.applyProjection();
                        }
                    } else {
                        if (frame == weapon.aimFireFrame) {
                            recoilTilt = 2;
                            camera.getTransform().postRotate(recoilTilt, 1.0F, 0.0F, 0.0F);
                        } else if (frame == weapon.aimFireFrame + 1) {
                            recoilTilt = -3;
                            camera.getTransform().postRotate(recoilTilt, 1.0F, 0.0F, 0.0F);
                        } else if (frame == weapon.aimFireFrame + 2) {
                            recoilTilt = 1;
                            camera.getTransform().postRotate(recoilTilt, 1.0F, 0.0F, 0.0F);
                            recoilTilt = 0;
                        } else if (frame == weapon.aimFireFrame + 3) {
                            frame = 174;
                        }
                    }
                }
                if (weapon.type >= 19 && weapon.type <= 24 && powerUpTimers[3] <= 0 && GameState.gameMode != 1) {
                    if (weapon.reserveAmmo == 0 && frame >= 424) {
                        frame = 431;
                        break;
                    }
                    if (isAnimationFinished()) {
                        if (weapon.infiniteAmmo) {
                            weapon.clipAmmo += weapon.ammoStep;
                        } else if (weapon.reserveAmmo >= weapon.ammoStep) {
                            if (weapon.clipAmmo == 0) {
                                weapon.reserveAmmo -= weapon.ammoStep;
                                weapon.clipAmmo += weapon.ammoStep;
                            }
                        } else {
                            weapon.clipAmmo += weapon.reserveAmmo;
                            weapon.reserveAmmo = 0;
                        }
                        updateAmmoText();
                    }
                }
                break;
            case 5:
                if (isAnimationFinished()) {
                    // Reload moves clipSize minus clipAmmo rounds from reserve when reserve covers
                    // them, and otherwise empties reserve into the clip. Example: clip size 30,
                    // clip 5, reserve 10 gives 10 - 30 + 5 = -15, so the clip becomes 15 and
                    // reserve 0.
                    if (weapon.reserveAmmo - weapon.clipSize + weapon.clipAmmo >= 0) {
                        weapon.reserveAmmo -= weapon.clipSize - weapon.clipAmmo;
                        weapon.clipAmmo = weapon.clipSize;
                    } else if (weapon.reserveAmmo - weapon.clipSize >= 0) {
                        weapon.reserveAmmo -= weapon.clipSize - weapon.clipAmmo;
                        weapon.clipAmmo = weapon.clipSize;
                    } else {
                        weapon.clipAmmo += weapon.reserveAmmo;
                        weapon.reserveAmmo = 0;
                    }
                    // Weapons with a reserve of 9999 or more, or infinite ammo, get their reserve
                    // topped back up to maxAmmo, so the reload never drains them.
                    if (weapon.maxAmmo >= 9999 || weapon.infiniteAmmo) {
                        weapon.reserveAmmo = weapon.maxAmmo;
                    }
                    updateAmmoText();
                    // Reset so the next reload walks reloadFrames from the start.
                    reloadFrameIndex = 0;
                    break;
                }
                // Weapons with reload stages skip the listed frames while the reload plays.
                if (weapon.reloadStages > 0) {
                    skipReloadFrames();
                }
                break;
            case 6:
                // When the raise-to-aim animation ends, scope types 1 and 3 hide the crosshair, a
                // zooming weapon sets its final field of view, and the state moves to aiming with
                // priority 1 and loop mode 3.
                if (isAnimationFinished()) {
                    if (weapon.scopeType == 1 || weapon.scopeType == 3) {
                        crosshairVisible = false;
                        weapon.scoped = true;
                    }
                    if (weapon.zoomFov > 0) {
                        camera.setFieldOfView(weapon.zoomFov);
                        camera.applyProjection();
                    }
                    setState((byte) 1, (byte) 1, (byte) 3, true);
                    break;
                }
                // The zoom eases in over the last two frames. With zoomFov 20, two frames before
                // the end the view is (60 - 20) / 2 + 20 = 40, one frame before it is 40 / 4 + 20
                // = 30, and on finish it is 20.
                if (weapon.zoomFov > 0) {
                    if (frame == animationRanges[animationSequences[state][sequenceIndex]][1] - 1) {
                        camera.setFieldOfView((60 - weapon.zoomFov) / 4 + weapon.zoomFov);
                        camera.applyProjection();
                        break;
                    }
                    if (frame == animationRanges[animationSequences[state][sequenceIndex]][1] - 2) {
                        camera.setFieldOfView((60 - weapon.zoomFov) / 2 + weapon.zoomFov);
                        camera.applyProjection();
                    }
                }
                break;
            case 7:
                if (isAnimationFinished()) {
                    // Lowering reverses the zoom: with zoomFov 20 the view goes 30, then 40, then
                    // 60 when the animation ends, after which the idle state starts.
                    if (weapon.zoomFov > 0) {
                        camera.setFieldOfView(60.0F);
                        camera.applyProjection();
                    }
                    setState((byte) 0, (byte) 1, (byte) 3, true);
                    break;
                }
                if (weapon.zoomFov > 0) {
                    if (frame == animationRanges[animationSequences[state][sequenceIndex]][1] - 1) {
                        camera.setFieldOfView((60 - weapon.zoomFov) / 2 + weapon.zoomFov);
                        camera.applyProjection();
                        break;
                    }
                    if (frame == animationRanges[animationSequences[state][sequenceIndex]][1] - 2) {
                        camera.setFieldOfView((60 - weapon.zoomFov) / 4 + weapon.zoomFov);
                        camera.applyProjection();
                    }
                }
                break;
            case 8:
                // Weapon switch: once the lowering animation ends, the pending weapon is installed
                // and the raise state 9 starts. If aiming, a zooming weapon's field of view is
                // first put back to 60.
                if (aiming) {
                    if (isAnimationFinished()) {
                        if (weapon.zoomFov > 0) {
                            camera.setFieldOfView(60.0F);
                            camera.applyProjection();
                        }
                        selectWeapon(pendingWeaponIndex);
                        setState((byte) 9, (byte) 1, (byte) 0, true);
                    }
                    break;
                }
                if (isAnimationFinished()) {
                    selectWeapon(pendingWeaponIndex);
                    setState((byte) 9, (byte) 1, (byte) 0, true);
                }
                break;
            case 9:
                if (isAnimationFinished()) {
                    // After the raise, an aiming player goes back into the raise-to-aim state 6;
                    // otherwise the idle state starts.
                    if (aiming) {
                        setState((byte) 6, (byte) 1, (byte) 0, true);
                        break;
                    }
                    setState((byte) 0, (byte) 1, (byte) 3, true);
                }
                break;
            case 10:
                // Falling over after death
                if (deathAngle < 90) {
                    // Six ticks of 15 degrees reach 90, lowering the camera 1.5 per tick, 9 in
                    // all. The roll axis is the view direction, so the view tips sideways.
                    // Returning early skips animate and the sky update while dead.
                    deathAngle += 15;
                    camera.position.y -= 1.5F;
                    camera.updateTransform();
                    camera.node.setOrientation(-deathAngle, view.direction.x, view.direction.y, view.direction.z);
                    return;
                }
                // After the roll, a camera still above height 5 is snapped down to 5 before the
                // countdown starts.
                if (camera.position.y > 5.0F) {
                    camera.position.y = 5.0F;
                    camera.updateTransform();
                    return;
                }
                if (deathCountdown >= 0) {
                    deathCountdown--;
                }
                return;
            case 11:
                // Rebuilds the view basis from the camera, recomputing side as direction × up,
                // then enters idle, or aiming in game mode 1, with priority 2. animate runs here
                // and again after the switch, so this tick advances two frames.
                view.updateTransform();
                groundPosition.x = camera.position.x;
                groundPosition.y = 0.0F;
                groundPosition.z = camera.position.z;
                camera.direction.cross(camera.up);
                camera.direction.normalize();
                camera.side = camera.direction.cross(camera.up);
                camera.side.normalize();
                camera.updateView();
                if (GameState.gameMode == 1) {
                    setState((byte) 1, (byte) 2, (byte) 3, true);
                } else {
                    setState((byte) 0, (byte) 2, (byte) 3, true);
                }
                animate();
                break;
            default:
                break;
        }
        animate();
        weapon.update();
        // Sky scroll: yaw is folded into -180..180 and doubled. Example: yaw -200 becomes 160 and
        // a shift of 320, so skyX is the image width minus 320. Yaw 270 becomes -90, a shift of
        // -180.
        if (GameState.skyImage != null) {
            int heading;
            if (yaw >= 0) {
                heading = yaw;
            } else {
                heading = yaw + 360;
            }
            if (heading > 180) {
                heading -= 360;
            }
            int shift = heading * 2;
            GameState.skyShift = -shift;
            if (shift < 0) {
                GameState.skyX = -GameState.skyImage.getWidth() - shift;
            } else {
                GameState.skyX = GameState.skyImage.getWidth() - shift;
            }
            // The horizon moves 3 pixels per degree of pitch from a base of 80, using pitch cut to
            // an int. Example: pitch 10 gives 110.
            GameState.skyY = GameState.horizonY = 80 + (int) pitch * 3;
        }
    }

    /**
     * Frame step for the current state. It first moves the gun sprite offsets for the state, then
     * advances frame and handles the end of the range according to loopMode. After that it updates
     * the ground point and timers, drains one tick of the score and throw queues, and refreshes
     * the damage trail, weapon-icon swap, rank banner and reload widgets.
     */
    public final void animate() {
        this.boundingBox = computeBoundingBox();
        camera.tick();
        switch (state) {
            case 2:
                {
                    // State 2 bobs the gun: during the first half of the range the offset drops 2
                    // per tick, and once the end is within half of frameCount it rises 2 per tick.
                    short lastFrame = animationRanges[animationSequences[state][sequenceIndex]][1];
                    if (lastFrame - frame <= frameCount / 2) {
                        gunOffsetY += 2;
                        break;
                    }
                    gunOffsetY -= 2;
                    break;
                }
            case 3:
                {
                    // For these weapon types, the fire frame sets a kick equal to three times the
                    // frames left, which then falls by 3 per tick to reach 0 on the last frame.
                    // Example: last frame 12 and fire frame 8 give 12, 9, 6, 3, 0.
                    if (weapon.type >= 7 && weapon.type <= 18 || weapon.type == 25 || weapon.type == 26
                            || weapon.type == 29 || weapon.type == 30) {
                        if (frame == weapon.fireFrame) {
                            short lastFrame = animationRanges[animationSequences[state][sequenceIndex]][1];
                            gunOffsetX = (lastFrame - frame) * 3;
                            gunOffsetY = (lastFrame - frame) * 3;
                            break;
                        }
                        gunOffsetX -= 3;
                        gunOffsetY -= 3;
                        break;
                    }
                    // Single-load types 19 to 24 leave the offsets unchanged while firing.
                    if (weapon.type >= 19 && weapon.type <= 24) {
                        break;
                    }
                    short lastFrame = animationRanges[animationSequences[state][sequenceIndex]][1];
                    if (lastFrame - frame <= frameCount / 2) {
                        gunOffsetX += 2;
                        gunOffsetY += 2;
                        break;
                    }
                    gunOffsetX -= 2;
                    gunOffsetY -= 2;
                    break;
                }
            case 4:
                {
                    if (weapon.type >= 7 && weapon.type <= 18 || weapon.type == 25 || weapon.type == 26
                            || weapon.type == 29 || weapon.type == 30) {
                        if (frame == weapon.aimFireFrame) {
                            short lastFrame = animationRanges[animationSequences[state][sequenceIndex]][1];
                            gunOffsetY = (lastFrame - frame) * 3;
                            break;
                        }
                        gunOffsetY -= 3;
                        break;
                    }
                    if (weapon.type >= 19 && weapon.type <= 24) {
                        break;
                    }
                    short lastFrame = animationRanges[animationSequences[state][sequenceIndex]][1];
                    if (lastFrame - frame <= frameCount / 2) {
                        gunOffsetY += 2;
                        break;
                    }
                    gunOffsetY -= 2;
                    break;
                }
            case 5:
                // The gun is held 32 pixels lower for the whole reload.
                gunOffsetY = 32;
                break;
            case 8:
                // Lowering adds 20 pixels per frame from the start of the range; the raise in
                // state 9 removes 20 per frame until it reaches 0 on the last frame.
                gunOffsetY = (frame - animationRanges[animationSequences[state][sequenceIndex]][0]) * 20;
                break;
            case 9:
                {
                    short lastFrame = animationRanges[animationSequences[state][sequenceIndex]][1];
                    gunOffsetY = (lastFrame - frame) * 20;
                    break;
                }
            default:
                break;
        }
        // Moves one frame forward. Past the end of the current range, the next range in the
        // sequence starts; past the last range, loopMode decides what happens. Mode 0 returns to
        // idle, or to aiming when aiming with play mode not 0. Mode 1 replays the last range, mode
        // 2 holds its last frame, and mode 3 restarts the whole sequence.
        if (state >= 0) {
            frame = frame + 1;
            if (sequenceIndex >= animationSequences[state].length) {
                sequenceIndex = (byte) (animationSequences[state].length - 1);
            }
            short range = animationSequences[state][sequenceIndex];
            if (frame > animationRanges[range][1]) {
                sequenceIndex++;
                if (sequenceIndex >= animationSequences[state].length) {
                    if (loopMode == 0) {
                        if (aiming && GameState.playMode != 0) {
                            startAnimation((byte) 1, (byte) 1, (byte) 3, true);
                        } else {
                            startAnimation((byte) 0, (byte) 1, (byte) 3, true);
                        }
                    } else if (loopMode == 1) {
                        sequenceIndex--;
                        frame = animationRanges[animationSequences[state][sequenceIndex]][0];
                    } else if (loopMode == 2) {
                        sequenceIndex--;
                        frame = frame - 1;
                    } else if (loopMode == 3) {
                        sequenceIndex = 0;
                        frame = animationRanges[animationSequences[state][sequenceIndex]][0];
                    }
                } else {
                    frame = animationRanges[animationSequences[state][sequenceIndex]][0];
                }
            }
        }
        // groundPosition is the camera position flattened to height 0, used by move and takeDamage
        // for distances on the ground.
        groundPosition.x = camera.position.x;
        groundPosition.y = 0.0F;
        groundPosition.z = camera.position.z;
        if (hitTimer >= 0) {
            hitTimer--;
        }
        for (int index = 0; index < hitDirectionTimers.length; index++) {
            if (hitDirectionTimers[index] > 0) {
                hitDirectionTimers[index]--;
            }
        }
        // Only the head entry advances. Its count rises by two per tick while below 5, so the
        // label shows at y 262 for two ticks, moves to 272, then to 295. On the sixth tick the
        // count reaches 10, the entry is removed, the label is hidden and the points are credited.
        if (!scoreQueue.isEmpty()) {
            int[] entry = (int[]) scoreQueue.firstElement();
            entry[1]++;
            if (entry[1] < 5) {
                if (entry[2] == 10) {
                    assets.getObject("world").getElement("st35")
                            .setText(115, "/" + entry[0] + "-2", 8, 11);
                } else if (entry[2] > 0) {
                    assets.getObject("world").getElement("st35")
                            .setText(115, "/" + entry[0] + "-1>" + entry[2], 8, 11);
                } else {
                    assets.getObject("world").getElement("st35")
                            .setText(115, "/" + entry[0], 8, 11);
                }
                assets.getObject("world").getElement("st35").setY((short) 262);
                assets.getObject("world").getElement("st35").setVisible(true);
                entry[1]++;
            } else if (entry[1] == 5) {
                assets.getObject("world").getElement("st35").setY((short) 272);
                entry[1]++;
            } else if (entry[1] == 6) {
                assets.getObject("world").getElement("st35").setY((short) 286);
                entry[1]++;
            } else if (entry[1] == 7) {
                assets.getObject("world").getElement("st35").setY((short) 295);
                entry[1]++;
            } else if (entry[1] == 10) {
                scoreQueue.removeElementAt(0);
                assets.getObject("world").getElement("st35").setVisible(false);
                // Bonus 10 doubles the points; any other positive bonus scales them by (10 +
                // bonus) / 10 in integer math. Example: 100 points with bonus 5 credit 150.
                if (entry[2] == 10) {
                    addScore(entry[0] << 1);
                } else if (entry[2] > 0) {
                    addScore(entry[0] * (10 + entry[2]) / 10);
                } else {
                    addScore(entry[0]);
                }
            }
        }
        tickPowerUps();
        // Damage flash: for three ticks gu0 shows frame 30, then frame 32. After that the trail
        // shrinks by one unit per tick, so the bar slides down from the hit value to the current
        // health.
        if (damageTrail > 0) {
            if (healthBarStep < 3) {
                assets.getObject("world").getElement("gu0").setFrame(0, 30);
                healthBarStep++;
            } else if (healthBarStep == 3) {
                assets.getObject("world").getElement("gu0").setFrame(0, 32);
                healthBarStep = 4;
            } else {
                damageTrail--;
                ((Guide) assets.getObject("world").getElement("gu0"))
                        .setValue((long) getAttribute((byte) 0) * 82L / getMaxHealth() + damageTrail);
            }
        }
        // Each throw entry lives 20 ticks. Its icon is set on st33 on the tick its count is still
        // 20, using frame 49 for the alternate variant and 52 otherwise. When it expires, the next
        // entry's icon is shown straight away, since waiting entries are not counted down.
        if (throwQueue.size() > 0) {
            int[] entry = (int[]) throwQueue.firstElement();
            if (entry[0] == 20) {
                assets.getObject("world").getElement("st33").setVisible(true);
                if (entry[1] == 1) {
                    assets.getObject("world").getElement("st33").setFrame(0, 49);
                } else {
                    assets.getObject("world").getElement("st33").setFrame(0, 52);
                }
            }
            entry[0]--;
            if (entry[0] <= 0) {
                throwQueue.removeElementAt(0);
                if (throwQueue.isEmpty()) {
                    assets.getObject("world").getElement("st33").setVisible(false);
                } else {
                    int[] next = (int[]) throwQueue.firstElement();
                    if (next[0] == 20) {
                        assets.getObject("world").getElement("st33").setVisible(true);
                        if (next[1] == 1) {
                            assets.getObject("world").getElement("st33").setFrame(0, 49);
                        } else {
                            assets.getObject("world").getElement("st33").setFrame(0, 52);
                        }
                    }
                }
            }
            // The second queued throw is previewed on st34 and hidden once fewer than two remain.
            if (throwQueue.size() >= 2) {
                int[] second = (int[]) throwQueue.elementAt(1);
                if (second[0] == 20) {
                    assets.getObject("world").getElement("st34").setVisible(true);
                    if (second[1] == 1) {
                        assets.getObject("world").getElement("st34").setFrame(0, 49);
                    } else {
                        assets.getObject("world").getElement("st34").setFrame(0, 52);
                    }
                }
            } else {
                assets.getObject("world").getElement("st34").setVisible(false);
            }
        }
        // Over three ticks st20 and st21 move step by step toward each other's places.
        // selectWeapon, via updateWeaponIcons, later puts them back at their home positions with
        // swapped images.
        if (switchAnimation > 0) {
            if (switchAnimation == 3) {
                assets.getObject("world").getElement("st20").setX((short) 140);
                assets.getObject("world").getElement("st20").setY((short) 278);
                assets.getObject("world").getElement("st21").setX((short) 171);
                assets.getObject("world").getElement("st21").setY((short) 270);
            } else if (switchAnimation == 2) {
                assets.getObject("world").getElement("st20").setX((short) 148);
                assets.getObject("world").getElement("st20").setY((short) 275);
                assets.getObject("world").getElement("st21").setX((short) 150);
                assets.getObject("world").getElement("st21").setY((short) 276);
            } else if (switchAnimation == 1) {
                assets.getObject("world").getElement("st20").setX((short) 169);
                assets.getObject("world").getElement("st20").setY((short) 269);
                assets.getObject("world").getElement("st21").setX((short) 142);
                assets.getObject("world").getElement("st21").setY((short) 279);
            }
            switchAnimation--;
        }
        updateRankUp();
        // The reload widgets show only in state 5. There gu5 has a maximum of last minus first
        // frame of the range and a value of how far the frame has advanced into it.
        if (state != 5) {
            assets.getObject("world").getElement("st39").setVisible(false);
            assets.getObject("world").getElement("gu5").setVisible(false);
            return;
        }
        assets.getObject("world").getElement("st39").setVisible(true);
        assets.getObject("world").getElement("gu5").setVisible(true);
        ((Guide) assets.getObject("world").getElement("gu5")).setMaximum(
                animationRanges[animationSequences[state][sequenceIndex]][1]
                        - animationRanges[animationSequences[state][sequenceIndex]][0]);
        Guide reloadGuide = (Guide) assets.getObject("world").getElement("gu5");
        reloadGuide.setValue(frame - animationRanges[animationSequences[state][sequenceIndex]][0]);
    }

    /**
     * Requests a state change. Each case first checks that the move is allowed, then lets
     * startAnimation apply priority: priority 0 is refused once the state is above 0, and
     * restarting the same state needs priority 2. The reset argument is not passed on, since every
     * start resets.
     */
    public final void setState(byte newState, byte priority, byte loop, boolean reset) {
        switch (newState) {
            case 0:
                aiming = false;
                Weapon.aimState = 0;
                if (startAnimation((byte) 0, priority, loop, true)) {
                    this.state = newState;
                    return;
                }
                break;
            // Entering aim first undoes any unfinished recoil. aiming and the turn and pitch rates
            // are updated even if startAnimation refuses the request.
            case 1:
                if (recoilTilt != 0) {
                    if (recoilTilt == -3) {
                        recoilTilt = 1;
                    } else if (recoilTilt == 2) {
                        recoilTilt = -2;
                    }
                    camera.getTransform().postRotate(recoilTilt, 1.0F, 0.0F, 0.0F);
                    recoilTilt = 0;
                }
                aiming = true;
                Weapon.aimState = 1;
                if (startAnimation((byte) 1, priority, loop, true)) {
                    this.state = newState;
                }
                turnSpeed = 0;
                pitchSpeed = 0;
                return;
            case 2:
                if (startAnimation((byte) 2, priority, loop, true)) {
                    this.state = newState;
                    return;
                }
                break;
            case 3:
                // Firing needs a loaded clip and a state up to reload, so a shot can cut a reload
                // short.
                if (!canFire()) {
                    return;
                }
                if (startAnimation((byte) 3, priority, loop, true)) {
                    this.state = newState;
                    return;
                }
                break;
            case 4:
                if (!canFire()) {
                    return;
                }
                if (startAnimation((byte) 4, priority, loop, true)) {
                    this.state = newState;
                    return;
                }
                break;
            case 5:
                // Reload needs reserve ammo and a state below 3, that is idle, aiming, state 2 or
                // none.
                if (!(weapon.reserveAmmo > 0 && this.state < 3)) {
                    return;
                }
                reloadFrameIndex = 0;
                if (startAnimation((byte) 5, priority, loop, true)) {
                    this.state = newState;
                    return;
                }
                break;
            case 6:
                if (!canToggleAim()) {
                    return;
                }
                if (startAnimation((byte) 6, priority, loop, true)) {
                    this.state = newState;
                    return;
                }
                break;
            case 7:
                // Leaving aim unscopes scope types 1 and 3, undoes recoil and levels the pitch.
                // aiming is cleared even if the animation does not start.
                if (!canToggleAim()) {
                    return;
                }
                if (weapon.scopeType == 1 || weapon.scopeType == 3) {
                    crosshairVisible = true;
                    weapon.scoped = false;
                }
                if (recoilTilt != 0) {
                    if (recoilTilt == -3) {
                        recoilTilt = 1;
                    } else if (recoilTilt == 2) {
                        recoilTilt = -2;
                    }
                    camera.getTransform().postRotate(recoilTilt, 1.0F, 0.0F, 0.0F);
                    recoilTilt = 0;
                }
                camera.getTransform().postRotate(-pitch, 1.0F, 0.0F, 0.0F);
                pitch = 0.0F;
                if (startAnimation((byte) 7, priority, loop, true)) {
                    this.state = newState;
                }
                aiming = false;
                Weapon.aimState = 0;
                return;
            case 8:
                // A switch needs the equipped array to hold at least two entries and the state to
                // be reload or below 3. An aiming player is unscoped and leveled first, and the
                // icon swap is started only if the lowering animation begins.
                if (!(Weapon.equipped.length >= 2 && this.state == 5
                        || Weapon.equipped.length >= 2 && this.state < 3)) {
                    return;
                }
                if (aiming) {
                    if (weapon.scopeType == 1 || weapon.scopeType == 3) {
                        crosshairVisible = true;
                        weapon.scoped = false;
                    }
                    if (recoilTilt != 0) {
                        if (recoilTilt == -3) {
                            recoilTilt = 1;
                        } else if (recoilTilt == 2) {
                            recoilTilt = -2;
                        }
                        camera.getTransform().postRotate(recoilTilt, 1.0F, 0.0F, 0.0F);
                        recoilTilt = 0;
                    }
                    camera.getTransform().postRotate(-pitch, 1.0F, 0.0F, 0.0F);
                    pitch = 0.0F;
                }
                if (startAnimation((byte) 8, priority, loop, true)) {
                    this.state = newState;
                    switchAnimation = 3;
                    return;
                }
                break;
            case 9:
                if (startAnimation((byte) 9, priority, loop, true)) {
                    this.state = newState;
                    return;
                }
                break;
            case 10:
                // Death skips the animation checks: it sets the fall counters, tells the game
                // state, and lets update's state 10 branch run the fall.
                deathCountdown = 10;
                deathAngle = 0;
                GameState.onPlayerDeath();
                this.state = newState;
                return;
            case 11:
                // Revival tilts the camera by 90 degrees about the view direction and lifts it to
                // height 15, clears zoom, scope, recoil and pitch, sets health to 5, and starts
                // power-up kinds 2 and 6.
                camera.node.setOrientation(90.0F, view.direction.x, view.direction.y, view.direction.z);
                camera.position.y = 15.0F;
                camera.updateTransform();
                if (weapon.zoomFov > 0) {
                    camera.setFieldOfView(60.0F);
                    camera.applyProjection();
                }
                if (weapon.scopeType > 0) {
                    crosshairVisible = true;
                    weapon.scoped = false;
                }
                if (recoilTilt != 0) {
                    if (recoilTilt == -3) {
                        recoilTilt = 1;
                    } else if (recoilTilt == 2) {
                        recoilTilt = -2;
                    }
                    camera.getTransform().postRotate(recoilTilt, 1.0F, 0.0F, 0.0F);
                    recoilTilt = 0;
                }
                camera.getTransform().postRotate(-pitch, 1.0F, 0.0F, 0.0F);
                pitch = 0.0F;
                attributes[0] = 5.0F;
                activatePowerUp((byte) 2);
                activatePowerUp((byte) 6);
                hitTimer = 0;
                // The weapon is installed again from its inventory index. The idle request has
                // priority 2, so it always succeeds, and the state ends as 0, or as 6 in game mode
                // 1. Single-load weapons get one round.
                selectWeapon(weapon.inventoryIndex);
                this.state = newState;
                setState((byte) 0, (byte) 2, (byte) 3, true);
                if (weapon.type >= 19 && weapon.type <= 24) {
                    weapon.clipAmmo = 1;
                    updateAmmoText();
                }
                if (GameState.gameMode == 1) {
                    setState((byte) 6, (byte) 2, (byte) 3, true);
                }
                updateHealthBar(0);
                break;
            default:
                break;
        }
    }

    public final byte getState() {
        return state;
    }

    /**
     * Directions 0 to 3 step the camera, 4 and 5 turn, and 6 and 7 pitch. When not aiming, every
     * direction except the turns must first pass canMove and the enemy check; when aiming, only 2
     * and 3 do.
     */
    protected final void move(byte direction) {
        if (!aiming && direction != 4 && direction != 5 || aiming && (direction == 2 || direction == 3)) {
            if (!canMove(direction, attributes[4])) {
                return;
            }
            // A step that would walk into a living enemy is refused
            boolean blocked = false;
            // A step is refused when an enemy that is active, not dead and not of kind 1 lies
            // within 8 units of position while more than 8 units from groundPosition.
            for (int index = 0; index < GameState.enemies.length; index++) {
                if (GameState.enemies[index].active) {
                    Vector3 enemyPosition = GameState.enemies[index].body.position;
                    if (position.subtract(enemyPosition).length() < 8.0F
                            && groundPosition.subtract(enemyPosition).length() > 8.0F
                            && !GameState.enemies[index].dead && GameState.enemies[index].kind != 1) {
                        blocked = true;
                        break;
                    }
                }
            }
            if (blocked) {
                return;
            }
        }
        switch (direction) {
            case 0:
            case 1:
            case 2:
            case 3:
                // Moves the camera to stepPosition and stepTarget, inherited fields that are set
                // outside the methods here.
                camera.place(stepPosition, stepTarget);
                return;
            case 4:
                // In game mode 1 with play mode not 0, turning stops once yaw reaches -45, or +45
                // for the other direction.
                if (GameState.gameMode == 1 && GameState.playMode != 0 && yaw <= -45) {
                    return;
                }
                if (GameState.playMode == 0) {
                    if (aiming) {
                        // While aiming, turning speeds up by one per call until it passes the turn
                        // attribute, times the multiplier when play mode is not 0; when not
                        // aiming, the full rate applies at once.
                        if (turnSpeed <= attributes[6]) {
                            turnSpeed++;
                        }
                        camera.turn(-turnSpeed);
                    } else {
                        camera.turn(-attributes[6]);
                    }
                } else if (aiming) {
                    if (turnSpeed <= attributes[6] * GameState.turnMultiplier) {
                        turnSpeed++;
                    }
                    camera.turn(-turnSpeed);
                } else {
                    camera.turn(-attributes[6] * GameState.turnMultiplier);
                }
                // yaw follows the same amount turned while aiming, but the plain turn attribute
                // when not aiming. It is wrapped back by 360 once it reaches ±360.
                if (aiming) {
                    yaw -= turnSpeed;
                } else {
                    yaw = (int) (yaw - attributes[6]);
                }
                if (yaw <= -360) {
                    yaw += 360;
                    return;
                }
                break;
            case 5:
                if (GameState.gameMode == 1 && GameState.playMode != 0 && yaw >= 45) {
                    return;
                }
                if (GameState.playMode == 0) {
                    if (aiming) {
                        if (turnSpeed <= attributes[6]) {
                            turnSpeed++;
                        }
                        camera.turn(turnSpeed);
                    } else {
                        camera.turn(attributes[6]);
                    }
                } else if (aiming) {
                    if (turnSpeed <= attributes[6] * GameState.turnMultiplier) {
                        turnSpeed++;
                    }
                    camera.turn(turnSpeed);
                } else {
                    camera.turn(attributes[6] * GameState.turnMultiplier);
                }
                if (aiming) {
                    yaw += turnSpeed;
                } else {
                    yaw = (int) (yaw + attributes[6]);
                }
                if (yaw >= 360) {
                    yaw -= 360;
                    return;
                }
                break;
            case 6:
                // Pitch rises toward 15 and falls toward -30, its speed ramping up to the pitch
                // attribute times the multiplier. The last step can go past the limit, because
                // only the value before the step is checked.
                if (pitch < 15.0F) {
                    if (pitchSpeed < attributes[7] * GameState.turnMultiplier) {
                        pitchSpeed++;
                    }
                    pitch += pitchSpeed;
                    camera.getTransform().postRotate(pitchSpeed, 1.0F, 0.0F, 0.0F);
                    return;
                }
                break;
            case 7:
                if (pitch > -30.0F) {
                    if (pitchSpeed < attributes[7] * GameState.turnMultiplier) {
                        pitchSpeed++;
                    }
                    pitch -= pitchSpeed;
                    camera.getTransform().postRotate(-pitchSpeed, 1.0F, 0.0F, 0.0F);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loads the hip and aim sprites. Types 13 to 24 and 29 reuse the hip sprite for aiming. Both
     * are placed at the bottom of the screen: the hip sprite at the right edge, and the aim sprite
     * at the right edge for types 13 to 26 and 29 or centred otherwise. Each type group then gets
     * its own muzzle-flash image.
     */
    public final void loadWeaponImages() {
        gunImages[0] = null;
        gunImages[0] = AssetCache.loadImage((byte) 6, "gun" + Weapon.imageSuffixes[weapon.type - 1]);
        gunImages[1] = null;
        if (weapon.type >= 13 && weapon.type <= 24 || weapon.type == 29) {
            gunImages[1] = AssetCache.loadImage((byte) 6, "gun" + Weapon.imageSuffixes[weapon.type - 1]);
        } else {
            gunImages[1] = AssetCache.loadImage((byte) 6, "aim" + Weapon.imageSuffixes[weapon.type - 1]);
        }
        if (weapon.type >= 13 && weapon.type <= 26 || weapon.type == 29) {
            aimX = ResourceCache.screenWidth() - gunImages[1].getWidth();
        } else {
            aimX = (ResourceCache.screenWidth() - gunImages[1].getWidth()) / 2;
        }
        aimY = ResourceCache.screenHeight() - gunImages[1].getHeight();
        gunX = ResourceCache.screenWidth() - gunImages[0].getWidth();
        gunY = ResourceCache.screenHeight() - gunImages[0].getHeight();
        fireImage = null;
        if (weapon.type >= 7 && weapon.type <= 18 || weapon.type == 25 || weapon.type == 26 || weapon.type == 29
                || weapon.type == 30) {
            fireImage = AssetCache.loadImage((byte) 6, "fire1");
            return;
        }
        if (weapon.type >= 19 && weapon.type <= 24) {
            fireImage = AssetCache.loadImage((byte) 6, "fire3");
            return;
        }
        fireImage = AssetCache.loadImage((byte) 6, "fire2");
    }

    /**
     * Installs the inventory weapon at index: its animation table from LevelData, the weapon-based
     * speed attribute, its reload skip list, and the HUD icons and ammo text.
     */
    public final void selectWeapon(int index) {
        weapon = (Weapon) Weapon.inventory.elementAt(index);
        animationRanges = LevelData.animationTables[3 + weapon.modelIndex];
        // Each of the ten states gets a sequence of one range, the range with its own number, so
        // state n plays range n of animationRanges.
        animationSequences = new short[10][1];
        for (int sequence = 0; sequence < 10; sequence++) {
            animationSequences[sequence][0] = (short) sequence;
        }
        loadWeaponImages();
        attributes[4] = getBaseAttribute((byte) 4) + weapon.speedBonus;
        alternateCycle = false;
        buildReloadFrames();
        updateWeaponIcons();
        updateAmmoText();
    }

    /**
     * Like selectWeapon, but if the selected index is above 3, that weapon is first assigned slot
     * 2 and index 2 becomes selected. The icon panel shows only this weapon.
     */
    public final void selectStartingWeapon() {
        int selected = Weapon.selectedIndex;
        if (selected > 3) {
            Weapon.assignSlot(selected, 2);
            Weapon.selectedIndex = 2;
        }
        weapon = (Weapon) Weapon.inventory.elementAt(Weapon.selectedIndex);
        animationRanges = LevelData.animationTables[3 + weapon.modelIndex];
        animationSequences = new short[10][1];
        for (int sequence = 0; sequence < 10; sequence++) {
            animationSequences[sequence][0] = (short) sequence;
        }
        // A weapon with nothing loaded and nothing in reserve starts with one round in the clip
        // and 10 in reserve.
        if (weapon.clipAmmo <= 0 && weapon.reserveAmmo <= 0) {
            weapon.reserveAmmo = 10;
            weapon.clipAmmo = 1;
        }
        loadWeaponImages();
        attributes[4] = getBaseAttribute((byte) 4) + weapon.speedBonus;
        alternateCycle = false;
        buildReloadFrames();
        showSingleWeaponIcon();
        updateAmmoText();
    }

    /**
     * Joins the first reloadStages per-stage frame tables for the weapon's model into one array.
     * Any other stage count leaves it null, which disables skipping.
     */
    protected final void buildReloadFrames() {
        reloadFrames = null;
        int count = 0;
        switch (weapon.reloadStages) {
            case 1:
                reloadFrames = Weapon.reloadFrameTables[weapon.modelIndex][0];
                break;
            case 2:
                reloadFrames = new short[Weapon.reloadFrameTables[weapon.modelIndex][0].length
                        + Weapon.reloadFrameTables[weapon.modelIndex][1].length];
                for (int stage = 0; stage < 2; stage++) {
                    for (int index = 0; index < Weapon.reloadFrameTables[weapon.modelIndex][stage].length; index++) {
                        reloadFrames[count++] = Weapon.reloadFrameTables[weapon.modelIndex][stage][index];
                    }
                }
                break;
            case 3:
                reloadFrames = new short[Weapon.reloadFrameTables[weapon.modelIndex][0].length
                        + Weapon.reloadFrameTables[weapon.modelIndex][1].length
                        + Weapon.reloadFrameTables[weapon.modelIndex][2].length];
                for (int stage = 0; stage < 3; stage++) {
                    for (int index = 0; index < Weapon.reloadFrameTables[weapon.modelIndex][stage].length; index++) {
                        reloadFrames[count++] = Weapon.reloadFrameTables[weapon.modelIndex][stage][index];
                    }
                }
                break;
            case 4:
                reloadFrames = new short[Weapon.reloadFrameTables[weapon.modelIndex][0].length
                        + Weapon.reloadFrameTables[weapon.modelIndex][1].length
                        + Weapon.reloadFrameTables[weapon.modelIndex][2].length
                        + Weapon.reloadFrameTables[weapon.modelIndex][3].length];
                for (int stage = 0; stage < 4; stage++) {
                    for (int index = 0; index < Weapon.reloadFrameTables[weapon.modelIndex][stage].length; index++) {
                        reloadFrames[count++] = Weapon.reloadFrameTables[weapon.modelIndex][stage][index];
                    }
                }
                break;
            case 5:
                reloadFrames = new short[Weapon.reloadFrameTables[weapon.modelIndex][0].length
                        + Weapon.reloadFrameTables[weapon.modelIndex][1].length
                        + Weapon.reloadFrameTables[weapon.modelIndex][2].length
                        + Weapon.reloadFrameTables[weapon.modelIndex][3].length
                        + Weapon.reloadFrameTables[weapon.modelIndex][4].length];
                for (int stage = 0; stage < 5; stage++) {
                    for (int index = 0; index < Weapon.reloadFrameTables[weapon.modelIndex][stage].length; index++) {
                        reloadFrames[count++] = Weapon.reloadFrameTables[weapon.modelIndex][stage][index];
                    }
                }
                break;
            default:
                break;
        }
        // Bubble sort into ascending order, so skipReloadFrames can match frames in the order the
        // animation reaches them. Example: stages {12, 13} and {8} become {8, 12, 13}.
        if (reloadFrames != null) {
            for (int pass = 0; pass < reloadFrames.length; pass++) {
                for (int index = 0; index < reloadFrames.length - pass - 1; index++) {
                    if (reloadFrames[index] > reloadFrames[index + 1]) {
                        short swap = reloadFrames[index];
                        reloadFrames[index] = reloadFrames[index + 1];
                        reloadFrames[index + 1] = swap;
                    }
                }
            }
        }
    }

    public final void setPendingWeapon(int index) {
        pendingWeaponIndex = index;
    }

    /**
     * True while the inventory holds fewer weapons than Weapon.maxCount.
     */
    protected static boolean canAddWeapon() {
        if (Weapon.inventory.size() >= Weapon.maxCount) {
            return false;
        }
        return true;
    }

    /**
     * Creates the weapon, then assigns it to equipped slot 0 if that is empty, else to slot 1 if
     * that is empty, refreshing the icons. It returns true in every case.
     */
    protected final boolean addWeapon(int id) {
        Weapon added = new Weapon(id);
        if (Weapon.equipped[0] == null) {
            Weapon.assignSlot(added.inventoryIndex, 0);
            updateWeaponIcons();
        } else if (Weapon.equipped[1] == null) {
            Weapon.assignSlot(added.inventoryIndex, 1);
            updateWeaponIcons();
        }
        return true;
    }

    /**
     * Score is kept within 0 to 999999. Each call unlocks at most one score achievement: the first
     * of 10000, 50000 and 100000 that is reached and not yet held.
     */
    protected final void addScore(int points) {
        score += points;
        if (score >= 999999) {
            score = 999999;
        }
        if (score < 0) {
            score = 0;
        }
        assets.getObject("world").getElement("st17").setText(25, "/" + score, 7, 12);
        if (score >= 10000 && !GameState.achievements[51]) {
            GameState.unlockAchievement((byte) 51);
            return;
        }
        if (score >= 50000 && !GameState.achievements[52]) {
            GameState.unlockAchievement((byte) 52);
            return;
        }
        if (score >= 100000 && !GameState.achievements[53]) {
            GameState.unlockAchievement((byte) 53);
        }
    }

    /**
     * Adds 5 to the bonus while it is 85 or less, and refills health to the new maximum.
     */
    protected final void increaseMaxHealth() {
        if (healthBonus <= 85) {
            healthBonus += 5;
            attributes[0] = getMaxHealth();
            updateHealthBar(0);
        }
    }

    /**
     * Sets the hit timer and, if a source is given, lights one of eight direction markers for 10
     * ticks. Health is lowered only when power-up slot 2 is not running, play mode is not 0 and
     * the player is not already dead.
     */
    protected final void takeDamage(int amount, Vector3 source) {
        hitTimer = 25;
        if (source != null) {
            // Pick which hit-direction marker to show
            Vector3 offset = groundPosition.subtract(source);
            // front and side are the components of the vector from the source to the player's
            // ground point, measured along the camera's direction and side vectors.
            float front = offset.dot(camera.direction);
            float side = offset.dot(camera.side);
            // Markers are chosen by quadrant and by the side/front ratio, using 0.4 and 1.6 as
            // bounds. Example: front 3, side 3 gives ratio 1.0 and marker 1; front 2, side 5 gives
            // 2.5 and marker 2. A front of 0 with a non-negative side picks marker 0.
            if (side >= 0.0F && front >= 0.0F) {
                if (front != 0.0F && !(side / front < 0.4F)) {
                    if (side / front > 1.6F) {
                        hitDirectionTimers[2] = 10;
                    } else {
                        hitDirectionTimers[1] = 10;
                    }
                } else {
                    hitDirectionTimers[0] = 10;
                }
            } else if (side < 0.0F && front >= 0.0F) {
                if (front != 0.0F && !(side / front > -0.4F)) {
                    if (side / front < -1.6F) {
                        hitDirectionTimers[6] = 10;
                    } else {
                        hitDirectionTimers[7] = 10;
                    }
                } else {
                    hitDirectionTimers[0] = 10;
                }
            } else if (side < 0.0F && front < 0.0F) {
                // With both components negative the ratio is positive. Below 0.4 gives marker 4,
                // above 1.6 gives marker 6, and anything between gives marker 5.
                if (side / front < 0.4F) {
                    hitDirectionTimers[4] = 10;
                } else if (side / front > 1.6F) {
                    hitDirectionTimers[6] = 10;
                } else {
                    hitDirectionTimers[5] = 10;
                }
            } else if (side >= 0.0F && front < 0.0F) {
                if (side / front > -0.4F) {
                    hitDirectionTimers[4] = 10;
                } else if (side / front < -1.6F) {
                    hitDirectionTimers[2] = 10;
                } else {
                    hitDirectionTimers[3] = 10;
                }
            }
        }
        if (powerUpTimers[2] <= 0 && GameState.playMode != 0 && state != 10) {
            // A hit that takes health to 0 or below starts the death state and clamps health to 0.
            // A hit that leaves the player alive feeds the damage trail.
            attributes[0] -= amount;
            if (getAttribute((byte) 0) <= 0.0F) {
                setState((byte) 10, (byte) 1, (byte) 0, true);
                attributes[0] = 0.0F;
                updateHealthBar(0);
                return;
            }
            updateHealthBar(amount);
            return;
        }
    }

    /**
     * Adds experience unless the last rank is reached. At most one rank is gained per call, even
     * if the total passes several thresholds. Example: with a next threshold of 12, reaching 1200
     * raises the rank, refills health and starts the 18-tick banner.
     */
    protected final void addExperience(int amount) {
        if (rank >= ResourceCache.tables[10].length - 1) {
            return;
        }
        experience += amount;
        GameState.setExperience((int) experience);
        if (experience >= ResourceCache.tables[10][rank + 1][1] * 100) {
            rank++;
            attributes[0] = getMaxHealth();
            rankUpTimer = 18;
            assets.setActive("expup", true);
            for (int index = 0; index < 5; index++) {
                assets.getObject("expup").getElement("st" + index).setVisible(false);
            }
            assets.getObject("expup").getElement("st3").setVisible(true);
            assets.getObject("expup").getElement("st2")
                    .setLabel("\u0417\u0432\u0430\u043d\u0438\u0435: "
                    + ResourceCache.getText(ResourceCache.tables[10][rank][0]));
            assets.getObject("expup").getElement("st2").setColor(16776960);
            GameState.playSound((byte) 1);
            // Reaching ranks 3, 7, 10 and 14 unlocks one achievement each, the first time.
            if (rank == 3 && !GameState.achievements[54]) {
                GameState.unlockAchievement((byte) 54);
            } else if (rank == 7 && !GameState.achievements[55]) {
                GameState.unlockAchievement((byte) 55);
            } else if (rank == 10 && !GameState.achievements[56]) {
                GameState.unlockAchievement((byte) 56);
            } else if (rank == 14 && !GameState.achievements[57]) {
                GameState.unlockAchievement((byte) 57);
            }
            updateHealthBar(0);
        }
        updateExperienceBar();
    }

    /**
     * Fixed at 30 unless scaled health is on; otherwise it is the base health attribute plus
     * healthBonus.
     */
    public final int getMaxHealth() {
        if (!GameState.scaledHealth) {
            return 30;
        }
        return (int) getBaseAttribute((byte) 0) + healthBonus;
    }

    /**
     * Kinds 0, 1, 2, 6 and 9 map to slots 0 to 4 and icons st27 to st31. The duration is column 3
     * of table 8 for the kind, times 10 ticks. Any other kind does nothing.
     */
    public final void activatePowerUp(byte kind) {
        String label = null;
        int slot = -1;
        switch (kind) {
            case 0:
                powerUpTimers[0] = ResourceCache.tables[8][kind][3] * 10;
                slot = 0;
                label = "st27";
                powerUpIconFrames[0] = 10;
                break;
            case 1:
                powerUpTimers[1] = ResourceCache.tables[8][kind][3] * 10;
                slot = 1;
                label = "st28";
                powerUpIconFrames[1] = 10;
                break;
            case 2:
                powerUpTimers[2] = ResourceCache.tables[8][kind][3] * 10;
                slot = 2;
                label = "st29";
                powerUpIconFrames[2] = 10;
                break;
            case 6:
                powerUpTimers[3] = ResourceCache.tables[8][kind][3] * 10;
                slot = 3;
                label = "st30";
                powerUpIconFrames[3] = 10;
                // Kind 6 stops ammo use, so an empty clip gets one round to make firing possible.
                if (weapon.clipAmmo == 0) {
                    weapon.clipAmmo = 1;
                    updateAmmoText();
                }
                break;
            case 9:
                powerUpTimers[4] = ResourceCache.tables[8][kind][3] * 10;
                slot = 4;
                label = "st31";
                powerUpIconFrames[4] = 10;
                // Kind 9 freezes each enemy up to enemyCount that is active or not dead for the
                // power-up's duration, and spawns effect 17 on kind 1 enemies or effect 16 on
                // others.
                for (int index = 0; index < GameState.enemyCount; index++) {
                    if (GameState.enemies[index].active || !GameState.enemies[index].dead) {
                        GameState.enemies[index].freezeTimer = powerUpTimers[4];
                        if (GameState.enemies[index].kind == 1) {
                            Effects.spawn((byte) 17, GameState.enemies[index].body.position,
                                    GameState.enemies[index].body.direction);
                        } else {
                            Effects.spawn((byte) 16, GameState.enemies[index].body.position,
                                    GameState.enemies[index].body.direction);
                        }
                    }
                }
                break;
            default:
                break;
        }
        // The icon is shown at its slot's starting x and y 186 before it slides.
        if (label != null) {
            assets.getObject("world").getElement(label).setVisible(true);
            assets.getObject("world").getElement(label).setX(POWER_UP_ICON_X[slot]);
            assets.getObject("world").getElement(label).setY((short) 186);
        }
    }

    /**
     * Moves each sliding icon 10 left and 15 up per call, for 10 calls. Example: slot 0 goes from
     * (100, 186) to (0, 36).
     */
    public final void animatePowerUpIcons() {
        for (int index = 0; index < 5; index++) {
            if (powerUpIconFrames[index] > 0) {
                assets.getObject("world").getElement("st" + (index + 27))
                        .setX((short) (assets.getObject("world").getElement("st" + (index + 27)).getX() - 10));
                assets.getObject("world").getElement("st" + (index + 27))
                        .setY((short) (assets.getObject("world").getElement("st" + (index + 27)).getY() - 15));
                powerUpIconFrames[index]--;
            }
        }
    }

    /**
     * Counts each running power-up down and hides its icon on the tick it reaches 0.
     */
    private void tickPowerUps() {
        for (int index = 0; index < 5; index++) {
            if (powerUpTimers[index] > 0) {
                powerUpTimers[index]--;
                if (powerUpTimers[index] == 0) {
                    assets.getObject("world").getElement("st" + (index + 27)).setVisible(false);
                }
            }
        }
    }

    /**
     * A negative amount lowers health and feeds the damage trail without checking for death. A
     * positive amount is capped at the maximum health.
     */
    protected final void heal(int amount) {
        attributes[0] += amount;
        if (amount < 0) {
            updateHealthBar(-amount);
            return;
        }
        if (attributes[0] >= getMaxHealth()) {
            attributes[0] = getMaxHealth();
        }
        updateHealthBar(0);
    }

    // Jumps over consecutive frames listed as reload skip frames
    private void skipReloadFrames() {
        // Example: with reloadFrames {8, 9, 12}, frame 8 at index 0 advances to 10 with the index
        // at 2, and later frame 12 advances to 13. The index only moves forward, so each listed
        // frame is skipped once per reload.
        while (reloadFrames != null) {
            if (reloadFrameIndex >= reloadFrames.length || frame != reloadFrames[reloadFrameIndex]) {
                return;
            }
            frame++;
            reloadFrameIndex++;
        }
    }

    /**
     * Queues points to be shown and then credited by animate. bonus 10 doubles them, another
     * positive bonus adds bonus tenths, and 0 leaves them as they are.
     */
    protected static void queueScore(int points, int bonus) {
        int[] entry = {points, 0, bonus};
        scoreQueue.addElement(entry);
    }

    /**
     * True with at least one round loaded and a state up to 5, reload included.
     */
    private boolean canFire() {
        if (weapon.clipAmmo > 0 && state <= 5) {
            return true;
        }
        return false;
    }

    /**
     * Aiming can be toggled during reload, during the raise after a switch while aiming, or in any
     * state below 3; all other states refuse.
     */
    private boolean canToggleAim() {
        if (aiming && state == 9) {
            return true;
        }
        if (state == 5) {
            return true;
        }
        if (state >= 3) {
            return false;
        }
        return true;
    }

    /**
     * Skipped on screens 7 and 8. Game mode 1 shows fixed text; otherwise the clip is shown
     * together with the reserve, or with a fixed marker when the reserve is 9999 or more or
     * infinite.
     */
    protected final void updateAmmoText() {
        if (Engine.getInstance().getScreen() != 7 && Engine.getInstance().getScreen() != 8) {
            if (GameState.gameMode == 1) {
                assets.getObject("world").getElement("st23").setText(18, "->/->", 8, 11);
                return;
            }
            if (weapon.reserveAmmo < 9999 && !weapon.infiniteAmmo) {
                assets.getObject("world").getElement("st23")
                        .setText(18, weapon.clipAmmo + "/" + weapon.reserveAmmo, 8, 11);
                return;
            }
            assets.getObject("world").getElement("st23").setText(18, weapon.clipAmmo + "/->", 8, 11);
            return;
        }
    }

    /**
     * Scales damage onto the 82-unit bar and adds it to the trail, capped at the missing health in
     * bar units. Example: max 100 and health 70 after 30 damage give a trail of 24, and gu0 shows
     * 70 * 82 / 100 + 24 = 81. It also resets the flash phase.
     */
    protected final void updateHealthBar(int damage) {
        if (Engine.getInstance().getScreen() != 7 && Engine.getInstance().getScreen() != 8) {
            damageTrail += damage * 82 / getMaxHealth();
            if (damageTrail < 0) {
                damageTrail = 0;
            } else if (damageTrail > (getMaxHealth() - getAttribute((byte) 0)) * 82.0F / getMaxHealth()) {
                damageTrail = (int) ((getMaxHealth() - getAttribute((byte) 0)) * 82.0F / getMaxHealth());
            }
            assets.getObject("world").getElement("st5")
                    .setText(18, (int) getAttribute((byte) 0) + "/" + getMaxHealth(), 8, 11);
            ((Guide) assets.getObject("world").getElement("gu1")).setMaximum(getMaxHealth());
            ((Guide) assets.getObject("world").getElement("gu1")).setValue((long) getAttribute((byte) 0));
            ((Guide) assets.getObject("world").getElement("gu0")).setMaximum(82L);
            ((Guide) assets.getObject("world").getElement("gu0"))
                    .setValue((long) getAttribute((byte) 0) * 82L / getMaxHealth() + damageTrail);
            healthBarStep = 0;
            return;
        }
    }

    /**
     * Below rank 14, gu2 shows progress within the current band. Example: thresholds 5 and 12 with
     * experience 800 give a maximum of 700 and a value of 300. At rank 14 or above the bar is
     * full.
     */
    protected final void updateExperienceBar() {
        if (Engine.getInstance().getScreen() != 7 && Engine.getInstance().getScreen() != 8) {
            if (rank < 14) {
                ((Guide) assets.getObject("world").getElement("gu2")).setMaximum(
                        (ResourceCache.tables[10][rank + 1][1] - ResourceCache.tables[10][rank][1]) * 100);
                ((Guide) assets.getObject("world").getElement("gu2"))
                        .setValue(experience - ResourceCache.tables[10][rank][1] * 100);
                return;
            }
            ((Guide) assets.getObject("world").getElement("gu2")).setMaximum(100L);
            ((Guide) assets.getObject("world").getElement("gu2")).setValue(100L);
            return;
        }
    }

    /**
     * Only on screens 9 and 10. st20 shows the current weapon and st21 the one in the other
     * equipped slot, or is blanked when that slot is empty; both return to their home positions.
     */
    protected final void updateWeaponIcons() {
        if (Engine.getInstance().getScreen() != 10 && Engine.getInstance().getScreen() != 9) {
            return;
        }
        assets.getObject("world").getElement("st20").setImage(Weapon.icons[weapon.iconIndex]);
        if (weapon.slot == 0 && Weapon.equipped[1] != null) {
            assets.getObject("world").getElement("st21").setImage(Weapon.icons[Weapon.equipped[1].iconIndex]);
        } else if (weapon.slot == 1 && Weapon.equipped[0] != null) {
            assets.getObject("world").getElement("st21").setImage(Weapon.icons[Weapon.equipped[0].iconIndex]);
        } else {
            assets.getObject("world").getElement("st21").setFrame(0, -1);
        }
        assets.getObject("world").getElement("st20").setX((short) 135);
        assets.getObject("world").getElement("st20").setY((short) 283);
        assets.getObject("world").getElement("st21").setX((short) 176);
        assets.getObject("world").getElement("st21").setY((short) 265);
        ((Guide) assets.getObject("world").getElement("gu5")).setMode((byte) 2);
    }

    /**
     * Shows only the current weapon's icon, blanks st21 and restores both home positions, with no
     * screen check.
     */
    protected final void showSingleWeaponIcon() {
        assets.getObject("world").getElement("st20").setImage(Weapon.icons[weapon.iconIndex]);
        assets.getObject("world").getElement("st21").setFrame(0, -1);
        assets.getObject("world").getElement("st20").setX((short) 135);
        assets.getObject("world").getElement("st20").setY((short) 283);
        assets.getObject("world").getElement("st21").setX((short) 176);
        assets.getObject("world").getElement("st21").setY((short) 265);
    }

    /**
     * A negative count is shown as 0.
     */
    protected static void updateThrowableCount() {
        if (GameState.throwableCount < 0) {
            assets.getObject("world").getElement("st7").setText(27, "0", 8, 11);
            return;
        }
        assets.getObject("world").getElement("st7").setText(27, "" + GameState.throwableCount, 8, 11);
    }

    /**
     * Queues a 20-tick throw icon with variant 1 when alternate is true, and uses up one
     * throwable.
     */
    protected final void throwItem(boolean alternate) {
        int[] entry = {20, 0};
        if (alternate) {
            entry[1] = 1;
        }
        throwQueue.addElement(entry);
        GameState.throwableCount--;
        updateThrowableCount();
    }

    /**
     * Banner steps: at 17 st3 is swapped for st4, at 16 back again, at 15 st3 is hidden and st0 to
     * st2 are shown, and at 0 the expup object is deactivated. The timer then stops at -1.
     */
    private void updateRankUp() {
        if (rankUpTimer < 0) {
            return;
        }
        if (rankUpTimer == 17) {
            assets.getObject("expup").getElement("st4").setVisible(true);
            assets.getObject("expup").getElement("st3").setVisible(false);
        } else if (rankUpTimer == 16) {
            assets.getObject("expup").getElement("st3").setVisible(true);
            assets.getObject("expup").getElement("st4").setVisible(false);
        } else if (rankUpTimer == 15) {
            assets.getObject("expup").getElement("st3").setVisible(false);
            for (int index = 0; index < 3; index++) {
                assets.getObject("expup").getElement("st" + index).setVisible(true);
            }
        } else if (rankUpTimer == 0) {
            assets.setActive("expup", false);
        }
        rankUpTimer--;
    }

    /**
     * Starts the animation for a state. Priority 0 is refused while the state is above 0, and
     * restarting the same state is refused unless priority is 2. A reset starts the first range,
     * stores its length in frameCount and zeroes the gun offsets.
     */
    private boolean startAnimation(byte newState, byte priority, byte loop, boolean reset) {
        if (priority == 0 && this.state > 0) {
            return false;
        }
        if (this.state == newState && priority != 2) {
            return false;
        }
        this.state = newState;
        this.loopMode = loop;
        if (reset) {
            sequenceIndex = 0;
            frame = animationRanges[animationSequences[this.state][sequenceIndex]][0];
            frameCount = (byte) (animationRanges[animationSequences[this.state][sequenceIndex]][1]
                    - animationRanges[animationSequences[this.state][sequenceIndex]][0] + 1);
            gunOffsetX = 0;
            gunOffsetY = 0;
        }
        return true;
    }

    /**
     * True when the next frame would pass the end of the current range. An out-of-range
     * sequenceIndex is first clamped to the last entry.
     */
    private boolean isAnimationFinished() {
        if (sequenceIndex >= animationSequences[state].length) {
            sequenceIndex = (byte) (animationSequences[state].length - 1);
        }
        if (frame + 1 > animationRanges[animationSequences[state][sequenceIndex]][1]) {
            return true;
        }
        return false;
    }
}
