/*
 * Holds a text and a color and pushes both to a single registered listener whenever either one
 * changes, so the listener always gets the current pair.
 */
package game.update;

import android.graphics.Color;

public class MyDownLoadTextTip {
	private CharSequence mText = "";
	private int color = Color.YELLOW;
	private onTextChangeListener Listener;
	
	public void SetonTextChangeListener(onTextChangeListener Listener){
		this.Listener = Listener;
	}
	
	public final void setText(CharSequence text) {
		this.mText = text;
		System.out.println("setText"+text.toString());
		// The new text goes out with the current color, and nothing is sent while no listener is
		// set.
		if(Listener!=null)Listener.onTextChange(mText.toString(),color);
	}
	public CharSequence getText() {
		return this.mText;
	}
	
	public void setTextColor(int color){
		this.color = color;
		// The existing text is re-sent with the new color.
		if(Listener!=null)Listener.onTextChange(mText.toString(),color);
	}
	
	
	public interface onTextChangeListener{
		public void onTextChange(String mText,int color);
		
	}
	
}
