/*
 * Builds an MP4 box tree in memory and serializes it. Each box has a four-character type and holds
 * either raw data or child boxes, never both. Boxes made with flags carry a 12-byte header with
 * version and flags instead of the plain 8-byte one. The size is recomputed whenever data or a
 * child is added, from the children's sizes at that moment, so a child should be complete before
 * it is added. toBytes writes the tree big-endian, depth first.
 */
package com.lansosdk.box;

final class Mp4Box {
    private int size;
    private int type;
    private byte[] data;
    private Mp4Box[] children;
    /**
     * -1 marks a plain box with no version and flags header.
     */
    private byte version;
    private int flags;

    public Mp4Box(String fourcc) {
        size = 8;
        type = toFourCC(fourcc);
        data = null;
        children = null;
        version = -1;
        flags = 0;
    }

    public Mp4Box(String fourcc, int flags) {
        size = 12;
        type = toFourCC(fourcc);
        data = null;
        children = null;
        version = 0;
        this.flags = flags;
    }

    /**
     * Packs four ASCII characters big-endian; "moov" becomes 0x6D6F6F76.
     */
    private static int toFourCC(String fourcc) {
        int value = 0;
        value |= (byte) fourcc.charAt(0) << 24;
        value |= (byte) fourcc.charAt(1) << 16;
        value |= (byte) fourcc.charAt(2) << 8;
        value |= (byte) fourcc.charAt(3);

        return value;
    }

    private void updateSize() {
        // Header length plus either the data length or the sum of the direct children's stored
        // sizes.
        int diff = version >= 0 ? 12 : 8;

        if (data != null) {
            diff += data.length;
        } else if (children != null) {
            for (Mp4Box mp4Box : children) {
                diff += mp4Box.size;
            }
        }

        size = diff;
    }

    public final int getSize() {
        return size;
    }

    public final Mp4Box findChild(String path) {
        Mp4Box box = this;

        // Segments are separated by dots, as in "mdia.minf"; each pass consumes one segment and
        // takes the first child of that type. A missing segment, or a box without children before
        // the path ends, yields null.
        while (box.children != null) {
            String[] pieces = path.split("\\.", 2);

            boolean foundChild = false;
            for (Mp4Box child : box.children) {
                String fourCC = "";
                fourCC += (char) (byte) (child.type >>> 24);
                fourCC += (char) (byte) (child.type >> 16);
                fourCC += (char) (byte) (child.type >> 8);
                fourCC += (char) (byte) (child.type);

                if (fourCC.equals(pieces[0])) {
                    foundChild = true;
                    box = child;
                    if (pieces.length == 1) {
                        return box;
                    }
                    break;
                }
            }

            if (!foundChild) {
                return null;
            }

            path = pieces[1];
        }

        return null;
    }

    public final boolean addChild(Mp4Box child) {
        if (data != null) {
            return false;
        }

        // The array grows by one copy on each call and keeps insertion order, which is also the
        // order of writing.
        final int length = (children == null) ? 1 : children.length + 1;
        final Mp4Box[] newChildren = new Mp4Box[length];

        if (children != null) {
            System.arraycopy(children, 0, newChildren, 0, children.length);
        }
        newChildren[length - 1] = child;

        children = newChildren;
        updateSize();
        return true;
    }

    public final boolean setData(byte[] data) {
        if (children != null) {
            return false;
        }

        this.data = data;
        updateSize();
        return true;
    }

    public final byte[] getData() {
        return data;
    }

    public final byte[] toBytes() {
        final byte[] buf = new byte[size];
        // The payload starts after the 8-byte header, or after 12 bytes when version and flags are
        // present; only the low 24 bits of flags are written.
        int offset = 8;

        buf[0] = (byte) (size >>> 24);
        buf[1] = (byte) (size >> 16);
        buf[2] = (byte) (size >> 8);
        buf[3] = (byte) size;
        buf[4] = (byte) (type >>> 24);
        buf[5] = (byte) (type >> 16);
        buf[6] = (byte) (type >> 8);
        buf[7] = (byte) type;
        if (version >= 0) {
            offset += 4;
            buf[8] = version;
            buf[9] = (byte) (flags >> 16);
            buf[10] = (byte) (flags >> 8);
            buf[11] = (byte) flags;
        }

        if (data != null) {
            System.arraycopy(data, 0, buf, offset, data.length);
        } else if (children != null) {
            for (Mp4Box child : children) {
                // Each child serializes itself recursively and is appended in order.
                byte[] childBytes = child.toBytes();
                System.arraycopy(childBytes, 0, buf, offset, childBytes.length);
                offset += childBytes.length;
            }
        }

        return buf;
    }

    @Override
    public final String toString() {
        // Hex dump of the serialized box, eight bytes per line separated by commas, such as "0x00,
        // 0x00, 0x00, 0x08".
        String result = "";
        final byte[] data = toBytes();

        for (int i = 0; i < data.length; i++) {
            if ((i % 8) == 0 && i > 0) {
                result += "\n";
            }

            result += String.format("0x%02X", data[i]);
            if (i < data.length - 1) {
                result += ",";
                if ((i % 8) < 7) {
                    result += " ";
                }
            }
        }
        result += "\n";
        return result;
    }

}
