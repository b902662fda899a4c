# Writes the placeholder art and music into src/main/resources: every image is one flat
# colour (with transparent gutters / hollow outlines so frames stay apart), plus the
# SpriteBank frame tables (.hy: one table, rows {sx, sy, w, h, ax, ay}; the frame's top-left
# is drawn at (x + ax, y + ay)), the AnimationData files (/u/p, /u/mon) and silent music.
# Run: python3 tools/mkart.py
import os
import struct
import zlib

import hy

OUT = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources')


def write(path, data):
    path = os.path.join(OUT, path.lstrip('/'))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def png(w, h, pixels):
    """pixels(x, y) -> (r, g, b, a)"""
    raw = b''.join(b'\0' + b''.join(bytes(pixels(x, y)) for x in range(w)) for y in range(h))

    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def flat(w, h, rgb, alpha=255):
    return png(w, h, lambda x, y: rgb + (alpha,))


def bank(path, rgb, frames, width=240):
    """frames: (w, h, ax, ay, solid); packed on shelves, outline frames are hollow."""
    rows, boxes, x, y, shelf = [], [], 0, 0, 0
    for w, h, ax, ay, solid in frames:
        if x + w > width:
            x, y, shelf = 0, y + shelf + 1, 0
        rows.append([x, y, w, h, ax, ay])
        boxes.append((x, y, w, h, solid))
        x, shelf = x + w + 1, max(shelf, h)

    def pixel(px, py):
        for bx, by, w, h, solid in boxes:
            if bx <= px < bx + w and by <= py < by + h:
                edge = px in (bx, bx + w - 1) or py in (by, by + h - 1)
                return rgb + (255 if solid or edge else 0,)
        return (0, 0, 0, 0)
    write(path + '.png', png(width, y + shelf, pixel))
    write(path + '.hy', hy.table(rows))


def animation(path, rgb, clips, frames, sequences):
    """AnimationData layout (AnimationData.load): clips {x, y, w, h}; frame parts
    {clip, dx, dy, transform} with the clip's top-left at (x + dx, y + dy);
    sequences run-length coded (counts..., values...)."""
    out = bytes([len(clips)]) + b''.join(struct.pack('4b', *c) for c in clips)
    out += bytes([len(frames)])
    for parts in frames:
        out += bytes([len(parts)]) + b''.join(struct.pack('4b', *p) for p in parts)
    out += bytes([len(sequences)])
    for counts, values in sequences:
        out += bytes([2 * len(counts)]) + struct.pack('%db' % (2 * len(counts)), *(counts + values))
    write(path + '.hy', out)
    w = max(c[0] + c[2] for c in clips)
    h = max(c[1] + c[3] for c in clips)
    write(path + '.png', flat(w, h, rgb))


# glyph font: 16 glyphs a row, 12x12 cells, codes 0..511; 10x10 block per glyph, space empty
write('/u/font.png', png(192, 384, lambda x, y: (255, 255, 255, 255 if (
    x % 12 < 10 and y % 12 < 10 and (y // 12) * 16 + x // 12 != 32) else 0)))

S, O = True, False
# menu UI bank (GameMenu.uiSprites)
bank('/u/ut', (150, 110, 60), [
    (4, 18, -2, -9, S),                                  # 0 gauge needle
    (48, 52, 0, -52, O)] +                               # 1 portrait slot
    [(22, 40, 0, 0, O)] * 7 +                            # 2..8 menu tabs
    [(60, 40, 0, 0, S)] * 7 +                            # 9..15 selected tab (slides out)
    [(120, 24, -60, -12, S)] * 7 +                       # 16..22 page titles
    [(110, 22, -55, -22, S), (110, 22, -55, -22, O),     # 23, 24 button selected / not
     (16, 10, -8, -10, S), (16, 10, -8, -10, S),         # 25, 26 soft key marks
     (13, 10, 0, 0, S),                                  # 27 scrollbar top
     (9, 10, 0, 0, S),                                   # 28 scrollbar thumb / bar end
     (8, 8, 0, 0, O),                                    # 29
     (140, 8, 0, 2, S),                                  # 30 bar fill (left-aligned)
     (138, 6, -69, -6, S), (138, 6, -69, -6, S),         # 31, 32 exp bar fills
     (140, 6, -70, -5, S),                               # 33 skill level fill
     (100, 20, -50, -10, S), (100, 20, -50, -10, O),     # 34, 35 tab on / off
     (200, 3, -100, -2, S),                              # 36 separator
     (96, 10, 0, 0, O)] +                                # 37 gauge window
    [(8, 8, 0, 0, O)] * 9 +                              # 38..46
    [(13, 10, 0, -10, S),                                # 47 scrollbar bottom
     (12, 12, -6, -12, S)])                              # 48 coin
# HUD bank (GameData2.hudSprite): panel at the top-left, quick bar at the bottom centre
bank('/u/hud', (200, 60, 60), [
    (110, 32, 0, 0, O),                                  # 0 panel
    (70, 8, 37, 4, S),                                   # 1 hp bar (clipped)
    (58, 5, 38, 16, S),                                  # 2 energy bar (clipped, scrolls)
    (58, 1, 38, 22, S),                                  # 3 energy edge
    (70, 8, 37, 4, O),                                   # 4 low-hp blink
    (124, 3, -62, -30, S),                               # 5 quick bar top edge
    (124, 2, -62, -2, S),                                # 6 quick bar bottom edge
    (30, 30, 2, 1, O)] +                                 # 7 portrait ring (drawAnimation)
    [(8, 8, 0, 0, O)] * 14 +                             # 8..21
    [(124, 30, -62, -30, O),                             # 22 quick bar
     (28, 2, -27, -2, S),                                # 23 skill slot edge
     (30, 30, -29, -29, O)])                             # 24 skill slot
bank('/c/change', (255, 200, 40), [(48, 64, -24, -60, O)])
bank('/u/key', (80, 200, 255), [(24, 24, 0, 0, O)] * 4 + [(24, 24, 0, 0, S)] * 4 + [(24, 24, 0, 0, O)] * 4)

# UI icons (GameMenu.uiImages): 64 frames, each a 24x24 icon whose bottom-right is at (x-2, y-2)
animation('/u/p', (120, 200, 120), [(0, 0, 24, 24)], [[(0, -26, -26, 0)]] * 64, [([1], [0])])
# pet: two frames bobbing, bottom-right at the drawing point
animation('/u/mon', (240, 150, 200), [(0, 0, 20, 20)], [[(0, -20, -20, 0)], [(0, -20, -22, 0)]], [([6, 6], [0, 1])])

# light circle (R7): left 48x48 = top-left quadrant (dark outside the circle), right 16x16 = corner piece
def guang(x, y):
    if x < 48:
        return (0, 0, 0, 255 if (48 - x) ** 2 + (48 - y) ** 2 > 48 * 48 else 0)
    return (0, 0, 0, 255 if y < 16 and (y < 3 or x >= 61) else 0)
write('/u/guang.png', png(64, 48, guang))
write('/u/tt0.png', flat(240, 320, (40, 30, 60)))

# character sheets (Sprite): 4 rows = directions up, down, left, right; square frames
for name, size, frames, rgb in [('h0', 32, 4, (60, 120, 220)), ('h1', 32, 4, (60, 160, 220)),
                                ('h2', 32, 4, (60, 200, 220)), ('h3', 32, 4, (90, 90, 230)),
                                ('h4', 32, 4, (130, 90, 230)), ('h5', 32, 4, (200, 90, 230)),
                                ('s0', 32, 4, (250, 230, 120)), ('s5', 32, 4, (250, 160, 60)),
                                ('w0', 32, 4, (210, 210, 210)), ('e0', 32, 4, (255, 120, 40)),
                                ('y0', 16, 1, (0, 0, 0)),
                                ('m0', 32, 4, (200, 60, 60)), ('m1', 32, 4, (170, 80, 40)),
                                ('m2', 48, 4, (140, 30, 90))]:
    write('/h/%s.png' % name, png(size * frames, size * 4, lambda x, y: rgb + (
        255 if 2 <= x % size < size - 2 and 4 <= y % size else 0,)))

# silent music: 0.1 s of 8 kHz 8-bit mono WAV
samples = b'\x80' * 800
wav = (b'RIFF' + struct.pack('<I', 36 + len(samples)) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8)
       + b'data' + struct.pack('<I', len(samples)) + samples)
for n in (1, 2):
    write('/a/%d.wav' % n, wav)
