package meltera.rt;

/** a rectangle of the screen: its sprites are drawn at z, moved by x+ox, y+oy and clipped to it */
public class XViewport {
	public int x, y, width, height, ox, oy;
	int z, order;

	public XViewport(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		width = w;
		height = h;
		order = XSpriteBox.nextOrder();
	}

	public void setZ(int z) {
		this.z = z;
	}

	public void dispose() {
	}
}
