# Writes the level event scripts /m/<map>s.hy read by BattleUI.init (layout and opcodes: BattleUI.java).
# Run from the repository root: python3 tools/mkscripts.py
import os
import sys

sys.path.insert(0, os.path.dirname(__file__))
from hy import tables, glyphs

OPS = {'END': 0, 'SAY': 1, 'CAMERA': 2, 'FADE': 3, 'WEATHER': 4, 'SHAKE': 5, 'ADD': 6, 'REMOVE': 7,
       'CHOICE': 8, 'MENU': 9, 'CHAT': 10, 'GIVE': 11, 'ANIM': 12, 'FLAME': 13, 'QUEST': 14,
       'COMPANION': 15, 'MUSIC': 16, 'WAIT': 17, 'SHOP': 18, 'TELEPORT': 19, 'TEXT': 20, 'TIMER': 21,
       'TRAIN': 22, 'GAUGE': 23, 'FLIGHT': 24, 'PLAY': 25}


def string(s):
    return [len(s)] + [ord(c) for c in s]


def say(text, style=0):
    return ('SAY', style) + tuple(glyphs(text))


def assemble(lines):
    """Lines are tuples (op, args..) or label strings; a string argument is the row of that label."""
    labels, rows = {}, []
    for line in lines:
        if isinstance(line, str):
            labels[line] = len(rows)
        else:
            rows.append(line)
    out = []
    for op, *args in rows:
        row = [OPS[op]]
        for a in args:
            row += [labels[a]] if isinstance(a, str) else (a if isinstance(a, list) else [a])
        out.append(row)
    return out


def build(entry, triggers, npcs, results):
    scripts = [None]
    def number(s):
        if s is None:
            return -1
        scripts.append(assemble(s))
        return len(scripts) - 1
    directory = [[number(entry)], [number(s) for s in triggers], [number(s) for s in npcs],
                 [number(s) for s in results]]
    scripts[0] = directory
    return tables(scripts)


# map 1: the first map
MAP1 = build(
    entry=[('FADE', 0), ('CAMERA', 100, 120, 1), ('CHAT', 0, -1, 0, 6, 0, 6, 1), ('END',)],
    triggers=[
        # trigger 0: a dark cave mouth
        [('CAMERA', 60, 80, 1), ('FADE', 7), ('WEATHER', 0, 400), ('SHAKE', 25), ('WAIT', 40),
         ('PLAY',), ('WAIT', 100), ('FADE', 3), ('WEATHER', -1, 0), ('CAMERA', 100, 120, 1), ('END',)],
    ],
    npcs=[
        # 0: the elder: lines, a choice, a quest and a gift
        [say('Chào mừng đến Ô Thản Thành.'), say('Trong núi có dị hỏa đang cháy.'),
         ('CHOICE', 'no', string('Ngươi có muốn đi tìm dị hỏa không?'), string('Được'), string('Không')),
         say('Tốt. Cầm lấy những thứ này.'), ('QUEST', 3, 1), ('GIVE', 2, 0, 2), ('GIVE', 7, 0, 500),
         ('ANIM', 1), ('END',),
         'no', say('Khi nào sẵn sàng hãy quay lại.', 1), ('END',)],
        # 1: the travelling merchant
        [say('Xem hàng của ta đi!'), ('SHOP', 0, 1), ('END',)],
        # 2: the waystone
        [say('Đá truyền tống phát sáng.'), ('TELEPORT',), ('END',)],
        # 3: the old scroll and the flame
        [('TEXT', 1, -1), ('FLAME',), say('Một ngọn lửa mới cháy trong ngươi.'), ('END',)],
        # 4: the trainer: press 5 fast
        [say('Nhấn phím 5 thật nhanh!'), ('TRAIN', 0, 0, 250, 1, 'fail'), say('Luyện tập tốt lắm.'),
         ('GIVE', 7, 0, 200), ('END',), 'fail', say('Chậm quá. Thử lại đi.'), ('END',)],
        # 5: the alchemist: stop the gauge in the window
        [say('Dừng kim trong vùng xanh.'), ('GAUGE', 95, 145, 'miss'), say('Đúng lúc lắm!'),
         ('GIVE', 7, 0, 100), ('END',),
         'miss', say('Trượt rồi.'), ('END',)],
        # 6: the challenger: a timed hunt
        [say('Diệt ma thú trước khi hết giờ.'), ('MUSIC', 2), ('TIMER', 1, 0), ('END',)],
        # 7: the flight master
        [say('Giương cánh bay lên nào.'), ('FLIGHT', 40)],
        # 8: the fortune teller: the side menu, the companion, an actor that comes and goes
        [say('Chọn vận mệnh của ngươi.'), ('MENU', 'pet', 'guest', 'leave', 'calm', 'calm'),
         'pet', ('COMPANION', 0), say('Một linh thú sẽ theo ngươi.'), ('END',),
         'guest', ('ADD', 5, 376, 176, 9, 0, 0, 0, 0, 100, 0, 0, 16, 16), say('Có khách đến.'), ('END',),
         'leave', ('REMOVE', 5, 9), say('Khách đã đi.'), ('END',),
         'calm', say('Không có gì xảy ra.'), ('END',)],
    ],
    results=[
        # timed challenge mode 0 ran out
        [say('Hết giờ!'), ('MUSIC', 1), ('END',)],
    ],
)

# map 2: the second map
MAP2 = build(entry=[('FADE', 1), ('END',)], triggers=[], npcs=[], results=[])

if __name__ == '__main__':
    root = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources', 'm')
    os.makedirs(root, exist_ok=True)
    for name, data in (('1s.hy', MAP1), ('2s.hy', MAP2)):
        with open(os.path.join(root, name), 'wb') as f:
            f.write(data)
