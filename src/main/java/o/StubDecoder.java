/*
 * A section type whose header reading and finishing steps both do nothing.
 */
package o;

public class StubDecoder extends SubfileSection {

	public StubDecoder(String key,String kind,int start,int flags,int version,TileReader file) {
		super(key,kind, start, flags, version, file);
	}

	@Override
	public void readHeader() {}
	
	@Override
	public void finish() {}
}
