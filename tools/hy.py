# Writers for the game's .hy data files (read in Java with DataInputStream, big-endian).
# A table is what RandomUtil.readTable reads: s16 rows, then per row s16 length and
# that many s16 values. Several tables in one file follow each other.
import struct


def table(rows):
    out = struct.pack('>h', len(rows))
    for row in rows:
        out += struct.pack('>h', len(row))
        out += b''.join(struct.pack('>h', v) for v in row)
    return out


def tables(list_of_tables):
    """A 3-D table: s16 count, then that many tables."""
    return struct.pack('>h', len(list_of_tables)) + b''.join(table(t) for t in list_of_tables)


def glyphs(text):
    """Glyph codes for a text: the game draws text from a font sheet by code."""
    return [ord(c) % 512 for c in text]
