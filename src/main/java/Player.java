import javax.microedition.lcdui.Graphics;

public final class Player extends Actor {

	private int dashWindow;
	int specialMeter;
	static int score;
	private int scoreTimer;
	int maxScore;
	int stunTimer;
	boolean comboStarted;
	int comboStep;
	int comboWindow;
	boolean walkingIn;
	boolean exhausted;
	int turnCount;
	boolean invulnerable;
	int experience;
	int nextLevelExp;
	int level;
	int levelUps;
	boolean levelUpPending;

	public Player() {
		this.invulnerable = false;
	}

	/**
	 * actionIndex must be set before setFrames, which indexes actionIds with it; changing state
	 * also clears hit-pause and knock-shake counters.
	 */
	public final void changeState(int state) {
		this.frameIndex = 0;
		this.actionIndex = state;
		this.setFrames(actorData[this.type], actionIds[this.type][this.actionIndex]);
		this.hitPause = 0;
		this.shakeTicks = 0;
		switch(this.actionIndex) {
		case 0: // '\0'
			GameCanvas.shakeTimer = 0;
			GameCanvas.showGoArrow = false;
			this.hitStun = 0;
			this.enabled = true;
			this.setVelocity(0, 0, 0);
			this.setGravity(0);
			break;

		case 2: // '\002'
			this.setVisible(false);
			GameCanvas.loseLife();
			break;

		case 9: // '\t'
			this.enabled = false;
			break;

		case 3: // '\003'
		case 4: // '\004'
		case 18: // '\022'
			this.dashWindow = 0;
			GameCanvas.showGoArrow = false;
			this.comboStep = 0;
			this.comboWindow = 0;
			this.comboStarted = false;
			this.queueAction(0);
			break;

		case 21: // '\025'
		case 25: // '\031'
		case 26: // '\032'
			bodyEffect.start(8, posX, posY, posZ, 1, -60);
			GameCanvas.fadeActive = true;
			break;

		case 14: // '\016'
		case 15: // '\017'
			bodyEffect.start(8, posX, posY, posZ, 1, -60);
			GameCanvas.fadeActive = true;
			this.spendEnergy();

			// State 14 sets combo level 1, state 15 sets level 2.
			if(state == 14)
				GameCanvas.lastSkill = 1;
			else
				GameCanvas.lastSkill = 2;
			break;

		case 22: // '\026'
			GameCanvas.shakeTimer = 50;
			setPosition(posX, 0, posZ);
			bodyEffect.start(1, posX, posY, posZ, 1, 6);
			break;

		case 17: // '\021'
			break;

		case 19: // '\023'
			this.comboStep = 0;
			this.queueAction(0);
			break;

		case 20: // '\024'
			break;

		case 27: // '\033'
			this.comboStep = 0;
			this.comboWindow = 0;
			this.comboStarted = false;
			this.enabled = false;
			break;

		case 28: // '\034'
			specialMeter = getEnergy();
			break;
		}
		
	}

	public final void spawn(int actorType, int ctrlId, int startAction, int x, int y, int z, int scriptId) {
		this.state = 0;
		this.type = 0;
		this.frameIndex = 0;
		this.setDirection(1, true);
		this.posX = x;
		this.posY = y;
		this.posZ = z;
		this.width = defaultSizes[this.type << 1];
		this.height = defaultSizes[(this.type << 1) + 1];
		setMaxHealth(getMaxHealth());
		setHealth(getHealth());
		setEnergy(getEnergy());
		setBonus(getBonus());
		setShield(getShield());
		setHitChance(getHitChance());
		setGold(getGold());
		experience = experience;
		setNextLevelExp(level*200);
		setAttack(50);
		setMaxShield(15);
		this.setVisible(true);
		this.spawnY = 20;
		this.recoverTime = 5;
		this.hitStun = 0;
		this.enabled = true;
		this.walkingIn = false;
		this.exhausted = false;
		this.turnCount = 0;
		this.queueAction(0);
		changeState(startAction);
	}

	private void applyMovement() {
		this.posY += this.velY;
		// Vertical movement is never blocked; X and Z move only when the map allows it.
		if(GameCanvas.canMoveX(posX, velX))
			posX += velX;
		if(GameCanvas.isInGroundBand(posZ + velZ))
			posZ += velZ;
	}

	void handleInput() {
		if(GameCanvas.isHeld(1)) {
			this.setVelocity(0, 0, -5);
			changeState(1);
		} else if(GameCanvas.isHeld(2)) {
			this.setVelocity(0, 0, 5);
			changeState(1);
		} else if(GameCanvas.isHeld(4)) {
			if(dashWindow > 0) {
				this.setVelocity(-10, 0, 0);
				changeState(10);
			} else {
				this.setVelocity(-6, 0, 0);
				changeState(1);
			}
			this.setDirection(0, true);
		} else if(GameCanvas.isHeld(8)) {
			if(dashWindow > 0) {
				this.setVelocity(10, 0, 0);
				changeState(10);
			} else {
				this.setVelocity(6, 0, 0);
				changeState(1);
			}
			this.setDirection(1, true);
		}
		if(GameCanvas.consumePress(16)) {
			// Each button press advances the chain only inside the 10-frame window set by the
			// previous attack state; states 7 and 8 extend it only while comboStarted is set by state
			// 6.
			switch(comboStep) {
			case 0: 
				changeState(6);
				break;

			case 1: // '\001'
				if(comboWindow > 0) {
					comboWindow = 0;
					changeState(7);
				}
				break;

			case 2: // '\002'
				if(comboWindow > 0) {
					comboWindow = 0;
					changeState(8);
				}
				break;

			case 3: // '\003'
				if(comboWindow > 0) {
					comboWindow = 0;
					changeState(9);
				}
				break;

			case 4: // '\004'
				if(comboWindow > 0) {
					comboWindow = 0;
					changeState(27);
				}
				break;
			}
		} else if(GameCanvas.consumePress(256)) {
			// Skills cost 200 energy; changeState deducts it for states 14 and 15, so the check
			// must pass before switching.
			if((getEnergy() - 200) >= 0) {
				comboStep = 0;
				comboWindow = 0;
				comboStarted = false;
				queueAction(0);
				changeState(15);
				enabled = true;
			}
		} else if(GameCanvas.consumePress(512)) {
			if((getEnergy() - 200) >= 0) {
				comboStep = 0;
				comboWindow = 0;
				comboStarted = false;
				queueAction(0);
				changeState(14); // Skill cast from ground -> State 14
			}
		} else if(GameCanvas.consumePress(32)) {
			// no action
		} else if(GameCanvas.consumePress(64)) {
			changeState(12);
			this.setDirection(0, true);
			this.enabled = false;
			this.setGravity(3);
			this.setVelocity(-5, this.launchSpeed(getGravity(), 50), 0);
		} else if(GameCanvas.consumePress(128)) {
			changeState(12);
			this.setDirection(1, true);
			this.enabled = false;
			this.setGravity(3);
			this.setVelocity(5, this.launchSpeed(getGravity(), 50), 0);
		} else if(GameCanvas.consumePress(4)) {
			// A tap toward the current facing opens a 5-frame window; holding that direction
			// within it dashes (state 10, speed 10) instead of walking (speed 6).
			if(side == 1)
				dashWindow = 0;
			else
				dashWindow = 5;
		} else if(GameCanvas.consumePress(8)) {
			if(side == 0)
				dashWindow = 0;
			else
				dashWindow = 5;
		} else if(GameCanvas.consumePress(1024)) {
			// no action
		} else if(GameCanvas.consumePress(32)) {
			// no action
		}
	}

	void handleAirInput() {
		if(GameCanvas.isHeld(1)) {
			this.setVelocity(0, 0, -5);
			changeState(1);
			this.queueAction(0);
		} else if(GameCanvas.isHeld(2)) {
			this.setVelocity(0, 0, 5);
			changeState(1);
			this.queueAction(0);
		} else if(GameCanvas.consumePress(16)) {
			this.setVelocity(8, 0, 0);
			changeState(11);
			this.queueAction(0);
		} else if(GameCanvas.consumePress(64)) {
			changeState(12);
			this.queueAction(0);
			this.setDirection(0, true);
			this.enabled = false;
			this.setGravity(4);
			this.setVelocity(-10, this.launchSpeed(getGravity(), 60), 0);
		} else if(GameCanvas.consumePress(128)) {
			changeState(12);
			this.queueAction(0);
			this.setDirection(1, true);
			this.enabled = false;
			this.setGravity(4);
			this.setVelocity(10, this.launchSpeed(getGravity(), 60), 0);
		} else if(GameCanvas.consumePress(512)) {
			if((getEnergy() - 200) >= 0) {
				comboStep = 0;
				comboWindow = 0;
				comboStarted = false;
				// An airborne cast queues state 19 so the actor keeps falling after the cast.
				this.queueAction(19);
				changeState(14);
				enabled = true;
			}
		} else if(GameCanvas.consumePress(256)) {
			if((getEnergy() - 200) >= 0) {
				comboStep = 0;
				comboWindow = 0;
				comboStarted = false;
				this.queueAction(0);
				changeState(15);
				enabled = true;
			}
		} else if (GameCanvas.consumePress(32)) {
			// no action
		} else if(!GameCanvas.isHeld(4 | 8)) {
			// The dash (state 10) lasts while left or right is held; letting go returns to idle.
			this.queueAction(0);
			changeState(0);
		} else {
			this.setVelocity(this.velX, 0, 0);
			this.queueAction(10);
		}
	}

	public final void update() {
		boolean effectActive = true;
		// While hitPause is positive the animation is held: render advances frameIndex each
		// frame and this step takes it back, so a hit that sets hitPause to 2 freezes the pose
		// for two frames.
		if(this.hitPause <= 0) {
			this.hitPause = 0;
			effectActive = false;
		} else {
			this.hitPause--;
			this.frameIndex--;
		}
		if(!effectActive) {
			if(this.isHitPending()) {
				this.setVisible(true);

				// params layout as read here: [0] attacker X, [4] raw damage, [5] hit type, [6]
				// impact effect, [7] knockback flag.
				int attackerX = this.params[0];
				int damage = this.params[4];
				int hitType = this.params[5];
				int impactEffect = this.params[6];
				int knockbackValue = this.params[7];

				// Turn to face the attacker; at equal X the facing is left as it was.
				// Without preserve, side is the opposite of dir: side (1 faces right) turns him toward
				// the attacker, and direction, which signs the knockback speed, points away from it.
				if(posX < attackerX) {
					this.setDirection(0, false);
				} else if(posX > attackerX) {
					this.setDirection(1, false);
				}

				bodyEffect.start(impactEffect, posX, posY, posZ, side, 0);
				this.shakeTicks = 2;
				GameCanvas.shakeTimer = 0;
				// Shield is subtracted from the raw damage before it is applied; taking a hit also
				// builds 10 energy, capped at the maximum.
				this.takeDamage(damage - this.getShield());
				this.energy += 10;
				if(this.energy >= this.getMaxEnergy())
					this.energy = this.getMaxEnergy();

				// A nonzero knockback flag picks falling state 18 instead of 4; both run
				// updateFalling.
				int deathState = knockbackValue != 0 ? 18 : 4;

				switch(hitType) {
					case 0:
						if(health <= 0) {
							this.changeState(deathState);
							this.setGravity(1);
							this.setVelocity(2, this.launchSpeed(this.getGravity(), 5), 0);
							this.enabled = false;
						} else {
							this.changeState(3);
							this.hitStun = 5;
							this.enabled = false;
						}
						// Checked after the health branch so a hit while airborne always overrides
						// it with the stronger launch (gravity 2, speed 10).
						if(posY < 0) {
							this.changeState(deathState);
							this.setGravity(2);
							this.setVelocity(10, this.launchSpeed(this.getGravity(), 5), 0);
							this.enabled = false;
						}
						GameCanvas.playerHit = true;
						break;

					case 1:
						this.changeState(deathState);
						this.setGravity(6);
						this.setVelocity(6, this.launchSpeed(this.getGravity(), 60), 0);
						this.enabled = false;
						GameCanvas.playerHit = true;
						break;
				}
				setHitPending(false);
			}

			if(hasHitTarget()) {
				if(actionIndex == 14) {
					GameCanvas.startFlash(1);
				}
				// Score grows only when starting a fresh chain (score 0) or while the 40-frame
				// chain window from the last hit is still open.
				if(score == 0) {
					score += GameSettings.hitCount;
					this.scoreTimer = 40;
					GameCanvas.restartComboBanner();
				} else if(this.scoreTimer > 0) {
					score += GameSettings.hitCount;
					this.scoreTimer = 40;
					GameCanvas.restartComboBanner();
				}
				if(score > maxScore)
					maxScore = score;
				energy += 5;
				if(energy >=  getMaxEnergy())
					energy = getMaxEnergy();
				setHitTarget(false);
				// Two frames of hit-pause on this actor after landing a hit.
				hitPause = 2;
			}
			// combo state decay
			if(this.comboWindow > 0) {
				this.comboWindow--;
				if(this.comboWindow <= 0) {
					this.comboWindow = 0;
					this.comboStep = 0;
					this.comboStarted = false;
				}
			}

			if(this.dashWindow > 0) {
				this.dashWindow--;
				if(this.dashWindow <= 0)
					this.dashWindow = 0;
			}

			// Each hit opens a 40-frame chain window; when it runs out without another hit, the
			// running score drops back to 0.
			if(this.scoreTimer > 0) {
				this.scoreTimer--;
				if(this.scoreTimer <= 0) {
					score = 0;
					this.scoreTimer = 0;
				}
			}

			if(hitTimer > 0) {
				hitTimer--;
				if(hitTimer <= 0)
					hitTimer = 0;
			}

			// The end of a stun opens a 10-frame combo window.
			if(stunTimer > 0) {
				stunTimer--;
				if(stunTimer <= 0) {
					stunTimer = 0;
					comboWindow = 10;
				}
			}

			// per-action update
			switch(this.actionIndex) {
			case 0: // action 0: 待机
				// Consumes a pending level-up once: counts it in levelUps, plays state 22 with a
				// 50-frame shake and gains one level.
				if(levelUpPending) {
					levelUpPending = false;
					levelUps++;
					enabled = true;
					changeState(22);
					levelUp(1);
				}
				break;

			case 1: // action 1: 行走
				this.applyMovement();
				break;

			case 2: // action 2: 死亡
				this.spawnEffect();
				break;

			case 3: // action 3: 受击硬直
				// hitStun counts down the 5-frame hit stun set on impact before control returns.
				this.hitStun--;
				if(this.hitStun <= 0) {
					this.hitStun = 0;
					enabled = true;
				}
				int knockDir = 0;
				switch (side) {
				default:
					break;

				case 0: // '\0'
					// Knockback alternates by parity of shakeTicks (set to 2 on hit), shaking
					// the actor ±1 pixel per frame; Java's % keeps the sign, so negative odd
					// values still count as odd.
					knockDir = shakeTicks % 2 == 0 ? 1 : -1;
					break;

				case 1: // '\001'
					knockDir = shakeTicks % 2 != 0 ? 1 : -1;
					break;
				}

				this.posX += knockDir;
				this.shakeTicks--;
				break;

			case 21: // '\025'
			case 26: // '\032'
			case 14: // '\016'
				this.applyMovement();
				break;

			case 23: // '\027'
				// Invulnerable only from frame 5 of this animation onward.
				if (this.frameIndex > 4) {
					this.invulnerable = true;
				} else {
					this.invulnerable = false;
				}
				break;

			case 25: // '\031'
				if(this.frameIndex == 3) {
					GameCanvas.bulletPool[0].spawn(0, 5, 0, this.posX, this.posY, this.posZ, 0, 0, 0, this.side, 0);
				}
				break;

			case 15: // '\017'
				if(this.frameIndex == 5) {
					int effectIdx = GameCanvas.findFreeIndex(GameCanvas.particles);
					// findFreeIndex returns -1 when every effect slot is busy; the effect is then
					// skipped.
					if(effectIdx != -1)
						GameCanvas.particles[effectIdx].start(3, this.posX, this.posY, this.posZ, 1, -60);
				}
				break;

			case 18: // '\022'
			case 4: // '\004'
				this.updateFalling();
				break;

			case 5: // '\005'
				// posY grows toward 0 on the way down; 0 is ground level.
				this.posY++;
				if(this.posY >= 0) {
					if(health <= 0) {
						// A dead actor blinks on even spawnY values; spawn sets 20, so it blinks
						// for 20 frames before switching to state 2.
						this.spawnY--;
						this.setVisible(true);
						if(this.spawnY % 2 == 0)
							this.setVisible(false);
						if(this.spawnY <= 0) {
							this.spawnY = 0;
							this.changeState(2);
						}
					} else {
						// A surviving actor gets hitTimer frames of grace after getting up (5 from
						// spawn); canAct stays false until it reaches 0.
						hitTimer = this.recoverTime;
						this.enabled = true;
					}
					this.posY = 0;
				}
				if(this.frameIndex >= (this.frames.length - 1))
					GameCanvas.bulletPool[0].deactivate();
				break;

			case 6: // '\006'
				this.comboStarted = true;
				this.comboStep = 1;
				this.comboWindow = 10;
				break;

			case 7: // '\007'
				if(this.comboStarted) {
					this.comboStep = 2;
					this.comboWindow = 10;
				}
				break;

			case 8: // '\b'
				if(this.comboStarted) {
					this.comboStep = 3;
					this.comboWindow = 10;
				}
				break;

			case 11: // '\013'
				this.applyMovement();
				break;

			case 10: // '\n'
				this.applyMovement();
				break;

			case 9: // '\t'
				if(this.comboStarted) {
					this.comboStep = 4;
					this.comboWindow = 10;
				}
				if(this.frameIndex == (this.frames.length - 1))
					this.enabled = true;
				break;

			case 19: // '\023'
				this.applyMovement();
				this.setVelocity(this.velX, this.velY + this.getGravity(), this.velZ);
				break;

			// Gravity: each frame adds getGravity to the vertical speed until the actor lands at
			// posY 0 and enters landing state 19.
			case 12: // '\f'
				this.applyMovement();
				this.setVelocity(this.velX, this.velY + this.getGravity(), this.velZ);
				if(this.posY >= 0) {
					this.posY = 0;
					this.velY = 0;
					this.changeState(19);
					this.enabled = true;
				}
				break;

			case 13: // '\r'
				this.applyMovement();
				this.setVelocity(this.velX, this.velY + this.getGravity(), this.velZ);
				if(this.posY >= 0) {
					this.posY = 0;
					this.velY = 0;
					this.changeState(19);
					this.enabled = true;
				}
				break;

			case 27: // '\033'
				this.comboStep = 0;
				this.comboWindow = 0;
				this.comboStarted = false;
				if(this.frameIndex == (this.frames.length - 1))
					this.enabled = true;
				break;

			case 28: // '\034'
				// Refills 4 per frame up to max energy and writes the meter back as energy.
				specialMeter += 4;
				if(specialMeter >= getMaxEnergy())
					specialMeter = getMaxEnergy();
				setEnergy(specialMeter);
				break;

			case 17: // '\021'
				break;

			case 20: // '\024'
				break;
			}
			// Extra frame delay (frameDelay, added to the game loop's sleep): 30 for states 11, 14,
			// 17, 9, 25 and 26, 100 for state 15, 10 for all others.
			if(this.actionIndex != 11 && this.actionIndex != 14 && this.actionIndex != 17 && this.actionIndex != 9 && this.actionIndex != 25 && this.actionIndex != 26)
				if(this.actionIndex == 15)
					GameCanvas.frameDelay = 100;
				else
					GameCanvas.frameDelay = 10;
			else
				GameCanvas.frameDelay = 30;
		}
		bodyEffect.setPosition(posX, posY, posZ);
		popupEffect.update();
	}

	// for debug only
	private int debugStage = 0;
	public final void render(Graphics g) {
		try {
			g.setClip(0, 0, 240, 320);
			int[] highlight;
			if((highlight = getAttackBox()) != null)
				g.setColor(0xfff000);
			debugStage = 1;
			if(isVisible()) {
				drawShadow(g, 30);
				this.draw(g);
			}
			debugStage = 2;
			bodyEffect.draw(g);
			popupEffect.draw(g);
			nextFrame();
			debugStage = 3;
			// State advance happens here after nextFrame: a finished animation moves to the action
			// held in queuedAction if nonzero, otherwise back to idle; a disabled actor stays on its
			// last frame.
			if(isAnimationEnd()) {
				debugStage = 5;
				if(enabled) {
					debugStage = 6;
					if(queuedAction != 0) {
						debugStage = 7;
						changeState(queuedAction);
						queueAction(0);
					} else {
						debugStage = 8;
						changeState(0);
					}
				}
				debugStage = 4;
			}
		} catch(Exception ex) {
			System.out.println((new StringBuffer("draw actor ex = ")).append(ex).append(", a = ").append(debugStage).toString());
		}
	}

	private void spawnEffect() {
		if(this.frameIndex > 10)
			try {
				GameCanvas.respawnPlayer(posX, 0, posZ);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
	}

	private void updateFalling() {
		this.applyMovement();
		if(this.posY < 0)
			this.velY += getGravity();
		this.setVelocity(this.velX, this.velY, this.velZ);

		switch(params[5]) {
		default:
			break;

		// Hit types 0 to 3 keep the actor inside the view and switch to get-up state 5 on landing.
		case 0:
			if(this.posX > viewRight)
				this.posX = viewRight;
			else if(this.posX < viewLeft)
				this.posX = viewLeft;
			if(this.posY >= 0) {
				this.posY = 0;
				this.changeState(5);
			}
			break;

		case 1:
			if(this.posX > viewRight)
				this.posX = viewRight;
			else if(this.posX < viewLeft)
				this.posX = viewLeft;
			if(this.posY >= 0) {
				this.posY = 0;
				this.changeState(5);
			}
			break;

		case 2:
			if(this.posX > viewRight)
				this.posX = viewRight;
			else if(this.posX < viewLeft)
				this.posX = viewLeft;
			if(this.posY >= 0) {
				this.posY = 0;
				this.changeState(5);
			}
			break;

		case 3:
			if(this.posX > viewRight)
				this.posX = viewRight;
			else if(this.posX < viewLeft)
				this.posX = viewLeft;
			if(this.posY >= 0) {
				this.posY = 0;
				this.changeState(5);
			}
			break;

		// Hit type 4 reverses direction with a small hop instead of stopping at the edge.
		case 4: // bounces back off the view edges
			if(this.posX > viewRight) {
				this.setGravity(1);
				this.setDirection(0, false);
				this.setVelocity(-6, this.launchSpeed(this.getGravity(), 5), this.velZ);
				this.posX = viewRight;
			} else if(this.posX < viewLeft) {
				this.setGravity(1);
				this.setDirection(1, false);
				this.setVelocity(6, this.launchSpeed(this.getGravity(), 5), this.velZ);
				this.posX = viewLeft;
			}
			if(this.posY >= 0) {
				this.posY = 0;
				this.changeState(5);
			}
			break;
		}
	}

	private void spendEnergy() {
		setEnergy(getEnergy() - 200);
	}

	public final void setLevel(int experience) {
		level = experience;
	}

	public final int getLevel() {
		return level;
	}

	public final int getExp() {
		return experience;
	}

	public final void setExp(int exp) {
		experience = exp;
	}

	public final void setNextLevelExp(int maxEnergy) {
		// 200 is the floor, the cost of one skill; level 0 or 1 at spawn gives exactly 200.
		if(maxEnergy < 200)
			maxEnergy = 200;
		nextLevelExp = maxEnergy;
	}

	public final void levelUp(int experience) {
		setBonus(getBonus() + 2);
		setMaxHealth(getMaxHealth() + 10);
		setEnergy(getEnergy() + 10);
		setMaxEnergy(getMaxEnergy() + 20);
		setHitChance(getHitChance() + 1);
		// Max attack follows the already raised bonus: bonus 10 becomes 12, giving max attack 17.
		setAttack(getBonus() + 5);
		setMaxShield(getMaxShield() + 1);
		System.out.println((new StringBuffer("攻击 = ")).append(getBonus()).append("生命 = ").append(getMaxHealth()).append("暴击 = ").append(getHitChance()).append("防御 = ").append(getShield()).append("怒气 = ").append(getEnergy()).toString());
	}

	public final void addStat(int characterType, int amount) {
		switch(characterType) {

		case 0: // '\0'
			setHealth(this.getHealth() + amount);
			popupEffect.start(11, posX, posY, posZ, 1, 5);
			break;

		case 1: // '\001'
			setEnergy(getEnergy() + amount);
			popupEffect.start(12, posX, posY, posZ, 1, 5);
			break;

		case 2: // '\002'
			setBonus(getBonus() + amount);
			break;

		case 3: // '\003'
			setShield(getShield() + amount);
			break;

		case 4: // '\004'
			setMaxHealth(getMaxHealth() + amount);
			break;

		case 5: // '\005'
			setMaxEnergy(getMaxEnergy() + amount);
			break;
		}
		System.out.println((new StringBuffer("blood  = ")).append(this.getHealth()).toString());
		System.out.println((new StringBuffer("dander = ")).append(getEnergy()).toString());
		System.out.println((new StringBuffer("experience = ")).append(experience).toString());
		return;
	}

	/**
	 * True only with no grace time left and outside hit, fall, death, get-up, skill and level-up
	 * states.
	 */
	public final boolean canAct() {
		if(this.hitTimer == 0 && this.actionIndex != 20 && this.actionIndex != 2 && this.actionIndex != 3 && this.actionIndex != 4 && this.actionIndex != 18 && this.actionIndex != 5 && this.actionIndex != 15 && this.actionIndex != 14 && this.actionIndex != 17 && this.actionIndex != 25 && this.actionIndex != 26 && this.actionIndex != 21 && this.actionIndex != 22)
			return true;
		else
			return false;
	}
}
