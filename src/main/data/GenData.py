"""Writes the placeholder game data under src/main/resources/res/data (run: python3 GenData.py).

Byte layouts are those of the readers (big-endian DataInputStream): Actor.loadActorData,
Enemy.loadData, Bullet.loadData, Goods.loadData, TrapSprite.loadTrapData, GameCanvas.loadTipData.
Every actor draws one blank 40x64 part of /actor/A0.png; bullets, goods and traps one part of
their 32x32 images.
"""
import os
import struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "resources", "res", "data")


def i32(v):
    return struct.pack(">i", v)


def t1(row):  # int n, n ints
    return i32(len(row)) + b"".join(i32(v) for v in row)


def t2(rows):
    return i32(len(rows)) + b"".join(t1(r) for r in rows)


def t3(tables):
    return i32(len(tables)) + b"".join(t2(t) for t in tables)


def s3(tables):  # the same with short values
    return i32(len(tables)) + b"".join(
        i32(len(t)) + b"".join(i32(len(r)) + struct.pack(">%dh" % len(r), *r) for r in t) for t in tables)


def write(name, data):
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(data)


# Actors: types 0 (player) to 12 (DemoScript's records use 1, 2, 9 and 12). Action a plays
# animation a, FRAMES[a] times frame 0. Player needs: 2 (death) > 10 frames, 14 > 10 (key 9 again
# from frame 11 on chains skill 25), 15 >= 6, 23 >= 6, 25 >= 4; 1 (walk) >= 6, or a held direction
# finds the 5-frame run window still open when the step ends and runs; 19 (landing, which adds
# gravity without a ground check) <= 2, or the player ends below the ground.
FRAMES = [4, 8, 12, 4, 4, 6, 4, 4, 4, 5, 4, 5, 4, 4, 20, 10, 4, 4, 4, 2, 4, 4, 8, 8, 4, 6, 4, 5, 4]
# actionFrames rows (hit index per animation frame, longer than any animation): 0 and 1 hit on
# frames 2-3, 2 (skills) on frames 2, 5, 8 and 11.
HIT_ROWS = [[-1, -1, 0, 0] + [-1] * 20, [-1, -1, 1, 1] + [-1] * 20, [(2 if f in (2, 5, 8, 11) else -1) for f in range(24)]]
PLAYER_HITS = {6: 0, 7: 0, 8: 0, 13: 0, 9: 1, 11: 1, 27: 1, 14: 2, 15: 2}  # action -> HIT_ROWS row
ENEMY_HITS = {6: 0, 8: 0, 9: 0, 11: 0, 13: 0, 7: 1}
BOXES = [[0, -50, 50, 40], [0, -55, 60, 50], [-60, -60, 120, 60]]  # {dx, dy, w, h} per hit index
# {damage, hit type, Effect type, knockback} per hit index: player hit types are the enemy's
# knockback kinds, enemy hit types 0 (stagger) and 1 (launched) the player's.
PLAYER_VALUES = [[10, 0, 0, 0], [15, 1, 0, 0], [20, 2, 0, 0]]
ENEMY_VALUES = [[5, 0, 0, 0], [8, 1, 0, 1], [10, 0, 0, 0]]
BOSS_VALUES = [[10, 0, 0, 0], [15, 1, 0, 1], [20, 0, 0, 0]]
TYPES = range(13)
hits = [PLAYER_HITS if t == 0 else ENEMY_HITS for t in TYPES]
values = [PLAYER_VALUES if t == 0 else BOSS_VALUES if 7 <= t <= 10 else ENEMY_VALUES for t in TYPES]
write("actorImage", s3([[[0, 0, 40, 64]]]))  # partData[set][part] = {sx, sy, w, h}
write("actorframe", s3([[[0, 1, -20, -64]]]))  # frameData[set][frame] = (image, part, dx, dy)
write("actor", s3([[[0] * n for n in FRAMES] for t in TYPES])  # actorData
      + t3([HIT_ROWS for t in TYPES])  # actionFrames
      + t3([BOXES for t in TYPES])  # hitBoxes
      + t3(values)  # actionValues
      + t2([list(range(len(FRAMES))) for t in TYPES])  # actionIds
      + t2([[hits[t].get(a, -1) for a in range(len(FRAMES))] for t in TYPES])  # actionTable
      + t1([0 for t in TYPES])  # frameSetIndex
      + t2([[0, 8] if t == 0 else [0] for t in TYPES])  # imageIds: the player's row loads A8 too
      + t2([])  # spriteSizes
      + t2([[]] * 8 + [[0xFF0000, 0x0000FF], [0x0000FF, 0xFF0000]]))  # paletteSwaps: ImageRecolor turns
      # A8's palette colours of row 8 into those of row 9 (red and blue swapped)

# Enemies per level id: GameCanvas.sectionEdges gives the camera sections. Each section gets two
# enemies that spawn once the camera is inside it (trigger = start + 250, the first at 240) and
# stand on the ground (spawn mode 4) in view. Groups 1 (levels 3-6) and 2 (7-10) field the types
# that their missions count: mission 0 needs 30 type-5 enemies killed, so group 1's sections get four
# (39 in the group); mission 2 needs 10 of type 6 (24 in group 2). One enemy a record, as a stage's
# exit opens once as many enemies have come as it has records. A group's last stage ends with its
# boss (the type whose Enemy.setState(20) starts that group's mission). The boss scenes
# (DemoScript demos 6, 3, 8, 10) idle or move fixed enemy slots (3; 0 and 1; 3 and 6), so the boss
# comes with as many enemies as put it in its slot, and stands where the scene walks it from.
SECTIONS = [[0, 400, 700], [0, 300, 700], [0, 300, 800], [0, 400, 700], [0, 300, 700],
            [0, 250, 500, 800], [0, 250, 500, 800], [0, 250, 550, 928], [0, 400, 700, 1131],
            [0, 400, 700, 1131], [0, 250, 550, 928], [0, 250, 500, 800], [0, 400, 800, 1200, 1600],
            [0, 300, 640], [0, 400, 800, 1200, 1600], [0, 250, 500, 800], [0, 250, 500, 800],
            [0, 250, 500, 800], [0, 300, 650, 1040]]
MISSION_TYPES = {1: 5, 2: 6}  # group -> enemy type
BOSSES = {2: (9, 3, 780), 6: (9, 3, 780), 10: (8, 2, 920), 14: (7, 6, 1580), 18: (10, 6, 1020)}  # type, enemies, x
offsets, blob = [], b""
for n, sec in enumerate(SECTIONS):
    recs = []
    group = 0 if n < 3 else (n - 3) // 4 + 1
    for i in range(len(sec) - 1):
        trigger = 240 if i == 0 else sec[i] + 250
        boss = BOSSES.get(n) if i == len(sec) - 2 else None
        for j in range(boss[1] if boss else 4 if group == 1 else 2):
            # type, spawn mode, slot kind, count, x, height, depth, hp, boss flag (-1 = none), trigger
            recs += [MISSION_TYPES.get(group, 1 + (n + i + j) % 6), 4, 1, 1, sec[i] + 100 + 30 * j, 0, 220 + 20 * (j % 3), 30, -1, trigger]
        if boss:
            recs += [boss[0], 4, 1, 1, boss[2], 0, 240, 200, 0, trigger]
    offsets.append(len(blob))
    blob += i32(len(recs)) + struct.pack(">%dh" % len(recs), *recs)
write("enemyInfoSkip", i32(10) + t1(offsets))
write("enemyInfo", blob)

# Bullets 0-9 (image Bn): states 0-1, type 5 (the player's skill) states 0-19; six frames each.
write("bullet", s3([[[0, 0, 24, 16]] for t in range(10)])  # pieceRects
      + s3([[[t, 1, -12, -8]] for t in range(10)])  # frameParts
      + s3([[[0] * 6] * (20 if t == 5 else 2) for t in range(10)])  # actionSeqs
      + t2([[-20, -40, 40, 60]] * 10)  # hitBoxes
      + t2([[30, 2, 0, 0] if t == 5 else [8, 0, 0, 0] for t in range(10)])  # hitStats: snapshot
      + t2([[40, 0] if t == 5 else [30, -40] for t in range(10)]))  # spawnOffsets {x, height}

# Goods 0-16 (image type % 3): one 16x16 piece, animation 0, a 20x20 pickup box.
write("good", s3([[[0, 0, 16, 16]] for t in range(17)]) + s3([[[t % 3, 1, -8, -16]] for t in range(17)])
      + s3([[[0, 0, 0, 0]] for t in range(17)]) + t2([[-10, -20, 20, 20]] * 17))

# Traps 0-2 (image T0): states 0-3, harmful in every state (levelTable -1); stats {damage 5, hit
# type 1 (knock-down: the player is thrown clear and gets up), impact effect 0, knockback 0}; one
# trap per level id, of type id % 3, at x 360 and depth 240, route group 0 = one trap at the
# record's origin.
write("trap", s3([[[0, 0, 32, 16]]] * 3) + s3([[[0, 1, -16, -16]]] * 3) + s3([[[0, 0, 0, 0]] * 4] * 3)
      + t2([[-16, -16, 32, 16]] * 3) + t2([[5, 1, 0, 0]] * 3) + t1([-1] * 3)
      + t2([[360, 0, 240, n % 3, 0] for n in range(19)]) + t3([[[0, 0, 0]]] * 3))

# Level tips by groupIndex (0-4 the map's five places, 5-6 past the last one).
TIPS = ["牛头山\n按2、4、6、8键走动，按5键攻击，连续按5键打出连招。",
        "风雷仙岛\n按1键向左上跳，按3键向右上跳，跳起后按5键空中攻击。",
        "四臂神兽山\n怒气满200时按7键或9键使用技能。",
        "凤凰岭\n打败敌人得到经验和银两，拾取掉落的物品恢复生命和怒气。",
        "托塔天王府\n按*键和#键使用药品，按0键进入商店。",
        "继续前进，打败所有敌人。",
        "继续前进，打败所有敌人。"]
utf = [struct.pack(">H", len(s.encode("utf-8"))) + s.encode("utf-8") for s in TIPS]
write("TIP_INFO_SKIP", t1([sum(len(u) for u in utf[:i]) for i in range(len(utf))]))
write("TIP_INFO", b"".join(utf))
