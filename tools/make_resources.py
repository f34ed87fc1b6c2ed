#!/usr/bin/env python3
"""Writes the game's resources into src/main/resources in the formats the game's readers expect.

Art is placeholder: every image is one flat colour of the size the code needs. Data is the plainest
content that lets each job run: town stage 1, field stage 2 with monsters, town stage 3 behind a
gate that a dialog opens. Run it from the project root after changing the tables below.
"""
import math
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")


def out(path, data):
    path = os.path.join(OUT, path.lstrip("/"))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


# ---------------------------------------------------------------- images
def chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)


def png(w, h, rgb):
    raw = (b"\0" + bytes(rgb) * w) * h
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def packed(images):
    """ImageLoader.CreatPng: a count byte, then each PNG without its signature and IEND chunk."""
    return bytes([len(images)]) + b"".join(png(*i)[8:-12] for i in images)


# ---------------------------------------------------------------- sprite tables (.ch)
def word(v):
    return struct.pack(">hh", 0, v)  # Action.ConvertByteToInt: value in the low two bytes


def ch(w, h, frames, actions, dx=None, dy=None):
    """One module (the whole w x h sheet); frames are (body box, attack box); actions are lists of
    (frame, delay). The piece is drawn with its bottom centre at the character's (x, y)."""
    dx = -w // 2 if dx is None else dx
    dy = -h if dy is None else dy
    b = word(0) + word(1) + word(0) + word(h) + word(w) + word(0) + word(0) + word(0)
    b += word(len(frames))
    for body, att in frames:
        b += b"".join(word(v) for v in list(body) + list(att))
        b += word(1) + b"".join(word(v) for v in (1, 0, dx, 0, 1, dy, 0)) + word(0) + word(0)
    b += word(len(actions))
    for steps in actions:
        b += word(len(steps)) + b"".join(word(f) + word(d) + word(0) + word(0) for f, d in steps)
    return b


NONE = (0, 0, 0, 0)
# attack boxes by facing: up, down, left, right (relative to the feet)
ATTACK = [(-25, -60, 25, -4), (-25, 4, 25, 40), (-45, -80, -4, 10), (4, -80, 45, 10)]


def character(w, h, n_actions):
    body = (-w // 2, -h, w // 2, 0)
    frames = [(body, NONE), (NONE, NONE)] + [(body, a) for a in ATTACK]
    stand, walk, hurt, dead = [(0, 4), (0, 4)], [(0, 1), (0, 1)], [(0, 1), (0, 1)], [(1, 2), (1, 2)]

    def attack(d):
        return [(0, 1), (2 + d, 0), (0, 1)]

    acts = []
    for a in range(n_actions):
        d = a % 4
        if a < 4 or 28 <= a < 36 or 40 <= a < 48:   # stand, spear stand/walk (28 is also sword skill 4)
            acts.append(stand)
        elif a < 8:
            acts.append(walk)
        elif a < 12 or 20 <= a < 28 or 36 <= a < 40 or a >= 48:
            acts.append(attack(d))
        elif a < 16:
            acts.append(hurt)
        else:
            acts.append(dead)
    return ch(w, h, frames, acts)


def effect(w, h, steps, delay, n_actions=1, box=NONE, dx=None, dy=None):
    return ch(w, h, [(NONE, box)], [[(0, delay)] * steps] * n_actions, dx, dy)


def images_and_tables():
    out("/action/0.png", png(26, 70, (40, 90, 220)))
    out("/action/0.ch", character(26, 70, 64))
    for num, (w, h, rgb) in {740: (26, 70, (200, 160, 60)), 830: (26, 70, (60, 160, 200)),
                             860: (26, 70, (160, 60, 200)), 1010: (30, 60, (200, 40, 40)),
                             1040: (36, 76, (120, 0, 0))}.items():
        out("/obj_action/%d.png" % num, png(w, h, rgb))
        out("/obj_action/%d.ch" % num, character(w, h, 20))
    for num, (w, h, rgb) in {88: (16, 24, (150, 110, 60)), 93: (32, 32, (90, 60, 30)),
                             99: (32, 48, (20, 110, 20)), 118: (48, 40, (170, 120, 90))}.items():
        out("/obj/%d.png" % num, png(w, h, rgb))
    effects = {300: (16, 12, (250, 210, 0), effect(16, 12, 2, 3)),        # gold drop
               301: (40, 80, (255, 255, 150), effect(40, 80, 6, 1)),      # level up
               302: (8, 16, (255, 255, 0), effect(8, 16, 2, 3)),          # "!" over an NPC
               303: (16, 16, (140, 90, 40), effect(16, 16, 2, 3)),        # item drop
               304: (24, 8, (20, 50, 20), effect(24, 8, 1, 1, dy=-4)),    # shadow
               305: (20, 20, (255, 255, 255), effect(20, 20, 1, 1)),
               306: (11, 14, (255, 140, 0), effect(11, 14, 2, 1, 10)),    # combo digits 0..9
               401: (30, 30, (255, 255, 255), effect(30, 30, 2, 1, dy=-50)),
               402: (50, 50, (255, 60, 60), effect(50, 50, 4, 1, box=(-25, -25, 25, 25), dy=-25))}
    for num, (w, h, rgb, table) in effects.items():
        out("/effect/%d.png" % num, png(w, h, rgb))
        out("/effect/%d.ch" % num, table)
    out("/num1.png", png(90, 10, (120, 200, 255)))
    out("/num2.png", png(110, 12, (20, 60, 200)))
    out("/kick.png", png(40, 16, (255, 200, 0)))
    out("/miss.png", png(30, 12, (200, 200, 200)))
    out("/common.bin", packed([(70, 9, (255, 255, 255)), (240, 34, (30, 30, 60))]))  # Main.num, HUD bar
    for i in range(12):
        out("/portrait/%d.png" % i, png(48, 48, (60 + i * 15, 200 - i * 10, 120)))
    out("/map_data/1_t.png", png(32, 32, (46, 101, 37)))


# ---------------------------------------------------------------- maps
def maps():
    out("/map_data/1_t_changed.map", bytes([13, 13]) + bytes([1]) * 169)
    walls = {1: [(30, 34, 20, 31)],          # a block east of the start, cells x 30..33, y 20..30
             3: [(10, 13, 10, 41)]}
    for stage, blocks in walls.items():
        cells = bytearray(52 * 52)
        for x0, x1, y0, y1 in blocks:
            for y in range(y0, y1):
                for x in range(x0, x1):
                    cells[y * 52 + x] = 1
        out("/map_data/%d_col_changed.map" % stage, bytes(cells))
    # rows: image id, x, y, unused, sec (Map.LoadObjectmap); the reader adds the player's row
    objects = {
        1: [(740, 100, 100, 1), (830, 180, 100, 2), (860, 100, 300, 3), (740, 60, 180, 4),
            (830, 300, 100, 5), (860, 300, 300, 6), (740, 200, 340, 7), (830, 150, 60, 8),
            (860, 150, 370, 9), (93, 208, 40, 91), (93, 396, 208, 94), (88, 370, 260, 55),
            (99, 40, 60, 50), (118, 60, 390, 50)],
        2: [(1010, 200, 120, 101), (1010, 300, 200, 102), (1010, 200, 300, 103), (1040, 320, 340, 106),
            (93, 20, 208, 93), (88, 60, 260, 54), (118, 300, 60, 50)],
        3: [(740, 150, 200, 10), (830, 260, 200, 11), (93, 208, 400, 92), (99, 300, 300, 50)],
    }
    for stage, rows in objects.items():
        b = struct.pack(">hh", 5, len(rows))
        for img, x, y, sec in rows:
            b += struct.pack(">5h", img, x, y, 0, sec)
        out("/map_data/%d_obj_changed.dat" % stage, b)


# ---------------------------------------------------------------- tables (.dat)
def utf(s):
    b = s.encode("utf-8")
    return struct.pack(">H", len(b)) + b


def row(*pairs):
    cells = [str(v) for p in pairs for v in p]
    assert len(cells) <= 20, pairs
    return cells + [""] * (20 - len(cells))


def dat(*tables):
    """Player_and_NPC.tool_read_dat_to: the row counts first, then 20 strings a row."""
    return b"".join(utf(str(len(t))) for t in tables) + b"".join(utf(c) for t in tables for r in t for c in r)


ITEMS = [
    row(("name", "木剑"), ("type", "sword"), ("level", 1), ("icon", 1), ("attack", 6), ("price", 30), ("shop", "杂货")),
    row(("name", "长枪"), ("type", "spear"), ("level", 2), ("icon", 2), ("attack", 10), ("price", 60), ("shop", "杂货")),
    row(("name", "皮甲"), ("type", "armor"), ("level", 1), ("icon", 3), ("def_armour", 4), ("defance", 4), ("price", 40),
        ("shop", "杂货")),
    row(("name", "布帽"), ("type", "helmet"), ("level", 2), ("icon", 4), ("def_helmet", 2), ("defance", 2), ("price", 20)),
    row(("name", "红药"), ("type", "medicine"), ("level", 1), ("icon", 5), ("medicine_hp", 80), ("price", 10), ("shop", "杂货")),
    row(("name", "蓝药"), ("type", "mp_heal"), ("level", 1), ("icon", 6), ("medicine_mp", 60), ("price", 10), ("shop", "杂货")),
    row(("name", "力量之源"), ("type", "power"), ("level", 1), ("icon", 7), ("attack", 30), ("power_num", 5),
        ("power_time", 600), ("price", 50), ("shop", "杂货")),
    row(("name", "狼牙"), ("type", "mission"), ("level", 2), ("icon", 8)),
]

TRANSPOT = [
    row(("stage", 1), ("name", "新手村"), ("link", "03_00_00_02"), ("road_block", "1_0_0_0"),
        ("road_sigh_right", "东：野外，有怪物出没"), ("monster_level", 2)),
    row(("stage", 2), ("name", "野外"), ("link", "00_00_01_00"), ("road_block", "0_0_0_0"),
        ("road_sigh_left", "西：新手村"), ("monster_level", 2)),
    row(("stage", 3), ("name", "山村"), ("link", "00_01_00_00"), ("road_block", "0_0_0_0"), ("monster_level", 2)),
]

SCRIPTS = [
    row(("name", "开场"), ("style", "gamestart"), ("dialogContent", "0$左侧$这里就是新手村吗？"), ("move_map", "040_040"),
        ("setplayerxy", "180_160"), ("moveplayer", "180_200"), ("nextDialog", "09_d9a"), ("next_script", "1")),
    row(("name", "开场2"), ("style", "chain"), ("dialogContent", "0$左侧$先去找村长吧。")),
    row(("name", "村长"), ("style", "near"), ("near_who", 1), ("dialogContent", "1$左侧$年轻人，帮我去野外消灭3只怪物。"),
        ("getMission", "打怪"), ("attack", 1)),
    row(("name", "信使"), ("style", "near"), ("near_xy", "01_340_380"), ("move_npc", "006_300_330"),
        ("dialogContent", "6$左侧$等等！我有一封信要送。")),
]


def npc(dialogs, missions=()):
    return dat([row(*d) for d in dialogs], [row(*m) for m in missions], [])


NPCS = {
    1: npc([[("name", "d1"), ("rule", "false"), ("dialogContent", "1$左侧$野外的怪物越来越多了。")],
            [("name", "d1b"), ("dialogContent", "1$左侧$村民说你很热心。"), ("nextDialog", "01_")],
            [("name", "m1done"), ("dialogContent", "1$左侧$干得好！这是奖励。"), ("gold", 200), ("nextDialog", "01_")]],
           [[("name", "打怪"), ("killmonster", 3), ("stage", 2), ("nextDialog", "01_m1done")]]),
    2: npc([[("name", "d2"), ("rule", "false"), ("dialogContent", "2$左侧$帮我收集2颗狼牙。#0$右侧$好的。"),
             ("getMission", "狼牙")],
            [("name", "m2done"), ("dialogContent", "2$左侧$谢谢你的狼牙！"), ("get_item", "红药"), ("nextDialog", "02_")]],
           [[("name", "狼牙"), ("mission_item_num", 2), ("missionitem", "狼牙"), ("stage", 2), ("nextDialog", "02_m2done")]]),
    3: npc([[("name", "d3"), ("rule", "false"), ("dialogContent", "3$左侧$看看我的货物吧。"), ("shop", "杂货")]]),
    4: npc([[("name", "d4"), ("rule", "false"), ("dialogContent", "4$左侧$等你到了2级再来找我。"), ("getMission", "成长")],
            [("name", "m4done"), ("dialogContent", "4$左侧$你变强了。"), ("gold", 100), ("nextDialog", "04_")]],
           [[("name", "成长"), ("reachlevel", 2), ("nextDialog", "04_m4done")]]),
    5: npc([[("name", "d5"), ("rule", "false"), ("dialogContent", "5$左侧$野外有一只精英怪，消灭它！"), ("getMission", "精英")],
            [("name", "m5done"), ("dialogContent", "5$左侧$了不起！"), ("message", "卫兵对你刮目相看"), ("nextDialog", "05_")]],
           [[("name", "精英"), ("kill_elite", 1), ("stage", 2), ("nextDialog", "05_m5done")]]),
    6: npc([[("name", "d6"), ("rule", "false"), ("dialogContent", "6$左侧$请把这封信交给铁匠。"), ("getMission", "送信")]],
           [[("name", "送信"), ("who_finish", 7), ("nextDialog", "07_m6done")]]),
    7: npc([[("name", "d7"), ("rule", "false"), ("dialogContent", "7$左侧$我是铁匠。")],
            [("name", "m6done"), ("dialogContent", "7$左侧$是信使的信，谢谢！"), ("gold", 50), ("get_item", "木剑"),
             ("nextDialog", "07_")]]),
    8: npc([[("name", "d8"), ("rule", "false"), ("dialogContent", "8$左侧$北边山村的路我帮你打开了。"),
             ("road_block", "01_0_0_0_0")]]),
    9: npc([[("name", "d9a"), ("dialogContent", "9$左侧$你就是新来的年轻人吧？村长在北边。#0$右侧$谢谢。"),
             ("nextDialog", "09_")],
            [("name", "d9"), ("rule", "false"), ("dialogContent", "9$左侧$村长在找你呢。"), ("message", "村民向你问好"),
             ("nextDialog", "01_d1b")]]),
    10: npc([[("name", "d10"), ("rule", "false"), ("dialogContent", "10$左侧$欢迎来到山村。")]]),
    11: npc([[("name", "d11"), ("rule", "false"), ("dialogContent", "11$左侧$山村很安静。")]]),
}


def tables():
    out("/npc/ITEM.dat", dat(ITEMS))
    out("/npc/transpot.dat", dat(TRANSPOT))
    out("/npc/script.dat", dat(SCRIPTS))
    for i, data in NPCS.items():
        out("/npc/npc%d.dat" % i, data)


def sound():
    """Background music: a short 8 kHz, 8-bit mono wav (MIME_TYPE audio/x-wav)."""
    pcm = bytes(int(128 + 40 * math.sin(2 * math.pi * 220 * i / 8000)) for i in range(8000))
    fmt = struct.pack("<HHIIHH", 1, 1, 8000, 8000, 1, 8)
    out("/sound/bg.wav", b"RIFF" + struct.pack("<I", 36 + len(pcm)) + b"WAVE" + b"fmt " + struct.pack("<I", 16) + fmt
        + b"data" + struct.pack("<I", len(pcm)) + pcm)


if __name__ == "__main__":
    images_and_tables()
    maps()
    tables()
    sound()
