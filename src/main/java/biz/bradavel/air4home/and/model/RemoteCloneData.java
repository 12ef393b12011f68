/*
 * Carries one set of settings as public mutable fields with no checks, marked Serializable so it
 * can go through Java serialization; toString prints every field in declaration order.
 */
package biz.bradavel.air4home.and.model;

import java.io.Serializable;

public class RemoteCloneData implements Serializable {
	public byte type;
	public byte subType;
	public byte band;
	public byte bandCh;
	public double frequency;
	public boolean isFM;
	public boolean isAls;
	public boolean isManualMem;
	public boolean isHcsSource;

	@Override
	public String toString() {
		return "RemoteCloneData{" +
				"type=" + type +
				", subType=" + subType +
				", band=" + band +
				", bandCh=" + bandCh +
				", frequency=" + frequency +
				", isFM=" + isFM +
				", isAls=" + isAls +
				", isManualMem=" + isManualMem +
				", isHcsSource=" + isHcsSource +
				'}';
	}
}
