# Writes the game's data tables (layouts: GameTables.java, GameData2.java, GameData.loadInitData):
# /d/items.hy, /d/tables.hy, /d/init.hy, /s/h.hy, /s/tt0.hy, /s/tt1.hy, /m/1.hy, /m/2.hy.
# Run from the repository root: python3 tools/mkdata.py
import os
import struct
import sys

sys.path.insert(0, os.path.dirname(__file__))
from hy import table, tables, glyphs

G = glyphs


def item(icon, price, rarity, effects=(), flame=50, exp=10, no_auto=0):
    """{icon, 0, price, rarity, not auto-usable, n, (effect, value) x n, flame points, alchemy exp}"""
    pairs = [v for e in effects for v in e] or [0, 0]
    return [icon, 0, price, rarity, no_auto, len(effects)] + pairs + [flame, exp]


# type: [(row, name, description)]; effect codes <20 stat bonus, 8 heal, 20 regeneration, 21 clear,
# 22 level up, 23/25 not usable from the bag, 26 sure alchemy, 28 gold, 29 energy
WEAPONS = [
    (item(0, 500, 2, [(4, 20), (6, 10), (5, 10), (7, 5)], 500), 'Huyền Trọng Xích', 'Thước sắt nặng nề'),
    (item(1, 2000, 4, [(4, 40), (6, 20), (5, 20), (7, 10)], 900), 'Huyền Xích Cực', 'Thước đã cường hóa'),
]
MATERIALS = [
    (item(2, 10, 0, flame=40), 'Tử Diệp Lan', 'Cỏ thuốc tím'),
    (item(3, 20, 0, flame=60), 'Hỏa Linh Thảo', 'Cỏ lửa'),
    (item(4, 40, 1, flame=90), 'Huyết Sâm', 'Sâm đỏ'),
    (item(5, 60, 1, flame=120), 'Ma Hạch', 'Lõi ma thú'),
    (item(6, 90, 2, flame=200), 'Băng Linh Quả', 'Quả băng'),
    (item(7, 150, 3, flame=300), 'Thánh Thủy', 'Nước thánh'),
]
# pill id = recipe index (GameMenu gives pill r for recipe r)
PILLS = {
    0: (item(8, 1000, 4, [(22, 1)], 400, 200, 1), 'Thánh Linh Đan', 'Tăng một cấp'),
    2: (item(9, 20, 0, [(8, 300)], 30, 20), 'Hồi Khí Đan', 'Hồi 300 sinh mạng'),
    3: (item(10, 60, 1, [(8, 1000)], 60, 40), 'Hồi Xuân Đan', 'Hồi 1000 sinh mạng'),
    4: (item(11, 40, 1, [(20, 50)], 50, 40), 'Sinh Cơ Đan', 'Hồi dần sinh mạng'),
    5: (item(12, 50, 1, [(29, 100)], 50, 40), 'Tụ Khí Đan', 'Hồi 100 đấu khí'),
    6: (item(13, 100, 2, [(4, 3)], 80, 60, 1), 'Lực Đan', 'Công kích +3'),
    7: (item(14, 30, 0, [(21, 0)], 30, 30, 1), 'Thanh Tâm Đan', 'Giải trừ kết giới'),
    8: (item(15, 200, 3, [(23, 0)], 150, 100, 1), 'Đốt Huyết Tán', 'Thăng cấp kỹ năng'),
    9: (item(16, 80, 2, [(28, 10)], 60, 60, 1), 'Kim Đan', 'Kim tệ +10'),
    10: (item(17, 150, 3, [(26, 0)], 100, 80, 1), 'Ngưng Đan', 'Luyện chế chắc thành'),
    22: (item(18, 500, 4, [(25, 0)], 300, 150, 1), 'Hồi Sinh Đan', 'Hồi sinh tại chỗ'),
}
PILL_ROWS = [PILLS.get(i, (item(19, 10, 0, [(8, 100)]), 'Đan dược', 'Hồi 100 sinh mạng')) for i in range(23)]
CRYSTAL = [(item(20, 100, 2, flame=300), 'Viêm Tinh Thạch', 'Dùng để cường hóa')]
COINS = [(item(21, 0, 4, flame=0), 'Kim tiền', 'Tiền')]
SKILLS = [  # {fx anim, 0, power, per level, energy cost, icon in /u/p, cooldown}
    ([0, 0, 50, 20, 40, 33, 75], 'Phá Sơn Chưởng', 'Một chưởng phá núi'),
    ([1, 0, 80, 30, 60, 34, 100], 'Bát Cực Băng', 'Đánh tám phương'),
    ([2, 0, 120, 40, 80, 35, 125], 'Diễm Phân Phệ', 'Lửa nuốt kẻ thù'),
    ([3, 0, 200, 60, 100, 36, 150], 'Phật Nộ Hỏa Liên', 'Hoa sen lửa giận'),
    ([4, 0, 100, 0, 200, 37, 250], 'Dị Hỏa Biến', 'Hóa thân dị hỏa'),
    ([5, 0, 300, 80, 150, 38, 200], 'Đế Viêm Quyết', 'Lửa Đế Viêm thiêu đốt'),
]
SKILL_ITEMS = [(item(s[5], 0, 3, flame=0), n, d) for s, n, d in SKILLS]
TYPES = [[], WEAPONS, MATERIALS, PILL_ROWS, CRYSTAL, [], [], COINS, SKILL_ITEMS]

ITEMS = (tables([[r for r, _, _ in t] for t in TYPES])
         + tables([[G(s) for _, n, d in t for s in (n, d)] for t in TYPES]))

# recipes, 24 slots (GameData.recipes): {pills made, n, (material id, count) x n}; {-1, 0} = no recipe.
# Slots 0-1 are the "holy" row (bought, Popup.unlockState[7]); state -1 = not yet known.
RECIPES = {  # slot: (recipe, state, description)
    0: ([1, 2, 4, 1, 5, 1], 0, 'Đan thánh tăng cấp'),
    2: ([2, 1, 0, 2], 0, 'Cần Tử Diệp Lan'),
    3: ([1, 2, 0, 2, 1, 1], 0, 'Cần cỏ và lửa'),
    4: ([1, 1, 1, 2], 0, 'Cần Hỏa Linh Thảo'),
    5: ([1, 1, 4, 1], 0, 'Cần Băng Linh Quả'),
    6: ([1, 2, 2, 1, 3, 1], 0, 'Cần sâm và ma hạch'),
    7: ([1, 1, 0, 3], -1, 'Cần Tử Diệp Lan'),
    8: ([1, 2, 2, 2, 3, 1], 0, 'Đan thăng kỹ năng'),
    9: ([1, 1, 3, 3], -1, 'Cần Ma Hạch'),
    10: ([1, 2, 4, 2, 5, 1], 0, 'Cần quả và nước thánh'),
    22: ([1, 2, 5, 2, 3, 2], -1, 'Đan hồi sinh'),
}
RECIPE_ROWS = [RECIPES.get(r, ([-1, 0], 0, ''))[0] for r in range(24)]
RECIPE_STATES = [RECIPES.get(r, ([-1], 0, ''))[1] for r in range(24)]
RECIPE_TEXTS = []
for r in range(24):
    if r in RECIPES:
        RECIPE_TEXTS += [G(PILL_ROWS[r][1]), G(RECIPES[r][2]), G('Chưa có đan phương')]
    else:
        RECIPE_TEXTS += [[], [], []]

# quests: main 1..99, side 200..; state 1..98 active step, 99 finished, -1 done (grey), 0 unknown
QUESTS = {
    1: ('Hái thảo dược', 'Hái Tử Diệp Lan cho trưởng lão', 2),
    2: ('Rời Ô Thản Thành', 'Đã đến Ma Thú Sơn Mạch', -1),
    3: ('Tìm dị hỏa', 'Tìm dị hỏa trong núi', 0),
    200: ('Diệt ma thú', 'Diệt ba ma thú ngoài thành', 1),
    201: ('Giao thư', 'Đã giao thư cho thương nhân', -1),
    202: ('Luyện đan', 'Luyện một viên Hồi Khí Đan', 99),
}
QUEST_NAMES = [G(QUESTS[i][0]) if i in QUESTS else [] for i in range(203)]
QUEST_DESCS = [G(QUESTS[i][1]) if i in QUESTS else [] for i in range(203)]

HERO = [  # form: {0, energy/s, form, hit, dodge, max HP, attack, defence, agility, crit} (last 5 scale by level)
    [0, 2, 0, 3, 5, 200, 20, 10, 10, 5],
    [0, 3, 1, 4, 6, 300, 35, 15, 15, 8],
    [0, 3, 2, 4, 6, 320, 40, 15, 15, 8],
    [0, 3, 3, 4, 6, 340, 45, 18, 18, 9],
    [0, 3, 4, 4, 6, 360, 50, 20, 20, 10],
    [0, 2, 5, 5, 5, 200, 20, 10, 10, 5],
]
SKILL_PARAMS = [[0, 0, 4, 0, 0, 0, 0, 0]] * 5 + [[0, 0, 6, 0, 0, 0, 0, 0]]  # computeSkill(k) = a + b * level / 10: 1 = walk speed

DROPS = [
    [[2, 0, 3], [3, 2, 2], [7, 0, 200]],   # 0: chest opened on touch
    [[4, 0, 2], [2, 1, 2]],                # 1: chest opened with 5
    [[3, 6, 1]],                           # 2: mystery chest (costs price x 20 x count)
]
SHOPS = [
    [[2, 0], [2, 1], [2, 2], [2, 3], [2, 4], [2, 5], [3, 2], [3, 4], [4, 0]],  # 0: the portable shop
    [[3, 3], [3, 5], [3, 6], [3, 10], [4, 0], [2, 5], [3, 22]],                # 1: travelling merchant
]
TELEPORTS = [[1, 64, 96], [2, 48, 64]]
CHATTER = [[
    G('Có rương báu'), G('Ở phía bắc kìa'), [200], G('Cẩn thận'), G('Có ma thú đấy'),
    [208], G('Đi thôi'),
]]
AREAS = [G('Ô Thản Thành'), G('Thành nhỏ yên bình'), G('Ma Thú Sơn Mạch'), G('Rừng núi đầy ma thú')]
FLAMES = []
for name, desc in [('Thanh Liên Hỏa', 'Lửa sen xanh'), ('Hải Tâm Diễm', 'Lửa lòng biển'),
                   ('Cốt Linh Hỏa', 'Lửa lạnh xương'), ('Vẫn Lạc Viêm', 'Lửa thiên thạch')]:
    FLAMES += [G(name), G(desc), G('Chưa mở')]
SKILL_NAMES = [G(n) for _, n, _ in SKILLS]
SKILL_DESCS = [G(d) for _, _, d in SKILLS]
MESSAGES = [G(t) for t in ['Chào Tiêu Viêm!', 'Xem hàng đi!', 'Đá truyền tống', 'Cuộn giấy cũ',
                           'Luyện tập nào!', 'Ta là luyện dược sư', 'Dám khiêu chiến?', 'Muốn bay không?',
                           'Xem bói đây', 'Ta là khách']]
NEW_GAME = [RECIPE_STATES, [1, 1]] + [[q, QUESTS[q][2]] for q in QUESTS]

TABLES = (table(HERO) + table(SKILL_PARAMS) + table([s for s, _, _ in SKILLS]) + tables(DROPS) + tables(SHOPS)
          + table(TELEPORTS) + tables(CHATTER) + table(AREAS) + table(FLAMES) + table(RECIPE_TEXTS)
          + table(RECIPE_ROWS) + table(QUEST_NAMES) + table(QUEST_DESCS) + table(SKILL_NAMES)
          + table(SKILL_DESCS) + table(MESSAGES) + table(NEW_GAME))

# /d/init.hy: s16 level, s32 coins, s8 n {type, id} equipment, s8 n {type, id, count} items,
# s8 n {type, id} quick bar (key 1, 3, 7, 9)
INIT = (struct.pack('>hib', 1, 3000, 1) + struct.pack('>hh', 1, 0)
        + struct.pack('>b', 8) + b''.join(struct.pack('>hhh', *t) for t in
                                          [[2, 0, 6], [2, 1, 4], [2, 2, 3], [2, 3, 2], [3, 2, 5], [3, 4, 2],
                                           [3, 8, 3], [4, 0, 6]])
        + struct.pack('>b', 2) + struct.pack('>hhhh', 3, 2, 8, 0))

WORLD = [[0, 0, 0, 0], [40, 300, 160, 120], [260, 140, 120, 100]]  # /s/h.hy: map id -> {x, y, w, h}
STORY = [
    [G('Ba năm trước'), G('Thiên tài Tiêu Viêm'), G('Mất hết đấu khí'), G('Nay lửa đã cháy lại')],
    [G('Cuộn giấy cổ'), G('Ghi cách thu phục'), G('Dị hỏa thiên địa'), G('Ngọn lửa đáp lời'),
     G('Sức mạnh mới'), G('Đang chờ ngươi')],
]


def level(w, h, start, direction, music, area, save_locked, walls, water, actors):
    """walls/water: (col, row, w, h) rectangles inside the border walls"""
    tiles = [[1 if c in (0, w - 1) or r in (0, h - 1) else 3 if (c * 7 + r * 3) % 17 == 0 else 0
              for c in range(w)] for r in range(h)]
    for kind, rects in ((1, walls), (2, water)):
        for c0, r0, cw, rh in rects:
            for r in range(r0, r0 + rh):
                for c in range(c0, c0 + cw):
                    tiles[r][c] = kind
    return (table([[w, h, start[0], start[1], direction, music, area, save_locked]]) + table(tiles)
            + table(actors))


def actor(kind, x, y, index=0, id=0, type=0, subtype=0, team=0, hp=1, atk=0, flags=0, w=16, h=16):
    """flags: 1 combatant, 2 mystery (a mystery chest), 4 opensOnTouch"""
    return [kind, x, y, index, id, type, subtype, team, hp, atk, flags, w, h]


NPCS = [(120, 112), (184, 112), (248, 112), (312, 112), (376, 112),
        (120, 176), (184, 176), (248, 176), (312, 176)]
MAP1 = level(30, 40, (64, 96), 1, 1, 0, 0,
             walls=[(8, 14, 14, 1), (5, 24, 1, 8), (20, 24, 6, 1)], water=[(22, 30, 4, 3)],
             actors=[actor(5, x, y, index=i, hp=100) for i, (x, y) in enumerate(NPCS)] + [
                 actor(2, 240, 296, w=48, h=32),                                  # trigger 0
                 actor(4, 96, 272, index=0, type=0, flags=4),                     # chest, opens on touch
                 actor(4, 144, 272, index=1, type=1),                             # chest, opens with 5
                 actor(4, 192, 272, index=2, id=0, type=2, flags=2),              # mystery chest
                 actor(3, 120, 420, id=1, team=2, hp=120, atk=8, flags=1),        # monsters
                 actor(3, 200, 440, id=2, team=2, hp=120, atk=8, flags=1),
                 actor(3, 280, 420, id=3, team=2, hp=150, atk=10, flags=1),
                 actor(8, 240, 560, id=0, team=2, hp=1500, atk=25, flags=1, w=32, h=32),  # boss
                 actor(10, 256, 304, id=0, flags=1),                              # light source
                 actor(6, 400, 272, subtype=0, hp=100),                           # NPC group
                 actor(6, 432, 272, subtype=1, hp=100),
                 actor(11, 400, 272, index=0, subtype=0),                         # its chatter
             ])
MAP2 = level(20, 24, (48, 64), 1, 2, 1, 1,
             walls=[(6, 8, 8, 1), (12, 14, 1, 6)], water=[(3, 16, 3, 3)],
             actors=[actor(3, 120, 160, id=1, team=2, hp=150, atk=10, flags=1),
                     actor(3, 240, 200, id=2, team=2, hp=150, atk=10, flags=1),
                     actor(3, 160, 300, id=3, team=2, hp=200, atk=12, flags=1)])

if __name__ == '__main__':
    root = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources')
    for path, data in (('d/items.hy', ITEMS), ('d/tables.hy', TABLES), ('d/init.hy', INIT),
                       ('s/h.hy', table(WORLD)), ('s/tt0.hy', table(STORY[0])), ('s/tt1.hy', table(STORY[1])),
                       ('m/1.hy', MAP1), ('m/2.hy', MAP2)):
        os.makedirs(os.path.dirname(os.path.join(root, path)), exist_ok=True)
        with open(os.path.join(root, path), 'wb') as f:
            f.write(data)
