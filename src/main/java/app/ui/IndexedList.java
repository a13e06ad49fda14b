/*
 * Holds a copied list and a count. Equality, hash and string form use only the list, so two
 * instances with different counts compare equal.
 */
package app.ui;

import java.util.ArrayList;

public final class IndexedList {
	public final ArrayList mData;
	public final int count;

	public IndexedList(int count, ArrayList bmp) {
		// Copying means later changes to the caller's list do not show up in mData.
		this.mData = new ArrayList(bmp);
		this.count = count;
	}

	@Override
	public final boolean equals(Object obj) {
		if (!(obj instanceof IndexedList)) return false;
		IndexedList other = (IndexedList) obj;
		return mData.equals(other.mData);
	}

	@Override
	public final int hashCode() {
		return mData.hashCode();
	}

	@Override
	public final String toString() {
		return "{ " + mData + " }";
	}
}
