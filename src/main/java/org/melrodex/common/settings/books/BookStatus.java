/*
 * Holds a book's favorite, to-read and have-read flags, plus a last-update value kept as text. The
 * fields are public and also have getters and setters. DBAdapterV9 reads these flags so that it
 * can keep them when it rewrites a book's status row.
 */
package org.melrodex.common.settings.books;

public class BookStatus {
    public int favrite;
    public int toRead;
    public int haveRead;
    public String lastUpdate;
    
	public int getFavrite() {
		return favrite;
	}
	public int getHaveRead() {
		return haveRead;
	}
	public String getLastUpdate() {
		return lastUpdate;
	}
	public int getToRead() {
		return toRead;
	}
	public void setFavrite(int favrite) {
		this.favrite = favrite;
	}
	public void setHaveRead(int haveRead) {
		this.haveRead = haveRead;
	}
	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
	public void setToRead(int toRead) {
		this.toRead = toRead;
	}

}
