/*
 * Runs a hunting round. It tracks the weapon stats, ammunition and reloading, drives up to fifteen
 * animals through a state machine each frame, and resolves the player's shots against them. The
 * constructor seeds the shared random generator and loads two binary tables. Weapon columns go
 * into static per-weapon arrays, and animal columns become per-type speed and health ranges. Each
 * frame, update() runs the handler for each animal's state, then refreshes that animal's animation
 * through the scene's animators, which use the same slot index as the arrays here. shoot() applies
 * pellet damage, starts dying or fleeing, and then lets the gun's noise scare other animals. Most
 * quantities are 16.16 fixed point.
 */
package unnamed;

import com.dorbeno.j2me.game.GameApp;
import com.dorbeno.j2me.lib.sys.Application;

import java.util.Vector;

public final class HuntWorld {
   /**
    * Set only by selectWeapon. It is separate from currentWeapon, which indexes the weapon tables.
    * update() runs cooldown and reload only when this is 2, and startFight shows its warning only
    * for 2.
    */
   public int weaponId = 3;
   /**
    * Sum of frameSpeed since the last selectWeapon call, which resets it to zero.
    */
   public int elapsedTime;
   /**
    * Extra half-width per animal type in 16.16, added to half a lane step by computeRange and used
    * as the random offset span in startAttack. For example, the first entry is 2.5 and the second
    * is 4.0.
    */
   public static int[] spreadRadius = new int[]{0x2 << 16 | 0x8000, 0x4 << 16, 0x2 << 16 | 0x8000, 0x2 << 16 | 0x8000, 0x3 << 16, 0x1 << 16 | 0x8000, 0x1 << 16 | 0x8000, 0x2 << 16, 0x2 << 16, 0x2 << 16 | 0x8000};
   /**
    * Per animal type, the health an attack takes from a fight opponent, and the amount each
    * finished grazing loop removes from a lane's activity. Types with 0 never wear a lane down.
    */
   public static int[] damagePerHit = new int[]{3, 5, 1, 3, 3, 0, 1, 0, 0, 3};
   /**
    * Per-weapon columns from /weapons.bin, indexed by weapon 0 to 4. Each is assigned only when
    * loadWeapons finds a header with exactly that name, and the accessors below index them
    * directly.
    */
   public static short[] damage;
   public static short[] range;
   public static short[] scatter;
   public static short[] numSpawned;
   public static short[] rateRpm;
   public static short[] projectileSpeed;
   public static short[] clipSize;
   public static short[] maxClips;
   public static short[] reloadTimeMillis;
   public static short[] auto;
   public static short[] volume;
   public static short[] crosshairBobRadiusIdle;
   public static short[] crosshairBobRadiusFiring;
   public static String[] gunGfx;
   public static String[] crosshairGfx;
   public static short[] muzzleOffsetX;
   public static short[] muzzleOffsetY;
   public static short[] maxMoveSpeed;
   public static short[] acceleration;
   /**
    * Cap of 0.25 on the recovery window in getAccuracy, so slow weapons regain full accuracy
    * within that time.
    */
   public static final int maxRecovery;
   /**
    * Twenty view units mapped to screen scale; these multiply the 16.16 pellet offsets in shoot
    * before they are shifted back to integer pixels.
    */
   public static final int spreadDx;
   public static final int spreadDy;
   /**
    * Shared by every instance and reseeded by each constructor call.
    */
   public static RandomGenerator random;
   /**
    * Index into ammoInClip, spareClips and the weapon tables for firing. resetHunt leaves it at 3,
    * the last weapon its loop fills.
    */
   public int currentWeapon;
   /**
    * Counts down from the fire interval after a shot. cooldownMax keeps the starting value so
    * getAccuracy can measure time since the shot.
    */
   private int cooldownTimer;
   private int cooldownMax;
   /**
    * Counts down after a clip empties. reloadMax is the starting value, used for progress and for
    * the half-way weapon switch in updateReload.
    */
   private int reloadTimer;
   private int reloadMax;
   /**
    * Set when a clip empties with no spare clips, or when the rifle bonus is granted. updateReload
    * consumes it once the reload is half done.
    */
   private boolean needsReload;
   public int[] ammoInClip;
   public int[] spareClips;
   /**
    * The first weaponCount entries list, in ascending order, the weapons that still have a loaded
    * round or a spare clip.
    */
   public int[] availableWeapons;
   public int weaponCount;
   /**
    * Per animal type ranges from /animals.bin, with speeds converted from percent to 16.16 (×655)
    * and health kept as raw units.
    */
   public int[] walkSpeedMin;
   public int[] walkSpeedMax;
   public int[] walkSpeedBase;
   public int[] runSpeedMin;
   public int[] runSpeedMax;
   public int[] runSpeedBase;
   public int[] healthMin;
   public int[] healthMax;
   /**
    * Per slot: [0] horizontal x, [1] lane depth, [2] altitude. Ground animals keep altitude at 0.
    */
   public int[][] animalMotion;
   /**
    * Per-slot rates for the same three axes, scaled by frameSpeed each frame. The sign of [0] also
    * sets sprite facing.
    */
   public int[][] animalVelocity;
   public int[] animalType;
   /**
    * Slot of the opposing animal, read by the fight, flee and follow states.
    */
   public int[] partnerIndex;
   /**
    * Index into laneX and laneActive chosen by startAttack and consumed by grazing.
    */
   public int[] targetLane;
   public int[] animalHealth;
   /**
    * Rolled between 0.25 and 1.0 on each reset; scales how likely gunfire noise makes this animal
    * flee.
    */
   private int[] scareChance;
   /**
    * Corpse fade from 0 to 1.0. At 1.0 the slot is either respawned or marked dead.
    */
   public int[] deathProgress;
   /**
    * Slots 0 to animalCount-1 are in use. It never exceeds 15, the array length.
    */
   public int animalCount;
   /**
    * Counts frameSpeed up from zero after startDying, stopping once it passes 16384.
    */
   public int[] idleTimer;
   /**
    * State code dispatched in updateAnimals. 1 is dying, 7 is removed (isDead), and codes with no
    * case, such as 0, do nothing.
    */
   public int[] animalState;
   /**
    * Movement mode used for animation: 0 standing, 1 walking, 2 running.
    */
   private int[] subState;
   private int[] stateTimer;
   /**
    * Target state and sub-state that updateTimedState switches to when stateTimer runs out.
    */
   private int[] nextState;
   private int[] nextSubState;
   private int[] targetX;
   /**
    * Index into animationNames of the last animation played. refreshAnimals sets it to -1 so
    * updateAnimalVisuals replays the walk or run.
    */
   private int[] lastAnimation;
   /**
    * Fade speed of 0.3 per unit of frameSpeed, so a corpse takes about 3.3 units to reach 1.0.
    */
   public static final int deathRate;
   /**
    * Radius 12.0 within which a death scares animals at the same depth, and radius 4.0 within
    * which a missed pellet scares animals.
    */
   public static final int deathScareDistance;
   public static final int scareDistance;
   /**
    * Clip names in the order of the animation indices used below: 0 walk, 1 shot, 2 run, 3 to 4
    * grazing start and loop, 5 startled, 6 second death, 7 to 8 attack, 9 hit reaction, 10 grazing
    * end.
    */
   public static String[] animationNames;
   /**
    * Filled per animal type on first use by loadAnimalGraphics. An entry of -1 marks a clip the
    * model lacks; hasAnimation and playAnimation both check for it.
    */
   public static int[][] animationIds;
   /**
    * Bone indices per type, compared with GameScene.hitPart in shoot to choose the damage rule.
    */
   public static int[] headBone;
   public static int[] neckBone;
   public static int[] bodyBone;
   public static int[] frontRightLegBone;
   public static int[] antlersBone;
   /**
    * X positions and remaining activity of the two lanes. Grazing subtracts from activity, and a
    * lane with zero activity is skipped by findNearestLane.
    */
   public int[] laneX = new int[2];
   public int[] laneActive = new int[2];
   /**
    * Positions on a 640-wide scale. setLaneActivity turns them into fractions of a lane step.
    */
   private static final int[] detectRadii = new int[]{200, 400};
   /**
    * Weapon-switch sequence shared across instances: 2 while the old weapon is being put away, 1
    * while the new one comes in, 0 when idle. switchTimer runs each phase up to 16384.
    */
   public static int pendingWeapon = -1;
   public static int switchState = 1;
   public static int switchTimer = 0;
   /**
    * Consecutive shots that hit an animal, and consecutive shots that landed a head shot; three of
    * the latter grant the assault rifle.
    */
   private int hitStreak = 0;
   private int rifleBonusCount = 0;
   private int lastKillTime = 0;
   /**
    * Kill streak multiplier, raised by updateKillStreak up to 10.
    */
   public int killMultiplier = 1;
   /**
    * Percent thresholds compared with a 1 to 100 roll in pickNewDirection to decide lane changes.
    */
   private static int chanceHunt = 70;
   private static int chanceFollow = 20;
   private static int chanceWander = 5;
   private static int chanceCircle = 50;
   private static int chanceReturn = 60;

   public HuntWorld() {
      // Five weapon slots, ten animal types and fifteen animal slots; the loops elsewhere assume
      // these sizes.
      this.ammoInClip = new int[5];
      this.spareClips = new int[5];
      this.availableWeapons = new int[5];
      this.weaponCount = 0;
      this.walkSpeedMin = new int[10];
      this.walkSpeedMax = new int[10];
      this.walkSpeedBase = new int[10];
      this.runSpeedMin = new int[10];
      this.runSpeedMax = new int[10];
      this.runSpeedBase = new int[10];
      this.healthMin = new int[10];
      this.healthMax = new int[10];
      this.animalMotion = new int[15][3];
      this.animalVelocity = new int[15][3];
      this.animalType = new int[15];
      this.partnerIndex = new int[15];
      this.targetLane = new int[15];
      this.animalHealth = new int[15];
      this.scareChance = new int[15];
      this.deathProgress = new int[15];
      this.idleTimer = new int[15];
      this.animalState = new int[15];
      this.subState = new int[15];
      this.stateTimer = new int[15];
      this.nextState = new int[15];
      this.nextSubState = new int[15];
      this.targetX = new int[15];
      this.lastAnimation = new int[15];
      random = new RandomGenerator();
      // Seed from the clock cut to 32 bits, so each run gets a different sequence.
      int seed = (int)System.currentTimeMillis();
      random.setSeed(seed);
      // The tables load after the arrays are allocated, because loadAnimals writes into the
      // per-type arrays.
      this.loadWeapons();
      this.loadAnimals();
   }

   private void loadWeapons() {
      Vector table = new Vector();
      // readTable fills the vector with rows and returns the header names; a column's position in
      // that header is its index for the getters.
      String[] columns = BinaryCsvReader.readTable("/weapons.bin", table);

      for(int column = 0; column < columns.length; ++column) {
         // Headers must match exactly, case included. Any other header is ignored.
         if (columns[column].compareTo("Damage") == 0) {
            damage = BinaryCsvReader.getShortColumn(table, column);
         } else if (columns[column].compareTo("Range") == 0) {
            range = BinaryCsvReader.getShortColumn(table, column);
         } else if (columns[column].compareTo("Scatter") == 0) {
            scatter = BinaryCsvReader.getShortColumn(table, column);
         } else if (columns[column].compareTo("NumSpawned") == 0) {
            numSpawned = BinaryCsvReader.getShortColumn(table, column);
         } else if (columns[column].compareTo("RateRPM") == 0) {
            rateRpm = BinaryCsvReader.getShortColumn(table, column);
         } else if (columns[column].compareTo("ProjectileSpeed") == 0) {
            projectileSpeed = BinaryCsvReader.getShortColumn(table, column);
         } else if (columns[column].compareTo("ClipSize") == 0) {
            clipSize = BinaryCsvReader.getShortColumn(table, column);
         } else if (columns[column].compareTo("MaxClips") == 0) {
            maxClips = BinaryCsvReader.getShortColumn(table, column);
         } else if (columns[column].compareTo("ReloadTimeMillis") == 0) {
            reloadTimeMillis = BinaryCsvReader.getShortColumn(table, column);
         } else if (columns[column].compareTo("Auto") == 0) {
            auto = BinaryCsvReader.getShortColumn(table, column);
         } else if (columns[column].compareTo("Volume") == 0) {
            volume = BinaryCsvReader.getShortColumn(table, column);
         } else if (columns[column].compareTo("CrosshairBobRadiusIdle") == 0) {
            crosshairBobRadiusIdle = BinaryCsvReader.getShortColumn(table, column);
         } else if (columns[column].compareTo("CrosshairBobRadiusFiring") == 0) {
            crosshairBobRadiusFiring = BinaryCsvReader.getShortColumn(table, column);
         } else if (columns[column].compareTo("GunGFX") == 0) {
            gunGfx = BinaryCsvReader.getStringColumn(table, column);
         } else if (columns[column].compareTo("CrosshairGFX") == 0) {
            crosshairGfx = BinaryCsvReader.getStringColumn(table, column);
         } else if (columns[column].compareTo("MuzzleOffsetX") == 0) {
            muzzleOffsetX = BinaryCsvReader.getShortColumn(table, column);
         } else if (columns[column].compareTo("MuzzleOffsetY") == 0) {
            muzzleOffsetY = BinaryCsvReader.getShortColumn(table, column);
         } else if (columns[column].compareTo("MaxMoveSpeed") == 0) {
            maxMoveSpeed = BinaryCsvReader.getShortColumn(table, column);
         } else if (columns[column].compareTo("Acceleration") == 0) {
            acceleration = BinaryCsvReader.getShortColumn(table, column);
         }
      }

      // The row vector is emptied once every wanted column has been read out of it.
      table.removeAllElements();
   }

   public final int getDamage(int weapon) {
      return damage[weapon];
   }

   // Percent value converted to 16.16 fixed point (655 ~ 65536 / 100).
   public final int getScatter(int weapon) {
      // For example, a scatter of 10 gives 6550, about 0.1.
      return scatter[weapon] * 655;
   }

   public final int getNumSpawned(int weapon) {
      return numSpawned[weapon];
   }

   // Seconds between shots in 16.16 fixed point (60 << 16 divided by rounds per minute).
   public final int getRateInterval(int weapon) {
      // For example, 600 rounds per minute gives 3932160 / 600 = 6553, about 0.1 s. A rate of zero
      // would throw ArithmeticException.
      return 3932160 / rateRpm[weapon];
   }

   public final int getClipSize(int weapon) {
      return clipSize[weapon];
   }

   public final int getMaxClips(int weapon) {
      return maxClips[weapon];
   }

   // Milliseconds converted to 16.16 fixed-point seconds (66 ~ 65536 / 1000).
   public final int getReloadTime(int weapon) {
      // For example, 2000 ms becomes 132000, about 2.01 s.
      return reloadTimeMillis[weapon] * 66;
   }

   public final boolean isAuto(int weapon) {
      return auto[weapon] != 0;
   }

   public final int getVolume(int weapon) {
      return volume[weapon];
   }

   public final int getCrosshairBobIdle(int weapon) {
      // Same percent-to-fixed scaling as getScatter; for example, 50 becomes 32750, about 0.5.
      return crosshairBobRadiusIdle[weapon] * 655;
   }

   public final int getCrosshairBobFiring(int weapon) {
      return crosshairBobRadiusFiring[weapon] * 655;
   }

   public static final String weaponName(int weapon) {
      switch (weapon) {
         case 0:
            return "Muzzleloader";
         case 1:
            return "Shotgun";
         case 2:
            return "Hunting Rifle";
         case 3:
            return "Double-barreled Shotgun";
         case 4:
            return "Assault Rifle";
         default:
            // Indices outside 0 to 4 give an empty name.
            return "";
      }
   }

   public static final int randomRange(int min, int max) {
      // The result is inclusive at both ends; for example, randomRange(1, 100) yields one of 100
      // values. max must be at least min, or the modulus is zero or negative.
      return Math.abs(random.nextInt()) % (max - min + 1) + min;
   }

   public static final boolean randomBool() {
      // Uses only the lowest bit of the next random value.
      return (random.nextInt() & 1) == 1;
   }

   public final void selectPrimaryWeapon() {
      // Weapon 2 is the only value for which update() runs cooldown and reload.
      this.selectWeapon(2);
   }

   public final void reset() {
      // Slots are emptied first, then ammunition is restored, and lanes are deactivated; activity
      // 0 skips the laneX recomputation.
      this.clearAnimals();
      this.resetHunt();
      this.setLaneActivity(0);
      this.lastKillTime = 0;
      this.killMultiplier = 1;
      this.rifleBonusCount = 0;
   }

   public final void setLaneActivity(int activity) {
      for(int lane = 0; lane < this.laneActive.length; ++lane) {
         // Every lane gets the same activity, which grazing then wears down per lane.
         this.laneActive[lane] = activity;
      }

      if (activity > 0) {
         int laneDepth = GameScene.laneDepths[1];
         // Lane positions are derived from the width of lane depth index 1 only.
         int stepSize = GameScene.getStepSize(laneDepth);

         for(int lane = 0; lane < detectRadii.length; ++lane) {
            // 41943040 is 640 << 16, so 200 becomes 0.3125 and 400 becomes 0.625. The ternary
            // shifts the magnitude, so a negative radius would keep its sign.
            int scaled = FixedMath.divFixed(detectRadii[lane] < 0 ? -(-detectRadii[lane] << 16) : detectRadii[lane] << 16, 41943040);
            // Converts the fraction into an x offset from the centre. For example, with a step of
            // 40.0, lane 0 sits at 12.5 - 20 = -7.5 and lane 1 at 25 - 20 = 5.0.
            this.laneX[lane] = FixedMath.mulFixedSafe(scaled, stepSize) - (stepSize >> 1);
         }

      }
   }

   public final void selectWeapon(int weapon) {
      switchTimer = 0;
      // Clears the switch phase, but updateWeaponSwitch sets it to 1 right after calling this, so
      // the bring-in phase follows.
      switchState = 0;
      this.weaponId = weapon;
      this.elapsedTime = 0;
      GameApp.gameScene.onWeaponChanged(weapon);
   }

   public final void update() {
      int delta = Application.frameSpeed;
      // Restarts from zero on each selectWeapon call.
      this.elapsedTime += delta;
      this.updateAnimals();
      // Only game mode 0 uses the multiplier. It falls back to 1 when the gap between lastKillTime
      // and GameScene.currentTime exceeds 6000 as this expression computes it.
      if (MainMenu.gameMode == 0 && this.killMultiplier > 1) {
         int now = GameScene.currentTime;
         if (this.lastKillTime != 0 && this.lastKillTime - now > 6000) {
            this.killMultiplier = 1;
         }
      }

      switch (this.weaponId) {
         case 0:
         default:
            break;
         case 2:
            this.updateReload();
      }

   }

   public final void requestWeaponSwitch(int weapon) {
      // A repeated request for the weapon already pending is ignored.
      if (switchState != 2 || pendingWeapon != weapon) {
         // Asking for the current weapon does nothing when idle, but during a put-away phase it
         // redirects the pending target.
         if (switchState == 2 || this.weaponId != weapon) {
            pendingWeapon = weapon;
            switchState = 2;
         }
      }
   }

   public final void updateWeaponSwitch() {
      if (switchState != 0) {
         // The timer is clamped to 16384 (0.25 in 16.16), so each phase ends in the first frame
         // that reaches it.
         switchTimer = FixedMath.clamp(switchTimer + Application.frameSpeed, 0, 16384);
         if (switchTimer >= 16384) {
            switchTimer = 0;
            if (switchState == 2) {
               // selectWeapon sets switchState to 0, so the assignment that follows must come
               // after it to start the bring-in phase.
               this.selectWeapon(pendingWeapon);
               switchState = 1;
            } else {
               switchState = 0;
            }
         }

      }
   }

   public final void loadAnimals() {
      // A column missing from the file leaves its local array null, and the loop below would then
      // throw NullPointerException.
      short[] walkMin = null;
      short[] walkMax = null;
      short[] walkBase = null;
      short[] runMin = null;
      short[] runMax = null;
      short[] runBase = null;
      short[] minHealth = null;
      short[] maxHealth = null;
      Vector table = new Vector();
      String[] columns = BinaryCsvReader.readTable("/animals.bin", table);

      for(int column = 0; column < columns.length; ++column) {
         if (columns[column].compareTo("WalkSpeedMin") == 0) {
            walkMin = BinaryCsvReader.getShortColumn(table, column);
         } else if (columns[column].compareTo("WalkSpeedMax") == 0) {
            walkMax = BinaryCsvReader.getShortColumn(table, column);
         } else if (columns[column].compareTo("WalkSpeedBase") == 0) {
            walkBase = BinaryCsvReader.getShortColumn(table, column);
         } else if (columns[column].compareTo("RunSpeedMin") == 0) {
            runMin = BinaryCsvReader.getShortColumn(table, column);
         } else if (columns[column].compareTo("RunSpeedMax") == 0) {
            runMax = BinaryCsvReader.getShortColumn(table, column);
         } else if (columns[column].compareTo("RunSpeedBase") == 0) {
            runBase = BinaryCsvReader.getShortColumn(table, column);
         } else if (columns[column].compareTo("HealthMin") == 0) {
            minHealth = BinaryCsvReader.getShortColumn(table, column);
         } else if (columns[column].compareTo("HealthMax") == 0) {
            maxHealth = BinaryCsvReader.getShortColumn(table, column);
         }
      }

      table.removeAllElements();

      // The file must have at least ten rows, one per animal type. Speeds are percent values
      // scaled to 16.16 (×655), while health is kept raw.
      for(int type = 0; type < 10; ++type) {
         this.walkSpeedMin[type] = walkMin[type] * 655;
         this.walkSpeedMax[type] = walkMax[type] * 655;
         this.walkSpeedBase[type] = walkBase[type] * 655;
         this.runSpeedMin[type] = runMin[type] * 655;
         this.runSpeedMax[type] = runMax[type] * 655;
         this.runSpeedBase[type] = runBase[type] * 655;
         this.healthMin[type] = minHealth[type];
         this.healthMax[type] = maxHealth[type];
      }

   }

   private boolean isFlying(int type) {
      // Types 5, 7 and 8 fly: Duck, Pheasant and Eagle in animalName. They get an altitude and a
      // vertical velocity.
      return type == 5 || type == 8 || type == 7;
   }

   private int rollAltitude(int lane, int type) {
      if (this.isFlying(type)) {
         // Flying animals in lane 0 get altitudes of 5.0 to 12.0, and those in further lanes get
         // 15.0 to 25.0.
         return lane == 0 ? randomRange(327680, 786432) : randomRange(983040, 1638400);
      } else {
         return 0;
      }
   }

   public final void spawnAnimal(int type) {
      // Requests beyond fifteen animals are dropped without notice.
      if (this.animalCount >= 15) {
         return;
      }

      this.animalType[this.animalCount] = type;
      // The lane is rolled within the type's allowed range from GameScene and turned into that
      // lane's depth.
      int lane = randomRange(GameScene.getMinLane(type), GameScene.getMaxLane(type));
      int laneDepth = GameScene.laneDepths[lane];
      int halfWidth = GameScene.getStepSize(laneDepth) >> 1;
      // Starting x is uniform across the visible half-width on either side of the centre.
      this.animalMotion[this.animalCount][0] = randomRange(-halfWidth, halfWidth);
      this.animalMotion[this.animalCount][1] = laneDepth;
      this.animalMotion[this.animalCount][2] = this.rollAltitude(lane, type);
      // The slot count is raised only after resetAnimal, which reads the type written above.
      this.resetAnimal(this.animalCount);
      ++this.animalCount;
   }

   public final void resetAnimal(int index) {
      int type = this.animalType[index];
      this.animalVelocity[index][0] = 0;
      this.animalVelocity[index][1] = 0;
      this.animalVelocity[index][2] = 0;
      this.animalState[index] = 0;
      this.animalHealth[index] = randomRange(this.healthMin[type], this.healthMax[type]);
      // Rolled between 0.25 and 1.0 of full scare sensitivity.
      this.scareChance[index] = randomRange(16384, 65536);
      this.deathProgress[index] = 0;
      // resetState finishes by calling startWander, so every new or respawned animal begins
      // walking.
      this.resetState(index);
   }

   public final void spawnAnimals(int type, int count) {
      for(int i = 0; i < count; ++i) {
         this.spawnAnimal(type);
      }

   }

   public final void spawnGroups(int[] counts) {
      // counts is indexed by animal type, and zero or negative entries spawn nothing.
      for(int type = 0; type < counts.length; ++type) {
         if (counts[type] > 0) {
            this.spawnAnimals(type, counts[type]);
         }
      }

   }

   public final void respawnAnimal(int index) {
      int oldLaneDepth = this.animalMotion[index][1];
      int type = this.animalType[index];
      int lane = randomRange(GameScene.getMinLane(type), GameScene.getMaxLane(type));
      int laneDepth = GameScene.laneDepths[lane];
      // Range is taken from the previous lane before it is replaced
      int edge = this.computeRange(index);
      // The animal re-enters at the left or right edge, chosen at random.
      this.animalMotion[index][0] = randomBool() ? edge : -edge;
      this.animalMotion[index][1] = laneDepth;
      this.animalMotion[index][2] = this.rollAltitude(lane, type);
      // The scene is told only when the depth actually changed, so a respawn in the same lane
      // triggers no lane-change handling.
      if (this.animalMotion[index][1] != oldLaneDepth) {
         GameApp.gameScene.onAnimalLaneChanged(index);
      }

      this.resetAnimal(index);
   }

   public final int computeRange(int index) {
      int laneDepth = this.animalMotion[index][1];
      int type = this.animalType[index];
      // For example, at a lane step of 20.0 a doe reaches 10.0 + 2.5 = 12.5 either side of centre
      // before turning.
      return (GameScene.getStepSize(laneDepth) >> 1) + spreadRadius[type];
   }

   public final boolean isBlocked(int lane) {
      return false;
   }

   public final void loadAnimalGraphics(int type, TwistedAnimator animator) {
      // Lookups run once per type. Later animators of the same type are assumed to share these
      // clip and bone indices.
      if (animationIds[type] == null) {
         animationIds[type] = new int[11];

         for(int animation = 0; animation < 11; ++animation) {
            // Each slot of animationIds lines up with animationNames.
            animationIds[type][animation] = animator.findAnimation(animationNames[animation]);
         }

         headBone[type] = animator.findBoneIndex("head");
         neckBone[type] = animator.findBoneIndex("neck");
         bodyBone[type] = animator.findBoneIndex("body");
         antlersBone[type] = animator.findBoneIndex("antlers");
         frontRightLegBone[type] = animator.findBoneIndex("front-right-leg");
      }
   }

   public final boolean hasAnimation(int type, int animation) {
      return animationIds[type][animation] != -1;
   }

   public final int pickAttackAnimation(int index) {
      int type = this.animalType[index];
      // Prefers the looping attack (8), then the single attack (7). -1 means the type cannot
      // attack.
      if (this.hasAnimation(type, 8)) {
         return 8;
      } else {
         return this.hasAnimation(type, 7) ? 7 : -1;
      }
   }

   public final void refreshAnimals() {
      for(int index = 0; index < this.animalCount; ++index) {
         // Re-syncs every animator after the scene rebuilds them: facing comes from the sign of
         // horizontal velocity, speed returns to 1.0, and lastAnimation becomes -1 so the next
         // visual update replays walk or run.
         GameApp.gameScene.animators[index].flipped = this.animalVelocity[index][0] <= 0;
         GameApp.gameScene.animationSpeeds[index] = 65536;
         this.lastAnimation[index] = -1;
      }

   }

   public final void playAnimation(int index, int animation, int frame) {
      int type = this.animalType[index];
      int animationId;
      // A clip the type lacks is skipped, and lastAnimation keeps its old value.
      if ((animationId = animationIds[type][animation]) == -1) {
         return;
      }
      GameApp.gameScene.animators[index].play(animationId, (short)frame);
      this.lastAnimation[index] = animation;
      // Clearing the flags makes isAnimationDone false until the scene sets bit 0 for the new
      // clip.
      GameApp.gameScene.animFlags[index] = 0;
   }

   public final void setAnimationSpeed(int index, int speed) {
      GameApp.gameScene.animationSpeeds[index] = speed;
   }

   public final boolean isAnimationDone(int index) {
      return (GameApp.gameScene.animFlags[index] & 1) != 0;
   }

   public final void updateAnimalVisuals(int index) {
      int type = this.animalType[index];
      GameApp.gameScene.animators[index].flipped = this.animalVelocity[index][0] <= 0;
      int animation = -1;
      int baseSpeed = 0;
      // Only walking and running pick a clip here; standing animals keep whatever their state
      // handler played.
      switch (this.subState[index]) {
         case 1:
            animation = 0;
            baseSpeed = this.walkSpeedBase[type];
            break;
         case 2:
            animation = 2;
            baseSpeed = this.runSpeedBase[type];
      }

      if (animation != -1 && animation != this.lastAnimation[index]) {
         this.playAnimation(index, animation, Short.MAX_VALUE);
      }

      if (animation != -1) {
         // Playback speed is the ratio of actual speed to the base speed. For example, moving at
         // 3.0 with a base of 2.0 plays at 1.5.
         GameApp.gameScene.animationSpeeds[index] = FixedMath.divFixed(Math.abs(this.animalVelocity[index][0]), baseSpeed);
      }

   }

   public final void clearAnimals() {
      this.animalCount = 0;
   }

   private boolean checkTurn(int index) {
      int edge = this.computeRange(index);
      // The direction flips only when past an edge and still heading outward, so an animal already
      // turning back is not flipped again.
      if (this.animalMotion[index][0] < -edge && this.animalVelocity[index][0] < 0) {
         this.animalVelocity[index][0] = -this.animalVelocity[index][0];
         return true;
      } else if (this.animalMotion[index][0] > edge && this.animalVelocity[index][0] > 0) {
         this.animalVelocity[index][0] = -this.animalVelocity[index][0];
         return true;
      } else {
         // Flying animals are kept at an altitude of at least 1.0 while they are not turning.
         if (this.isFlying(this.animalType[index]) && this.animalMotion[index][2] < 65536) {
            this.animalMotion[index][2] = 65536;
         }

         return false;
      }
   }

   public final boolean isDead(int index) {
      return this.animalState[index] == 7;
   }

   private void updateAnimals() {
      for(int index = 0; index < this.animalCount; ++index) {
         // States 0 and 7 have no handler and stay still.
         switch (this.animalState[index]) {
            case 1:
               this.updateDying(index);
               break;
            case 2:
               this.updateWander(index);
               break;
            case 3:
               this.updateReturn(index);
               break;
            case 4:
               this.updateCircle(index);
               break;
            case 5:
               this.updateWait(index);
               break;
            case 6:
               this.updateTimedState(index);
               break;
            case 8:
               this.updateFleeing(index);
               break;
            case 9:
               this.updateFight(index);
               break;
            case 10:
               this.updateFollow(index);
               break;
            case 11:
               this.updateApproach(index);
               break;
            case 12:
               this.updateGrazing(index);
         }

         // Removed animals skip the visual update, so their animators are left alone.
         if (this.animalState[index] != 7) {
            this.updateAnimalVisuals(index);
         }
      }

   }

   private void updateDying(int index) {
      // Airborne bodies fall first. The fade starts only once the altitude reaches zero.
      if (this.animalMotion[index][2] > 0) {
         // drag is frameSpeed × 9.0. The vertical speed grows by that fraction each frame, so the
         // fall speeds up from the small downward speed startDying gives it.
         int drag = FixedMath.mulFixedSafe(Application.frameSpeed, 589824);
         this.animalVelocity[index][2] += FixedMath.mulFixedSafe(this.animalVelocity[index][2], drag);
         FixedVectorMath.addScaled(this.animalMotion[index], this.animalMotion[index], this.animalVelocity[index], Application.frameSpeed);
         if (this.animalMotion[index][2] < 0) {
            // Clamped so the body rests exactly on the ground.
            this.animalMotion[index][2] = 0;
         }
      } else if (this.isAnimationDone(index) || this.deathProgress[index] > 0) {
         this.deathProgress[index] += FixedMath.mulFixedSafe(deathRate, Application.frameSpeed);
         if (this.deathProgress[index] > 65536) {
            this.deathProgress[index] = 65536;
            // In game mode 0 the slot is reused at once through respawnAnimal; in other modes it
            // is marked dead and drops out of updates.
            if (MainMenu.gameMode == 0) {
               this.respawnAnimal(index);
            } else {
               this.setDead(index);
            }
         }
      }

      if (this.idleTimer[index] < 16384) {
         this.idleTimer[index] += Application.frameSpeed;
      }
   }

   private boolean moveToTarget(int index) {
      int delta = Application.frameSpeed;
      // The sign of horizontal velocity must point toward targetX. Movement adds velocity times
      // frameSpeed and clamps at the target.
      if (this.animalMotion[index][0] < this.targetX[index]) {
         this.animalMotion[index][0] += FixedMath.mulFixedSafe(this.animalVelocity[index][0], delta);
         if (this.animalMotion[index][0] >= this.targetX[index]) {
            this.animalMotion[index][0] = this.targetX[index];
         }
      } else {
         if (this.animalMotion[index][0] <= this.targetX[index]) {
            // Arrival is reported on the call after x reaches the target, because the step that
            // lands on it returns false.
            return true;
         }

         this.animalMotion[index][0] += FixedMath.mulFixedSafe(this.animalVelocity[index][0], delta);
         if (this.animalMotion[index][0] <= this.targetX[index]) {
            this.animalMotion[index][0] = this.targetX[index];
         }
      }

      return false;
   }

   private int findNearestLane(int index) {
      int bestDistance = Integer.MAX_VALUE;
      int best = -1;

      for(int lane = 0; lane < this.laneX.length; ++lane) {
         int distance = Math.abs(this.laneX[lane] - this.animalMotion[index][0]);
         // Lanes with no activity left are skipped, and -1 is returned when none is active.
         if (this.laneActive[lane] > 0 && distance < bestDistance) {
            bestDistance = distance;
            best = lane;
         }
      }

      return best;
   }

   private void updateGrazing(int index) {
      if (this.isAnimationDone(index)) {
         // After grazing-beginning (3) the loop (4) starts. Each finished loop then wears the lane
         // down by the type's damagePerHit.
         if (this.lastAnimation[index] == 3) {
            this.playAnimation(index, 4, 0);
         } else {
            int lane = this.targetLane[index];
            this.laneActive[lane] -= damagePerHit[this.animalType[index]];
            // For example, activity 5 grazed by a boar (3 per loop) drops to 2, then to -1. The
            // lane is then set to 0 and the animal walks off.
            if (this.laneActive[lane] > 0) {
               this.playAnimation(index, 4, 0);
            } else {
               this.laneActive[lane] = 0;
               this.startWander(index);
            }
         }
      }
   }

   private void updateApproach(int index) {
      if (this.moveToTarget(index)) {
         this.startGrazing(index);
      }

   }

   private void updateFleeing(int index) {
      if (this.moveToTarget(index)) {
         this.startFight(index);
      }

   }

   private void updateFight(int index) {
      int partner = this.partnerIndex[index];
      int type = this.animalType[index];
      int partnerType = this.animalType[partner];
      int attackAnimation = this.pickAttackAnimation(index);
      int partnerAttackAnimation = this.pickAttackAnimation(partner);
      // Each exchange resolves only when both clips have finished; the attacker is whichever side
      // just played its attack clip.
      if (this.isAnimationDone(index) && this.isAnimationDone(partner)) {
         if (this.lastAnimation[index] == attackAnimation) {
            this.animalHealth[partner] -= damagePerHit[type];
            if (this.animalHealth[partner] <= 0) {
               // The loser starts dying as not shot by the player, and the winner goes back to
               // wandering.
               this.startDying(partner, false);
               this.startWander(index);
            }
         } else if (this.lastAnimation[partner] == partnerAttackAnimation) {
            this.animalHealth[index] -= damagePerHit[partnerType];
         }

         // No new exchange starts if either side is dying.
         if (this.animalState[index] != 1 && this.animalState[partner] != 1) {
            // 75% chance this animal strikes next
            if (randomRange(1, 100) < 75) {
               this.playAnimation(index, attackAnimation, 0);
               // The defender plays hit-by-animal (9) while the other side attacks.
               this.playAnimation(partner, 9, 0);
               return;
            }

            this.playAnimation(partner, partnerAttackAnimation, 0);
            this.playAnimation(index, 9, 0);
         }
      }

   }

   private void updateFollow(int index) {
      int partner = this.partnerIndex[index];
      // Following ends as soon as the partner is neither fleeing (8) nor fighting (9).
      if (this.animalState[partner] != 8 && this.animalState[partner] != 9) {
         this.startWander(index);
      }

   }

   private void updateWander(int index) {
      int delta = Application.frameSpeed;
      int type = this.animalType[index];
      int lane = GameScene.getLaneOf(this.animalMotion[index]);
      if (this.subState[index] == 1) {
         // Walking applies all three velocity axes, so flying animals also climb or descend here.
         FixedVectorMath.addScaled(this.animalMotion[index], this.animalMotion[index], this.animalVelocity[index], Application.frameSpeed);
         if (this.checkTurn(index)) {
            this.pickNewDirection(index);
         } else if (this.animalState[index] == 2 && !this.isFlying(type) && this.isBlocked(lane)) {
            this.startAttack(index);
         }
      } else if (this.lastAnimation[index] == 3) {
         // A standing animal moves from grazing-beginning into the loop at 0.75 to 1.25 speed.
         if (this.isAnimationDone(index)) {
            this.playAnimation(index, 4, Short.MAX_VALUE);
            this.setAnimationSpeed(index, randomRange(49152, 81920));
         }
      } else if (this.lastAnimation[index] == 10 && this.isAnimationDone(index)) {
         // Once grazing-end (10) finishes, the animal walks again; mode 2 keeps its previous
         // direction.
         this.subState[index] = 1;
         this.chooseMove(index, 2);
      }

      this.stateTimer[index] -= delta;
      if (this.stateTimer[index] <= 0) {
         // Every 3.0 to 6.0 units of frameSpeed, the animal decides whether to change what it is
         // doing.
         this.stateTimer[index] = randomRange(196608, 393216);
         if (this.subState[index] == 1) {
            // A walking ground animal stops to graze half the time. Flying animals never stop, but
            // reverse their vertical direction instead.
            if (randomBool() && !this.isFlying(this.animalType[index])) {
               this.subState[index] = 0;
               this.playAnimation(index, 3, 0);
               this.setAnimationSpeed(index, randomRange(65536, 81920));
            }

            if (this.isFlying(type)) {
               this.animalVelocity[index][2] = -this.animalVelocity[index][2];
            }
         } else if (this.lastAnimation[index] != 10 && randomBool()) {
            this.playAnimation(index, 10, 0);
         }
      }

   }

   private void updateReturn(int index) {
      if (this.moveToTarget(index)) {
         // Snaps exactly onto the target, then may move the animal to another lane before it turns
         // back.
         this.animalMotion[index][0] = this.targetX[index];
         this.pickNewDirection(index);
         // The check covers the case where the animal has been marked dead in the meantime.
         if (this.animalState[index] != 7) {
            // Mode 3 heads toward the centre, and after 2.0 the timed state switches to circling
            // (4) with walking (1).
            this.chooseMove(index, 3);
            this.setTimedState(index, 131072, 4, 1);
         }
      }

   }

   private void updateCircle(int index) {
      int edge = this.computeRange(index);
      // Circling lasts until the animal leaves the turning range, then it reverts to wandering.
      if (this.animalMotion[index][0] < -edge || this.animalMotion[index][0] > edge) {
         this.startWander(index);
      } else {
         int delta = Application.frameSpeed;
         this.animalMotion[index][0] += FixedMath.mulFixedSafe(this.animalVelocity[index][0], delta);
         this.animalMotion[index][1] += FixedMath.mulFixedSafe(this.animalVelocity[index][1], delta);
      }

   }

   private void updateWait(int index) {
      if (this.isAnimationDone(index)) {
         // Once the startled clip ends, the animal runs the way it was facing.
         this.startRun(index, this.animalVelocity[index][0] >= 0);
      }

   }

   private void updateTimedState(int index) {
      this.stateTimer[index] -= Application.frameSpeed;
      if (this.stateTimer[index] <= 0) {
         this.stateTimer[index] = 0;
         // The state switches over without calling any start method, so no velocity or clip is set
         // here.
         this.animalState[index] = this.nextState[index];
         this.subState[index] = this.nextSubState[index];
      }

   }

   private void pickNewDirection(int index) {
      boolean changedLane = false;
      int type = this.animalType[index];
      int lane = GameScene.getLaneOf(this.animalMotion[index]);
      int minLane = GameScene.getMinLane(type);
      int maxLane = GameScene.getMaxLane(type);
      // One roll from 1 to 100 is shared by all the checks below.
      int roll = randomRange(1, 100);
      // Moving to the next lane needs a higher lane allowed for the type, and either a blocked
      // next lane or a roll under 70 when running or under 20 when walking.
      if (maxLane > lane && !this.isBlocked(lane) && (this.isBlocked(lane + 1) || this.subState[index] == 2 && roll < chanceHunt || this.subState[index] == 1 && roll < chanceFollow)) {
         ++lane;
         changedLane = true;
      } else if (minLane < lane && !this.isBlocked(lane) && (this.isBlocked(lane - 1) && roll < chanceReturn || this.subState[index] == 2 && roll < chanceWander || this.subState[index] == 1 && roll < chanceCircle)) {
         --lane;
         changedLane = true;
      }

      if (changedLane) {
         this.animalMotion[index][1] = GameScene.laneDepths[lane];
         // The animal lands at the edge of the new lane on the side it was already on, using the
         // new lane's step width.
         this.animalMotion[index][0] = this.animalMotion[index][0] > 0 ? this.computeRange(index) : -this.computeRange(index);
         GameApp.gameScene.onAnimalLaneChanged(index);
      } else if (this.isFlying(type)) {
         // A flying animal that stays in its lane gets a fresh altitude instead.
         this.animalMotion[index][2] = this.rollAltitude(lane, type);
      }

   }

   public final void resetState(int index) {
      // Clearing the timer and the pending state stops a leftover timed transition from firing
      // later.
      this.stateTimer[index] = 0;
      this.nextState[index] = 0;
      this.startWander(index);
   }

   public final void startFight(int index) {
      this.animalState[index] = 9;
      this.subState[index] = 0;
      // The single attack clip (7) plays as an opener only for types that also have the attack
      // loop (8).
      if (this.hasAnimation(this.animalType[index], 8)) {
         this.playAnimation(index, 7, 0);
      }

      int partner = this.partnerIndex[index];
      if (this.hasAnimation(this.animalType[partner], 8)) {
         this.playAnimation(partner, 7, 0);
      }

      boolean partnerOnRight = this.animalMotion[partner][0] > this.animalMotion[index][0];
      // A speed of 16 raw units barely moves the animal. It mainly sets the sign, which turns the
      // sprite toward the partner.
      this.animalVelocity[index][0] = partnerOnRight ? 16 : -16;
      if (this.weaponId == 2) {
         GameScene.showWarning("Watch out! Don't let the bears kill the cougars!", false);
      }
   }

   public final void startAttack(int index) {
      this.animalState[index] = 11;
      this.subState[index] = 1;
      this.targetLane[index] = this.findNearestLane(index);
      int lane = this.targetLane[index];
      boolean laneOnRight = this.laneX[lane] > this.animalMotion[index][0];
      // The approach point lies 2.0 to 2.0 + spreadRadius from the lane centre, on the side the
      // animal comes from.
      int offset = randomRange(131072, 131072 + spreadRadius[this.animalType[index]]);
      this.targetX[index] = this.laneX[lane] + (laneOnRight ? -offset : offset);
      // Moving forward (mode 1) when the target is to the right and reversed (mode 0) otherwise
      // makes the velocity sign match what moveToTarget expects.
      this.chooseMove(index, this.targetX[index] > this.animalMotion[index][0] ? 1 : 0);
   }

   public final void startGrazing(int index) {
      this.animalState[index] = 12;
      this.subState[index] = 0;
      this.playAnimation(index, 3, 0);
   }

   public final void startDying(int index, boolean shotByPlayer) {
      // Types that have the second death clip use it half the time.
      if (this.hasAnimation(this.animalType[index], 6) && randomBool()) {
         this.playAnimation(index, 6, 0);
      } else {
         this.playAnimation(index, 1, 0);
      }

      this.setAnimationSpeed(index, randomRange(49152, 65536));
      // The scene is notified before the state changes.
      GameApp.gameScene.onAnimalDying(index, shotByPlayer);
      this.animalState[index] = 1;
      this.subState[index] = 0;
      if (this.isFlying(this.animalType[index])) {
         // Flying victims get a small downward speed of about -0.01, which updateDying then speeds
         // up.
         this.animalVelocity[index][2] = -655;
      }

      this.idleTimer[index] = 0;
      // A death scares animals at the same depth within 12.0.
      this.scareNeighbors(index, deathScareDistance);
   }

   public final void startWander(int index) {
      // A dying animal is never pulled back into wandering by the callers of this method.
      if (this.animalState[index] != 1) {
         this.animalState[index] = 2;
         this.subState[index] = 1;
         this.chooseMove(index, 2);
         // A short first timer of 0 to 2.0 lets the first stop-or-walk decision come soon.
         this.stateTimer[index] = randomRange(0, 131072);
      }

   }

   public final void startRun(int index, boolean toRight) {
      if (this.animalState[index] != 1) {
         this.animalState[index] = 3;
         this.subState[index] = 2;
         // Running uses the return-to-target state (3), with the edge on the chosen side as the
         // target.
         int edge = this.computeRange(index);
         this.targetX[index] = toRight ? edge : -edge;
         // Modes 1 and 0 make the velocity sign agree with the target side, as moveToTarget
         // requires.
         this.chooseRun(index, toRight ? 1 : 0);
      }

   }

   public final void startIdle(int index) {
      this.animalState[index] = 5;
      this.subState[index] = 0;
      this.playAnimation(index, 5, 0);
   }

   public final void setTimedState(int index, int duration, int followState, int followSubState) {
      // A dying animal ignores timed transitions.
      if (this.animalState[index] != 1) {
         this.animalState[index] = 6;
         this.subState[index] = 0;
         this.stateTimer[index] = duration;
         this.nextState[index] = followState;
         this.nextSubState[index] = followSubState;
      }

   }

   public final void setDead(int index) {
      this.animalState[index] = 7;
   }

   public final void chooseMove(int index, int directionMode) {
      int type = this.animalType[index];
      boolean reverse = false;
      // Modes: 0 go left, 1 and unknown go right, 2 keep the current direction, 3 head toward x =
      // 0, 4 head away from it, 5 pick at random.
      switch (directionMode) {
         case 0:
            reverse = true;
            break;
         case 1:
         default:
            reverse = false;
            break;
         case 2:
            reverse = this.animalVelocity[index][0] < 0;
            break;
         case 3:
            reverse = this.animalMotion[index][0] > 0;
            break;
         case 4:
            reverse = this.animalMotion[index][0] < 0;
            break;
         case 5:
            reverse = randomBool();
      }

      // A fresh speed is rolled within the walking range each call, and any depth motion is
      // cleared.
      this.animalVelocity[index][0] = randomRange(this.walkSpeedMin[type], this.walkSpeedMax[type]);
      this.animalVelocity[index][1] = 0;
      this.animalVelocity[index][2] = 0;
      if (reverse) {
         this.animalVelocity[index][0] = -this.animalVelocity[index][0];
      }

      if (this.isFlying(type)) {
         // Flying animals also get a vertical speed between -1.5 and 1.5.
         this.animalVelocity[index][2] = randomRange(-98304, 98304);
      }

   }

   public final void chooseRun(int index, int directionMode) {
      int type = this.animalType[index];
      boolean reverse = false;
      // Uses the same direction modes as chooseMove, but with the running speed range and no
      // vertical motion.
      switch (directionMode) {
         case 0:
            reverse = true;
            break;
         case 1:
         default:
            reverse = false;
            break;
         case 2:
            reverse = this.animalVelocity[index][0] < 0;
            break;
         case 3:
            reverse = this.animalMotion[index][0] > 0;
            break;
         case 4:
            reverse = this.animalMotion[index][0] < 0;
            break;
         case 5:
            reverse = randomBool();
      }

      this.animalVelocity[index][0] = randomRange(this.runSpeedMin[type], this.runSpeedMax[type]);
      this.animalVelocity[index][1] = 0;
      this.animalVelocity[index][2] = 0;
      if (reverse) {
         this.animalVelocity[index][0] = -this.animalVelocity[index][0];
      }

   }

   public final void resetHunt() {
      this.cooldownTimer = 0;
      this.reloadTimer = 0;
      // A maximum of 1.0 rather than 0 keeps getReloadProgress from dividing by zero before the
      // first reload.
      this.cooldownMax = 65536;
      this.reloadMax = 65536;
      this.needsReload = false;
      // In game mode 1 the ammunition carries over unless GameScene.keepState asks for a refill.
      if (MainMenu.gameMode != 1 || GameScene.keepState) {
         for(int weapon = 0; weapon < 5; ++weapon) {
            // The assault rifle (4) starts empty; it is only granted as a bonus
            if (weapon != 4) {
               this.ammoInClip[weapon] = this.getClipSize(weapon);
               this.spareClips[weapon] = this.getMaxClips(weapon);
               this.currentWeapon = weapon;
            } else {
               this.ammoInClip[weapon] = 0;
               this.spareClips[weapon] = 0;
            }
         }

         // The list is rebuilt only together with the refill, so it matches the new ammunition.
         this.rebuildWeaponList();
      }
   }

   public final void setCurrentWeapon(int weapon) {
      this.currentWeapon = weapon;
      // Clearing the cooldown lets the newly chosen weapon fire at once.
      this.cooldownTimer = 0;
   }

   public final void rebuildWeaponList() {
      int count = 0;

      for(int weapon = 0; weapon < 5; ++weapon) {
         // A weapon counts as available while it has either a loaded round or a spare clip.
         if (this.ammoInClip[weapon] > 0 || this.spareClips[weapon] > 0) {
            this.availableWeapons[count++] = weapon;
         }
      }

      this.weaponCount = count;
   }

   private void updateReload() {
      // The cooldown is clamped at zero, because canFire requires exactly 0.
      this.cooldownTimer -= Application.frameSpeed;
      if (this.cooldownTimer < 0) {
         this.cooldownTimer = 0;
      }

      // The reload only counts down once the shot cooldown has expired, so the two waits add up.
      if (this.cooldownTimer <= 0) {
         if (this.reloadTimer > 0) {
            this.reloadTimer -= Application.frameSpeed;
            if (this.reloadTimer <= 0) {
               this.reloadTimer = 0;
               GameApp.gameScene.onReloadComplete();
            }
         }

         // With no clips left, the switch happens once the reload is half done. The
         // highest-numbered weapon that still has ammunition is chosen.
         if (this.needsReload && this.reloadTimer < this.reloadMax >> 1) {
            this.needsReload = false;
            this.rebuildWeaponList();
            if (this.weaponCount > 0) {
               this.currentWeapon = this.availableWeapons[this.weaponCount - 1];
            }

            GameApp.gameScene.onWeaponSwitched(this.currentWeapon);
         }

         // The scene is told every frame while no weapon has any ammunition.
         if (this.weaponCount == 0) {
            GameApp.gameScene.onNoWeapons();
         }

      }
   }

   public final boolean canFire() {
      return this.cooldownTimer == 0 && this.reloadTimer == 0 && this.ammoInClip[this.currentWeapon] > 0;
   }

   public final void fire() {
      // cooldownMax records the interval so getAccuracy can measure how long ago the shot was.
      this.cooldownMax = this.cooldownTimer = this.getRateInterval(this.currentWeapon);
      --this.ammoInClip[this.currentWeapon];
      if (this.ammoInClip[this.currentWeapon] <= 0) {
         this.reloadMax = this.reloadTimer = this.getReloadTime(this.currentWeapon);
         // With no spare clip the weapon stays empty, and updateReload later switches away from
         // it.
         if (this.spareClips[this.currentWeapon] == 0) {
            this.needsReload = true;
         } else {
            --this.spareClips[this.currentWeapon];
            // With a spare clip the magazine refills at once, but reloadTimer still blocks firing
            // until it runs out.
            this.ammoInClip[this.currentWeapon] = this.getClipSize(this.currentWeapon);
         }

         GameApp.gameScene.onReloadStart();
      }

   }

   public final boolean isReloading() {
      return this.reloadTimer > 0;
   }

   public final int getReloadProgress() {
      // For example, a 2.0 reload with 0.5 left gives 1.0 - 0.25 = 0.75.
      return 65536 - FixedMath.divFixed(this.reloadTimer, this.reloadMax);
   }

   public final int getAccuracy() {
      int sinceShot = this.cooldownMax - this.cooldownTimer;
      int interval = this.getRateInterval(this.currentWeapon);
      // For example, at a 0.1 interval accuracy is 0 right after a shot and 0.5 after 0.05. A 1.0
      // interval is capped to 0.25, so full accuracy returns after 0.25.
      int recovery = FixedMath.min(interval, maxRecovery);
      sinceShot = FixedMath.min(sinceShot, recovery);
      return FixedMath.divFixed(sinceShot, recovery);
   }

   public final void shoot(int x, int y) {
      int weapon = this.currentWeapon;
      int pellets = this.getNumSpawned(weapon);
      int spread = this.getScatter(weapon);
      boolean hitAnimal = false;
      boolean headShot = false;

      // Each pellet is aimed and resolved on its own, so a shotgun blast can hit several animals
      // or the same one more than once.
      for(int pellet = 0; pellet < pellets; ++pellet) {
         int hitX = x;
         int hitY = y;
         if (spread != 0) {
            // Random point within the scatter circle; 4194304 is a quarter turn
            int angle = randomRange(0, 16777215);
            int radius = randomRange(0, spread);
            if (this.currentWeapon == 1 || this.currentWeapon == 3) {
               // The shift binds after the addition, so shotguns (1 and 3) spread up to half of
               // 1.0 plus the scatter.
               radius = randomRange(0, 65536 + spread >> 1);
            }

            int offset = FixedMath.mulFixedSafe(radius, FixedMath.sinFixed(angle));
            // A unit circle point times the radius is scaled by spreadDx. The ternary shifts the
            // magnitude, so negative offsets round toward zero like positive ones.
            hitX += offset * spreadDx < 0 ? -(-(offset * spreadDx) >> 16) : offset * spreadDx >> 16;
            // Adding a quarter turn turns the sine into a cosine for the vertical axis.
            offset = FixedMath.mulFixedSafe(radius, FixedMath.sinFixed(angle + 4194304));
            hitY += offset * spreadDy < 0 ? -(-(offset * spreadDy) >> 16) : offset * spreadDy >> 16;
         }

         GameApp.gameScene.addHitMark(hitX, hitY);
         // The hit result for this pellet is read from GameScene after addHitMark. hitMode -1 or 1
         // counts as a miss, and a hovered lane then scares animals within 4.0 of that lane's
         // target x.
         if (GameScene.hitMode == -1 || GameScene.hitMode == 1) {
            if (GameScene.hoverLane != -1) {
               this.scareNearby(GameScene.laneTargets[GameScene.hoverLane][GameScene.hitAnimal][0], GameScene.hoverLane, scareDistance);
            }
            continue;
         }

         int target = GameScene.hitAnimal;
         int part = GameScene.hitPart;
         int damageAmount = this.getDamage(weapon);
         // A hit on an animal that is already dying still counts for the streaks, but deals no
         // damage.
         hitAnimal = true;
         if (this.animalState[target] != 1) {
            String message;
            int type = this.animalType[target];
            if (part == headBone[type]) {
               headShot = true;
               // Bears (type 1) and shotgun pellets take double damage at vital spots. Every other
               // vital hit deals the animal's full remaining health, killing it.
               if (type == 1 || this.currentWeapon == 1 || this.currentWeapon == 3) {
                  damageAmount <<= 1;
               } else {
                  damageAmount = this.animalHealth[target];
               }
               message = "Head shot on";
            } else if (part == 999) {
               if (type == 1 || this.currentWeapon == 1 || this.currentWeapon == 3) {
                  damageAmount <<= 1;
               } else {
                  damageAmount = this.animalHealth[target];
               }
               message = "Heart shot on";
            } else if (part == neckBone[type]) {
               if (type == 1 || this.currentWeapon == 1 || this.currentWeapon == 3) {
                  damageAmount <<= 1;
               } else {
                  damageAmount = this.animalHealth[target];
               }
               message = "Neck shot on";
            } else if (part == bodyBone[type]) {
               message = "Body shot on";
            } else {
               // Hits on any other bone deal half damage, rounded down by the shift; 3 becomes 1.
               damageAmount >>= 1;
               message = "Leg shot on";
            }

            this.animalHealth[target] -= damageAmount;
            // The message is built after damage is applied, so hitDescription reports the new
            // health.
            GameScene.showMessage(message + " " + animalName(type) + " - " + this.hitDescription(target));
            if (this.animalHealth[target] <= 0) {
               this.animalHealth[target] = 0;
               if (this.animalState[target] != 1) {
                  if (MainMenu.gameMode == 0) {
                     this.updateKillStreak();
                  }

                  this.startDying(target, true);
                  if (this.currentWeapon != 4) {
                     // A kill refills spare clips by the scene's reward for the animal type,
                     // except with the assault rifle.
                     this.spareClips[this.currentWeapon] += GameApp.gameScene.getKillReward(this.animalType[target]);
                  }
               }
            } else {
               // A wounded survivor runs even if it was grazing, because flight is forced.
               this.maybeFlee(target, true);
            }
         }
      }

      if (0 == MainMenu.gameMode) {
         // A shot with no animal hit resets hitStreak but leaves the head-shot count as it was.
         // Only a hit without a head shot resets that count.
         if (hitAnimal) {
            ++this.hitStreak;
            if (headShot) {
               ++this.rifleBonusCount;
            } else {
               this.rifleBonusCount = 0;
            }
         } else {
            this.hitStreak = 0;
         }

         this.checkRifleBonus();
      }

      // Gunfire noise is resolved after every pellet, so animals hit by this shot have already
      // changed state first.
      this.resolveShots();
   }

   // Three head shots in a row grant the assault rifle
   private void checkRifleBonus() {
      if (this.rifleBonusCount == 3) {
         int weapon = this.currentWeapon;
         // A full clip is given only when the rifle has no spare clips.
         if (this.spareClips[4] == 0) {
            this.ammoInClip[4] = this.getClipSize(4);
         }

         this.rebuildWeaponList();
         // Restored because the bonus must not change the active weapon by itself.
         this.currentWeapon = weapon;
         if (weapon != 4) {
            // Instead, a reload of the rifle's length starts with needsReload set, so updateReload
            // switches to the highest available weapon, now the rifle, half-way through.
            this.cooldownTimer = 0;
            this.reloadTimer = this.getReloadTime(4);
            this.reloadMax = this.reloadTimer;
            this.needsReload = true;
            GameApp.gameScene.onReloadStart();
         }

         GameScene.showMessage("Assault Rifle Bonus!");
         this.rifleBonusCount = 0;
      }
   }

   private void updateKillStreak() {
      int now = GameScene.currentTime;
      int previous;
      // The multiplier steps 1, 2, 4, 6, 8, 10, and it stops rising once it reaches 10.
      if ((previous = this.lastKillTime) != 0 && previous - now < 6000 && this.killMultiplier < 10) {
         if (this.killMultiplier == 1) {
            ++this.killMultiplier;
         } else {
            this.killMultiplier += 2;
         }
      }

      // The time is stored on every kill, so the next kill is compared with this one.
      this.lastKillTime = now;
   }

   private boolean isGroundAnimal(int type) {
      return !this.isFlying(type);
   }

   private void maybeFlee(int index, boolean force) {
      if (this.isGroundAnimal(this.animalType[index])) {
         // Only wandering, circling, approaching and grazing animals react; those already running,
         // fighting or dying are left alone.
         switch (this.animalState[index]) {
            case 2:
            case 4:
            case 11:
            case 12:
               int animation = this.lastAnimation[index];
               // A grazing animal is only startled unless the flight is forced
               if (animation != 3 && animation != 4 || force) {
                  this.startRun(index, this.animalVelocity[index][0] >= 0);
                  break;
               }

               this.startIdle(index);
               return;
            default:
         }
      }
   }

   private void resolveShots() {
      int loudness;
      if ((loudness = this.getVolume(this.currentWeapon)) > 0) {
         // One roll from 0 to 100 is shared by every animal for this shot.
         int roll = randomRange(0, 100);

         for(int index = 0; index < this.animalCount; ++index) {
            switch (this.animalState[index]) {
               case 2:
               case 4:
               case 11:
               case 12:
                  int distanceFactor;
                  // Animals at depth 30 or less hear the shot at full weight, those up to 100 at
                  // half, and farther ones at a quarter.
                  if (this.animalMotion[index][1] <= 0x1E << 16) {
                     distanceFactor = 65536;
                  } else if (this.animalMotion[index][1] <= 0x64 << 16) {
                     distanceFactor = 32768;
                  } else {
                     distanceFactor = 16384;
                  }

                  int chance = FixedMath.mulFixedSafe(this.scareChance[index], distanceFactor);
                  // For example, a scare chance of 0.5 at depth 50 gives 0.25. With volume 80 that
                  // is 20, so rolls 0 to 19 (20 of 101) scare the animal.
                  if (roll < FixedMath.mulFixedSafe(chance, loudness)) {
                     this.maybeFlee(index, false);
                  }
               default:
            }
         }
      }

   }

   private void scareNeighbors(int index, int distance) {
      int x = this.animalMotion[index][0];
      int laneDepth = this.animalMotion[index][1];

      for(int other = 0; other < this.animalCount; ++other) {
         // Only animals at exactly the same depth and within the horizontal distance are scared.
         if (other != index && this.animalMotion[other][1] == laneDepth && Math.abs(x - this.animalMotion[other][0]) < distance) {
            this.maybeFlee(other, false);
         }
      }

   }

   private void scareNearby(int x, int lane, int distance) {
      for(int index = 0; index < this.animalCount; ++index) {
         // Uses the lane index from getLaneOf rather than the raw depth.
         if (GameScene.getLaneOf(this.animalMotion[index]) == lane && Math.abs(x - this.animalMotion[index][0]) < distance) {
            this.maybeFlee(index, false);
         }
      }

   }

   public static final String animalName(int type) {
      switch (type) {
         case 0:
            return "Doe";
         case 1:
            return "Bear";
         case 2:
            return "Wolf";
         case 3:
            return "Cougar";
         case 4:
            return "Boar";
         case 5:
            return "Duck";
         case 6:
            return "Fawn";
         case 7:
            return "Pheasant";
         case 8:
            return "Eagle";
         case 9:
            return "Stag";
         default:
            // Unknown types give an empty name.
            return "";
      }
   }

   public final String hitDescription(int index) {
      int health = this.animalHealth[index];
      // For example, 30 health against a type maximum of 100 gives 30 percent, which reads as
      // "injured".
      int percent = health * 100 / this.healthMax[this.animalType[index]];
      // Zero or negative health is checked first, so a kill always reads "KILL!".
      if (health <= 0) {
         return "KILL!";
      } else if (percent > 75) {
         return "grazed";
      } else if (percent > 50) {
         return "wounded";
      } else if (percent > 25) {
         return "injured";
      } else {
         return "critical";
      }
   }

   static {
      // Parsed once when the class loads. The per-type arrays are sized for the ten animal types.
      maxRecovery = FixedMath.parseFixed("0.25");
      spreadDx = GameView.mapX(20);
      spreadDy = GameView.mapY(20);
      deathRate = FixedMath.parseFixed("0.3");
      deathScareDistance = FixedMath.parseFixed("12.0");
      scareDistance = FixedMath.parseFixed("4.0");
      animationNames = new String[]{"walk", "shot", "run-12fps", "grazin-beginning", "grazin-loop", "startled", "shot2", "attack", "attack-loop", "hit-by-animal", "grazin-end"};
      animationIds = new int[10][];
      headBone = new int[10];
      neckBone = new int[10];
      bodyBone = new int[10];
      frontRightLegBone = new int[10];
      antlersBone = new int[10];
   }
}
