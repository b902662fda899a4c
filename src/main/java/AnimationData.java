/*
 * Loads an animation from the resource "<name>.hy" and pairs it with the image that RandomUtil
 * loads under the same name. The resource holds three byte tables in a fixed order: four-byte
 * records, frames made of four-byte parts, and run-length-coded frame sequences. The resulting
 * actor does nothing in its load and update hooks. If an IOException occurs, load returns null.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class AnimationData extends Actor {
	private AnimationData(Image image, byte[][] aFracArray, byte[][][] aFramePartsArray, byte[][] aFrameSequenceArray) {
		super(image, aFracArray, aFramePartsArray, aFrameSequenceArray, null);
	}

	@Override
	public final void onLoad(byte[] data) {
	}

	@Override
	public final void update() {
	}

	@Override
	public final boolean isIdle() {
		// The actor is idle only when it is neither looping nor done.
		if (looping)
			return false;
		if (done)
			return false;
		return true;
	}

	public static AnimationData load(String name) {
		AnimationData animData = null;
		try {
			DataInputStream dis = new DataInputStream (Midlet.instance.getClass()
					.getResourceAsStream(new StringBuffer().append(name).append(".hy").toString()));
			// Each table count is an unsigned byte, so a table holds at most 255 entries.
			byte[][] aFracArray = new byte[dis.readUnsignedByte()][4];
			for (int i = 0; i < aFracArray.length; i++) {
				for (int j = 0; j < 4; j++) {
					aFracArray[i][j] = dis.readByte();
				}
			}
			byte[][][] aFramePartsArray = new byte[dis.readUnsignedByte()][][];
			for (int i = 0; i < aFramePartsArray.length; i++) {
				aFramePartsArray[i] = new byte [dis.readUnsignedByte()][4];
				for (int j = 0; j < aFramePartsArray[i].length; j++) {
					for (int k = 0; k < 4; k++) {
						aFramePartsArray[i][j][k] = dis.readByte();
					}
				}
			}
			byte[][] aFrameSequenceArray = new byte[dis.readUnsignedByte()][];
			for (int i = 0; i < aFrameSequenceArray.length; i++) {
				// A record holds n run lengths followed by n frame values, and an odd trailing
				// byte is ignored. For example, {2,1,5,7} expands to {5,5,7}.
				byte[] aTemp = new byte[dis.readUnsignedByte()];
				int num = 0;
				for (int j = 0; j < aTemp.length; j++) {
					aTemp[j] = dis.readByte();
					if (j < (aTemp.length >> 1))
						num += aTemp[j];
				}
				aFrameSequenceArray[i] = new byte[num];
				int index = 0;
				for (int j = 0; j < (aTemp.length >> 1); j++) {
					for (int k = 0; k < aTemp[j]; k++) {
						aFrameSequenceArray[i][index++] = aTemp[(aTemp.length >> 1) + j];
					}
				}
			}
			dis.close();
			Image image = RandomUtil.loadImage(name);
			animData = new AnimationData(image, aFracArray, aFramePartsArray, aFrameSequenceArray);
		} catch (IOException e) {
		}
		return animData;
	}
}
